package obrinia.witcher;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import obrinia.witcher.db.DBsc;

public class SongListsTest extends AppTest {
	@Test
	public void hitsTabsFillFromTheServerAndOrderOrKeepASong() throws Exception {
		bind();
		AtvXGJQ hits = (AtvXGJQ) tile(openGroup(), 2);
		AtvJQPH jqph = (AtvJQPH) hits.getLocalActivityManager().getActivity("one");
		ListView lvJQPH = (ListView) jqph.findViewById(R.id.lvJQPH);
		waitFor(() -> lvJQPH.getAdapter() != null);
		assertEquals(3, lvJQPH.getAdapter().getCount());

		hits.findViewById(R.id.tv_XGSF).performClick();
		AtvXGSF xgsf = (AtvXGSF) hits.getLocalActivityManager().getActivity("two");
		ListView lvXGSF = (ListView) xgsf.findViewById(R.id.lvXGSF);
		waitFor(() -> lvXGSF.getAdapter() != null);
		assertEquals(2, lvXGSF.getAdapter().getCount());

		lvXGSF.performItemClick(null, 1, 1);
		assertEquals("登柜成功", lastToast());
		longPress(lvJQPH, 1).clickOnItem(0);
		assertEquals(Arrays.asList("1005", "1003"), server.room("120001").queue);

		longPress(lvJQPH, 2).clickOnItem(1);
		assertEquals("收藏成功", lastToast());
		assertEquals("甜蜜蜜", new DBsc().Query(app).get(0).get("gqmc"));
	}
}
