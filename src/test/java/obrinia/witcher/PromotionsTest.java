/*
 * Robolectric tests of the promotions screen, the picture loader thread and LocationDemo. fix()
 * pushes a simulated GPS location through the shadow LocationManager and runs the main looper, so
 * the activity's location listener handles it before the test reads anything. The promotion tests
 * then wait for the list adapter to fill from the room server and read each row's "fdmc" column.
 * One test points a promotion's detail picture at a local HTTP server whose first download breaks
 * off, so both the failed and the whole download are shown.
 */
package obrinia.witcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import obrinia.pub.AsyncImgLoadThread;
import obrinia.pub.MyListView;
import stubs.server.RoomServer;

public class PromotionsTest extends AppTest {
	/** A location fix for the activity, with the "desc" extra when one is given. */
	private static void fix(Context activity, String desc) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.5);
		location.setLongitude(113.9);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Without a description the location carries no extras, so it has no city text; the tests
		// use this case for the failure dialog and for an empty city in the toast.
		if (desc != null) {
			Bundle extras = new Bundle();
			extras.putString("desc", desc);
			location.setExtras(extras);
		}
		// simulateLocation hands the fix to the listeners registered for GPS, and idle() then runs
		// whatever those listeners posted to the main looper.
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Height of the bitmap that the view shows, 0 without one. */
	private static int picture(ImageView view) {
		// A null drawable also gives 0, because instanceof is false on null.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() : 0;
	}

	@SuppressWarnings("unchecked")
	private static String shop(ListView list, int position) {
		// Each adapter item must be a HashMap row, or the cast throws ClassCastException; "fdmc"
		// holds the branch name of the promotion.
		return ((HashMap<String, String>) list.getAdapter().getItem(position)).get("fdmc");
	}

	@Test
	public void promotionsOfTheLocatedCityOrOfAPickedCity() throws Exception {
		AtvJPYH promotions = (AtvJPYH) tile(openGroup(), 3);
		ListView list = (ListView) promotions.findViewById(R.id.jpyh_listview);
		fix(promotions, "广东省 深圳市 南山区");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("星光店", shop(list, 1));

		promotions = (AtvJPYH) tile(openGroup(), 3);
		ListView other = (ListView) promotions.findViewById(R.id.jpyh_listview);
		// With no city in the fix the screen shows an alert. Its positive button opens a dialog
		// listing cities, and picking position 2 reloads the list for that city, whose second row
		// is a different branch.
		fix(promotions, null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the city dialog is the latest dialog before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		cities.performItemClick(null, 2, 2);
		waitFor(() -> other.getAdapter().getCount() == 2);
		assertEquals("海岸店", shop(other, 1));
	}

	@Test
	public void boundRoomSeesThePromotionsAndTheDetailPicture() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/a1.png"));
		// Port 0 lets the system pick a free loopback port; backlog 0 means the system default.
		HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicBoolean cut = new AtomicBoolean(true);
		pictures.createContext("/", exchange -> {
			// getAndSet(false) makes only the first request take this branch. A length of 0 sends
			// a chunked body, and after 10 bytes the handler throws, so the client gets a cut-off
			// picture; every later request gets the whole file with its exact length.
			if (cut.getAndSet(false)) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(png, 0, 10);
				exchange.getResponseBody().flush();
				throw new IOException("the first download breaks off");
			}
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		pictures.start();
		try {
			// The running server is stopped first so that the new one can listen on the same port,
			// which is the one the app's settings already name.
			server.stop();
			Path withPicture = Files.createTempFile("rooms", ".txt");
			String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/dt12.png";
			// The detail picture named "dt12.png" in the data is replaced by the full URL of the
			// local HTTP server, so the detail page downloads it from there.
			Files.write(withPicture, new String(Files.readAllBytes(data), UTF_8).replace("dt12.png", url).getBytes(UTF_8));
			server = new RoomServer(withPicture);
			server.start(port);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			bind();
			// The bound flag is also set directly on NetWorker.
			NetWorker.isBind = true;

			MainGroupActivity group = openGroup();
			ListView list = (ListView) tile(group, 3).findViewById(R.id.jpyh_listview);
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("星光店", shop(list, 1));
			list.performItemClick(null, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			ImageView broken = (ImageView) page(group).findViewById(R.id.jpyhxq_iv);
			// The drawable shown while loading is kept, so the wait ends only when the loader has
			// replaced it.
			Drawable loading = broken.getDrawable();
			waitFor(() -> broken.getDrawable() != loading);
			// The broken download leaves a picture whose height differs from the one the whole
			// file gives on the second visit.
			assertEquals(64, picture(broken));
			// Opening the same row again sends a second request, which the server now answers in
			// full.
			list.performItemClick(null, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			ImageView picture = (ImageView) page(group).findViewById(R.id.jpyhxq_iv);
			waitFor(() -> picture(picture) == 160);
		} finally {
			// In finally, so a failed assertion still frees the port; stop(0) does not wait for
			// open exchanges.
			pictures.stop(0);
		}
	}

	@Test
	public void pullingDownReloadsTheList() throws Exception {
		AtvJPYH promotions = (AtvJPYH) tile(openGroup(), 3);
		MyListView list = (MyListView) promotions.findViewById(R.id.jpyh_listview);
		fix(promotions, null);
		// Declining the alert leaves the list with one row, as the next assertion checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, list.getAdapter().getCount());

		// Down at y 10, move to y 400, then up: a downward drag of 390 pixels on MyListView, after
		// which the list is expected to reload and show three rows.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void imageLoaderEndsWhenInterrupted() throws Exception {
		AsyncImgLoadThread loader = new AsyncImgLoadThread(app);
		loader.start();
		// The loader is idle once it blocks waiting for work; only then is the interrupt sent.
		waitFor(() -> loader.getState() == Thread.State.WAITING);
		loader.interrupt();
		// join is bounded at five seconds so that a loader that ignores the interrupt fails the
		// assertion instead of hanging the run.
		loader.join(5000);
		assertFalse(loader.isAlive());
	}

	@Test
	public void locationDemoToastsTheCityOrTheFailure() throws Exception {
		LocationDemo demo = Robolectric.setupActivity(LocationDemo.class);
		// The toast shows the second word of the description, "深圳市" without "市".
		expectToast("您当前所在位置:深圳", () -> fix(demo, "广东省 深圳市 南山区"));
		LocationDemo withoutCity = Robolectric.setupActivity(LocationDemo.class);
		expectToast("您当前所在位置:", () -> fix(withoutCity, null));

		Robolectric.setupActivity(LocationDemo.class);
		// No fix is given; moving the main looper clock on by ten seconds lets the activity give
		// up and show the failure toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("定位您当前位置失败,默认使用上次定位信息", lastToast());
	}
}
