/*
 * Lists entries from NetWorker.getDataJQPH through a SimpleAdapter. The fetch starts only when a
 * "JQPH.RESH" broadcast arrives, and is skipped once aryData holds entries. A tap orders the entry
 * through orderSong. A long press opens a dialog to order it or save it to the DBsc store. The
 * receiver is registered in onCreate, and onDestroy cancels the running fetch before unregistering
 * it.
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

public class AtvJQPH extends Activity{
	private LinearLayout linerlayoutProcess;
	ArrayList<HashMap<String, String>> aryData;
	/**
	 * Indexes of the R.array.arrayGQDJ items, matched against the dialog's which value.
	 */
	private final int ArrayGQDJ_DBGQ=0;
	private final int ArrayGQDJ_SRSC=1;
	private MyApplication myApp;
	/**
	 * Delay in milliseconds before each fetch.
	 */
	private final int AsyncTaskSleepTime=200;//线程休眠时间
	private NetWorker netWorker;
	private ListView lv;
	/**
	 * Kept so onDestroy can cancel the latest fetch.
	 */
	private AsyncTaskFillListView atFillListView;
	

	private DBsc dbsc=new DBsc();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jqph);

		linerlayoutProcess = (LinearLayout) findViewById(R.id.jqphLinerLayout);
		myApp = (MyApplication) getApplication();
		// Used for ordering; each fetch builds its own NetWorker.
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(), myApp.getServerIP(), myApp.getServerPort(),myApp.getServerConTimeout());
		lv = (ListView) findViewById(R.id.lvJQPH);
		lv.setOnItemLongClickListener(new ItemLongClickListener());// 添加ListView 长按事件监听器
		IntentFilter filter=new IntentFilter("JQPH.RESH");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
		registerListener();
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Later broadcasts are ignored once a non-empty list is loaded, while a null or empty
			// result lets the next broadcast fetch again.
			if(aryData!=null&&aryData.size()!=0) return;
			linerlayoutProcess.setVisibility(View.VISIBLE);
			atFillListView=new AsyncTaskFillListView();
			atFillListView.execute(0);
		}
	};
	
	/**
	 * 注册列表点击事件
	 */
	private void registerListener() {
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		        @Override  
		        public void onItemClick(AdapterView<?> l, View v, int position,  
		                long id) {  
		        	// Positions index aryData directly, with no offset.
		        	final String sGQBM = aryData.get(position).get("gqbm");
		        	netWorker.orderSong(AtvJQPH.this, myApp.getVODNUM(), sGQBM);
		        }  
		    });  
	}

	/**
	 * 客户端退出
	 */
	@Override
	protected void onDestroy() {
		if(atFillListView!=null) atFillListView.cancel(true);
		unregisterReceiver(receiver);
		super.onDestroy();
	};

	/**
	 * 
	 * ListView监听长按事件
	 * 
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Hold the long-pressed row so the dialog callback, which runs later, can read it; each
		 * long press overwrites them.
		 */
		private String sGQBM = "";
		private String sGQMC = "";
		private String sGXMC = "";

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			HashMap<String, String> map=aryData.get(position);
			sGQBM = map.get("gqbm");
			sGQMC = map.get("gqmc");
			sGXMC = map.get("gx");
			// Builds the dialog on the parent activity, so this screen must be hosted inside
			// another activity.
			new AlertDialog.Builder(getParent())
					.setTitle(sGQMC + ":" + sGXMC)
					.setItems(R.array.arrayGQDJ,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case ArrayGQDJ_DBGQ:
										netWorker.orderSong(AtvJQPH.this, myApp.getVODNUM(), sGQBM);
										break;
									case ArrayGQDJ_SRSC:// 收入收藏夹
										HashMap<String, String> map=new HashMap<String,String>();
										map.put("gqbm", sGQBM);
										map.put("gqmc", sGQMC);
										// The saved entry uses "gxmc" for the value read from the
										// row's "gx" key.
										map.put("gxmc", sGXMC);
										Boolean bFunRet = dbsc.AddData(AtvJQPH.this, map);
										if(bFunRet){
											MyUtils.showToast(AtvJQPH.this, R.string.scok);
										}else{
											MyUtils.showToast(AtvJQPH.this, R.string.scerr);
										}
										break;
									default:
										break;
									}

								}
							}).show();
			// Returning true consumes the long press, so the ordinary click listener does not also
			// run.
			return true;
		}

	}

	class AsyncTaskFillListView extends
			AsyncTask<Integer, Integer, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Integer... params) {
			Log.d("AtvJQPH-AsyncTaskFillListView", "doInBackground");
			try{
				if(AsyncTaskSleepTime!=0){
					// cancel(true) in onDestroy interrupts this sleep. A cancelled task does not
					// reach onPostExecute, so no views are touched.
					Thread.sleep(AsyncTaskSleepTime);
				}
			}catch(InterruptedException e){
				Log.d("AtvJQPH-AsyncTaskFillListView", "InterruptedException");
				return null;
			}
			NetWorker netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(), myApp.getServerIP(), myApp.getServerPort(),myApp.getServerConTimeout());
			ArrayList<HashMap<String, String>> aryData=null;
			try {
				aryData = netWorker.getDataJQPH();
				Log.d("AtvJQPH-AsyncTaskFillListView", "doInBackground-finished");
			} catch (Exception e) {
				Log.e("AtvJQPH-AsyncTaskFillListView",String.valueOf(e.getMessage()));
			}
			return aryData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			Log.d("AtvJQPH-AsyncTaskFillListView", "onPostExecute");
			linerlayoutProcess.setVisibility(View.GONE);
			System.out.println("onPostExecute");
			if ( null==result ) {//出现错误
				Log.d("AtvJQPH-AsyncTaskFillListView","result is null ");
				MyUtils.showToast(AtvJQPH.this,R.string.conerror);
			}else {
				// Replaces the list that the click and long-click handlers index.
				aryData=result;
				// Binds the "xh", "gqmc" and "gx" fields to the row's three views, in that order.
				SimpleAdapter listAdapter=new SimpleAdapter(
						AtvJQPH.this,
						aryData,
						R.layout.innerlistviewa,
						new String[]{"xh","gqmc","gx"},
						new int[]{R.id.lva_xh,R.id.lva_gqmc,R.id.lva_gxmc});
				lv.setAdapter(listAdapter);

			}
		}

	}

}
