/*
 * Shows a toast with the user's city after a single location fix. onResume registers for updates
 * from the best enabled coarse provider and queues a failure message for 10 s later. The first fix
 * sends a success message and removes the listener. The handler acts only on whichever of the two
 * messages comes first, so a fix makes the later timeout do nothing, and a timeout makes a later
 * fix do nothing. On success, a worker thread reverse-geocodes the last known location and posts
 * the city back to the UI thread for the toast.
 */
package obrinia.witcher;

import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.mapapi.location.LocationManagerProxy;
import com.amap.mapapi.map.MapActivity;

import java.io.IOException;
import java.util.List;

public class LocationDemo extends MapActivity implements LocationListener {

	public static final int LOCATION_SUCCESS = 100;
	public static final int LOCATION_FAILED = 101;
	
	private LocationManagerProxy locationManager;
	private String bestProvider;
	private Handler mHandler = new Handler() {
		// Both message kinds share this counter and it is never reset, so only the first message
		// this handler sees has any effect.
		int i=0;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_SUCCESS:
				if (i==0) {
					i++;
					// The success message carries no location, so the provider's last known fix is
					// read here instead.
					final Location location= locationManager.getLastKnownLocation(bestProvider);
					// The geocoder may ask a server, so the lookup runs off the UI thread and the
					// toast comes back to it.
					new Thread() {
						public void run() {
							String city="";
							Geocoder gc = new Geocoder(LocationDemo.this);
							List<Address> addresses = null;
							try {
								// Asks for at most one address.
								addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								Bundle bundle=location.getExtras();
								System.out.println("bundle = " + bundle.getString("desc"));
								// The city is the second space-separated word of the "desc" extra
								// with 市 removed, e.g. "A B市 C" gives "B". Without that word the
								// city stays empty.
								city = bundle.getString("desc").trim().split(" ")[1].replace("市", "");
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							
							if (addresses != null && addresses.size() > 0) {
					             String address = "";
					             address += "AddressLine：" + addresses.get(0).getAddressLine(0) + "\n";
					             address += "CountryName：" + addresses.get(0).getCountryName() + "\n";
					             address += "Locality：" + addresses.get(0).getLocality() + "\n";
					             address += "FeatureName：" + addresses.get(0).getFeatureName();
					         }
							
							final String shown = city;
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(LocationDemo.this, "您当前所在位置:"+shown, Toast.LENGTH_LONG).show();
								}
							});
						}
					}.start();
				} 
				break;
			case LOCATION_FAILED:
				if (i==0) {
					i++;
					// Reached only when no fix was handled within 10 s; location updates are
					// switched off before the fallback message is shown.
					disableMyLocation();
					Toast.makeText(LocationDemo.this, "定位您当前位置失败,默认使用上次定位信息", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpyh);
		// 初始化定位
		locationManager = LocationManagerProxy.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
		// This timeout competes with onLocationChanged for the handler's single handled message.
		mHandler.sendEmptyMessageDelayed(LOCATION_FAILED, 10 * 1000); //10秒后停止定位
	}

	@Override
	protected void onPause() {
		disableMyLocation();
		super.onPause();
	}

	public boolean enableMyLocation() {
		boolean result = true;
		try {
			Criteria cri=new Criteria();
			// Coarse accuracy, with no altitude, bearing or cost, lets network-based providers
			// qualify.
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			cri.setAltitudeRequired(false);
			cri.setBearingRequired(false);
			cri.setCostAllowed(false);
			// 选择合适的定位方式
			bestProvider = locationManager.getBestProvider(cri, true);
			// 注册位置监听器.每两秒钟定位一次.
			locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);
		} catch (Exception e) {
			// Any failure leaves location off and returns false; onResume ignores the result.
			Log.e("LocationDemo", "enable location failed");
			result = false;
		}
		return result;
	}

	public void disableMyLocation() {
		// With no provider on, bestProvider is null and there is nothing to remove.
		if (bestProvider != null && locationManager.isProviderEnabled(bestProvider)) {
			// 移除定位监听器
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mHandler.sendEmptyMessage(LOCATION_SUCCESS);
		// 定位一次就停止定位,以节省资源
		locationManager.removeUpdates(this);		
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	protected void onDestroy() {
		// 丢弃尚未处理的定位消息
		mHandler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			// 移除定位监听器
			locationManager.removeUpdates(this);
			// 销毁定位管理器
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}

}
