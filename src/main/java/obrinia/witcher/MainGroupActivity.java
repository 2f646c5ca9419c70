/*
 * Hosts several child activities inside one layout and switches between them through broadcasts.
 * toActivity and back send a RECEIVE_ACTION broadcast with funcPath, activityFullName and
 * activitySimpleName extras. The receiver then sets up the header and label, and calls
 * setActivityContentView, which starts the child through LocalActivityManager and puts its
 * window's decor view into mainLayout. The footer bar sends play, pause, skip, vocal, atmosphere
 * and tone commands to a server through a NetWorker built afresh from MyApplication settings
 * before each request, mostly on background threads. The static popups airWindow and toneWindow
 * are shared state, and opening one dismisses the other first.
 */
package obrinia.witcher;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obrinia.pub.MyUtils;
import obrinia.witcher.db.DBfw;

public class MainGroupActivity extends ActivityGroup {

	/**
	 * Holds the funcPath of the page now shown; back() compares its text to pick the parent page,
	 * and the text "main" marks the home page.
	 */
	TextView tvTitle;
	private MyApplication myApp;
	/**
	 * Replaced before each server request by a new instance built from the current MyApplication
	 * settings; the one made in onCreate is what the update menu item uses.
	 */
	private NetWorker netWorker;
	// 菜单项编号
	private final int MENU_EXIT = 0;
	/**
	 * Item ids compared in onMenuItemSelected; onCreateOptionsMenu adds items with the setup,
	 * about and exit ids.
	 */
	private final int MENU_ABOUT = 1;
	private final int MENU_SETUP = 2;
	private final int MENU_ACCOUNT = 3;
	private final int MENU_UPDATE = 4;
	/**
	 * Writes the data fetched by the update menu item and reports whether that worked.
	 */
	private DBfw dbfw = new DBfw();
	/**
	 * @Fields RECEIVE_ACTION :设置广播接收说明
	 */
	public static final String RECEIVE_ACTION = "MainActivity.broadcast.receiver";
	/**
	 * @Fields RECEIVE_PERMISSION :广播发送方须持有的权限（AndroidManifest.xml，signature）
	 */
	public static final String RECEIVE_PERMISSION = "obrinia.witcher.permission.RECEIVE";
	/**
	 * @Fields btnRefresh :刷新页面
	 */
	private Button btnRefresh;
	/**
	 * @Fields btnBack :返回按钮
	 */
	Button btnBack;
	/**
	 * @Fields ivTitle :页面标题
	 */
	ImageView ivTitle;
	/**
	 * @Fields ivClose :关闭
	 */
	ImageView ivClose;
	/**
	 * @Fields btnMenu :设置菜单
	 */
	Button btnMenu;
	/**
	 * @Fields mainLayout : 分组布局
	 */
	LinearLayout mainLayout;
	/**
	 * @Fields localAM : 本地版Activity管理器
	 */
	LocalActivityManager localAM;
	/**
	 * @Fields ViewBar :页面底部导航
	 */
	ImageView ivPause;
	/**
	 * Footer icons; ivPause and ivOriginal swap their backgrounds to show the isPlay and
	 * isOriginal state.
	 */
	ImageView ivCut;
	ImageView ivAir;
	ImageView ivTone;
	ImageView ivOriginal;
	/**
	 * @Fields airWindow :调整气氛弹出框
	 */
	public static PopupWindow airWindow;
	/**
	 * Buttons of the atmosphere popup, reassigned each time getAirView inflates a new view.
	 */
	ImageView ivApplaud;
	ImageView ivCheer;
	ImageView ivBooing;
	ImageView ivBless;
	/**
	 * @Fields toneWindow :调整音效弹出框
	 */
	public static PopupWindow toneWindow;
	/**
	 * Buttons of the tone popup, reassigned each time getToneView inflates a new view.
	 */
	ImageView ivMicro_down;
	ImageView ivMicro_up;
	ImageView ivPower_down;
	ImageView ivPower_up;
	/**
	 * @Fields isPlay :判断播放状态
	 */
	boolean isPlay = false;
	/**
	 * @Fields isOriginal :判断原唱/伴唱状态
	 */
	boolean isOriginal = true;
	/**
	 * Set in onCreate, then changed by the receiver's "content" extra and by setLabel; also used
	 * as the anchor view for both popups.
	 */
	public static LableView lableView;
	/**
	 * @Fields JPYHXQ_URL :当前详情链接
	 */
	public static String JPYHXQ_URL = null;

	/**
	 * setContentView must come first because every findViewById below looks in that layout, and
	 * mainLayout must be found before setActivityContentView runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingroup);
		/**
		 * @Description: 实例化相应控件
		 */
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		/***
		 * @Description: 页面返回操作
		 */
		btnBack = (Button) findViewById(R.id.tv_top_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		/**
		 * @Description: 点歌列表刷新操作
		 */
		btnRefresh = (Button) findViewById(R.id.nbtnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shown only while AtvYDGQ is loaded (see the receiver), so the refresh request is
				// sent only from that page.
				sendBroadcast(new Intent("ydgq.Refresh"));
			}

		});
		/**
		 * @Description: 打开设置页面
		 */
		btnMenu = (Button) findViewById(R.id.rlMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the broadcast, so the header changes too: the menu_set string
				// becomes the title and the back icon switches.
				toActivity(AtvSet.class.getName(),
						AtvSet.class.getSimpleName(), getResources()
								.getString(R.string.menu_set));
			}

		});
		/**
		 * @Description: 分组布局
		 */
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		/**
		 * @Description: 暂停/继续/歌曲运行
		 */
		// 实例化页面底部导航
		ivPause = (ImageView) findViewById(R.id.footbar_pause);
		// All five footer icons share one listener that switches on the clicked view's id.
		ivPause.setOnClickListener(footBarListener);
		ivCut = (ImageView) findViewById(R.id.footbar_cut);
		ivCut.setOnClickListener(footBarListener);
		ivAir = (ImageView) findViewById(R.id.footbar_air);
		ivAir.setOnClickListener(footBarListener);
		ivTone = (ImageView) findViewById(R.id.footbar_tone);
		ivTone.setOnClickListener(footBarListener);
		ivOriginal = (ImageView) findViewById(R.id.footbar_original);
		ivOriginal.setOnClickListener(footBarListener);
		lableView = (LableView) findViewById(R.id.lable);
		// The alpha scale runs from 0 to 255, so 155 leaves the label background about 61% opaque.
		lableView.getBackground().setAlpha(155);
		// A "content" extra on the launching intent replaces the label text before it starts
		// moving.
		if (getIntent().getStringExtra("content") != null) {
			lableView.setContent(getIntent().getStringExtra("content"));
		}
		lableView.startMove();
		// Loads AtvMain directly rather than by broadcast, so the receiver does not run and the
		// header keeps its layout defaults.
		setActivityContentView(AtvMain.class.getName(), AtvMain.class.getSimpleName(), null);
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		// 添加监听
		IntentFilter filter = new IntentFilter(RECEIVE_ACTION);

		// The receiver-export flag exists only from API 33. With RECEIVER_NOT_EXPORTED, only
		// broadcasts from this app are delivered, which is why toActivity and back() set the
		// package on their intents. Below API 33 the receiver asks its senders for this app's
		// signature permission instead, so other apps can't drive the group.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter, RECEIVE_PERMISSION, null);
		}

		// AtvMain is already registered under its simple name at this point, so
		// setActivityContentView removes that record and starts it again.
		setActivityContentView(AtvMain.class.getName(), AtvMain.class.getSimpleName(), null);

	}
	/**
	 * @Description: 获取当前播放歌曲
	 */
	private String getSong() {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		// An empty FDBM means no room is bound; the message is both shown as a toast and returned,
		// so the label displays it.
		if (myApp.getFDBM().length() == 0) {
			MyUtils.showToast(this, "未绑定包厢");// 提示
			return "未绑定包厢";
		} else {
			String[] sFunRet = netWorker.sendDBKZGQ(myApp.getVODNUM());
			String song;
			// Element 2 of the reply wins when present; for example a reply of {x, "msg", null}
			// falls back to "msg".
			if (sFunRet[2] == null) {
				song = sFunRet[1];
			} else {
				song = sFunRet[2];
			}
			// For example, a song "A" becomes "当前正在播放<A>!!!".
			return "当前正在播放<" + song + ">!!!";
		}
	}

	/**
	 * Shows the text in the label on the UI thread; getSong asks the server on a background
	 * thread.
	 */
	private void setLabel(final String content) {
		// getSong runs on a background thread, so the view change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				lableView.setContent(content);
			}
		});
	}

	/**
	 * @Description: 播放歌曲
	 */
	private void playSong() {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		// Same pattern as getSong: no bound room gives a toast, otherwise element 1 of the server
		// reply is shown as a toast.
		if (myApp.getFDBM().length() == 0) {
			MyUtils.showToast(this, "未绑定包厢");// 提示
		} else {
			MyUtils.showToast(this,
					netWorker.sendDBKZBF(myApp.getVODNUM())[1]);
					
		}
	}

	/**
	 * @Description: 暂停歌曲
	 */
	private void pauseSong() {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		if (myApp.getFDBM().length() == 0) {
			MyUtils.showToast(this, "未绑定包厢");// 提示
		} else {
			MyUtils.showToast(this,
					netWorker.sendDBKZZT(myApp.getVODNUM())[1]);
					
		}
	}

	/**
	 * @Description: 歌曲切歌
	 */
	private void changeSong() {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		if (myApp.getFDBM().length() == 0) {
			MyUtils.showToast(this, "未绑定包厢");// 提示
		} else {
			// Element 1 of the skip reply is shown as a toast; the footer then asks getSong for
			// the new title.
			MyUtils.showToast(this,
					netWorker.sendDBKZQG(myApp.getVODNUM())[1]);
					
		}
	}

	/**
	 * @Description: 原唱/伴唱切换
	 */
	private void singSong(String code) {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		if (myApp.getFDBM().length() == 0) {
			MyUtils.showToast(this, "未绑定包厢");// 提示
		} else {
			// The code is passed through unchanged; the footer sends "qhyc" or "qhbc" depending on
			// isOriginal.
			MyUtils.showToast(this,
					netWorker.sendDBKZbc(myApp.getVODNUM(), code)[1]);
					
		}
	}
	/**
	 * @Description: 获取弹出窗口
	 */
	private PopupWindow getPopupWindow(View view) {
		// Full screen width and only as tall as the inflated view.
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.update();
		// 设置空背景，使返回键可以关闭弹出窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取整个显示屏的DisplayMetrics
		// Shown immediately at the bottom centre, raised by 76 dp; at a density of 2.0 that is 152
		// pixels. The caller keeps the returned window in a static field.
		popupWindow.showAtLocation(lableView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (76 * dm.density)); // 显示窗口
		return popupWindow;
	}
	/**
	 * @Description: 获取调整气氛弹出
	 */
	private View getAirView() {
		// A new view is inflated on every call, and ivClose is shared with getToneView, so it
		// always refers to the most recently inflated popup.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.footbar_air, null);
		ivClose = (ImageView) view.findViewById(R.id.ivclose);
		ivClose.setOnClickListener(airBarListener);
		ivApplaud = (ImageView) view.findViewById(R.id.air_applaud);
		ivApplaud.setOnClickListener(airBarListener);
		ivCheer = (ImageView) view.findViewById(R.id.air_cheer);
		ivCheer.setOnClickListener(airBarListener);
		ivBooing = (ImageView) view.findViewById(R.id.air_booing);
		ivBooing.setOnClickListener(airBarListener);
		ivBless = (ImageView) view.findViewById(R.id.air_bless);
		ivBless.setOnClickListener(airBarListener);
		return view;
	}
	/**
	 * @Description: 获取调整音效弹出
	 */
	private View getToneView() {
		// Inflates a fresh tone popup; its close button and its four tone buttons all report to
		// toneBarListener.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.footbar_tone, null);
		ivClose = (ImageView) view.findViewById(R.id.ivclose);
		ivClose.setOnClickListener(toneBarListener);
		ivMicro_down = (ImageView) view.findViewById(R.id.micro_down);
		ivMicro_down.setOnClickListener(toneBarListener);
		ivMicro_up = (ImageView) view.findViewById(R.id.micro_up);
		ivMicro_up.setOnClickListener(toneBarListener);
		ivPower_down = (ImageView) view.findViewById(R.id.power_down);
		ivPower_down.setOnClickListener(toneBarListener);
		ivPower_up = (ImageView) view.findViewById(R.id.power_up);
		ivPower_up.setOnClickListener(toneBarListener);
		return view;
	}
	/**
	 * @Description: 气氛操作
	 */
	private void air(final String num) {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		// The worker is built here on the calling thread and then read by the new thread below.
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		// The reply's third element must parse as an int and is used as a string resource id for
		// the toast. Otherwise Integer.valueOf throws NumberFormatException. Unlike the other
		// actions, no FDBM check is made first. The request runs off the UI thread.
		new Thread() {
			public void run() {
				int resID = Integer.valueOf(netWorker
						.sendDBKZQF(myApp.getVODNUM(), num)[2]);

				MyUtils.showToast(MainGroupActivity.this, resID);
			}
		}.start();
	}
	/**
	 * @Description: 音效操作
	 */
	private void tone(final String code) {
		// 每次从内存获取最新连接信息
		myApp = (MyApplication) this.getApplication();
		// Built on the calling thread, as in air(), and read by the thread that sends the tone
		// code.
		netWorker = new NetWorker(myApp.getVersion(), myApp.getFDBM(),
				myApp.getServerIP(), myApp.getServerPort(),
				myApp.getServerConTimeout());
		// The reply's third element must parse as an int resource id, as in air(), and the
		// request runs off the UI thread too.
		new Thread() {
			public void run() {
				int resID = Integer.valueOf(netWorker.sendDBKZZONE(myApp.getVODNUM(),
						code)[2]);

				MyUtils.showToast(MainGroupActivity.this, resID);
			}
		}.start();
	}
	/**
	 * @Description: 设置页面主布局加载
	 */
	private void setActivityContentView(String strActivityFullName,
			String strActivitySimpleName, String strExtra) {
		// 移除原来的view
		mainLayout.removeAllViews();
		// 启动指定的Activity，并且获取相应的视图
		Intent intent = new Intent();
		// Only these two targets get an extra: AtvGXGQ under "gx" and AtvJPYHXQ under "url"; the
		// same keys are read back by the receiver.
		if (strActivityFullName.equals(AtvGXGQ.class.getName())) {
			intent.putExtra("gx", strExtra);
		} else if (strActivityFullName.equals(AtvJPYHXQ.class.getName())) {
			intent.putExtra("url", strExtra);
		}
		// 若Activity已存在则移到前台
		intent.setClassName(this, strActivityFullName);
		// Asks for an existing instance of the child to be brought to the front rather than
		// stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		LocalActivityManager localAM = getLocalActivityManager();
		// Removing the entry from the private mActivities map means startActivity below finds no
		// record under this id and makes a new one with the new intent. If reflection fails, the
		// stack trace is printed and startActivity goes ahead with the old record in place.
		if (localAM.getActivity(strActivitySimpleName) != null) {
			// 通过反射手动移除已存在的Activity记录
			try {
				Field field;
				field = localAM.getClass().getDeclaredField("mActivities");

				// 私有字段需先设置为可访问
				field.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<String, Binder> mActivities = (Map<String, Binder>) field
						.get(localAM);
				mActivities.remove(strActivitySimpleName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Ids are the activities' simple names; removeAllViews earlier leaves the new decor view
		// as mainLayout's only child.
		Window w = localAM.startActivity(strActivitySimpleName, intent);
		// 将Activity对应的View替换到mainlayout中
		View view = w.getDecorView();
		mainLayout.addView(view);
	}
	/**
	 * @Description: 页面返回操作
	 */
	public void back() {
		System.out.println(tvTitle.getText());
		// A title of "main" means the home page, so the group activity finishes.
		if (tvTitle.getText().equals("main")) {
			this.finish();
		}
		// Each sub-page title maps to its parent page; for example, the menu_gxgq page goes back
		// to AtvGXDG with the btn_gxdg title.
		if (tvTitle.getText().equals(
				this.getResources().getString(R.string.menu_gxgq))) {
			toActivity(AtvGXDG.class.getName(), AtvGXDG.class.getSimpleName(),
					getResources().getString(R.string.btn_gxdg));
		} else if (tvTitle.getText().equals(
				getResources().getString(R.string.menu_about))
				|| tvTitle.getText().equals(
						getResources().getString(R.string.menu_jszs))) {
			toActivity(AtvSet.class.getName(), AtvSet.class.getSimpleName(),
					getResources().getString(R.string.menu_set));
		} else if (tvTitle.getText()
				.equals(getResources().getString(R.string.menu_jpyhxq))) {
			toActivity(AtvJPYH.class.getName(), AtvJPYH.class.getSimpleName(),
					getResources().getString(R.string.menu_jpyh));
		} else if (tvTitle.getText()
				.equals(getResources().getString(R.string.btn_bxbd))) {
			// This sends the same navigation as toActivity to AtvMain with "main", plus a
			// "content" extra for the label. getSong makes a server request before the broadcast
			// is sent, so both run on a background thread.
			new Thread() {
				public void run() {
					Intent intent = new Intent();
					// 设置广播标识
					intent.setAction(MainGroupActivity.RECEIVE_ACTION);
					// 设置广播功能路径
					intent.putExtra("funcPath", "main");
					// 定义跳转的Activity类名
					intent.putExtra("activityFullName", AtvMain.class.getName());
					intent.putExtra("activitySimpleName",
							AtvMain.class.getSimpleName());
					intent.putExtra("content", getSong());
					intent.setPackage(getPackageName());
					// 发送广播
					sendBroadcast(intent);
				}
			}.start();
		} else  {
			// Any title not matched above leads back to the home page with funcPath "main".
			toActivity(AtvMain.class.getName(), AtvMain.class.getSimpleName(),
					"main");
		} 
	}

	/**
	 * funcPath becomes the header title text, and "main" selects the home header. The broadcast is
	 * delivered asynchronously, so the page switches later on the main thread, in the receiver.
	 */
	public void toActivity(String activityFullName,
			String activitySimpleName, String funcPath) {
		Intent intent = new Intent();
		// 设置广播标识
		intent.setAction(MainGroupActivity.RECEIVE_ACTION);
		// 设置广播功能路径
		intent.putExtra("funcPath", funcPath);
		// 定义跳转的Activity类名
		intent.putExtra("activityFullName", activityFullName);
		intent.putExtra("activitySimpleName", activitySimpleName);
		intent.setPackage(getPackageName());
		// 发送广播
		sendBroadcast(intent);
	}
	/**
	 * @Description: 点击屏幕back键的时候
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.back();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and returns true; every other key goes to the default
		// handling.
		boolean bRet = true;

		if (!(keyCode == KeyEvent.KEYCODE_BACK)) {
			bRet = super.onKeyDown(keyCode, event);
		} else {
			this.back();
		}

		return bRet;
	}
	/*
	 * 设置菜单项目
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// All three items are in group 0 with order 0, so they appear in the order they are added.
		menu.add(0, MENU_SETUP, 0, R.string.btnsetup).setIcon(
				R.drawable.icon_set);
		menu.add(0, MENU_ABOUT, 0, R.string.btnabout).setIcon(
				R.drawable.icon_about);
		menu.add(0, MENU_EXIT, 0, R.string.btnexit)
				.setIcon(R.drawable.icon_exit);

		return true;
	}
	/**
	 * 菜单项目被点击
	 * 
	 * @param item 点击到的菜单
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The item id is checked by separate ifs, and every path ends with the superclass call.
		int itemid = item.getItemId();

		// 退出
		if (itemid == MENU_EXIT) {
			finish();
		}

		// 关于
		if (itemid == MENU_ABOUT) {

			Intent intent = new Intent();
			intent.setClass(this, AtvAbout.class);
			startActivity(intent);

		}
		// APP设置
		if (itemid == MENU_SETUP) {
			Intent intent = new Intent();
			intent.setClass(this, AtvSetup.class);
			startActivity(intent);
		}

		// 通讯录
		if (itemid == MENU_ACCOUNT) {
			Intent intent = new Intent();
			intent.setClass(this, AtvLXRDH.class);
			startActivity(intent);
		}

		// 版本更新
		if (itemid == MENU_UPDATE) {
			// 获取指令
			ArrayList<HashMap<String, String>> aryData = null;
			// On an exception the message is logged and aryData stays null, which gives the
			// conerror toast below.
			try {
				aryData = netWorker.getDataFW();
			} catch (Exception ex) {
				Log.e("AtvJQPH-onMenuItemSelected", ex.getMessage());
			}
			Boolean bRet = false;

			if (aryData == null) {
				Log.d("AtvMain-MENU_UPDATE", "result is null ");
				MyUtils.showToast(this, R.string.conerror);
			} else {
				// Update returns whether the fetched rows were stored, and the toast reports
				// which.
				bRet = dbfw.Update(this, aryData);
				if (bRet) {
					MyUtils.showToast(this, R.string.updateok);
				} else {
					MyUtils.showToast(this, R.string.updateerr);
				}
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * @Description: 页面底部导航栏按钮操作
	 */
	private View.OnClickListener footBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The clicked view's id picks the action; ids not listed do nothing.
			switch (v.getId()) {

			case R.id.footbar_pause:
				// The flag and icon flip before the request and are not changed by the reply. They
				// can disagree with the server if the request fails. The requests run on a
				// background thread, in order.
				if (!isPlay) {
					// The flag and icon flip at once, without waiting for the server.
					ivPause.setBackgroundResource(R.drawable.zanting_off2x);
					isPlay = true;
					new Thread() {
						public void run() {
							playSong();// 播放歌曲
							setLabel(getSong());
						}
					}.start();
				} else {
					ivPause.setBackgroundResource(R.drawable.bofang_off2x);
					isPlay = false;
					new Thread() {
						public void run() {
							pauseSong();// 暂停歌曲
						}
					}.start();
				}
				break;
			case R.id.footbar_cut:
				// Skips, then asks for the new title and puts it in the label, in that order, on
				// one background thread.
				new Thread() {
					public void run() {
						changeSong();
						setLabel(getSong());
					}
				}.start();
				break;
			case R.id.footbar_air:
				// 如果音效弹出窗口已经打开，则关闭它
				if (toneWindow != null && toneWindow.isShowing()) {
					toneWindow.dismiss();
				}
				if (AtvSRSC.popWindow != null && AtvSRSC.popWindow.isShowing()) {
					AtvSRSC.popWindow.dismiss();
				}
				// 如果弹出窗口已经打开，则关闭它
				if (airWindow != null && airWindow.isShowing()) {
					airWindow.dismiss();
				} else {
					// 否则打开弹出窗口
					View airView = getAirView();
					airWindow = getPopupWindow(airView);
				}
				break;
			case R.id.footbar_tone:
				// 如果气氛弹出窗口已经打开，则关闭它
				if (airWindow != null && airWindow.isShowing()) {
					airWindow.dismiss();
				}
				if (AtvSRSC.popWindow != null && AtvSRSC.popWindow.isShowing()) {
					AtvSRSC.popWindow.dismiss();
				}
				// 如果弹出窗口已经打开，则关闭它
				if (toneWindow != null && toneWindow.isShowing()) {
					toneWindow.dismiss();
				} else {
					// 否则打开弹出窗口
					View toneView = getToneView();
					toneWindow = getPopupWindow(toneView);
				}
				break;
			case R.id.footbar_original:
				// The first press sends "qhyc" and sets isOriginal to false; the next press sends
				// "qhbc" and sets it back to true.
				if (isOriginal) {
					ivOriginal.setBackgroundResource(R.drawable.bancang_off2x);
					isOriginal = false;
					new Thread() {
						public void run() {
							singSong("qhyc");
							setLabel(getSong());
						}
					}.start();
				} else {
					ivOriginal.setBackgroundResource(R.drawable.yuancang_off2x);
					isOriginal = true;
					new Thread() {
						public void run() {
							singSong("qhbc");
							System.out.println(getSong());
							setLabel(getSong());
						}
					}.start();
				}
				break;
			}
		}

	};
	/**
	 * @Description: 页面跳转广播执行
	 */

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// strExtra stays null unless the target is AtvGXGQ or AtvJPYHXQ.
			String strExtra = null;
			String strFuncPath = intent.getStringExtra("funcPath");
			// 功能编号随着用户的动态操作不断地变更,直接判断功能编号要注意呀！
			System.out.println("funcPath=" + strFuncPath);
			String strActivityFullName = intent
					.getStringExtra("activityFullName");// 全名
			String strActivitySimpleName = intent
					.getStringExtra("activitySimpleName");// 简单名称
			String content = intent.getStringExtra("content");
			// A "content" extra (sent by back() from the btn_bxbd page) replaces the label text.
			if(content!=null){
				lableView.setContent(content);
			}
			/**
			 * @Description:判断页面是否要显示刷新按钮
			 */
			if (strActivityFullName.equals(AtvYDGQ.class.getName())) {
				// The refresh button is visible only while AtvYDGQ is the loaded page.
				btnRefresh.setVisibility(View.VISIBLE);
			} else {
				btnRefresh.setVisibility(View.GONE);
			}
			/**
			 * @Description:判断页面是否跳转到详情
			 */
			if (strActivityFullName.equals(AtvJPYHXQ.class.getName())) {
				// Kept in a static field, so the current details link can be read from outside
				// this instance.
				JPYHXQ_URL = intent.getStringExtra("url");
				System.out.println("url=" + JPYHXQ_URL);
			}
			/**
			 * @Description:如果跳转到点歌管理，需要识别传过来的歌星信息。
			 */
			if (strActivityFullName.equals(AtvGXGQ.class.getName())) {
				// Passed to setActivityContentView, which puts it back on the child's intent under
				// the same key.
				strExtra = intent.getStringExtra("gx");// 歌星歌曲List
			} else if (strActivityFullName.equals(AtvJPYHXQ.class.getName())) {
				strExtra = intent.getStringExtra("url");// 详情链接
			}
			/**
			 * @Description:判断Header加载状态
			 */
			if (strFuncPath.equals("main")) {
				// The title stays hidden on the home page, but its text is still set to "main" so
				// back() can recognise it.
				tvTitle.setVisibility(View.GONE);
				tvTitle.setText(strFuncPath);
				// 设置标题
				ivTitle.setVisibility(View.VISIBLE);
				btnBack.setBackgroundResource(R.drawable.shouye2x);
				// 显示设置按钮
				btnMenu.setVisibility(View.VISIBLE);
			} else {
				// On every other page the funcPath text is shown as the title and the settings
				// button is hidden.
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(strFuncPath);
				btnBack.setBackgroundResource(R.drawable.ktv);
				btnMenu.setVisibility(View.GONE);
				ivTitle.setVisibility(View.GONE);
			}
			if (strActivityFullName.equals(AtvJSZS.class.getName())
					|| strActivityFullName.equals(AtvAbout2.class.getName())) {
				// These two pages get the settings icon on the back button, replacing the one set
				// just above.
				btnBack.setBackgroundResource(R.drawable.seticon);
			}
			/**
			 * @Description:对分组布局主体布进行加载
			 */
			if (strActivityFullName != null && strActivityFullName.length() > 0) {
				// The page is loaded only for a non-empty class name, after all the header changes
				// above.
				setActivityContentView(strActivityFullName,
						strActivitySimpleName, strExtra);
			}
		}
	};
	View.OnClickListener airBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The four atmosphere buttons send codes "0" to "3" through air().
			case R.id.air_applaud:
				air("0");
				break;
			case R.id.air_cheer:
				air("1");
				break;
			case R.id.air_booing:
				air("2");
				break;
			case R.id.air_bless:
				air("3");
				break;
			case R.id.ivclose:
				// Dismisses the static popup, which still refers to the window this view belongs
				// to.
				airWindow.dismiss();
				break;
			}
		}
	};
	View.OnClickListener toneBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each tone button sends its own fixed code through tone().
			case R.id.micro_down:
				tone("mkfj");
				break;
			case R.id.micro_up:
				tone("mkfz");
				break;
			case R.id.power_down:
				tone("gfj");
				break;
			case R.id.power_up:
				tone("gfz");
				break;
			case R.id.ivclose:
				if (toneWindow != null) {
					toneWindow.dismiss();
				}
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate. The popups live in static fields, so any that are
		// showing are dismissed here as well.
		unregisterReceiver(receiver);
		if (airWindow != null && airWindow.isShowing()) {
			airWindow.dismiss();
		}
		if (toneWindow != null && toneWindow.isShowing()) {
			toneWindow.dismiss();
		}
	}

}
