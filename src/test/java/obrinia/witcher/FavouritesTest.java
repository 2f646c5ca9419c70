/*
 * Tests the favourites store DBsc, both directly and through AtvSRSC, which opens from home tile
 * 7. Rows are listed in the order they were kept. Tapping a row opens a popup and a long press
 * opens a dialog, and both can play the song, which adds it to room 120001's queue on the server,
 * or delete it. nextSecond separates save times so that the order is fixed.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import obrinia.pub.PubStaticFunc;
import obrinia.witcher.db.DBsc;

public class FavouritesTest extends AppTest {
	private final DBsc dbsc = new DBsc();

	private void keep(String gqbm, String gqmc, String gxmc) {
		HashMap<String, String> song = new HashMap<String, String>();
		song.put("gqbm", gqbm);
		song.put("gqmc", gqmc);
		song.put("gxmc", gxmc);
		assertTrue(dbsc.AddData(app, song));
	}

	/** Waits for the next second of scsj, so that songs kept afterwards sort later. */
	private static void nextSecond() throws InterruptedException {
		String now = PubStaticFunc.getNow();
		while (now.equals(PubStaticFunc.getNow())) Thread.sleep(10);
	}

	private ArrayList<String> kept(String key) {
		ArrayList<String> values = new ArrayList<String>();
		for (HashMap<String, String> row : dbsc.Query(app)) values.add(row.get(key));
		return values;
	}

	private static void tap(AtvSRSC favourites, int position) {
		ListView list = favourites.getListView();
		// performItemClick needs a real row view, so one is built from the adapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void favouritesPlayOrDeleteTheSelectedSongs() throws Exception {
		bind();
		keep("1001", "月亮代表我的心", "邓丽君");
		nextSecond();
		keep("1003", "吻别", "张学友");
		AtvSRSC favourites = (AtvSRSC) tile(openGroup(), 7);
		// Menu items 0 and 1 both toast when nothing is selected; the first is clicked before the
		// list has its adapter.
		Shadows.shadowOf(favourites).clickMenuItem(0);
		assertEquals("未选择歌曲", lastToast());
		ListView list = favourites.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		Shadows.shadowOf(favourites).clickMenuItem(1);
		assertEquals("未选择歌曲", lastToast());

		// Position 1 is 1003, the song kept later.
		tap(favourites, 1);
		assertTrue(AtvSRSC.popWindow.isShowing());
		View popup = AtvSRSC.popWindow.getContentView();
		expectToast("登柜成功", popup.findViewById(R.id.play)::performClick);
		assertEquals(Arrays.asList("1003"), server.room("120001").queue);
		popup.findViewById(R.id.delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("1001"), kept("gqbm"));

		// In the long-press dialog, item 0 plays the song and item 1 deletes it.
		expectToast("登柜成功", () -> longPress(list, 0).clickOnItem(0));
		assertEquals(Arrays.asList("1003", "1001"), server.room("120001").queue);
		longPress(list, 0).clickOnItem(1);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", lastToast());
	}

	@Test
	public void keepingASongAgainUpdatesItAndMovesItLast() throws Exception {
		keep("1001", "月亮", "邓丽君");
		nextSecond();
		keep("1002", "甜蜜蜜", "邓丽君");
		nextSecond();
		// Keeping 1001 again replaces its name and moves it after 1002. The xh values are
		// renumbered 1 and 2 in the new order, so no gap is left.
		keep("1001", "月亮代表我的心", "邓丽君");
		assertEquals(Arrays.asList("1002", "1001"), kept("gqbm"));
		assertEquals(Arrays.asList("1", "2"), kept("xh"));
		assertEquals("月亮代表我的心", dbsc.Query(app).get(1).get("gqmc"));
	}

	@Test
	public void deletingSeveralTakesQuotedCodes() {
		keep("14221", "A", "a");
		keep("142'22", "B", "b");
		keep("1003", "吻别", "张学友");
		HashMap<String, String> codes = new HashMap<String, String>();
		// DelDatas takes the codes as a ready quoted list, with an inner quote doubled as in SQL
		// literals, so 142'22 is matched too.
		codes.put("gqbm", "'14221','142''22'");
		assertTrue(dbsc.DelDatas(app, codes));
		assertEquals(Arrays.asList("1003"), kept("gqbm"));
	}
}
