/*
 * Loads a list from the server in the background and, when a row is picked, asks for two phone
 * numbers in a dialog and sends a request for that row. onCreate builds a NetWorker from
 * MyApplication settings and starts an AsyncTaskFillListView with an empty query. Each search
 * click cancels the running task and starts a new one with the typed text. A successful load
 * stores the rows in aryData, which onListItemClick then reads by position. The sending number is
 * kept in a field between dialogs and is also written back to MyApplication and to DBxtcs under
 * "IVRSendNum".
 */
package obrinia.witcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import obrinia.pub.PubStaticFunc;
import obrinia.witcher.db.DBxtcs;

public class AtvDGZF extends ListActivity {
	
	private MyApplication myApp;
	private NetWorker netWorker;
	private EditText edtInfo;
	private Button btnSearch;
	private ProgressBar prbSearch;
	/**
	 * Replaced only when a load succeeds; the SimpleAdapter is built on this same list, so a list
	 * position indexes it directly.
	 */
	ArrayList<HashMap<String, String>> aryData;	 // 数据集合

	/**
	 * Delay in milliseconds before each fetch. A task cancelled with interrupt during this sleep
	 * returns before touching the network, so quick repeated searches do not each send a request.
	 */
	private final int AsyncTaskSleepTime=200;
	private AsyncTaskFillListView atFillListView;
	
	/**
	 * Taken from the clicked row's "exid" and sent as the first argument of sendDGZF.
	 */
	private String sDGZFGQBM="";		// 返回的数据里是含有此信息的
	/**
	 * Receiving and sending numbers from the last confirmed dialog; they prefill the next dialog,
	 * and the sending number starts as myApp.getIVRSendNum().
	 */
	private String sDGZFJSHM="";
	private String sDGZFFSHM="";
	private DBxtcs dbxtcs=new DBxtcs();
	
    
    //ctor
    public AtvDGZF(){}
    
    //on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dgzf);
        
        // 查到相应的控件
        edtInfo=(EditText)this.findViewById(R.id.dgzfEdtInfo);
        btnSearch=(Button)this.findViewById(R.id.dgzfBtnSearch);
        btnSearch.setOnClickListener(new ButtonSearchOnListener());
        prbSearch=(ProgressBar)findViewById(R.id.dgzfProgressBar);
        
        // 系统静态数据初始化
        myApp=(MyApplication)getApplication();
		// Used by the send thread in the dialog; each background load builds its own NetWorker
		// instead.
		netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
        
		// fill
		atFillListView=new AsyncTaskFillListView();
    	// The first load runs before anything is typed, with an empty string as the query.
    	atFillListView.execute("");
		
		// 发送号码默认值
    	sDGZFFSHM=myApp.getIVRSendNum();
    }
    
    //on destroy
    @Override
    protected void onDestroy()
    {
		// Interrupts a task still sleeping or fetching; a cancelled task runs onCancelled instead
		// of onPostExecute, so no adapter is set on the destroyed activity.
		atFillListView.cancel(true);
		super.onDestroy();
    }
    
    //搜索按钮
	class ButtonSearchOnListener implements View.OnClickListener{
		// Call Back 逻辑
		@Override
		public void onClick(View v) {
			// 关闭软键盘
	    	InputMethodManager imm = (InputMethodManager) AtvDGZF.this.getSystemService(Service.INPUT_METHOD_SERVICE);  			
			imm.hideSoftInputFromWindow(edtInfo.getWindowToken(), 0);  
			
			// 启动进度条
			prbSearch.setVisibility(View.VISIBLE);
			
			// 启线程加载数据
			String sInfo=edtInfo.getText().toString();
		    
			// Cancelling first lets only the newest search reach onPostExecute; the field is
			// reassigned before execute, which is what onCancelled compares against.
			atFillListView.cancel(true);
			atFillListView=new AsyncTaskFillListView();
			atFillListView.execute(sInfo);
		}
	}
	
	//列表点击
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);	    	
    	// Rows and positions only exist after a successful load, so aryData is set whenever this
    	// runs.
    	sDGZFGQBM=aryData.get(position).get("exid");	// 获取该条的ID
    	String sGQMC=aryData.get(position).get("gqmc");
    	
    	LayoutInflater li=LayoutInflater.from(AtvDGZF.this);  
    	final View textEntryView=li.inflate(R.layout.alert_dialog_dgzf,null);
    	
    	EditText etJSHM=(EditText)textEntryView.findViewById(R.id.ad_dgzf_etjshm);
    	etJSHM.setText(sDGZFJSHM);
    	
    	EditText etFSHM=(EditText)textEntryView.findViewById(R.id.ad_dgzf_etfshm);
    	etFSHM.setText(sDGZFFSHM);
    	
    	Dialog dlg=new AlertDialog.Builder(AtvDGZF.this)
    		.setTitle(getString(R.string.btn_dgzf) + ":" + sGQMC)
    		.setView(textEntryView)  
    		.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener()  
            {  
                public void onClick(DialogInterface dialog,int whichButton)  
                {  
                	EditText etJSHM= (EditText)textEntryView.findViewById(R.id.ad_dgzf_etjshm);  
                	sDGZFJSHM=etJSHM.getText().toString();
                	
                	EditText etFSHM= (EditText)textEntryView.findViewById(R.id.ad_dgzf_etfshm);  
                	sDGZFFSHM=etFSHM.getText().toString();
                	
                	Log.d("AtvDGZF-onListItemClick","sDGZFJSHM:" + sDGZFJSHM);
            		Log.d("AtvDGZF-onListItemClick","sDGZFFSHM:" + sDGZFFSHM);

            		// The receiving number is checked first. On either failure only a toast is
            		// shown, and the typed values stay in the fields to prefill the next dialog.
            		if(!PubStaticFunc.checkPhoneNumber(sDGZFJSHM))
        			{
            			MyUtils.showToast(AtvDGZF.this, R.string.dgzfjshmcw);
        			}
            		else if(!PubStaticFunc.checkPhoneNumber(sDGZFFSHM))
        			{
                		MyUtils.showToast(AtvDGZF.this, R.string.dgzffshmcw);
        			}
            		else
            		{
            			// 更改全局变量 IVRSendNum
            			myApp.setIVRSendNum(sDGZFFSHM);
            			// Saves the sending number so it is also stored through DBxtcs, not just
            			// in MyApplication.
            			dbxtcs.UpdateCSZ(AtvDGZF.this,"IVRSendNum",sDGZFFSHM);

            			//发送请求，不在界面线程上
            			new Thread() {
            				public void run() {
            					// The third element of sendDGZF's result is parsed as a string
            					// resource id for the toast. A non-numeric value makes
            					// Integer.valueOf throw NumberFormatException inside this thread.
            					int resID=Integer.valueOf(netWorker.sendDGZF(sDGZFGQBM,sDGZFFSHM,sDGZFJSHM)[2]);
            					MyUtils.showToast(AtvDGZF.this, resID);
            				}
            			}.start();
            		}
                }  
            })  
    		.setNegativeButton(R.string.btncancel,new DialogInterface.OnClickListener()  
            { 
				public void onClick(DialogInterface dialog,int whichButton) {/* 取消 */} })  
		.create();  
    	
    	dlg.show();
    }
        
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) { 
        switch(keycode) { 
        // Returns false without calling super, so this activity skips the default back handling
        // and leaves the key unconsumed.
        case KeyEvent.KEYCODE_BACK:
        	return false;
        } 
        
        return super.onKeyDown(keycode, e); 
    }
    
    //异步查询的线程
    class AsyncTaskFillListView extends AsyncTask<String,Integer,ArrayList<HashMap<String, String>>>{
    	@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(String... sInfo)
    	{
    		Log.d("AtvDGZF-AsyncTaskFillListView","doInBackground:arg0:" + sInfo[0]);
    		
    		try{
    			Thread.sleep(AsyncTaskSleepTime);
    		}
    		catch (InterruptedException e) 
    		{
    			Log.d("AtvDGZF-AsyncTaskFillListView","InterruptedException");
    			// Reached when cancel(true) interrupts the sleep; a cancelled task does not call
    			// onPostExecute, so this null is not reported as a connection error.
    			return null;
    		}
    		
    		NetWorker netWorker=new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
    		ArrayList<HashMap<String, String>> aryData=null;
    		
    		try {
        		// 获取网络参数
        		aryData = netWorker.getDataDGZF(sInfo[0]);
        		Log.d("AtvDGZF-AsyncTaskFillListView","doInBackground-finished");
			} 
        	catch (Exception e) {
        		// Any failure leaves aryData null, so onPostExecute shows the connection-error
        		// toast. String.valueOf turns a null message into "null".
        		Log.e("AtvDGZF-AsyncTaskFillListView",String.valueOf(e.getMessage()));
			}
	        
	        return aryData;
    	}
    	 
    	@Override
    	protected void onPostExecute(ArrayList<HashMap<String, String>> result)
    	{
    		Log.d("AtvDGZF-AsyncTaskFillListView","onPostExecute");
    		
    		// Hidden on both success and failure.
    		prbSearch.setVisibility(View.GONE);
    		if(result==null)
    		{
	    		Log.d("AtvDGZF-AsyncTaskFillListView","result is null ");
        		MyUtils.showToast(AtvDGZF.this, R.string.conerror);
    		}
    		else
    		{
    			aryData=result;
	    		
	    		// Keys "xh", "gqmc" and "gx" fill the three row views in that order.
	    		SimpleAdapter listAdapter = new SimpleAdapter(AtvDGZF.this,aryData,R.layout.innerlistviewa,
						new String[]{"xh","gqmc","gx"},
						new int[]{R.id.lva_xh,R.id.lva_gqmc,R.id.lva_gxmc});
	    	     
	    		setListAdapter(listAdapter);          
    		}
    	}
    	 
    	//将在执行后台操作被取消时调用  
    	@Override
    	protected void onCancelled()
    	{
    		Log.d("AtvDGZF-AsyncTaskFillListView","onCancelled");
    		
    		// Hide the bar here too, since a cancelled task never reaches onPostExecute, unless a
    		// newer search took this task's place and is still loading.
    		if (atFillListView == this) prbSearch.setVisibility(View.GONE);
    		super.onCancelled();
    	}
    }
}
