/*
 * Robolectric tests of the song screens: hits tabs, search, singers and the ordered queue, each
 * reading lists that the room server fills on background threads. Tapping a row orders its song. A
 * long press opens a menu whose item 0 orders the song and whose item 1 keeps it in the DBsc
 * favourites table. The orders are checked in room 120001's queue on the server.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import obrinia.witcher.db.DBsc;

public class SongListsTest extends AppTest {
	@Test
	public void hitsTabsFillFromTheServerAndOrderOrKeepASong() throws Exception {
		bind();
		// The controller is kept so that the group can be destroyed at the end.
		ActivityController<MainGroupActivity> group = Robolectric.buildActivity(MainGroupActivity.class).setup();
		AtvXGJQ hits = (AtvXGJQ) tile(group.get(), 2);
		// The two tabs are child activities named "one" and "two"; the second is created only
		// after its tab is clicked.
		AtvJQPH jqph = (AtvJQPH) hits.getLocalActivityManager().getActivity("one");
		ListView lvJQPH = (ListView) jqph.findViewById(R.id.lvJQPH);
		waitFor(() -> lvJQPH.getAdapter() != null);
		assertEquals(3, lvJQPH.getAdapter().getCount());

		hits.findViewById(R.id.tv_XGSF).performClick();
		AtvXGSF xgsf = (AtvXGSF) hits.getLocalActivityManager().getActivity("two");
		ListView lvXGSF = (ListView) xgsf.findViewById(R.id.lvXGSF);
		waitFor(() -> lvXGSF.getAdapter() != null);
		assertEquals(2, lvXGSF.getAdapter().getCount());

		expectToast("登柜成功", () -> lvXGSF.performItemClick(null, 1, 1));
		expectToast("登柜成功", () -> longPress(lvJQPH, 1).clickOnItem(0));
		// The tap on the second tab came first, so its song is first in the queue.
		assertEquals(Arrays.asList("1005", "1003"), server.room("120001").queue);

		longPress(lvJQPH, 2).clickOnItem(1);
		assertEquals("收藏成功", lastToast());
		assertEquals("甜蜜蜜", new DBsc().Query(app).get(0).get("gqmc"));

		group.destroy();
		// Destroying the group unregisters the "JQPH.RESH" receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("JQPH.RESH")));
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int position, String key) {
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	@Test
	public void searchListsMatchingSongsToOrderOrKeep() throws Exception {
		bind();
		AtvSSGQ search = (AtvSSGQ) tile(openGroup(), 4);
		ListView list = search.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		((EditText) search.findViewById(R.id.ssgqEdtInfo)).setText("邓");
		search.findViewById(R.id.ssqgBtnSearch).performClick();
		// The server matches the text against both song name and singer, so "邓" leaves two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("甜蜜蜜", row(list, 1, "gqmc"));

		expectToast("登柜成功", () -> list.performItemClick(null, 1, 1));
		// Menu item 1 keeps the song without ordering it, so the queue holds only the tapped song.
		longPress(list, 0).clickOnItem(1);
		assertEquals("1001", new DBsc().Query(app).get(0).get("gqbm"));
		assertEquals(Arrays.asList("1002"), server.room("120001").queue);

		server.stop();
		search.findViewById(R.id.ssqgBtnSearch).performClick();
		// The search runs on a background thread, so the test waits for the failure toast instead
		// of reading it at once.
		waitFor(() -> "操作失败，服务器连接失败！".equals(lastToast()));
	}

	@Test
	public void singersLeadToTheirSongs() throws Exception {
		bind();
		MainGroupActivity group = openGroup();
		AtvGXDG singers = (AtvGXDG) tile(group, 5);
		ListView list = singers.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		((EditText) singers.findViewById(R.id.gxdgEdtInfo)).setText("张");
		singers.findViewById(R.id.gxdgBtnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AtvGXGQ songs = (AtvGXGQ) page(group);
		assertEquals("歌星歌曲", ((TextView) group.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals("张学友", ((TextView) songs.findViewById(R.id.gxgqTvInfo)).getText().toString());
		ListView songList = songs.getListView();
		waitFor(() -> songList.getAdapter() != null);
		assertEquals("吻别", row(songList, 0, "gqmc"));
		expectToast("登柜成功", () -> songList.performItemClick(null, 0, 0));
		// The server appends orders without checking for duplicates, so the same song is queued
		// twice.
		expectToast("登柜成功", () -> longPress(songList, 0).clickOnItem(0));
		assertEquals(Arrays.asList("1003", "1003"), server.room("120001").queue);
	}

	@Test
	public void orderedQueueMovesToTopDeletesAndRefreshes() throws Exception {
		bind();
		// answer() is called on the server directly. The text after "#" splits on "@" into branch
		// "12", command "dbgq", room "120001" and "1001#1003#1005", which queues the three songs
		// in that order.
		server.answer("110303#12@dbgq@120001@1001#1003#1005");
		MainGroupActivity group = openGroup();
		AtvYDGQ queue = (AtvYDGQ) tile(group, 6);
		assertEquals(View.VISIBLE, group.findViewById(R.id.nbtnRefresh).getVisibility());
		// Moves the main looper clock on by 150 ms so that delayed work runs before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		ListView list = queue.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Both row views come from the same unrefreshed adapter. Moving row 2 (1005) to the top
		// gives 1005, 1001, 1003, and deleting row 1, still 1003, leaves 1005, 1001.
		expectToast("发送成功", list.getAdapter().getView(2, null, list).findViewById(R.id.lvd_top)::performClick);
		expectToast("发送成功", list.getAdapter().getView(1, null, list).findViewById(R.id.lvd_del)::performClick);
		assertEquals(Arrays.asList("1005", "1001"), server.room("120001").queue);

		// Refreshing reloads the list: two rows, with 1005 first.
		group.findViewById(R.id.nbtnRefresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("童话", ((TextView) first.findViewById(R.id.lvd_value)).getText().toString());
	}
}
