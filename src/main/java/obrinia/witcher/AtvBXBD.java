/*
 * Binds this device to a room from a code that is typed in or read from a QR scan. The code's
 * first two characters are the FDBM, which is sent to getDataFWDZ; DBfw.insertFW saves the reply,
 * and QueryInfo reads back an inner address (fwdz/fwdk) and an outer one (wwdz/wwdk). CheckServer
 * picks a reachable address, UpdateServer points netWorker at it, and sendBXBD sends the full
 * code. A reply of "0" makes UpdateConfig save the binding in DBxtcs and MyApplication. Network
 * work runs on background threads, which report only through handler; handler closes the progress
 * dialog and updates the screen.
 */
package obrinia.witcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBfw;
import obrinia.witcher.db.DBxtcs;

public class AtvBXBD extends Activity {
    /**
     * The save listener reads position 0, 1 or 2 as inner, outer or automatic connection, and the
     * same number is saved as ConnetType.
     */
    private Spinner spLJFS;	//连接类型
    private TextView tvBDMC; //绑定名称
    /**
     * Handler message whose arg1 is a string resource ID to show as a toast.
     */
    public static final int SHOW_TOAST_ID=1;//Toast
    /**
     * Handler message whose obj is the new label text, FDMC followed by BXMC. It also starts the
     * now-playing broadcast.
     */
    public static final int BDMC=2;//绑定名称更新
    private EditText edtVODNUM;	//校验码
    private Button btnSave;	 //验证按钮
    private Button btnHome;//返回按钮
    private Button btnQRCode;
    private MyApplication myApp; //代理
    /**
     * Built from the MyApplication settings at creation. Bind paths repoint it with UpdateServer
     * and then rebuild it from the saved settings.
     */
    private NetWorker netWorker; //api
    /**
     * Shown before each bind thread starts and closed by the handler when any message arrives.
     */
    private ProgressDialog dialog;// 进度条dilog
    
    private DBfw dbfw; //服务器地址
     
    /**
     * Holds the rows from DBfw.Query. The spinner entries come from the arrayLJFS resource, not
     * from these rows.
     */
    ArrayList<HashMap<String, String>> aryData;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bxbd);       
        
        myApp = (MyApplication) getApplication();
        
        edtVODNUM = (EditText)findViewById(R.id.bdbxEdtVodnum);	                 
        tvBDMC = (TextView)findViewById(R.id.bdbxTvBXMC);         
        
        btnQRCode=(Button) findViewById(R.id.btn_qrcode);
		btnQRCode.setOnClickListener(new QRCodeListener());
        // Shows the binding held in MyApplication as FDMC followed by BXMC, the same text that the
        // BDMC message writes later.
        tvBDMC.setText(myApp.getFDMC()+myApp.getBXMC());
        
        System.out.println("分店标识"+myApp.getFDBM());
        
        btnSave=(Button) findViewById(R.id.bdbxBtnBD);
        btnSave.setOnClickListener(new ButtonSaveOnListener());
        
        // Uses the saved server and FDBM. Bind paths then reach new addresses by calling
        // UpdateServer on this instance.
        netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());  
                  
    	dbfw = new DBfw();
    	
        spLJFS = (Spinner)findViewById(R.id.bdbxSpLJFS);	
        
        fillSpinner();
        
        // Created after the listeners are set, but clicks can only arrive once onCreate has
        // returned, so showDialog always finds it.
        dialog = new ProgressDialog(this);
    }  
    
    /**连接类型*/
	 private void fillSpinner()
	 {
		 // The saved ConnetType is used directly as the spinner position below, and the save
		 // listener reads that position back as 0 inner, 1 outer and 2 automatic.
		 aryData = dbfw.Query(this);
		 
		 //Spinner下拉框控件的设定，如果有多个Spinner控件也是如此
		 //根据自己实际的情况修改就可以
		//定义ArrayAdapter适配器变量，压入数据资源和初始化spinner的外观
		 ArrayAdapter<CharSequence> adapterA = ArrayAdapter.createFromResource(this, R.array.arrayLJFS, R.layout.sp_textview);
		 
		 // 为了使spinner更加美观一点,就更改了一下spinner的样式，依然使用adapter的样式就会显得很钙
		 adapterA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		 // 为spinnerCmd显示、选择设置提供一个适配器
		 spLJFS.setAdapter(adapterA);
		 
		 //设置默认值,如果没有默认选择项，那么屏幕加载的时候就出现空 
		 //所以最好是有个默认值，直接对数组进行赋值就好啦！
		 spLJFS.setSelection(myApp.getConnetType());	
		 
	 }
	  
	  /**
	   * Called from worker threads after a "0" bind reply. Each value is written by name as a
	   * DBxtcs parameter row and then copied into MyApplication, where later NetWorker instances
	   * and getSong read it. iLJFS is 1 or 0 when called from bindBox, and the spinner position
	   * when called from the save listener.
	   */
	  private void UpdateConfig(String sServerIP,int iServerPort,String sFDBM,String sFDMC,String sBXMC,String sVODNUM,int  iLJFS)
	  {
		  DBxtcs dbxtcs = new DBxtcs();
		  
		  dbxtcs.UpdateCSZ(this,"ServerIP",sServerIP);
		  dbxtcs.UpdateCSZ(this,"ServerPort",String.valueOf(iServerPort));
		  dbxtcs.UpdateCSZ(this,"VODNUM",sVODNUM);
		  dbxtcs.UpdateCSZ(this,"ConnetType",String.valueOf(iLJFS));
		  dbxtcs.UpdateCSZ(this,"FDBM",sFDBM);
		  dbxtcs.UpdateCSZ(this,"FDMC",sFDMC);
		  dbxtcs.UpdateCSZ(this,"BXMC",sBXMC);
		  
		  System.out.println("UpdateConfig"+sFDBM);
		  
		  // MyApplication is updated before BDMC is posted, so getSong, which runs when that
		  // message arrives, sees the new server, FDBM and VODNUM.
		  myApp.setServerIP(sServerIP);
		  myApp.setServerPort(iServerPort);
		  myApp.setVODNUM(sVODNUM);
		  myApp.setConnetType(iLJFS);
		  myApp.setFDBM(sFDBM);
		  myApp.setFDMC(sFDMC);
		  myApp.setBXMC(sBXMC);
		  
		  // Posted rather than set directly because this runs off the UI thread.
		  handler.obtainMessage(BDMC,sFDMC + sBXMC).sendToTarget();
		  
	  }
	  /**
	   * Created on the main thread as a field, so handleMessage runs on the UI thread and may
	   * touch views and the dialog.
	   */
	  Handler handler = new Handler()
			{
				public void handleMessage(Message msg)
				{	
					// Any message ends the wait. A successful bind posts a toast and then BDMC,
					// and the dialog closes on the first of them.
					if(AtvBXBD.this.dialog.isShowing())
					{
						AtvBXBD.this.dialog.dismiss();
					}
					switch(msg.what)
					{
						// arg1 is a resource ID, taken either from a reply's sFunRet[2] or from a
						// local R.string constant.
						case SHOW_TOAST_ID: MyUtils.showToast(AtvBXBD.this, msg.arg1);break;
						
						case BDMC:
							AtvBXBD.this.tvBDMC.setText((String)msg.obj);
							
							// getSong asks the server, so the broadcast goes out from a background
							// thread.
							new Thread() {
								public void run() {
									// Receivers for MainGroupActivity.RECEIVE_ACTION get the song
									// text in content; the three navigation extras are sent empty.
									Intent intent = new Intent();
						            intent.setAction(MainGroupActivity.RECEIVE_ACTION); //BroadcastReceiver返回动作
						            intent.putExtra("content", getSong());   /*此方法将播放的歌名信息发送出去更新界面显示*/
						            intent.putExtra("funcPath", "");
						            intent.putExtra("activityFullName", "");
						            intent.putExtra("activitySimpleName", "");
						            sendBroadcast(intent);
								}
							}.start();
							break;
					}
				}
			};
			
	 /**
	  * Rebuilds myApp and netWorker from the current settings, which UpdateConfig has just changed
	  * while the field instance may still hold the old FDBM. It runs on the broadcast thread, not
	  * the UI thread.
	  */
	 private String getSong() //获取当前播放歌名，以便将其发送到主界面
		{
			String content;
			myApp = (MyApplication) getApplication();
			netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
			// An empty FDBM means no room is bound. No request is sent, and the same text is both
			// shown and returned.
			if(myApp.getFDBM().length()==0){
				MyUtils.showToast(AtvBXBD.this, "未绑定包厢");
				content="未绑定包厢";
			}else{
				String[] sFunRet = netWorker.sendDBKZGQ(myApp.getVODNUM());
				// sFunRet[2] is used as the song name, with sFunRet[1] as the fallback when it is
				// null; for {"0", "A", null} the text becomes 当前正在播放<A>!!!.
				if(sFunRet[2]==null){
					content="当前正在播放<"+sFunRet[1]+">!!!";
				}else{
					content="当前正在播放<"+sFunRet[2]+">!!!";
				}
				
			}
			return content;
		}  
	    /**
	     * Must run on the UI thread before the worker starts; the handler dismisses the dialog.
	     */
	    private void showDialog() {
			dialog.setMessage("包厢绑定中...");
			dialog.show();
		}
		  
		  
		    /**
		     * Receives the QR scan started by QRCodeListener. Only a result code of 0 with a
		     * non-null result extra is processed.
		     */
		    @Override
			protected void onActivityResult( int requestCode, int resultCode, Intent data) {
				
				super.onActivityResult(requestCode, resultCode, data);
				
				if(resultCode==0){
					if(data!=null){
						final String str= data.getStringExtra("result");
						
						if(str==null){
							return;
						}
						
						// The code is the text after "mlg_code=", so "x?mlg_code=031234" gives
						// "031234". Without the marker, indexOf returns -1 and the cut starts at
						// index 8, so "abcdefgh123" gives "123".
						if(str.length()>=9){
							final String newStr = str.substring(str.indexOf("mlg_code=")+9, str.length());
							
							System.out.println("newStr----"+newStr);
							
							// The scanned code is also put in the field, where the save button
							// reads it.
							edtVODNUM.setText(newStr);
							
								// The dialog opens here on the UI thread, and the bind thread's
								// first handler message closes it.
								showDialog();
								new Thread(new Runnable(){
									public void run(){
										try {
											// The parse only checks that the code is an int-sized
											// decimal number: "031234" passes and "03AB12" does
											// not. A failure clears the names and shows binderr.
											Integer.parseInt(newStr);
											bindBox(newStr);
										} catch (NumberFormatException e) {
											myApp.setFDMC("");
											myApp.setBXMC("");
											
											handler.obtainMessage(SHOW_TOAST_ID,R.string.binderr,0).sendToTarget();
											e.printStackTrace();
										}
									}
								}).start();
								
						}
					}
					
				}
			}
		    
		    
		    /**
			 * 设备绑定（传入设备唯一标识校验码）
			 */
			public void bindBox(String verifyCode){
					//初始化包含设备的分店标识
					String sFDBM = verifyCode.substring(0,2);
				
					
					// The DBfw lookup is keyed by fwbm, the two-character FDBM string.
					HashMap<String, String> hmData = new HashMap<String, String>();  
			    	hmData.put("fwbm",sFDBM);
			    	
			    	
					
					// Any exception on this path ends in the saveerr toast with the names cleared.
					// Examples are a code under two characters, a missing row value, or a
					// non-numeric port or reply.
					try {
					
						String sFDMC = "";	
											
				    	String sFDDZ = "";
						int iFDDK = 0;
						
						String sWWDZ = "";
						int iWWDK = 0;
				    	
						// The first two characters are the FDBM, so "031234" gives "03", sent to the
						// server as 3 and stored under "03". A code shorter than two characters
						// throws and ends in the saveerr toast.
						Boolean bSaveRet = dbfw.insertFW(this,netWorker.getDataFWDZ(Integer.valueOf(sFDBM)));
						
						// A false insert means there is no address data for this FDBM, so binding
						// stops with binderr.
						if(!bSaveRet){//数据取不到
							handler.obtainMessage(SHOW_TOAST_ID,R.string.binderr,0).sendToTarget();
							
							myApp.setFDMC("");
							myApp.setBXMC("");
							return ;
							}
						
					
						// The row saved just above supplies both addresses. fwdk and wwdk must be
						// numeric, or Integer.valueOf throws into the catch below.
						HashMap<String, String> hmFunRet = dbfw.QueryInfo(this, hmData);
						
						sFDMC = hmFunRet.get("fwmc");
				    	sFDDZ = hmFunRet.get("fwdz");
						iFDDK = Integer.valueOf(hmFunRet.get("fwdk"));
						
						sWWDZ = hmFunRet.get("wwdz");
						iWWDK = Integer.valueOf(hmFunRet.get("wwdk"));
						
						Log.d("Test", sFDMC+sFDDZ+":"+iFDDK);
						
						Boolean bFunRetB;
						//外网连接
						bFunRetB= netWorker.CheckServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());	
						// The outer address is tried first. When it is reachable, UpdateServer
						// points netWorker at it before the bind request goes out.
						if(bFunRetB){
								
								 netWorker.UpdateServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
								 String[] sFunRet=netWorker.sendBXBD(verifyCode);								 										
								 // sFunRet[2] is shown as a message resource ID whatever the
								 // outcome. sFunRet[0] equal to "0" means bound, and sFunRet[3] is
								 // then the BXMC.
								 int resID = Integer.valueOf(sFunRet[2]);
								 handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();												 
								 if(sFunRet[0].equals("0")){						
										String sBXMC = sFunRet[3];
										// Connection type 1 is saved for an outer bind, so the
										// spinner reopens on that position.
										UpdateConfig(sWWDZ,iWWDK,sFDBM,sFDMC,sBXMC,verifyCode,1);
								 		return ;
				        		}
								 // A reply other than "0" clears the names and then reaches the
								 // FDBM update after the if/else.
								 myApp.setFDMC("");
								 myApp.setBXMC("");
										
						
						}else{
							//内网连接
							bFunRetB= netWorker.CheckServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());	
							if(bFunRetB){
								//更新连接地址
								netWorker.UpdateServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
								String[] sFunRet=netWorker.sendBXBD(verifyCode);	
								
						        int resID = Integer.valueOf(sFunRet[2]);
						        handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();	
							
							 if(sFunRet[0].equals("0")){						
									String sBXMC = sFunRet[3];
									// Connection type 0 is saved for an inner bind.
									UpdateConfig(sFDDZ,iFDDK,sFDBM,sFDMC,sBXMC,verifyCode,0);
							 		return ;
			        		}
							 	myApp.setFDMC("");
								myApp.setBXMC("");
							}else{//连接失败
									// When neither address is reachable, conerror is shown and
									// FDBM is left as it was.
									handler.obtainMessage(SHOW_TOAST_ID,R.string.conerror,0).sendToTarget();												
									myApp.setFDMC("");
									myApp.setBXMC("");
									return;
								}
						}
						
						// Reached only after a reachable server rejected the bind, since both
						// success and connection failure return earlier. FDBM is still recorded,
						// and netWorker is rebuilt from the saved settings.
						myApp.setFDBM(sFDBM);
						
						netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());	  
						
					} catch (Exception e) {
						handler.obtainMessage(SHOW_TOAST_ID,R.string.saveerr,0).sendToTarget();
						myApp.setFDMC("");
						myApp.setBXMC("");
						
						e.printStackTrace();
					}
						
			}

    
    /**
     * Binds the typed code on a worker thread using the connection type chosen in the spinner,
     * instead of bindBox's fixed outer-then-inner order.
     */
    class ButtonSaveOnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {  
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(edtVODNUM.getWindowToken(), 0);
        		
                //获取参数
        		showDialog();
        		new Thread() 
        		{
                     public void run() 
                     { 
                    	 try 
                    	 {
		    		   		 
		    		   		  String sVODNUM = edtVODNUM.getText().toString();	            		  
		            		  
		    		   		  // Codes under six characters after trimming are rejected before any
		    		   		  // request; "03123", for example, has five. The untrimmed text is
		    		   		  // what gets sent.
		    		   		  if(sVODNUM.trim().length()<6)	
				            		{
		    		   			  	handler.obtainMessage(SHOW_TOAST_ID,R.string.msgvodnumerr,0).sendToTarget();
				            			return;
				            		}
		    		   		  System.out.println("sVODNUM = "+sVODNUM);
		    		   		  // The first two characters are the FDBM: "031234" gives "03", which
		    		   		  // is sent to getDataFWDZ as 3.
		    		   		  String sFDBM = sVODNUM.substring(0,2);	
		    		   		
				              Boolean bExitData= false; //该分店数据表是否存在
				    		  
				              HashMap<String, String> hmData = new HashMap<String, String>();  
				              hmData.put("fwbm",sFDBM);
				              
				              bExitData= dbfw.ExistData(AtvBXBD.this, hmData);
				              
							  Boolean bSaveRet = dbfw.insertFW(AtvBXBD.this,netWorker.getDataFWDZ(Integer.valueOf(sFDBM)));
				                 
							    // A failed insert shows msgvodnumerr and skips the rest, including
							    // the FDBM update.
							    if(!bSaveRet){
							 		handler.obtainMessage(SHOW_TOAST_ID,R.string.msgvodnumerr,0).sendToTarget();
							    }else{
							    	  
							    	  HashMap<String, String> hmFunRet = dbfw.QueryInfo(AtvBXBD.this, hmData);
							    	  
									  String sFDMC = hmFunRet.get("fwmc");	
									  String sFDDZ = hmFunRet.get("fwdz");
									  int iFDDK = Integer.valueOf(hmFunRet.get("fwdk"));
									  
									  String sWWDZ = hmFunRet.get("wwdz");
								 	  int iWWDK = Integer.valueOf(hmFunRet.get("wwdk"));
									  
									  Log.d("Test", sFDMC+sFDDZ+":"+iFDDK);
									  
									  // The position picks the path: 0 is inner only, 1 is outer
									  // only, and 2 is inner first, then outer.
									  int iLJFS=AtvBXBD.this.spLJFS.getSelectedItemPosition();	
									  Boolean bFunRetB;
									  
									  // Success returns here. A reply other than "0" falls past
									  // the other two branches, which do not match, to the FDBM
									  // update.
									  if(iLJFS==0){//内网连接
										  
										  bFunRetB= netWorker.CheckServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
										  if(bFunRetB){
												//更新连接地址
										      netWorker.UpdateServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
										  }else{
												handler.obtainMessage(SHOW_TOAST_ID,R.string.conerror,0).sendToTarget();													
												return;
											  }
										  
									        String[] sFunRet=netWorker.sendBXBD(sVODNUM);	
									        
									        int resID = Integer.valueOf(sFunRet[2]);
									        handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();
									         
											if(sFunRet[0].equals("0")){							
				 									 String sBXMC = sFunRet[3];
				 									 UpdateConfig(sFDDZ,iFDDK,sFDBM,sFDMC,sBXMC,sVODNUM,iLJFS);
				 									  
				 									 return;
				 							  }
									        									  
											
									  }

									  // Unlike the inner path, a "0" reply here does not return,
									  // so it also continues to the FDBM update and the netWorker
									  // rebuild.
									  if(iLJFS==1){//外网连接
										 
										  bFunRetB= netWorker.CheckServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
										  if(bFunRetB){
												//设置连接地址
										      netWorker.UpdateServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
										      
										  }else{
												handler.obtainMessage(SHOW_TOAST_ID,R.string.conerror,0).sendToTarget();													
												return;
											  }
										  
									        String[] sFunRet=netWorker.sendBXBD(sVODNUM);	
									        
									        int resID = Integer.valueOf(sFunRet[2]);
									        handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();
											if(sFunRet[0].equals("0")){							
				 									 String sBXMC = sFunRet[3];
				 									 UpdateConfig(sWWDZ,iWWDK,sFDBM,sFDMC,sBXMC,sVODNUM,iLJFS);
				 							  }
										  										  
									  }
				 						 									  
									  // Automatic mode checks the inner address first and the
									  // outer one only when the inner check fails. Either way, the
									  // saved ConnetType stays 2.
									  if(iLJFS==2){//自动连接
				 						  bFunRetB= netWorker.CheckServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
				 						  
										  if(bFunRetB){
												//更新连接地址
											     netWorker.UpdateServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
										         String[] sFunRet=netWorker.sendBXBD(sVODNUM);		
										         
										         int resID = Integer.valueOf(sFunRet[2]); 												        	 
										    	 handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();
										    		
											     if(sFunRet[0].equals("0")){							
				 									  String sBXMC = sFunRet[3];
				 									  UpdateConfig(sFDDZ,iFDDK,sFDBM,sFDMC,sBXMC,sVODNUM,iLJFS);
				 									  
				 									  return;
				 							      }
										       	   										  
										  }else{//自动连接	
											  		// Outer fallback: as in outer-only mode, a "0" reply
											  		// does not return here and continues to the FDBM
											  		// update.
											  		bFunRetB= netWorker.CheckServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
						
												  if(bFunRetB){
														//设置连接地址
														  netWorker.UpdateServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
														  
												      String[] sFunRet=netWorker.sendBXBD(sVODNUM);	
											        
											          int resID = Integer.valueOf(sFunRet[2]); 
											          handler.obtainMessage(SHOW_TOAST_ID,resID,0).sendToTarget();
													  if(sFunRet[0].equals("0")){	
					
					 									 String sBXMC = sFunRet[3];
					 									 UpdateConfig(sWWDZ,iWWDK,sFDBM,sFDMC,sBXMC,sVODNUM,iLJFS);
					 							  	}
												  	} else{
														handler.obtainMessage(SHOW_TOAST_ID,R.string.conerror,0).sendToTarget();													
														return;
						 					 }										  
											  
										  }											  		
									  }
					
				
								
								// Reached after every reply except a "0" from an inner address,
								// which returns earlier. It records FDBM and rebuilds netWorker
								// from the settings MyApplication now holds.
								myApp.setFDBM(sFDBM);
								
								netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());	  
							
    		    		    }
	            		  
                    	 }
	                  	  catch (Exception ex) 
	                  	  {                		 	 
	                  		  // Any exception on this thread, such as a non-numeric FDBM, port or
	                  		  // reply, shows saveerr; this path clears no names.
	                  		  handler.obtainMessage(SHOW_TOAST_ID,R.string.saveerr,0).sendToTarget();
	                  		  ex.printStackTrace();
		                  }
                     } 
        		}.start();
        		
       }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default handling of the back key
		// and reports the key as not handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
	 * 扫二维码监听事件
	 * */
	class QRCodeListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent openCameraIntent = new Intent(AtvBXBD.this,CaptureActivity.class);
			// The scan text comes back through onActivityResult in the result extra.
			AtvBXBD.this.startActivityForResult(openCameraIntent, 0);
						
		}
	}
   
}
