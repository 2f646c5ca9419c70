/*
 * Edits the connection settings held in MyApplication. The fields are prefilled from
 * MyApplication, and the device's first non-loopback address is shown. Save parses both ports and
 * derives FDBM from VODNUM. It then writes every value into MyApplication first and afterwards
 * into DBxtcs. Test reads the values already saved in MyApplication and checks the main server and
 * the IDC endpoint on a background thread. Control opens AtvDBKZ and closes this screen.
 */
package obrinia.witcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBxtcs;

public class AtvSetup extends Activity{
	private EditText edtIP,edtPort,edtVODNUM,edtIDCIP,edtIDCPort;
	private Button btnSave,btnTest,btnControl;
	private DBxtcs dbxtcs;
	private TextView tvClientIP;
	private MyApplication myApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setup);
		
		myApp=(MyApplication)getApplication();
		
		edtIP=(EditText)findViewById(R.id.setup_ip);
		edtPort=(EditText)findViewById(R.id.setup_port);
		edtVODNUM=(EditText)findViewById(R.id.setup_vodnum);
		tvClientIP=(TextView)findViewById(R.id.setup_clientip);
		edtIDCIP=(EditText)findViewById(R.id.setup_idcip);
		edtIDCPort=(EditText)findViewById(R.id.setup_idcport);
		btnControl=(Button)findViewById(R.id.setup_control);
		
		edtIP.setText(myApp.getServerIP());
		edtPort.setText(String.valueOf(myApp.getServerPort()));
		edtVODNUM.setText(myApp.getVODNUM());
		edtIDCIP.setText(myApp.getIDCIP());
		edtIDCPort.setText(String.valueOf(myApp.getIDCPort()));
		
		dbxtcs=new DBxtcs();
		
		//获取客户端IP
	    tvClientIP.setText(getLocalIpAddress());
	    
		btnSave=(Button)findViewById(R.id.setup_save);
		btnTest=(Button)findViewById(R.id.setup_test);
		
		btnSave.setOnClickListener(new ButtonSaveOnListener());
		btnTest.setOnClickListener(new ButtonTestOnListener());
		btnControl.setOnClickListener(new ButtonControlOnListener());
	}
	
	//取得客户端IP
	public String getLocalIpAddress() {
		String sFunRet=null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						sFunRet=inetAddress.getHostAddress();
						return sFunRet;
					}
				}
			}
		} catch (SocketException ex) {
			return sFunRet;
		}
		return sFunRet;
	}
	
	class ButtonSaveOnListener implements View.OnClickListener {
		public void onClick(View arg0) {
			try{
				String sIP=edtIP.getText().toString();
				String sPort=edtPort.getText().toString();
				String sIDCIP=edtIDCIP.getText().toString();
				String sIDCPort=edtIDCPort.getText().toString();
				String sVODNUM=edtVODNUM.getText().toString();
				// FDBM is the first two characters of VODNUM, e.g. "0312" gives "03". A VODNUM
				// shorter than two characters throws here and lands in the saveerr branch before
				// anything is stored.
				String sFDBM=sVODNUM.substring(0,2);
				Log.d("SetupAtv-sVODNUM", sVODNUM);
				// A non-numeric port throws here, before anything is set in myApp or written to
				// the database.
				int iPort=Integer.valueOf(sPort);
				int iIDCPort=Integer.valueOf(sIDCPort);
				
				//保存到APP环境变量中
				myApp.setServerIP(sIP);
				myApp.setServerPort(iPort);
				myApp.setVODNUM(sVODNUM);
				myApp.setIDCIP(sIDCIP);
				myApp.setIDCPort(iIDCPort);
				myApp.setFDBM(sFDBM);
				
				dbxtcs.UpdateCSZ(AtvSetup.this,"ServerIP",sIP);
				// The port is stored as typed, not as parsed. For example, "080" passes the parse
				// as 80 but is saved as "080".
				dbxtcs.UpdateCSZ(AtvSetup.this,"ServerPort",sPort);
				dbxtcs.UpdateCSZ(AtvSetup.this,"VODNUM",sVODNUM);
				dbxtcs.UpdateCSZ(AtvSetup.this,"IDCIP", sIDCIP);
				dbxtcs.UpdateCSZ(AtvSetup.this,"IDCPort", sIDCPort);
				dbxtcs.UpdateCSZ(AtvSetup.this,"FDBM", sFDBM);
				Log.d("AtvSetup", sIDCIP+":"+sIDCPort);
				MyUtils.showToast(AtvSetup.this, R.string.saveok);
			}catch(Exception ex){
				MyUtils.showToast(AtvSetup.this, R.string.saveerr);
				ex.printStackTrace();
			}
		}
	}
	
	class ButtonTestOnListener implements View.OnClickListener {
		public void onClick(View arg0) {
			// The checks connect to the servers, so they run off the UI thread; MyUtils shows the
			// toasts on it.
			new Thread() {
				public void run() {
					try{
						// Reads MyApplication at click time, so unsaved edits in the fields are
						// not tested.
						NetWorker netWorker=new NetWorker(myApp.getVersion(), myApp.getFDBM(), myApp.getServerIP(), myApp.getServerPort(), myApp.getServerConTimeout());
						//检查连接
						Boolean bFunRetA=netWorker.CheckServer(myApp.getFDBM(), myApp.getServerIP(),myApp.getServerPort(), myApp.getServerConTimeout());
						// Same FDBM and timeout as the first check, but aimed at the IDC address
						// and port.
						Boolean bFunRetB=netWorker.CheckServer(myApp.getFDBM(), myApp.getIDCIP(),myApp.getIDCPort(), myApp.getServerConTimeout());
						
						if(bFunRetA && bFunRetB){
							MyUtils.showToast(AtvSetup.this, R.string.testok);
						}else{
							String sMessage="";
							// Builds one message from two parts, one per endpoint, each picked
							// from its ok or error string.
							if(bFunRetA)sMessage+=getString(R.string.conserverok);
							else sMessage+=getString(R.string.conservererr);
							if(bFunRetB)sMessage+=getString(R.string.conidcok);
							else sMessage+=getString(R.string.conidcerr);
							
							MyUtils.showToast(AtvSetup.this, sMessage);
						}
		
					}catch(Exception ex){
						// The message names the main server's address even when the exception came
						// from the IDC check.
						String sMsg="Socket "+myApp.getServerIP()+":"+myApp.getServerPort()+" ERROR:"+ex.getMessage();
						MyUtils.showToast(AtvSetup.this, sMsg);
						Log.e("AtvSetup-Test", String.valueOf(ex.getMessage()));
					}
				}
			}.start();
		}
	}
	
	
	class ButtonMyTestOnListener implements View.OnClickListener {
		public void onClick(View arg0) {
			try{

				
			}catch(Exception ex){
			}
		}
	}		
	class ButtonControlOnListener implements View.OnClickListener {
		public void onClick(View arg0){
			Intent intent=new Intent();
			intent.setClass(AtvSetup.this, AtvDBKZ.class);
			startActivity(intent);
			// Finishing here means going back from AtvDBKZ does not return to this screen.
			AtvSetup.this.finish();
		}
	}
}
