/*
 * Shows a searchable list fetched with getDataGX. Tapping a row broadcasts an intent that asks the
 * receiver for MainGroupActivity.RECEIVE_ACTION to open AtvGXGQ, passing the row's "value" as
 * "gx". onCreate starts an AsyncTaskFillListView with an empty query. Each search click cancels
 * the running task and starts a new one with the typed text. A successful load stores the rows in
 * aryData for onListItemClick. runnableFillListView does the same fetch and adapter setup
 * directly, on whichever thread runs it.
 */
package obrinia.witcher;

import android.app.ListActivity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;

public class AtvGXDG extends ListActivity {
	
	//region 基础属性
	private MyApplication myApp;
	/**
	 * Read by runnableFillListView; each AsyncTask builds its own NetWorker.
	 */
	private NetWorker netWorker;
	//endregion	
	
	//region 控件属性
	private EditText edtInfo;
	private Button btnSearch;
	private ProgressBar prbSearch;
	/**
	 * Set only from a successful load; list positions index it directly because the adapter wraps
	 * this list.
	 */
	ArrayList<HashMap<String, String>> aryData;	 // 数据集合
	//endregion	
	
	//region 异步属性
	private final int AsyncTaskSleepTime=200;
	//endregion	
	
    //region 异步任务
	private AsyncTaskFillListView atFillListView;
	//endregion	
	
    //region ctor
    public AtvGXDG(){}
    //endregion	
    
    //region on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.gxdg);        
        
        // Init View Control
        edtInfo=(EditText)this.findViewById(R.id.gxdgEdtInfo);
        btnSearch=(Button)this.findViewById(R.id.gxdgBtnSearch);
        btnSearch.setOnClickListener(new ButtonSearchOnListener());
        prbSearch=(ProgressBar)findViewById(R.id.gxdgProgressBar);
        
        // Init static variable 
        myApp=(MyApplication)getApplication();
		netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
        
		// fill list view
		atFillListView=new AsyncTaskFillListView();
    	// The initial load uses an empty string as the query.
    	atFillListView.execute("");
    }
    //endregion	
    
    //region on destroy
    @Override
    protected void onDestroy()
    {
    	Log.d("AtvGQDG","onDestroy");
		// Interrupts any running load so it ends in onCancelled rather than touching the list of a
		// destroyed activity.
		atFillListView.cancel(true);
		super.onDestroy();
    }
    //endregion
    
    //region onListItemClick事件
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
    	
    	// The same "value" string shown in the row becomes the "gx" extra that AtvGXGQ reads in
    	// its onCreate.
    	String sGX=aryData.get(position).get("value");		// 获取所选项的值
    	
		// 发送Intent
		Intent intent = new Intent();						
		// The activity is not started here. The receiver gets the target's full and simple class
		// names plus a "funcPath" label and starts it.
		intent.setAction(MainGroupActivity.RECEIVE_ACTION);
		intent.putExtra("funcPath",getResources().getString(R.string.menu_gxgq));
		intent.putExtra("activityFullName", AtvGXGQ.class.getName());
		intent.putExtra("activitySimpleName", AtvGXGQ.class.getSimpleName());
		intent.putExtra("gx",sGX); // 其他数据
		sendBroadcast(intent);
    }
    //endregion

    //region onKeyDown事件
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) { 
        switch(keycode) { 
        case KeyEvent.KEYCODE_BACK:
        	// Returning false without calling super skips the default back handling and leaves the
        	// key unconsumed.
        	return false;
        } 
        
        return super.onKeyDown(keycode, e); 
    }
    //endregion
	
	//region 搜索按钮事件
	class ButtonSearchOnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) 
		{
			// 关闭软键盘
	    	InputMethodManager imm = (InputMethodManager) AtvGXDG.this.getSystemService(Service.INPUT_METHOD_SERVICE);  			
			imm.hideSoftInputFromWindow(edtInfo.getWindowToken(), 0);  
			
			// 启动进度条
			prbSearch.setVisibility(View.VISIBLE);
			
			// 启线程加载数据
			String sInfo=edtInfo.getText().toString();
		    
			// Only the newest task reaches onPostExecute; reassigning the field before execute
			// lets onCancelled tell whether it was replaced.
			atFillListView.cancel(true);
			atFillListView=new AsyncTaskFillListView();
			atFillListView.execute(sInfo);
		}
	}
	//endregion	
    
	//region 查询线程
    //异步查询的线程
    class AsyncTaskFillListView extends AsyncTask<String,Integer,ArrayList<HashMap<String, String>>>{
    	@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(String... sInfo)
    	{
    		Log.d("AtvGXDG-AsyncTaskFillListView","doInBackground");
    		
    		ArrayList<HashMap<String, String>> aryData=null;
    		
    		// Waits 200 ms so a search replaced within that time is interrupted and returns null
    		// before any network call.
    		try{Thread.sleep(AsyncTaskSleepTime);}
    		catch (InterruptedException e){return aryData;}
    		
    		NetWorker netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
    		// On an exception aryData stays null, and onPostExecute shows the connection-error
    		// toast.
    		try {aryData = netWorker.getDataGX(sInfo[0]);} 
        	catch (Exception e) {Log.e("AtvGXDG-AsyncTaskFillListView",String.valueOf(e.getMessage()));}
	        
	        return aryData;
    	}
    	 
    	@SuppressWarnings("deprecation")
		@Override
    	protected void onPostExecute(ArrayList<HashMap<String, String>> result)
    	{
    		Log.d("AtvGXDG-AsyncTaskFillListView","onPostExecute");
    		
    		prbSearch.setVisibility(View.GONE);
    		if(result==null)
    		{
	    		Log.d("AtvSSGQ-AsyncTaskFillListView","result is null ");
        		MyUtils.showToast(AtvGXDG.this, R.string.conerror);
    		}
    		else
    		{
    			aryData=result;
	    
	    		// Uses the same two-column row layout as AtvGXGQ, with "xh" and "value" bound to
	    		// lvb_xh and lvb_value.
	    		SimpleAdapter listAdapter = new SimpleAdapter(AtvGXDG.this,aryData,R.layout.innerlistviewb,
						new String[]{"xh","value"},
						new int[]{R.id.lvb_xh,R.id.lvb_value});
	    	    setListAdapter(listAdapter);  
    		}
    	}
    	 
    	@Override
    	protected void onCancelled()
    	{
    		Log.d("AtvGXDG-AsyncTaskFillListView","onCancelled");
    		
    		// A newer search that took this task's place keeps its progress bar.
    		if (atFillListView == this) prbSearch.setVisibility(View.GONE);
    		super.onCancelled();
    	}
    }
	//endregion	
    
	//region 工作列表
	Runnable runnableFillListView = new Runnable(){
        // Fetches with the current text of the search box and sets the adapter directly. Any
        // exception becomes the connection-error toast instead of being logged.
        public void run() {
        	try {
        		String sInfo=edtInfo.getText().toString();
        		aryData = netWorker.getDataGX(sInfo);
           
    			SimpleAdapter listAdapter = new SimpleAdapter(AtvGXDG.this,aryData,R.layout.innerlistviewb,
						new String[]{"xh","value"},
						new int[]{R.id.lvb_xh,R.id.lvb_value});
	    	     
    			setListAdapter(listAdapter);                     			
			} 
    		catch (Exception e) {
    			MyUtils.showToast(AtvGXDG.this, R.string.conerror);
			}        	
        }
    };
	//endregion
}
