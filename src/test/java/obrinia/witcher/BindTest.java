package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
	@Test
	public void bindingByScanTriesTheOuterAddressThenTheBranchAddress() throws Exception {
		server.answer("110303#03@dbgq@031234@1004");
		server.answer("110303#03@bf@031234@");
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		first.findViewById(R.id.first_cb2).performClick();
		first.findViewById(R.id.login).performClick();
		Intent toScanner = shadowOf(first).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("http://ktv.example/bind?mlg_code=031234");
		form.getChildAt(1).performClick();
		shadowOf(first).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		waitFor(() -> "03".equals(new DBxtcs().QueryCSZ(app, "FDBM")));
		DBxtcs xtcs = new DBxtcs();
		assertEquals("0", xtcs.QueryCSZ(app, "ConnetType"));
		assertEquals("031234", xtcs.QueryCSZ(app, "VODNUM"));
		assertEquals("V08", app.getBXMC());
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent group = shadowOf(first).getNextStartedActivity();
		assertEquals(MainGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("当前正在播放<后来>!!!", group.getStringExtra("content"));
	}

	@Test
	public void bindingByTypedCodeStoresBranchAndRoomAndShowsTheSongPlaying() throws Exception {
		server.answer("110303#12@dbgq@120001@1002");
		server.answer("110303#12@bf@120001@");
		MainGroupActivity group = openGroup();
		AtvBXBD bxbd = (AtvBXBD) tile(group, 1);
		((EditText) bxbd.findViewById(R.id.bdbxEdtVodnum)).setText("120001");
		((Spinner) bxbd.findViewById(R.id.bdbxSpLJFS)).setSelection(1);
		LableView.content = "";
		bxbd.findViewById(R.id.bdbxBtnBD).performClick();
		waitFor(() -> LableView.content.equals("当前正在播放<甜蜜蜜>!!!"));

		DBxtcs xtcs = new DBxtcs();
		assertEquals("12", xtcs.QueryCSZ(app, "FDBM"));
		assertEquals("120001", xtcs.QueryCSZ(app, "VODNUM"));
		assertEquals("A01", xtcs.QueryCSZ(app, "BXMC"));
		assertEquals("1", xtcs.QueryCSZ(app, "ConnetType"));
		assertEquals("星光店A01", ((TextView) bxbd.findViewById(R.id.bdbxTvBXMC)).getText().toString());
		HashMap<String, String> key = new HashMap<String, String>();
		key.put("fwbm", "12");
		assertEquals("星光店", new DBfw().QueryInfo(app, key).get("fwmc"));
	}
}
