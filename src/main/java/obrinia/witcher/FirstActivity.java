/*
 * Entry screen with two checkboxes, where clicking one clears the other. The login button either
 * opens MainGroupActivity with a now-playing text, or starts a QR scan. A scanned 6-digit code
 * becomes VODNUM, and its first two digits become the branch code FDBM. bindBox then runs on a
 * worker thread. It stores the branch's address record through DBfw and reads it back. It tries
 * the outer address, then the branch address, and binds the room with sendBXBD. On success,
 * UpdateConfig writes the settings to DBxtcs and to MyApplication and opens the main group.
 * Failures reach the UI-thread Handler, which dismisses the progress dialog, toasts the result and
 * opens the main group with the unbound text.
 */
package obrinia.witcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBfw;
import obrinia.witcher.db.DBxtcs;

public class FirstActivity extends Activity {
	private Button loginbtn;
	private CheckBox cb_home, cb_login;
	private MyApplication myApp;
	private DBfw dbFw;
	/**
	 * Replaced inside bindBox after a bind attempt that the server refuses, so later calls use the
	 * application's current settings.
	 */
	private NetWorker netWorker;

	/**
	 * Shown while binding and dismissed by the Handler or by UpdateConfig, whichever runs first.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		initView();
		addListener();
	}

	private void initView() {
		loginbtn = (Button) findViewById(R.id.login);
		cb_home = (CheckBox) findViewById(R.id.first_cb1);
		cb_login = (CheckBox) findViewById(R.id.first_cb2);
		myApp= (MyApplication) getApplication();
		netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
		dialog = new ProgressDialog(this);
		dbFw = new DBfw();

	}
	/**
     * 获取当前正在播放的歌曲名称
     * 
     * @return String-显示用的提示文字
     */
	private String getSong() {
		System.out.println("getSong()------"+myApp.getServerPort());
		// When no FDBM is stored, it returns the unbound text without contacting the server.
		// It may run on a background thread, so the toast is shown on the UI thread.
		if (myApp.getFDBM().length() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(FirstActivity.this, "未绑定包厢", Toast.LENGTH_SHORT).show();
				}
			});
			return "未绑定包厢";
		}
		System.out.println("myApp.getVODNUM() = "+myApp.getVODNUM());
		// Element [2] is shown when present, otherwise [1]. For example, a reply {"1", "msg",
		// null} yields "msg".
		String[] sFunRet = netWorker.sendDBKZGQ(myApp.getVODNUM());
		String song;
		if (sFunRet[2] == null){
			song = sFunRet[1];
		} else {
			song = sFunRet[2];
		}
		return "当前正在播放<" + song + ">!!!";
	}

	private void addListener() {
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches can run on one click only if both boxes are checked, which the
				// listeners below prevent when the boxes are clicked.
				if (cb_home.isChecked()) {
					// getSong asks the server, so the group is opened from a background thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(FirstActivity.this,
									MainGroupActivity.class);
							intent.putExtra("content", getSong());
							startActivity(intent);
						}
					}).start();
				}
				if (cb_login.isChecked()) {
					// Request code 0 is not checked in onActivityResult, so any returned result is
					// treated as a scan.
					FirstActivity.this.startActivityForResult(new Intent(FirstActivity.this,
							CaptureActivity.class), 0);
				}
			}
		});
		cb_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_home.isChecked()) {
					cb_login.setChecked(false); // 标记扫码绑定未选中
				}

			}
		});
		cb_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_login.isChecked()) {
					cb_home.setChecked(false); // 标记进入数字包厢未选中
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 扫描返回结果

		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// Only a result code of 0 is processed. Any other code is ignored without a message.
		if (resultCode != 0)
			return;

		String contents = data.getStringExtra("result");
		System.out.println("contents=" + contents);
		if (TextUtils.isEmpty(contents)) {
			Toast.makeText(this, "扫描被取消", Toast.LENGTH_LONG).show();
			return;
		} else {
			System.out.println("contents=" + contents);
			// Takes the 6 characters after "mlg_code=". For example "...?mlg_code=123456" gives
			// verifyCode "123456" and FDBM "12". With fewer than 6 characters after it, verifyCode
			// is null and the check below rejects it.
			int startPos = contents.indexOf("mlg_code=")+9;
			// If "mlg_code=" is absent, indexOf gives -1 and startPos becomes 8. Characters 8 to
			// 13 of the whole string are then taken instead.
			final String verifyCode = contents.length() < startPos+6 ? null : contents.substring(startPos,startPos+6);
			System.out.println("mlg_code=" + verifyCode);
			if (verifyCode == null || verifyCode.length() != 6) {
				myApp.setFDMC("");
				myApp.setBXMC("");
				handler.obtainMessage(1, R.string.binderr, 0).sendToTarget();
				return;
			} 
			// 保存编码到临时变量处;主要使用分店编码查询分店服务器ip及端口
			myApp.setVODNUM(verifyCode);
			myApp.setFDBM(verifyCode.substring(0, 2));
			// 显示进度
			showDialog();
			new Thread(new Runnable() {// 启动线程，绑定包厢
						@Override
						public void run() {
							try {
								// Parsing only checks that the code is numeric. For example,
								// "12a456" fails here, the stored names are cleared and the bind
								// error is sent.
								Integer.parseInt(verifyCode);
								bindBox(verifyCode);
							} catch (NumberFormatException e) {
								myApp.setFDMC("");
								myApp.setBXMC("");
								handler.obtainMessage(1, R.string.binderr, 0).sendToTarget();
								e.printStackTrace();
							}
						}
					}).start();

		}
	}
	/**
	 * Created on the main thread, so messages sent from bindBox's worker thread are handled here
	 * on the UI thread. Every message dismisses the dialog. Any arg1 other than bindok also opens
	 * the main group with the unbound text before the toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if(msg.arg1!=R.string.bindok){
				Intent intent = new Intent();
				intent.putExtra("content", "未绑定包厢");
				intent.setClass(FirstActivity.this,
						MainGroupActivity.class);
				startActivity(intent);
			}
				
			switch (msg.what) {
			case 1:
				MyUtils.showToast(FirstActivity.this, msg.arg1);
				break;
			}
		}

	};

	public void bindBox(String verifyCode) {
		// The first two digits are the branch code. For example, "123456" gives "12", which
		// Integer.valueOf turns into 12 for getDataFWDZ.
		String sFDBM = verifyCode.substring(0, 2);
		Boolean bFunRet = false;
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("fwbm",sFDBM);
		// 先检扫描入的码是否存在
		// 再分别尝试外网地址和分店地址
		String sFDMC = null;
		String sFDDZ = null;
		int iFDDK = 0;
		String sWWDZ = null;
		int iWWDK = 0;
		String sBXMC = null;

		try {
			// 判断包厢编码是否存在服务器中
			bFunRet = dbFw.insertFW(this,netWorker.getDataFWDZ(Integer.valueOf(sFDBM)));
			if(!bFunRet){// 绑定包厢出错
				handler.obtainMessage(1, R.string.binderr, 0).sendToTarget();
				myApp.setFDMC("");
				myApp.setBXMC("");
				return;
			}
			else{
				// The ports are stored as text. A non-numeric value throws here and ends in the
				// catch below with saveerr.
				HashMap<String,String> hmFunRet = dbFw.QueryInfo(this,hmData);
				sFDMC = hmFunRet.get("fwmc");
				sFDDZ = hmFunRet.get("fwdz");
				iFDDK = Integer.valueOf(hmFunRet.get("fwdk"));
				sWWDZ = hmFunRet.get("wwdz");
				iWWDK = Integer.valueOf(hmFunRet.get("wwdk"));
				Log.d("Test",sFDMC+sWWDZ+":"+iWWDK);

			}
			// The outer address is tried first. NetWorker is pointed at it with UpdateServer
			// before sendBXBD, so the bind request goes to the reachable server.
			bFunRet = netWorker.CheckServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
			System.out.println("bindBox1------"+iWWDK);
			System.out.println("备用");
			if (bFunRet) {// SERVER配置为备用,找包厢
				netWorker.UpdateServer(sFDBM,sWWDZ,iWWDK,myApp.getServerConTimeout());
				String[] sFunRet = netWorker.sendBXBD(verifyCode);
				// Element [2] of the reply is the string resource id for the toast. [0] equal to
				// "0" means success, and [3] then holds the room name.
				int resID = Integer.valueOf(sFunRet[2]);
				handler.obtainMessage(1, resID, 0).sendToTarget();
				if (sFunRet[0].equals("0")) {
					sBXMC = sFunRet[3];
					System.out.println("bindBox2------"+iWWDK);
					// Connection type 1 is recorded for the outer address, and type 0 for the
					// branch address below.
					UpdateConfig(sWWDZ,iWWDK,sFDBM, sFDMC, sBXMC, verifyCode,1);
					System.out.println("备用PORT=" + iWWDK);
					return;
				} else {
					myApp.setFDMC("");
					myApp.setBXMC("");
				}
			} else {
				// The branch address is tried only when the outer one fails its check.
				bFunRet = netWorker.CheckServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
				System.out.println("分店");
				if (bFunRet) {// SERVER配置为分店
					netWorker.UpdateServer(sFDBM,sFDDZ,iFDDK,myApp.getServerConTimeout());
					String[] sFunRet = netWorker.sendBXBD(verifyCode);
					int resID = Integer.valueOf(sFunRet[2]);
					handler.obtainMessage(1, resID, 0).sendToTarget();
					if (sFunRet[0].equals("0")) {
						sBXMC = sFunRet[3];
						UpdateConfig(sFDDZ,iFDDK,sFDBM, sFDMC, sBXMC, verifyCode,0);
						System.out.println("测试PORT=" + iFDDK);
						return;
					} else {
						myApp.setFDMC("");
						myApp.setBXMC("");
					}
				} else {
					// Neither address answered, so a connection error is reported and no bind is
					// attempted.
					handler.obtainMessage(1, R.string.conerror, 0).sendToTarget();
					myApp.setFDMC("");
					myApp.setBXMC("");
					return;
				}
			}

			// Reached only when a reachable server refused the bind. FDBM is kept, and the
			// NetWorker is rebuilt from the application's current settings.
			myApp.setFDBM(sFDBM);
			netWorker = new NetWorker(myApp.getVersion(),myApp.getFDBM(),myApp.getServerIP(),myApp.getServerPort(),myApp.getServerConTimeout());
			System.out.println("bindBox3------"+myApp.getServerPort());
		} catch (Exception e) {
			// Any exception in the lookup, parsing or network steps ends here with the save-error
			// message and cleared names.
			handler.obtainMessage(1, R.string.saveerr, 0).sendToTarget();
			myApp.setFDMC("");
			myApp.setBXMC("");
			e.printStackTrace();
		}

	}

	/**
	 * Writes the same seven values first to DBxtcs and then to MyApplication, then opens the main
	 * group. It runs on bindBox's worker thread, so the network call in getSong also stays off the
	 * UI thread.
	 */
	private void UpdateConfig(String sServerIP,int iServerPort,String sFDBM, String sFDMC,
			String sBXMC, String sVODNUM, int iLJFS) {
		System.out.println("UpdateConfig ===== begin");
		DBxtcs dbxtcs = new DBxtcs();
		dbxtcs.UpdateCSZ(this, "ServerIP", sServerIP);
		dbxtcs.UpdateCSZ(this, "ServerPort", String.valueOf(iServerPort));
		dbxtcs.UpdateCSZ(this, "VODNUM", sVODNUM);
		dbxtcs.UpdateCSZ(this, "ConnetType", String.valueOf(iLJFS));
		dbxtcs.UpdateCSZ(this, "FDBM", sFDBM);
		dbxtcs.UpdateCSZ(this, "FDMC", sFDMC);
		dbxtcs.UpdateCSZ(this, "BXMC", sBXMC);

		myApp.setServerIP(sServerIP);
		myApp.setServerPort(iServerPort);
		myApp.setVODNUM(sVODNUM);
		myApp.setConnetType(iLJFS);
		myApp.setFDBM(sFDBM);
		myApp.setFDMC(sFDMC);
		myApp.setBXMC(sBXMC);

		System.out.println("更新配置 分店名称="+sFDMC+",包厢名称="+sBXMC);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(FirstActivity.this, MainGroupActivity.class);
		// getSong runs after VODNUM and FDBM are stored, so it asks about the room that was just
		// bound.
		intent.putExtra("content", getSong());
		startActivity(intent);
	}

	private void showDialog() {
		dialog.setMessage("包厢绑定中...");
		dialog.show();
	}
}
