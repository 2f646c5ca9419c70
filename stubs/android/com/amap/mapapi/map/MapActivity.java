/*
 * Stand-in for the old AMap SDK's MapActivity, which can't be had here. The callers use it only as
 * their base Activity and draw no map.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
