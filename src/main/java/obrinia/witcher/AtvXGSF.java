/*
 * Shows a list of songs fetched from the server, where tapping a row orders that song and
 * long-pressing opens a two-item menu to order it or save it locally through DBsc. The list is not
 * loaded in onCreate. It is loaded by an AsyncTask only when an "XGSF.RESH" broadcast arrives
 * while no rows are held. aryData is shared by the receiver, the task's onPostExecute and both
 * click listeners, and it is always read and written on the UI thread.
 */
package obrinia.witcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBsc;

public class AtvXGSF extends Activity {
	private ListView lv;
	private NetWorker netWorker;
	private MyApplication myApp;
	private LinearLayout linerlayoutProcess;
	private AsyncTaskFillListView atFillListView;
	
	/**
	 * Delay in milliseconds that doInBackground sleeps before it contacts the server.
	 */
	private final int AsyncTaskSleepTime = 200;

	/**
	 * Positions of the items in R.array.arrayGQDJ, compared with the dialog's `which` argument.
	 */
	private final int ArrayGQDJ_DBGQ = 0;
	private final int ArrayGQDJ_SRSC = 1;
	
	private DBsc dbsc = new DBsc();
	ArrayList<HashMap<String, String>> aryData;
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Loads only while there are no rows. Once a non-empty list is shown, later broadcasts
			// are ignored, so the list is never refreshed by them.
			if (aryData == null ||(aryData!=null && aryData.size()==0)) {
				linerlayoutProcess.setVisibility(View.VISIBLE);
				atFillListView = new AsyncTaskFillListView();
				atFillListView.execute(0);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgsf);
		linerlayoutProcess = (LinearLayout) findViewById(R.id.xgsfLinerLayout);
		lv = (ListView)findViewById(R.id.lvXGSF);
		lv.setOnItemLongClickListener(new ItemLongClickListener());
		myApp = (MyApplication) getApplication();
		// Built from the application's server settings at creation time and used by both click
		// listeners to order songs.
		netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
		IntentFilter filter = new IntentFilter("XGSF.RESH");
		// The list fills only after this broadcast is received. The receiver is unregistered in
		// onDestroy.
		registerReceiver(receiver, filter);
		registerListener();

	}
	private void registerListener(){

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Position indexes aryData directly, because that same list backs the adapter, so
				// the row and its map always match.
				final String sGQBM = aryData.get(position).get("gqbm");
				netWorker.orderSong(AtvXGSF.this, myApp.getVODNUM(), sGQBM);
			}
			
		});
	}
	@Override
	public void onDestroy() {
		// cancel(true) interrupts the sleep in doInBackground, which then returns null.
		if (atFillListView != null)
			atFillListView.cancel(true);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	class AsyncTaskFillListView extends AsyncTask<Integer,Integer,ArrayList<HashMap<String, String>>>{

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {
			// This local shadows the activity field. The field is only replaced in onPostExecute,
			// on the UI thread.
			ArrayList<HashMap<String, String>> aryData = null;
			try {
				Thread.sleep(AsyncTaskSleepTime);
			} catch (InterruptedException e) {
				return aryData;
			}
			// A fresh NetWorker picks up whatever server settings the application holds when the
			// task runs.
			NetWorker netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
			try {
				aryData = netWorker.getDataXGSF();
			} catch (Exception e) {
				// On failure aryData stays null, and onPostExecute turns that into the
				// connection-error toast.
				Log.e("AtvXGSF-AsyncTaskFillListView", String.valueOf(e.getMessage()));
			}
			return aryData;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			// Hidden in both the success and the failure branch.
			linerlayoutProcess.setVisibility(View.GONE);
			if (result == null) {
				Log.d("AtvXGSF-AsyncTaskFillListView","result is null ");
				MyUtils.showToast(AtvXGSF.this, R.string.conerror);
			} else {
				// The field is set before the adapter, so click handlers index the same list the
				// adapter shows.
				aryData = result;
				// Map keys "xh", "gqmc" and "gx" fill the three text views of each row in that
				// order.
				SimpleAdapter listAdapter = new SimpleAdapter(AtvXGSF.this, aryData,
						R.layout.innerlistviewa, new String[] { "xh", "gqmc",
								"gx" }, new int[] { R.id.lva_xh,
								R.id.lva_gqmc, R.id.lva_gxmc });
				lv.setAdapter(listAdapter);

			}

		}
	}
	// 长按事件
		class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
			/**
			 * Hold the last long-pressed row so the dialog's click handler, which runs later, can
			 * read them.
			 */
			private String sGQBM = "";
			private String sGQMC = "";
			private String sGXMC = "";
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
						HashMap<String, String> map = aryData.get(position);
						sGQBM = map.get("gqbm");
						sGQMC = map.get("gqmc");
						sGXMC = map.get("gx");
						// The dialog is built on the parent activity's context rather than on this
						// activity.
						new AlertDialog.Builder(AtvXGSF.this.getParent()).setTitle(sGQMC+":"+sGXMC)
								.setItems(R.array.arrayGQDJ,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {

								case ArrayGQDJ_DBGQ:
									netWorker.orderSong(AtvXGSF.this, myApp.getVODNUM(), sGQBM);
									break;
								case ArrayGQDJ_SRSC:
									HashMap<String,String> map = new HashMap<String,String>();
									map.put("gqbm", sGQBM);
									map.put("gqmc", sGQMC);
									// The saved map uses the key "gxmc", while the list rows carry
									// the same value under "gx".
									map.put("gxmc", sGXMC);
									Boolean bFunRet = dbsc.AddData(AtvXGSF.this,map);
									if (bFunRet){
										MyUtils.showToast(AtvXGSF.this, R.string.scok);
									} else {
										MyUtils.showToast(AtvXGSF.this, R.string.scerr);
									}
									break;
								default:
									break;
								}
							}
						}).show();
						// Returning true consumes the long press, so the ordinary item click does
						// not also order the song.
						return true;
			}
		}
}
