/*
 * Tests the foot bar and its popups in MainGroupActivity, plus the remote control page AtvDBKZ.
 * Each action is checked against room 120001's state on the server: playing, original, atmosphere,
 * volumes, current and marquee. Most checks also look at the toast or label the action brings, and
 * at the resource the button's background was built from.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.RoomServer;

public class PlayerTest extends AppTest {
	@Test
	public void footBarPlaysPausesCutsAndSwitchesTheVocal() throws Exception {
		// While unbound, pause only shows a toast.
		expectToast("未绑定包厢", () -> openGroup().findViewById(R.id.footbar_pause).performClick());

		bind();
		// The reply lists two song codes; the label names the first, and a cut moves on to the
		// second.
		server.answer("110303#12@dbgq@120001@1001#1003");
		RoomServer.Room room = server.room("120001");
		MainGroupActivity group = openGroup();
		View pause = group.findViewById(R.id.footbar_pause);
		// The first click starts playback and the second pauses; the button's background resource
		// changes on each toggle.
		pause.performClick();
		waitFor(() -> LableView.content.equals("当前正在播放<月亮代表我的心>!!!"));
		assertTrue(room.playing);
		assertEquals(R.drawable.zanting_off2x, shadowOf(pause.getBackground()).getCreatedFromResId());
		expectToast("已暂停", pause::performClick);
		assertFalse(room.playing);
		assertEquals(R.drawable.bofang_off2x, shadowOf(pause.getBackground()).getCreatedFromResId());

		group.findViewById(R.id.footbar_cut).performClick();
		waitFor(() -> LableView.content.equals("当前正在播放<吻别>!!!"));

		View original = group.findViewById(R.id.footbar_original);
		// The label is cleared so that waitFor sees the refresh each toggle brings.
		LableView.content = "";
		expectToast("已切换到原唱", original::performClick);
		waitFor(() -> !LableView.content.isEmpty());
		assertEquals(R.drawable.bancang_off2x, shadowOf(original.getBackground()).getCreatedFromResId());
		LableView.content = "";
		original.performClick();
		waitFor(() -> !LableView.content.isEmpty());
		// Two toggles bring original back to false.
		assertFalse(room.original);
		assertEquals(R.drawable.yuancang_off2x, shadowOf(original.getBackground()).getCreatedFromResId());
	}

	@Test
	public void atmosphereAndTonePopupsSendTheirCommands() throws Exception {
		bind();
		RoomServer.Room room = server.room("120001");
		MainGroupActivity group = openGroup();
		group.findViewById(R.id.footbar_air).performClick();
		assertTrue(MainGroupActivity.airWindow.isShowing());
		expectToast("发送成功", MainGroupActivity.airWindow.getContentView().findViewById(R.id.air_booing)::performClick);
		assertEquals("倒彩", room.atmosphere);

		group.findViewById(R.id.footbar_tone).performClick();
		// Opening the tone popup closes the atmosphere popup.
		assertFalse(MainGroupActivity.airWindow.isShowing());
		View tone = MainGroupActivity.toneWindow.getContentView();
		expectToast("发送成功", tone.findViewById(R.id.micro_up)::performClick);
		expectToast("发送成功", tone.findViewById(R.id.power_down)::performClick);
		// After one mic-up and one power-down, the server's room must report 6 and 4.
		assertEquals(6, room.micVolume);
		assertEquals(4, room.ampVolume);
		tone.findViewById(R.id.ivclose).performClick();
		assertFalse(MainGroupActivity.toneWindow.isShowing());
	}

	@Test
	public void remoteControlCutsCheersAndSendsTheMarquee() throws Exception {
		// Unbound, the cut button on AtvDBKZ toasts a staff-code error.
		expectToast("员工盘号错误", Robolectric.setupActivity(AtvDBKZ.class).findViewById(R.id.dbkzBtnQG)::performClick);

		bind();
		server.answer("110303#12@dbgq@120001@1002#1005");
		RoomServer.Room room = server.room("120001");
		AtvDBKZ control = Robolectric.setupActivity(AtvDBKZ.class);
		expectToast("发送成功", control.findViewById(R.id.dbkzBtnQG)::performClick);
		assertEquals("1002", room.current);
		expectToast("发送成功", control.findViewById(R.id.dbkzBtnQF4)::performClick);
		assertEquals("祝福", room.atmosphere);
		EditText marquee = (EditText) control.findViewById(R.id.dbkzEdtPMD);
		marquee.setText("生日快乐");
		expectToast("发送成功", control.findViewById(R.id.dbkzBtnPMD)::performClick);
		assertEquals("生日快乐", room.marquee);
		// Sending the marquee empties the input field.
		assertEquals("", marquee.getText().toString());
	}
}
