/*
 * Tests room binding against AppTest's room server and the settings stored in DBxtcs. A bind
 * starts from FirstActivity's login with first_cb2 ticked, or from the bind page behind home tile
 * 1, either by scanning or by typing a code. The scanner is driven by typing into its first child
 * and clicking its second, and its result is delivered back by hand. Each test then reads FDBM,
 * VODNUM, ConnetType and the room name to see what was stored, or checks the toast and the unbound
 * label when binding fails.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import obrinia.witcher.db.DBfw;
import obrinia.witcher.db.DBxtcs;

public class BindTest extends AppTest {
	private final DBxtcs xtcs = new DBxtcs();

	/** Runs the scanner stand-in that the activity asked for, with the text typed into it. */
	private static CaptureActivity scan(Activity from, String text) {
		// The scanner is built from the intent the page started, so it sees the same request.
		Intent request = shadowOf(from).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
		return scanner;
	}

	private FirstActivity scanFromFirst(String text) {
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		// The box is ticked before login; scan then expects login to have started the scanner.
		first.findViewById(R.id.first_cb2).performClick();
		first.findViewById(R.id.login).performClick();
		CaptureActivity scanner = scan(first, text);
		// Robolectric delivers no result by itself, so the scanner's code and data are handed to
		// FirstActivity together with the original request intent.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent,
				shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return first;
	}

	/** The label text that FirstActivity opened MainGroupActivity with, once it has. */
	private static String groupContent(FirstActivity first) throws InterruptedException {
		// FirstActivity opens the group from its own thread, so startedByFirst waits for that.
		Intent group = startedByFirst(first);
		assertEquals(MainGroupActivity.class.getName(), group.getComponent().getClassName());
		return group.getStringExtra("content");
	}

	private AtvBXBD bindPage() {
		return (AtvBXBD) tile(openGroup(), 1);
	}

	private void bindTyped(AtvBXBD bxbd, String code, int mode) {
		((EditText) bxbd.findViewById(R.id.bdbxEdtVodnum)).setText(code);
		((Spinner) bxbd.findViewById(R.id.bdbxSpLJFS)).setSelection(mode);
		bxbd.findViewById(R.id.bdbxBtnBD).performClick();
	}

	@Test
	public void bindingByScanTriesTheOuterAddressThenTheBranchAddress() throws Exception {
		// Replies for branch 03's dbgq and bf requests are given before the scan; the label
		// checked below names the song from the first reply.
		server.answer("110303#03@dbgq@031234@1004");
		server.answer("110303#03@bf@031234@");
		// The code is read from the mlg_code parameter, with or without a URL around it, as the
		// later tests show.
		FirstActivity first = scanFromFirst("http://ktv.example/bind?mlg_code=031234");
		assertEquals("当前正在播放<后来>!!!", groupContent(first));
		assertEquals("03", xtcs.QueryCSZ(app, "FDBM"));
		// Room 031234 ends with ConnetType 0 and room 120002 with 1, matching the two addresses in
		// the method name.
		assertEquals("0", xtcs.QueryCSZ(app, "ConnetType"));
		assertEquals("031234", xtcs.QueryCSZ(app, "VODNUM"));
		assertEquals("V08", app.getBXMC());

		groupContent(scanFromFirst("http://ktv.example/bind?mlg_code=120002"));
		assertEquals("120002", xtcs.QueryCSZ(app, "VODNUM"));
		assertEquals("1", xtcs.QueryCSZ(app, "ConnetType"));
	}

	@Test
	public void scanMistakesLeaveTheRoomUnbound() throws Exception {
		// Empty scan text ends as a cancel, which only shows a toast.
		scanFromFirst("");
		assertEquals("扫描被取消", lastToast());

		// A code with letters and a three-digit code both fail as a bind failure, while the group
		// still opens unbound.
		FirstActivity first = scanFromFirst("mlg_code=12ab56");
		assertEquals("未绑定包厢", groupContent(first));
		assertEquals("绑定失败", lastToast());

		first = scanFromFirst("mlg_code=123");
		assertEquals("未绑定包厢", groupContent(first));
		assertEquals("绑定失败", lastToast());

		// 140001 is well formed, but no server answers for it, so the toast reports a connection
		// failure and FDBM stays empty.
		first = scanFromFirst("mlg_code=140001");
		assertEquals("未绑定包厢", groupContent(first));
		assertEquals("操作失败，服务器连接失败！", lastToast());
		assertEquals("", xtcs.QueryCSZ(app, "FDBM"));
	}

	@Test
	public void bindPageScansTooAndShowsTheRoom() throws Exception {
		MainGroupActivity group = openGroup();
		AtvBXBD bxbd = (AtvBXBD) tile(group, 1);
		bxbd.findViewById(R.id.btn_qrcode).performClick();
		CaptureActivity scanner = scan(group, "mlg_code=120002");
		// The scan was started by the child page inside the group, so childResult routes the
		// result to that child.
		Host.childResult(group, bxbd, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		TextView room = (TextView) bxbd.findViewById(R.id.bdbxTvBXMC);
		// The label joins the branch name and the room name.
		waitFor(() -> room.getText().toString().equals("星光店A02"));
		assertEquals("120002", xtcs.QueryCSZ(app, "VODNUM"));
	}

	@Test
	public void bindingByTypedCodeStoresBranchAndRoomAndShowsTheSongPlaying() throws Exception {
		server.answer("110303#12@dbgq@120001@1002");
		server.answer("110303#12@bf@120001@");
		AtvBXBD bxbd = bindPage();
		// LableView.content is static; clearing it makes waitFor wait for the label that this bind
		// sets.
		LableView.content = "";
		bindTyped(bxbd, "120001", 1);
		waitFor(() -> LableView.content.equals("当前正在播放<甜蜜蜜>!!!"));
		assertEquals("12", xtcs.QueryCSZ(app, "FDBM"));
		assertEquals("120001", xtcs.QueryCSZ(app, "VODNUM"));
		assertEquals("A01", xtcs.QueryCSZ(app, "BXMC"));
		assertEquals("1", xtcs.QueryCSZ(app, "ConnetType"));
		assertEquals("星光店A01", ((TextView) bxbd.findViewById(R.id.bdbxTvBXMC)).getText().toString());
		HashMap<String, String> key = new HashMap<String, String>();
		key.put("fwbm", "12");
		assertEquals("星光店", new DBfw().QueryInfo(app, key).get("fwmc"));

		// A five-digit code is rejected with a check-code error toast.
		bindTyped(bxbd, "12345", 1);
		waitFor(() -> "校验码错误".equals(lastToast()));
	}

	@Test
	public void typedBindingFollowsTheChosenConnectionMode() throws Exception {
		AtvBXBD bxbd = bindPage();
		// In mode 1 this code fails to connect, while the same code in mode 0 binds, so the mode
		// decides which address is tried.
		bindTyped(bxbd, "031234", 1);
		waitFor(() -> "操作失败，服务器连接失败！".equals(lastToast()));
		assertEquals("", xtcs.QueryCSZ(app, "FDBM"));

		TextView room = (TextView) bxbd.findViewById(R.id.bdbxTvBXMC);
		bindTyped(bxbd, "031234", 0);
		waitFor(() -> room.getText().toString().equals("海岸店V08"));
		assertEquals("0", xtcs.QueryCSZ(app, "ConnetType"));

		bindTyped(bxbd, "130001", 2);
		waitFor(() -> room.getText().toString().equals("湖畔店B01"));
		assertEquals("2", xtcs.QueryCSZ(app, "ConnetType"));
		assertEquals("130001", xtcs.QueryCSZ(app, "VODNUM"));
	}
}
