/*
 * Lists the items for the "gx" value passed in the starting intent, which AtvGXDG supplies,
 * loading them with getDataGXGQ in an AsyncTaskFillListView started from onCreate. A tap orders
 * the row's "gqbm" through NetWorker.orderSong with myApp.getVODNUM(). A long press shows a menu
 * from R.array.arrayGQDJ: index 0 orders the same way, and index 1 saves the row through DBsc.
 * Rows come from aryData, which is set only when a load succeeds. The loading panel
 * linerlayoutProcess is hidden once the load finishes.
 */
package obrinia.witcher;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBsc;

public class AtvGXGQ extends ListActivity {
	
	//region 基础属性
	private MyApplication myApp;
	private NetWorker netWorker;
	//endregion	
	
	//region 控件属性
	private LinearLayout linerlayoutProcess;
	private TextView tvInfo;
	ArrayList<HashMap<String, String>> aryData;	 // 数据集合

	private final int AsyncTaskSleepTime=200;
	
	//异步任务
	private AsyncTaskFillListView atFillListView;
	//endregion
		
	//ctor
	public AtvGXGQ(){}
	
	//region 获取指令及描述
	private String psGX;				// 传递进来的参数
	
	/**
	 * These indexes must match the order of the entries in R.array.arrayGQDJ, because the dialog
	 * reports the chosen position as which.
	 */
	private final int ArrayGQDJ_DBGQ=0;
	private final int ArrayGQDJ_SRSC=1;
	//endregion
	
	//region on create
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gxgq);
	    
    	// 查到控件
	    tvInfo=(TextView)findViewById(R.id.gxgqTvInfo);
        linerlayoutProcess=(LinearLayout)findViewById(R.id.gxgqLinerLayout);
        
        // 绑定事件
        getListView().setOnItemLongClickListener(new ItemLongClickListener());
        
	    //初始化全局变量
	    myApp=(MyApplication)getApplication();
	    netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
	    
	    //获取指令描述
	    psGX=getIntent().getStringExtra("gx");
	    tvInfo.setText(psGX);
	    
	    //获取列表
    	atFillListView=new AsyncTaskFillListView();
    	atFillListView.execute(psGX);
    }
	//endregion
    
    //region on destroy
    @Override
    protected void onDestroy()
    {
    	Log.d("AtvGQGQ","onDestroy");
		// Interrupts a load still in progress so it ends in onCancelled instead of setting an
		// adapter.
		atFillListView.cancel(true);
    	super.onDestroy();
    }
    //endregion
    
    //region onListItemClick事件(点播)
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);	    	
    	// The position indexes aryData because the adapter was built on that list.
    	final String sGQBM=aryData.get(position).get("gqbm");	// 获取该条的编码
		netWorker.orderSong(AtvGXGQ.this, myApp.getVODNUM(), sGQBM);
    }
    //endregion
    
    //region onKeyDown事件
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) { 
        switch(keycode) { 
        case KeyEvent.KEYCODE_BACK:
        	return false;
        } 
        
        return super.onKeyDown(keycode, e); 
    }
    //endregion
    
	//region 长按处理事件
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Held in fields so the menu callback created below reads the values of the row that was
		 * long-pressed.
		 */
		private String sGQBM="";
		private String sGQMC="";
		private String sGXMC="";
		
		@Override
		  public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
			// 获取当前row参数
			HashMap<String,String> map=aryData.get(position);
			sGQBM=map.get("gqbm");
			sGQMC=map.get("gqmc");
			// Stored in the saved record under "gxmc", not "gx".
			sGXMC=map.get("gx");
			
		    new AlertDialog.Builder(AtvGXGQ.this).setTitle(sGQMC).setItems(R.array.arrayGQDJ,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						HashMap<String, String> map;
						Boolean bFunRet;
						
						switch(which)
						{
							case ArrayGQDJ_DBGQ:
								netWorker.orderSong(AtvGXGQ.this, myApp.getVODNUM(), sGQBM);
        						break;
						
							case ArrayGQDJ_SRSC:
								map = new HashMap<String, String>();
								map.put("gqbm",sGQBM);
								map.put("gqmc",sGQMC);
								map.put("gxmc",sGXMC);
								
								// AddData returns whether the save succeeded, and that result
								// picks the toast.
								bFunRet=dbsc.AddData(AtvGXGQ.this,map);
			                	if(bFunRet) MyUtils.showToast(AtvGXGQ.this, R.string.scok);
			                	else MyUtils.showToast(AtvGXGQ.this, R.string.scerr);
								break;
						}        					
					}
				})
				.show();
		    // Returning true consumes the long press, so onListItemClick does not also fire and
		    // order the row.
		    return true;
		  }
	}
	//endregion

	//region 异步载入列表
	//异步查询的线程
    class AsyncTaskFillListView extends AsyncTask<String,Integer,ArrayList<HashMap<String, String>>>{
    	@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(String... sInfo)
    	{
    		Log.d("AtvGXGQ-AsyncTaskFillListView","doInBackground");
    		
    		try{
    			Thread.sleep(AsyncTaskSleepTime);
    		}
    		catch (InterruptedException e) 
    		{
    			Log.d("AtvGXGQ-AsyncTaskFillListView","InterruptedException");
    			// Reached when cancel(true) interrupts the sleep; a cancelled task does not run
    			// onPostExecute.
    			return null;
    		}
    		
    		NetWorker netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
    		ArrayList<HashMap<String, String>> aryData=null;
    		
    		try {
    			aryData = netWorker.getDataGXGQ(sInfo[0]);
    			Log.d("AtvGXGQ-AsyncTaskFillListView","doInBackground-finished");
    		} 
        	catch (Exception e) {Log.e("AtvGXGQ-AsyncTaskFillListView",String.valueOf(e.getMessage()));}
	        
	        return aryData;
    	}
    	 
    	@Override
    	protected void onPostExecute(ArrayList<HashMap<String, String>> result)
    	{
    		Log.d("AtvGXGQ-AsyncTaskFillListView","onPostExecute");
    		
    		// Hidden whether or not the load succeeded.
    		linerlayoutProcess.setVisibility(View.GONE);
    		if(result==null)
    		{
	    		Log.d("AtvSSGQ-AsyncTaskFillListView","result is null ");
        		MyUtils.showToast(AtvGXGQ.this, R.string.conerror);
    		}
    		else
    		{
    			aryData=result;
    	    
    			// Shows "gqmc" in the lvb_value view of the layout that AtvGXDG also uses.
    			SimpleAdapter listAdapter = new SimpleAdapter(AtvGXGQ.this,aryData,R.layout.innerlistviewb,
	    					new String[]{"xh","gqmc"},
	    					new int[]{R.id.lvb_xh,R.id.lvb_value});
    	    	setListAdapter(listAdapter);  
			}
    	}
	}
	//endregion
    
	//region 用在异步外面
	//变量
    private DBsc dbsc=new DBsc();
    
    //工作列表
    Runnable runnableFillListView = new Runnable(){
        // Does the same load on whichever thread runs it, using the field netWorker and psGX from
        // the intent. Any exception becomes the connection-error toast.
        public void run() {
        	try {
    			aryData = netWorker.getDataGXGQ(psGX);
    			SimpleAdapter listAdapter = new SimpleAdapter(AtvGXGQ.this,aryData,R.layout.innerlistviewb,
						new String[]{"xh","gqmc"},
						new int[]{R.id.lvb_xh,R.id.lvb_value});
	    	     
    			setListAdapter(listAdapter);                     			
			} 
    		catch (Exception e) {
    			MyUtils.showToast(AtvGXGQ.this, R.string.conerror);
			}        	
        }
    };
    //endregion
}
