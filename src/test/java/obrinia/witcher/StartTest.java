/*
 * Robolectric tests of the entry screen: the settings seeded at start, the screen's first state,
 * and the now-playing label. enter() ticks the first box, presses the button and builds the
 * MainGroupActivity that FirstActivity started.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void startLoadsSeededSettingsAndShowsTheEntryScreen() {
		// Seeded settings: a room number of "9999" and an empty branch code.
		assertEquals(3000, app.getServerConTimeout());
		assertEquals("9999", app.getVODNUM());
		assertEquals(2, app.getConnetType());
		assertEquals("", app.getFDBM());

		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb1)).isChecked());
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb2)).isChecked());
		assertEquals("确定", ((Button) first.findViewById(R.id.login)).getText().toString());
	}

	/** Ticks "enter", presses the button and opens the MainGroupActivity that FirstActivity asked for. */
	private static void enter() throws InterruptedException {
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		first.findViewById(R.id.first_cb2).performClick();
		// Ticking the first box unticks the second, which was ticked just before.
		first.findViewById(R.id.first_cb1).performClick();
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb2)).isChecked());
		first.findViewById(R.id.login).performClick();
		Robolectric.buildActivity(MainGroupActivity.class, startedByFirst(first)).setup();
	}

	@Test
	public void enteringShowsTheSongThatTheBoundRoomPlays() throws Exception {
		enter();
		// With no room bound the label says so.
		assertEquals("未绑定包厢", LableView.content);

		bind();
		// Queues 1003 then 1001 in room 120001, and "bf" takes the first queued song, 1003, as the
		// song playing; the label then shows its name.
		server.answer("110303#12@dbgq@120001@1003#1001");
		server.answer("110303#12@bf@120001@");
		enter();
		assertEquals("当前正在播放<吻别>!!!", LableView.content);
	}
}
