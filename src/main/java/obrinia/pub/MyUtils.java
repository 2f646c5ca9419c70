/*
 * UI helpers: two showToast overloads show a message in the app's toast_view layout near the
 * bottom of the screen, moving to the main thread first when called from another one. getChildView
 * caches findViewById results in a view's keyed tags.
 */
package obrinia.pub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import obrinia.witcher.R;

public class MyUtils {
	/**
	 * Server requests run on background threads, and their toast is shown on the UI thread: off it,
	 * the toast is posted there and true is returned.
	 */
	private static boolean postedToUiThread(Runnable toast) {
		if (Looper.myLooper() == Looper.getMainLooper())
			return false;
		new Handler(Looper.getMainLooper()).post(toast);
		return true;
	}

	public static void showToast(final Context ctx, final String msg) {
		// Off the main thread the same call is re-posted there and this one returns; on the main
		// thread the code below runs.
		if (postedToUiThread(() -> showToast(ctx, msg)))
			return;
		Toast toast = new Toast(ctx);

		// ctx must be an Activity, or the cast throws ClassCastException; the int overload below
		// has the same requirement.
		LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_view, null);
		TextView textView = (TextView)layout.findViewById(R.id.toast_text);
		textView.setText(msg);
		textView.setPadding(30, 0, 10, 0);

		toast.setView(layout);
		toast.setDuration(1000);
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.show();
	}

	public static void showToast(final Context context, final int resId) {
		if (postedToUiThread(() -> showToast(context, resId)))
			return;
		Toast toast = new Toast(context);
	    
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_view, null);
		TextView textView = (TextView)layout.findViewById(R.id.toast_text);
		textView.setText(context.getString(resId));

		toast.setView(layout);
	    toast.setDuration(1000);
	    toast.setGravity(Gravity.BOTTOM, 0, 150);
	    toast.show();
	}

	public static View getChildView(View view, int childId) {
		if (view == null || childId == 0) {
			return null;
		}
		
		// childId doubles as the tag key, which setTag(int, Object) accepts only for a resource
		// id; a lookup that finds nothing stores null, so it is repeated on the next call.
		Object temp = view.getTag(childId);
		if (temp == null) {
			temp = view.findViewById(childId);
			view.setTag(childId, temp);
		}
		
		return (View) temp;
	}
}
