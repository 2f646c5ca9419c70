package obrinia.witcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the host (not part of the default test run; see README "Start").
 * The room server setting points at the stand-in on this machine: -Dwitcher.port (10011) and
 * -Dwitcher.vodnum (120001, a room of the sample data), kept as AtvSetup keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.allowChildActivities();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		String vodnum = System.getProperty("witcher.vodnum", "120001");
		app.setServerIP("127.0.0.1");
		app.setServerPort(Integer.getInteger("witcher.port", 10011));
		app.setVODNUM(vodnum);
		app.setFDBM(vodnum.substring(0, 2));

		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		first.findViewById(R.id.first_cb1).performClick();
		first.findViewById(R.id.login).performClick();
		// FirstActivity asks the room server for the song on a background thread, then opens the group.
		for (int i = 0; i < 1000 && shadowOf(first).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Robolectric.buildActivity(MainGroupActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		System.out.println("label: " + LableView.content);
	}
}
