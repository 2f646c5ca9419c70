/*
 * Tests navigation in MainGroupActivity: the home tiles, the title bar and its back button, the
 * settings page, the guide and the options menu. tile taps a home tile, page reads which child
 * activity is shown, and title reads the top title. Tile 0 only shows a toast while the room is
 * unbound; once bound, it calls the service on the server, which counts the calls per room.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
	private static String title(MainGroupActivity group) {
		return ((TextView) group.findViewById(R.id.tv_top_title)).getText().toString();
	}

	private static void click(MainGroupActivity group, int id) {
		group.findViewById(id).performClick();
		// Idling the main looper lets the posted page switch run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTilesCallTheServiceOrOpenTheirPageWithItsTitle() throws Exception {
		tile(openGroup(), 0);
		assertEquals("未绑定包厢", lastToast());

		bind();
		MainGroupActivity group = openGroup();
		expectToast("已呼叫服务员(1)", () -> tile(group, 0));
		assertEquals(1, server.room("120001").serviceCalls);

		// Tiles 1 to 8 open these pages with these titles in order. The top button brings the
		// group back to AtvMain, whose title is "main".
		Class<?>[] pages = {AtvBXBD.class, AtvXGJQ.class, AtvJPYH.class, AtvSSGQ.class, AtvGXDG.class,
				AtvYDGQ.class, AtvSRSC.class, AtvDGZF.class};
		String[] titles = {"包厢绑定", "金曲排行", "精品优惠", "搜索歌曲", "歌星点歌", "已点歌曲", "私人收藏", "点歌祝福"};
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], tile(group, i + 1).getClass());
			assertEquals(titles[i], title(group));
			click(group, R.id.tv_top_button);
			waitFor(() -> page(group).getClass() == AtvMain.class);
			assertEquals("main", title(group));
		}
		click(group, R.id.rlMenu);
		assertEquals(AtvSet.class, page(group).getClass());
		assertEquals("设置", title(group));
		// The menu button is hidden while the settings page is shown.
		assertEquals(View.GONE, group.findViewById(R.id.rlMenu).getVisibility());
	}

	@Test
	public void backReturnsToThePageThatLedToTheCurrentOne() throws Exception {
		bind();
		server.answer("110303#12@dbgq@120001@1005");
		server.answer("110303#12@bf@120001@");
		MainGroupActivity group = openGroup();
		// Each step gives a page and its title, then the page and title expected after back: the
		// page that leads to it, which is not always AtvMain.
		String[][] steps = {
				{AtvGXGQ.class.getName(), "歌星歌曲", AtvGXDG.class.getName(), "歌星点歌"},
				{AtvJSZS.class.getName(), "接收指示", AtvSet.class.getName(), "设置"},
				{AtvAbout2.class.getName(), "关于", AtvSet.class.getName(), "设置"},
				{AtvJPYHXQ.class.getName(), "优惠详情", AtvJPYH.class.getName(), "精品优惠"},
				{AtvSSGQ.class.getName(), "搜索歌曲", AtvMain.class.getName(), "main"},
				{AtvBXBD.class.getName(), "包厢绑定", AtvMain.class.getName(), "main"}};
		for (String[] step : steps) {
			String simpleName = step[0].substring(step[0].lastIndexOf('.') + 1);
			group.toActivity(step[0], simpleName, step[1]);
			shadowOf(Looper.getMainLooper()).idle();
			// The label is cleared before each back, so after the loop it holds what the final
			// return to AtvMain set from the replies given above.
			LableView.content = "";
			group.back();
			waitFor(() -> page(group).getClass().getName().equals(step[2]));
			assertEquals(step[3], title(group));
		}
		assertEquals("当前正在播放<童话>!!!", LableView.content);
		// Back on AtvMain finishes the group itself.
		group.back();
		assertTrue(group.isFinishing());
	}

	@Test
	public void settingsPageOpensTheGuideAndTheAboutPage() {
		MainGroupActivity group = openGroup();
		click(group, R.id.rlMenu);
		page(group).findViewById(R.id.tv_jszs).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("接收指示", title(group));
		ViewFlipper guide = (ViewFlipper) page(group).findViewById(R.id.jszsFlipper);
		// The guide has three pages, and a click moves to index 1; while it is shown, the top
		// button uses seticon.
		assertEquals(3, guide.getChildCount());
		guide.performClick();
		assertEquals(1, guide.getDisplayedChild());
		assertEquals(R.drawable.seticon,
				shadowOf(group.findViewById(R.id.tv_top_button).getBackground()).getCreatedFromResId());

		// The top button returns to settings, where tv_gy opens AtvAbout2.
		click(group, R.id.tv_top_button);
		page(group).findViewById(R.id.tv_gy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AtvAbout2.class, page(group).getClass());
		assertEquals("关于", title(group));
	}

	@Test
	public void optionsMenuShowsAboutAndExits() {
		MainGroupActivity group = openGroup();
		// Menu item 1 starts AtvAbout outside the group, built here from the started intent; item
		// 0 finishes the group.
		shadowOf(group).clickMenuItem(1);
		AtvAbout about = Robolectric.buildActivity(AtvAbout.class, shadowOf(group).getNextStartedActivity()).setup().get();
		assertEquals("Ver.1.0.20", ((TextView) about.findViewById(R.id.about_sysver)).getText().toString());
		shadowOf(group).clickMenuItem(0);
		assertTrue(group.isFinishing());
	}
}
