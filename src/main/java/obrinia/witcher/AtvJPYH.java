/*
 * Shows a list of entries fetched from the server, narrowed to those whose "fdbm" or "cs" field
 * starts with a prefix held in key. When NetWorker.isBind is set, key comes from the application's
 * FDBM and the fetch starts at once. Otherwise a coarse location fix is requested, and key comes
 * from the fix's address description. If there is no fix within five seconds, or decoding fails, a
 * dialog offers manual city choice. AsyncTaskFillListView fills lstAll, getData filters it into
 * lstData, and tapping an item broadcasts a request to open the detail screen with that item's
 * dturl.
 */
package obrinia.witcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.amap.mapapi.map.MapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import obrinia.pub.AsyncImgLoadThread;
import obrinia.pub.MyListView;
import obrinia.pub.MyUtils;

public class AtvJPYH extends MapActivity{
	private MyApplication myApp;
	private MyListView listView;
	private ArrayAdapter<HashMap<String, String>> adapter;
	/**
	 * The complete server result, replaced on each successful fetch; lstData is rebuilt from it by
	 * getData.
	 */
	private List<HashMap<String, String>> lstAll=new ArrayList<HashMap<String, String>>();
	/**
	 * Backs the adapter directly, so changes here show only after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> lstData=new ArrayList<HashMap<String, String>>();
	/**
	 * Started in initData, shared with the adapter for item images, and interrupted in onDestroy.
	 */
	private AsyncImgLoadThread asyncImgLoadThread;
	private View vPrompt;
	
	private LocationManagerProxy lm;
	private static final int LOCATE_TIME_OUT=0;
	private static final int LOCATE_FAIL=1;
	/**
	 * Fires the five-second timeout; cancelled on a decoded fix, on a null fix and in onPause.
	 */
	private Timer timer;
	/**
	 * Prefix matched by getData; while it is empty every entry matches, since any string starts
	 * with the empty string.
	 */
	private String key="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpyh);
		// initView must run first, because initData sets the adapter on listView.
		initView();
		initData();
		initEvent();
	}
	
	private void initView(){
		vPrompt=findViewById(R.id.jpyh_promt);
		listView=(MyListView)findViewById(R.id.jpyh_listview);
	}
	
	private void initData(){
		asyncImgLoadThread = new AsyncImgLoadThread(this);
		asyncImgLoadThread.start();
		myApp=(MyApplication)getApplication();
		// The adapter holds lstData itself rather than a copy of it, which is why getData clears
		// and refills that same list.
		adapter=new JPYHAdapter(this, R.layout.item_jpyh, lstData,asyncImgLoadThread);
		listView.setAdapter(adapter);
		
		if(!NetWorker.isBind){
			location();
		}else{
			String fdbm=myApp.getFDBM();
			// An fdbm of at least two characters sets key, to its first two characters: the
			// branch code "12" gives "12". A shorter value leaves key as it was.
			if(!TextUtils.isEmpty(fdbm)&&fdbm.length()>=2){
				key=fdbm.substring(0, 2);
			}
			// The argument is ignored by doInBackground.
			new AsyncTaskFillListView().execute(0);
		}
	}
	
	protected void location(){
		lm=LocationManagerProxy.getInstance(this);
		// 构建位置查询条件
		Criteria cri = new Criteria();
		// 查询精度:粗略
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		// 是否查询海拨:否
		cri.setAltitudeRequired(false);
		// 是否查询方位角 : 否
		cri.setBearingRequired(false);
		// 是否允许付费:否
		cri.setCostAllowed(false);
		// 根据设置的Criteria对象，获取符合检索条件的locationProvider
		String provider=lm.getBestProvider(cri, true);
		System.out.println("provider = " + provider);
		System.out.println("请求定位");
		/*
		 * provider 提供者名，根据上面 criteria 对象的查询栏位，取可用度最高的定位提供者。 minTime
		 * 间隔通知时间，在上次定位完成后，经过 minTime 再重新定位，单位毫秒。 minDistance 位置变化最小距离：当位置距离变化超过此值时，将回调通知，单位米。
		 * listener 定位结果回调接口。
		 */
		lm.requestLocationUpdates(provider, 1000, 10, locationListener);

		// The Timer runs on its own thread, so it posts to handler rather than showing the dialog
		// itself.
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				handler.sendEmptyMessage(LOCATE_TIME_OUT);
			}
		}, 5000);
	}
	
	/**
	 * Built in a field initializer, so it handles messages on the thread that creates the
	 * activity, where the dialog can be shown. Both codes stop updates and ask about manual city
	 * choice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATE_FAIL:
			case LOCATE_TIME_OUT:
				System.out.println("定位失败");
				// lm is set here, because both messages are only sent after location() has run.
				lm.removeUpdates(locationListener);
				showConfirmDialog();
				break;
			}
		}
	};
	
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			System.out.println("onLocationChanged");
			if (location == null) {
				// The timeout would report the failure a second time.
				if(timer!=null){
					timer.cancel();
				}
				handler.sendEmptyMessage(LOCATE_FAIL);
				return;
			}
			System.out.println("定位成功");
			// Passes the fix on to decodeAddress, which removes the listener after the first fix
			// it receives.
			decodeAddress(location);
		}
	};
	
	private void decodeAddress(Location location) {
		try{
			Bundle bundle = location.getExtras();
			System.out.println("bundle = " + bundle.getString("desc"));
			// Takes the second space-separated word of "desc" and removes "市": "P Q市 R" gives "Q".
			// A null bundle or description, or a text with fewer than two words, throws and is
			// reported as LOCATE_FAIL.
			key=bundle.getString("desc").trim().split(" ")[1].replace("市", "");
			new AsyncTaskFillListView().execute(0);
		}catch(Exception e){
			handler.sendEmptyMessage(LOCATE_FAIL);
		}finally{
			lm.removeUpdates(locationListener);
			if(timer!=null){
				timer.cancel();
			}
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. In bound mode it matches key against each entry's
	 * "fdbm" field, and otherwise against its "cs" field.
	 */
	private void getData(){
		lstData.clear();
		for(HashMap<String, String> map:lstAll){
			if(NetWorker.isBind){
				if(map.get("fdbm").startsWith(key)){
					lstData.add(map);
				}
			}else{
				if(map.get("cs").startsWith(key)){
					lstData.add(map);
				}
			}
		}
		adapter.notifyDataSetChanged();
		// Ends the pull-to-refresh state, including after a refresh started by the user.
		listView.onRefreshComplete();
	}
	
	private void initEvent(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of lstData, so position 1 maps to the first entry.
				HashMap<String, String> map=lstData.get(position-1);
				Intent intent=new Intent();
				// The broadcast names the detail activity, class and simple name, and carries the
				// tapped entry's dturl.
				intent.setAction(MainGroupActivity.RECEIVE_ACTION);
				intent.putExtra("funcPath", getString(R.string.menu_jpyhxq));
				intent.putExtra("activityFullName", AtvJPYHXQ.class.getName());
				intent.putExtra("activitySimpleName", AtvJPYHXQ.class.getSimpleName());
				intent.putExtra("url", map.get("dturl"));
				sendBroadcast(intent);
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Refetches everything and refilters with the current key.
				new AsyncTaskFillListView().execute(0);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Both guards are needed because location() never runs in bound mode, which leaves timer
		// and lm null.
		if(timer!=null){
			timer.cancel();
		}
		if(lm!=null){
			lm.removeUpdates(locationListener);
		}
		super.onPause();
	}
	
	/**
	 * The image loader ends on interrupt, so it is let go here and not on pause, when the list
	 * still needs it afterwards.
	 */
	@Override
	protected void onDestroy() {
		if(asyncImgLoadThread!=null){
			asyncImgLoadThread.interrupt();
		}
		super.onDestroy();
	}
	
	/**
	 * The dialog cannot be dismissed by back. Only the positive button leads anywhere; choosing
	 * the negative one starts no fetch.
	 */
	private void showConfirmDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					showChooseCityDialog();
					break;
				}
			}
		};
		new AlertDialog.Builder(this).setTitle("定位失败")
				.setMessage("是否进行城市选择?")
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).setCancelable(false).show();
	}
	
	private void showChooseCityDialog(){
		View view=getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
		final Dialog dialog=new Dialog(this,R.style.style_dialog_light);
		ListView lvCity=(ListView)view.findViewById(R.id.dialog_listview);
        final String[] arr = getResources().getStringArray(R.array.city_array);
        lvCity.setAdapter(new CityAdapter(this,R.layout.item_city,arr));
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Sets key to the chosen city name exactly, so in unbound mode it matches entries
				// whose "cs" begins with that name.
				key=arr[position];
				dialog.cancel();
				new AsyncTaskFillListView().execute(0);
			}
		});
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
	}
	
	class AsyncTaskFillListView extends AsyncTask<Integer, Integer, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {
			// Passes "0" where other callers pass the FDBM, and uses NetWorker's static server
			// address instead of the application's.
			NetWorker netWorker=new NetWorker(myApp.getVersion(), "0", NetWorker.serverIP, NetWorker.serverPort,myApp.getServerConTimeout());
			ArrayList<HashMap<String, String>> aryData=null;
			try {
				aryData = netWorker.getDataJPYH();
				Log.d("AtvJQPH-AsyncTaskFillListView", "doInBackground-finished");
			} catch (Exception e) {
				Log.e("AtvJQPH-AsyncTaskFillListView", String.valueOf(e.getMessage()));
			}
			// Stays null when the request throws, which onPostExecute reports as a connection
			// error.
			return aryData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			Log.d("AtvJQPH-AsyncTaskFillListView", "onPostExecute");
			// Hidden after every completed fetch, whether it failed or not.
			vPrompt.setVisibility(View.GONE);
			if (null==result) {//出现错误
				Log.d("AtvJQPH-AsyncTaskFillListView", "result is null ");
				MyUtils.showToast(AtvJPYH.this, R.string.conerror);
			} else {
				lstAll.clear();
				lstAll.addAll(result);
				getData();
			}
		}
	}
}
