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
	public void footBarPlaysPausesCutsAndSwitchesTheVocal() {
		MainGroupActivity group = openGroup();
		View pause = group.findViewById(R.id.footbar_pause);
		pause.performClick();
		assertEquals("未绑定包厢", lastToast());

		bind();
		server.answer("110303#12@dbgq@120001@1001#1003");
		RoomServer.Room room = server.room("120001");
		group = openGroup();
		pause = group.findViewById(R.id.footbar_pause);
		pause.performClick();
		assertTrue(room.playing);
		assertEquals("当前正在播放<月亮代表我的心>!!!", LableView.content);
		assertEquals(R.drawable.zanting_off2x, shadowOf(pause.getBackground()).getCreatedFromResId());
		pause.performClick();
		assertFalse(room.playing);
		assertEquals("已暂停", lastToast());
		assertEquals(R.drawable.bofang_off2x, shadowOf(pause.getBackground()).getCreatedFromResId());

		group.findViewById(R.id.footbar_cut).performClick();
		assertEquals("当前正在播放<吻别>!!!", LableView.content);

		View original = group.findViewById(R.id.footbar_original);
		original.performClick();
		assertEquals("已切换到原唱", lastToast());
		assertEquals(R.drawable.bancang_off2x, shadowOf(original.getBackground()).getCreatedFromResId());
		original.performClick();
		assertFalse(room.original);
		assertEquals(R.drawable.yuancang_off2x, shadowOf(original.getBackground()).getCreatedFromResId());
	}

	@Test
	public void atmosphereAndTonePopupsSendTheirCommands() {
		bind();
		RoomServer.Room room = server.room("120001");
		MainGroupActivity group = openGroup();
		group.findViewById(R.id.footbar_air).performClick();
		assertTrue(MainGroupActivity.airWindow.isShowing());
		MainGroupActivity.airWindow.getContentView().findViewById(R.id.air_booing).performClick();
		assertEquals("倒彩", room.atmosphere);
		assertEquals("发送成功", lastToast());

		group.findViewById(R.id.footbar_tone).performClick();
		assertFalse(MainGroupActivity.airWindow.isShowing());
		View tone = MainGroupActivity.toneWindow.getContentView();
		tone.findViewById(R.id.micro_up).performClick();
		tone.findViewById(R.id.power_down).performClick();
		assertEquals(6, room.micVolume);
		assertEquals(4, room.ampVolume);
		tone.findViewById(R.id.ivclose).performClick();
		assertFalse(MainGroupActivity.toneWindow.isShowing());
	}

	@Test
	public void remoteControlCutsCheersAndSendsTheMarquee() {
		AtvDBKZ control = Robolectric.setupActivity(AtvDBKZ.class);
		control.findViewById(R.id.dbkzBtnQG).performClick();
		assertEquals("员工盘号错误", lastToast());

		bind();
		server.answer("110303#12@dbgq@120001@1002#1005");
		RoomServer.Room room = server.room("120001");
		control = Robolectric.setupActivity(AtvDBKZ.class);
		control.findViewById(R.id.dbkzBtnQG).performClick();
		assertEquals("1002", room.current);
		control.findViewById(R.id.dbkzBtnQF4).performClick();
		assertEquals("祝福", room.atmosphere);
		EditText marquee = (EditText) control.findViewById(R.id.dbkzEdtPMD);
		marquee.setText("生日快乐");
		control.findViewById(R.id.dbkzBtnPMD).performClick();
		assertEquals("生日快乐", room.marquee);
		assertEquals("", marquee.getText().toString());
		assertEquals("发送成功", lastToast());
	}
}
