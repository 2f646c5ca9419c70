package obrinia.witcher;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashMap;

import obrinia.witcher.db.DBfw;
import obrinia.witcher.db.DBxtcs;

public class BindTest extends AppTest {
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
