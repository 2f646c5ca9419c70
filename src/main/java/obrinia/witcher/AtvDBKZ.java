/*
 * Sends remote-control requests for the bound room through one NetWorker, which is built from the
 * MyApplication settings when the screen is created. The QG button sends a single request, four QF
 * buttons send atmosphere numbers through sendQF, and PMD sends the text typed in its edit field.
 * In each reply, the third element is parsed as an int message ID, so a non-numeric value throws
 * inside the worker thread.
 */
package obrinia.witcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import obrinia.pub.MyUtils;

/**
 * Remote control screen. Each button sends one request for the stored VODNUM and shows sFunRet[2] as
 * a message resource ID. Requests run on a thread that the click starts; MyUtils shows the toast
 * on the UI thread.
 */
public class AtvDBKZ extends Activity
{
    private MyApplication myApp; 
    private NetWorker netWorker; 
    
    Button btnQG = null;   
    Button btnQF1 = null;   
    Button btnQF2 = null;   
    Button btnQF3 = null;   
    Button btnQF4 = null;   
    Button btnPMD = null;
    
    EditText edtPMD =null;   
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbkz);       
        
        myApp = (MyApplication) getApplication();
	  	// The server address and FDBM are fixed when the screen is created, while VODNUM is read
	  	// from MyApplication at each request.
	  	netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());  
	  	
        btnQG=(Button) findViewById(R.id.dbkzBtnQG);
       	   
        btnQG.setOnClickListener(new ButtonQGOnListener());
        
        btnQF1=(Button) findViewById(R.id.dbkzBtnQF1);
        btnQF2=(Button) findViewById(R.id.dbkzBtnQF2);
        btnQF3=(Button)findViewById(R.id.dbkzBtnQF3);
        btnQF4=(Button) findViewById(R.id.dbkzBtnQF4);
        
        btnQF1.setOnClickListener(new ButtonQF1OnListener());
        btnQF2.setOnClickListener(new ButtonQF2OnListener());
        btnQF3.setOnClickListener(new ButtonQF3OnListener());
        btnQF4.setOnClickListener(new ButtonQF4OnListener());       
        
        btnPMD=(Button) findViewById(R.id.dbkzBtnPMD);
        edtPMD=(EditText) findViewById(R.id.dbkzEdtPMD);
      
        btnPMD.setOnClickListener(new ButtonPMDOnListener());
        
    }   
    
    class ButtonPMDOnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {  
        	// Read on the UI thread before the worker starts, and final so that the anonymous
        	// thread can use it.
        	final String sMessage =edtPMD.getText().toString();
        	new Thread() {
        		public void run() {
        			String[] sFunRet=netWorker.sendDBKZPMD(myApp.getVODNUM(),sMessage);
        			// A non-numeric sFunRet[2] throws NumberFormatException here, before the field
        			// is cleared, so the typed text stays.
        			final int resID = Integer.valueOf( sFunRet[2]);
        			// The field is cleared and the toast shown on the UI thread, the only thread
        			// allowed to change views.
        			runOnUiThread(new Runnable() {
        				public void run() {
        					edtPMD.setText("");
        					MyUtils.showToast(AtvDBKZ.this, resID);
        				}
        			});
        		}
        	}.start();
        }
    }
    
    /** Sends the atmosphere number on a thread that shows the reply's message. */
    private void sendQF(final String sQFNUM) {
    	// Each call starts its own thread, so quick repeated clicks send separate, overlapping
    	// requests.
    	new Thread() {
    		public void run() {
    			String[] sFunRet=netWorker.sendDBKZQF(myApp.getVODNUM(),sQFNUM);
    			int resID = Integer.valueOf( sFunRet[2]);
    			MyUtils.showToast(AtvDBKZ.this, resID);
    		}
    	}.start();
    }

    /**
     * Buttons QF1 to QF4 send "0" to "3", one less than the number in each button's name.
     */
    class ButtonQF1OnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {                   
        	sendQF("0");
        }
    }
    
    class ButtonQF2OnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {
        	sendQF("1");
        }
    }
    
    class ButtonQF3OnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {
        	sendQF("2");
       }
    }
    
    class ButtonQF4OnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {
        	sendQF("3");
        }
    }
    
    class ButtonQGOnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {
        	new Thread() {
        		public void run() {
        			// The QG request carries only the stored VODNUM, and the reply's third element
        			// is the message shown.
        			String[] sFunRet=netWorker.sendDBKZQG(myApp.getVODNUM());
        			int resID = Integer.valueOf(sFunRet[2]);
        			MyUtils.showToast(AtvDBKZ.this, resID);
        		}
        	}.start();
       }
    }
    
     
}
