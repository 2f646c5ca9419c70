package obrinia.witcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.RoomServer;

/**
 * Base of the app's tests: a fresh room server stand-in (stubs/server, sample data) on a free port
 * of this machine for each test, with the central address setting and the app's room server and
 * IDC settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static int port;
	protected static Path data;
	protected RoomServer server;
	protected MyApplication app;
	/** Connections made on the UI thread, which Android refuses (NetworkOnMainThreadException). */
	private static final List<URI> uiConnections = new CopyOnWriteArrayList<URI>();
	private static final ProxySelector UI_WATCH = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			if (Looper.getMainLooper().isCurrentThread()) uiConnections.add(uri);
			return Collections.singletonList(Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {}
	};

	@Before
	public void startRoomServer() throws Exception {
		if (port == 0) {
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
			String sample = new String(Files.readAllBytes(Paths.get("stubs/server/rooms.txt")), UTF_8);
			data = Files.createTempFile("rooms", ".txt");
			Files.write(data, sample.replace(":10011", ":" + port).getBytes(UTF_8));
			System.setProperty("witcher.central.ip", "127.0.0.1");
			System.setProperty("witcher.central.port", String.valueOf(port));
		}
		assertEquals("the central address setting must point here", port, NetWorker.serverPort);
		server = new RoomServer(data);
		server.start(port);
		NetWorker.isBind = false;
		MainGroupActivity.airWindow = null;
		MainGroupActivity.toneWindow = null;
		AtvSRSC.popWindow = null;
		app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setServerIP("127.0.0.1");
		app.setServerPort(port);
		app.setIDCIP("127.0.0.1");
		app.setIDCPort(port);
		Host.allowChildActivities();
		uiConnections.clear();
		ProxySelector.setDefault(UI_WATCH);
	}

	@After
	public void stopRoomServer() throws Exception {
		server.stop();
		assertEquals("connections made on the UI thread", Collections.emptyList(), uiConnections);
	}

	/** The app as bound to room 120001 (branch 12) of the sample data. */
	void bind() {
		app.setFDBM("12");
		app.setVODNUM("120001");
	}

	/** Long-presses a list row and returns the dialog that the press opened. */
	static ShadowAlertDialog longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Text of the latest toast, custom (MyUtils) or plain. */
	static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) return null;
		View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
		return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
	}

	/** Opens MainGroupActivity with its home page AtvMain. */
	static MainGroupActivity openGroup() {
		return Robolectric.buildActivity(MainGroupActivity.class).setup().get();
	}

	/** Taps a home tile of the group's AtvMain and returns the page that the group then shows. */
	static Activity tile(MainGroupActivity group, int position) {
		GridView grid = (GridView) page(group).findViewById(R.id.maingridview);
		grid.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return page(group);
	}

	/** The page that the group shows now. */
	static Activity page(MainGroupActivity group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Does the action and waits for the toast that it brings (requests answer on other threads). */
	static void expectToast(String text, Runnable action) throws InterruptedException {
		ShadowToast.reset();
		action.run();
		waitFor(() -> text.equals(lastToast()));
	}

	/**
	 * The screen that FirstActivity opened, once it has and no thread of its own still runs: such a
	 * thread opens it, and Robolectric's records of a start are not safe while it still writes them.
	 */
	static Intent startedByFirst(FirstActivity first) throws InterruptedException {
		String inner = FirstActivity.class.getName() + "$";
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null && Thread.getAllStackTraces().values()
				.stream().flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().startsWith(inner)));
		return shadowOf(first).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
