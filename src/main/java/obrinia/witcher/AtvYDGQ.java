/*
 * Lists the songs the server returns for the current VODNUM, each row with a top button and a
 * delete button. Rows are fetched on a worker thread by getDataYDGQ and handed back through a
 * main-thread Handler, 150 ms after creation and again on each "ydgq.Refresh" broadcast. Each
 * button carries its row's gqbm in its tag and sends sendYDGQZD or sendYDGQSC on a new thread,
 * then toasts the string resource id found in the reply. The back key is withheld from the default
 * handling.
 */
package obrinia.witcher;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;

public class AtvYDGQ extends ListActivity { 

	/**
	 * Shared by the fetch thread and every button thread, and created once in onCreate.
	 */
	private NetWorker netWorker;
	private MyApplication myApp;
	private ProgressBar prbSearch;
	/**
	 * Created during field initialisation on the main thread, so everything posted to it runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	ArrayList<HashMap<String, String>> aryData;
	
	/**
	 * Posted to the main-thread handler, which starts a thread for getDataYDGQ and gets the rows
	 * back on the UI thread. aryData must be assigned there before setListAdapter, because
	 * getCount reads its size.
	 */
	Runnable runnableFillListView = new Runnable(){
		@Override
		public void run() {
			new Thread() {
				public void run() {
					try {
						// If this call throws, the post below is skipped, so the old list and the
						// progress bar stay as they were.
						final ArrayList<HashMap<String, String>> rows = netWorker.getDataYDGQ(myApp.getVODNUM());
						Log.d("AtvYDGQ-run",myApp.getVODNUM());
						handler.post(new Runnable() {
							public void run() {
								aryData = rows;
								MyAdapter myAdapter = new MyAdapter(AtvYDGQ.this);
								prbSearch.setVisibility(View.GONE);
								setListAdapter(myAdapter);
							}
						});
					} catch (Exception e) {
						MyUtils.showToast(AtvYDGQ.this, R.string.conerror);
					} 
				}
			}.start();
		}
	};
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shown on every refresh. It is hidden again only when a fetch succeeds.
			prbSearch.setVisibility(View.VISIBLE);
			handler.post(runnableFillListView);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ydgq);
		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("ydgq.Refresh");
		registerReceiver(receiver, filter);
		prbSearch = (ProgressBar) findViewById(R.id.ydgeProgressBar);
		// Hidden at start, so the first, delayed load runs without a visible progress bar.
		prbSearch.setVisibility(View.GONE);
		myApp = (MyApplication) getApplication();
		netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
		handler.postDelayed(runnableFillListView, 150);
	} 
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row does nothing of its own. All actions go through the row's buttons.
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false keeps the back key from the default handling, so this screen does not
		// close itself on it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Cached in each row view's tag so getView looks the child views up only once per inflated
	 * row.
	 */
	public final class ViewHolder {
		public TextView tvXH;
		public TextView tvValue;
		public Button btnTop;
		public Button btnDel;

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads aryData directly, so aryData must be set before this adapter is attached.
			return aryData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// No item objects or ids are exposed, because rows are read straight from aryData by
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new view is inflated only when there is no recycled row to reuse.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.innerlistviewd, null);
				holder.tvXH = (TextView) convertView
						.findViewById(R.id.lvd_xh);
				holder.tvValue = (TextView) convertView
						.findViewById(R.id.lvd_value);
				holder.btnTop = (Button) convertView
						.findViewById(R.id.lvd_top);
				holder.btnDel = (Button) convertView
						.findViewById(R.id.lvd_del);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}		
			holder.tvXH.setText(aryData
					.get(position).get("xh"));
			holder.tvValue.setText(aryData
					.get(position).get("gqmc"));
			
			// The song code travels on the button's tag, so the listeners need no row position.
			holder.btnTop.setTag(aryData
					.get(position).get("gqbm"));
			holder.btnDel.setTag(aryData
					.get(position).get("gqbm"));
			// New listeners are attached on every bind. A recycled row gets both a new tag and new
			// listeners.
			holder.btnTop.setOnClickListener(new ButtonTopOnListener());
			holder.btnDel.setOnClickListener(new ButtonDelOnListener());
			return convertView;
		}

	}
	
	class ButtonTopOnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final String sGQBM = (String)v.getTag();
			// Element [2] of the reply is a string resource id for the toast. The request runs
			// off the UI thread.
			new Thread() {
				public void run() {
					int resID = Integer.valueOf(netWorker.sendYDGQZD(myApp.getVODNUM(), sGQBM)[2]);

					MyUtils.showToast(AtvYDGQ.this, resID);
				}
			}.start();
		}

	}
	class ButtonDelOnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final String sGQBM = (String)v.getTag();
			new Thread() {
				public void run() {
					// Same scheme as the top button: element [2] of the delete reply is parsed as
					// the string resource id for the toast.
					int resID = Integer.valueOf(netWorker.sendYDGQSC(myApp.getVODNUM(),sGQBM)[2]);
					MyUtils.showToast(AtvYDGQ.this, resID);
				}
			}.start();
		}
	}
}
