/*
 * Runs a server search for the text typed in the box and shows the returned rows in the list. Each
 * query runs in an AsyncTaskFillListView. Opening the screen runs one with an empty string. The
 * search button cancels the running task and starts a new one with the typed text. onPostExecute
 * stores the result in aryData and binds it to the row layout. The click handlers then read
 * aryData by position. A tap passes the row's "gqbm" to orderSong. A long press opens a dialog to
 * call orderSong or to save the row through DBsc.AddData.
 */
package obrinia.witcher;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBsc;

public class AtvSSGQ extends ListActivity{
	
	/**
	 * These values must match the item order of R.array.arrayGQDJ, because the dialog's which
	 * index is compared against them.
	 */
	private final int ArrayGQDJ_DBGQ=0,ArrayGQDJ_SRSC=1;
	/**
	 * Delay in milliseconds before each query. cancel(true) during the sleep interrupts it, and
	 * the task then returns null without contacting the server.
	 */
	private final int AsyncTaskSleepTime=200;
	
	//控件
	Button btnSearch,btnHome;
	EditText edtInfo;
	ProgressBar prbSearch;
	
	/**
	 * Rows currently bound to the list. It stays null until the first successful result, and the
	 * list is empty until then.
	 */
	ArrayList<HashMap<String, String>> aryData;
	private DBsc dbsc=new DBsc();
	/**
	 * Most recently started task. onCancelled compares against it to decide whether it may hide
	 * the progress bar.
	 */
	private AsyncTaskFillListView atFillListView;
	private MyApplication myApp;
	/**
	 * Used on the UI thread for orderSong. Each background task builds its own instance.
	 */
	private NetWorker netWorker;
	
	/** 
	*  线程，填充ListView 
	*/
	Runnable runnableFillListView=new Runnable(){

	    @Override
	    public void run() {
	    	try{
				String sInfo=edtInfo.getText().toString();
				
				aryData=netWorker.getDataSSGQ(sInfo);
				
				SimpleAdapter listAdapter=new SimpleAdapter(AtvSSGQ.this, aryData, R.layout.innerlistviewa, new String[]{"xh","gqmc","gx"}, new int[]{R.id.lva_xh,R.id.lva_gqmc, R.id.lva_gxmc});
		    	setListAdapter(listAdapter);
	    	}catch(Exception ex){
		    	MyUtils.showToast(AtvSSGQ.this, R.string.conerror);
	    	}
	    	
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//界面
		this.setContentView(R.layout.ssgq);
		
		edtInfo=(EditText)findViewById(R.id.ssgqEdtInfo);
		btnSearch=(Button)findViewById(R.id.ssqgBtnSearch);
		btnSearch.setOnClickListener(new ButtonSearchOnListener());
		prbSearch=(ProgressBar)findViewById(R.id.ssgqProgressBar);
		
		//绑定长按事件
		this.getListView().setOnItemLongClickListener(new ItemLongClickListener());
		
		
		myApp=(MyApplication)getApplication();
		
		// Built once from the settings in MyApplication. This instance keeps the values read here.
		netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(), myApp.getServerIP(), myApp.getServerPort(), myApp.getServerConTimeout());
		
		atFillListView=new AsyncTaskFillListView();
		// An empty query fills the list as soon as the screen opens.
		atFillListView.execute(new String[]{""});
		
	}
	
	@Override
	protected void onDestroy() {
		// A cancelled task gets onCancelled instead of onPostExecute, so it will not set an
		// adapter on this destroyed activity.
		atFillListView.cancel(true);
		super.onDestroy();
	}
	
	/**短按事件*/
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		
		// position indexes aryData, the same list the adapter was built from.
		final String sGQBM=aryData.get(position).get("gqbm");
		
		netWorker.orderSong(AtvSSGQ.this, myApp.getVODNUM(), sGQBM);
		
	}
	
	/**长按事件*/
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
		/**
		 * Hold the pressed row so the dialog listener, which runs later, can read it. A newer long
		 * press overwrites them.
		 */
		private String sGQBM="",sGQMC="",sGXMC="";
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			HashMap<String, String> map=aryData.get(position);
			
			sGQBM=map.get("gqbm");
			sGQMC=map.get("gqmc");
			sGXMC=map.get("gx");
			new AlertDialog.Builder(AtvSSGQ.this).setTitle(sGQMC+":"+sGXMC).setItems(R.array.arrayGQDJ, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// which is the item's position in R.array.arrayGQDJ.
					switch(which){
					case ArrayGQDJ_DBGQ:
						netWorker.orderSong(AtvSSGQ.this, myApp.getVODNUM(), sGQBM);
						break;
					case ArrayGQDJ_SRSC:
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("gqbm", sGQBM);
						map.put("gqmc", sGQMC);
						// The value read from key "gx" is stored under "gxmc" here.
						map.put("gxmc", sGXMC);
						Boolean bFunRet=dbsc.AddData(AtvSSGQ.this, map);
						if(bFunRet)MyUtils.showToast(AtvSSGQ.this, R.string.scok);
						else MyUtils.showToast(AtvSSGQ.this, R.string.scerr);
						break;
					}
				}
			}).show();
			// Returning true consumes the long press, so onListItemClick does not also fire.
			return true;
		}
	}
	
	/** 
	*  搜搜按扭事件 
	*/
	class ButtonSearchOnListener implements View.OnClickListener {
		public void onClick(View v) {
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(edtInfo.getWindowToken(), 0);
			
        	prbSearch.setVisibility(View.VISIBLE);
        	String sInfo=edtInfo.getText().toString();
			
			// Cancelling a task that has already finished has no effect, so this is harmless after
			// a completed search.
			atFillListView.cancel(true);
			atFillListView=new AsyncTaskFillListView();
			atFillListView.execute(new String[]{sInfo});
		    
		}
	}
	
	/**
	 * 添加异步任务处理类,使网络操作不影响界面操作
	 * */
	class AsyncTaskFillListView extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>{
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... arg0) {
			Log.d("AtvSSGQ-AsyncTaskFillListView","doInBackground:arg0:"+arg0[0]);
	        try {
                Thread.sleep(AsyncTaskSleepTime);
            } catch (InterruptedException e) {
        		Log.d("AtvSSGQ-AsyncTaskFillListView", "InterruptedException");
                return null;
            }
        	// A separate NetWorker for this thread, rebuilt from the current MyApplication values
        	// on every search.
        	NetWorker netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(), myApp.getServerIP(), myApp.getServerPort(), myApp.getServerConTimeout());
        	ArrayList<HashMap<String, String>> aryData=null;
			try {
				aryData=netWorker.getDataSSGQ(arg0[0]);
        		Log.d("AtvSSGQ-AsyncTaskFillListView","doInBackground-finished");
			} catch (Exception e1) {
				Log.e("AtvSSGQ-AsyncTaskFillListView", String.valueOf(e1.getMessage()));
			}
			// null on failure. onPostExecute then shows conerror and leaves the previous list in
			// place.
			return aryData;
		}
		
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
    		Log.d("AtvSSGQ-AsyncTaskFillListView","onPostExecute");
			// Hidden before the null check, so both outcomes remove the progress bar.
			prbSearch.setVisibility(View.GONE);
			if(result==null){
        		Log.d("AtvSSGQ-AsyncTaskFillListView", "result is null ");
				MyUtils.showToast(AtvSSGQ.this, R.string.conerror);
				return;
			}
			aryData=result;
	    	SimpleAdapter listAdapter=new SimpleAdapter(AtvSSGQ.this, aryData, R.layout.innerlistviewa, new String[]{"xh","gqmc","gx"}, new int[]{R.id.lva_xh,R.id.lva_gqmc, R.id.lva_gxmc});
			setListAdapter(listAdapter);
		}
		
		/**
		 * onPostExecute is not called after cancel, so the progress bar is hidden here as well,
		 * unless a newer search has taken this task's place and is still loading.
		 */
		protected void onCancelled() {
    		Log.d("AtvSSGQ-AsyncTaskFillListView","onCancelled");
			if (atFillListView == this) prbSearch.setVisibility(View.GONE);
			super.onCancelled();
		}
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled and super is skipped, so Activity's default back handling
        // does not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        } 
    }
}
