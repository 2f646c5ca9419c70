/*
 * Robolectric test of the setup screen, opened from the main group's menu. It saves bad room
 * numbers and ports and checks that nothing is stored, then saves valid ones and checks the DBxtcs
 * settings. It then runs the connection test with a wrong and then a right port, and opens the
 * remote control.
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import obrinia.witcher.db.DBxtcs;

public class SetupTest extends AppTest {
	private final DBxtcs xtcs = new DBxtcs();

	private static void type(AtvSetup setup, int id, String text) {
		((EditText) setup.findViewById(id)).setText(text);
	}

	@Test
	public void setupSavesAndTestsTheServersAndOpensTheRemoteControl() throws Exception {
		MainGroupActivity group = openGroup();
		shadowOf(group).clickMenuItem(2);
		// Builds AtvSetup from the intent that the menu click started.
		AtvSetup setup = Robolectric.buildActivity(AtvSetup.class, shadowOf(group).getNextStartedActivity()).setup().get();
		assertEquals("127.0.0.1", ((EditText) setup.findViewById(R.id.setup_ip)).getText().toString());
		String port = String.valueOf(app.getServerPort());

		// A one-digit room number fails to save.
		type(setup, R.id.setup_vodnum, "1");
		setup.findViewById(R.id.setup_save).performClick();
		assertEquals("保存失败", lastToast());
		type(setup, R.id.setup_vodnum, "120002");
		type(setup, R.id.setup_port, "abc");
		setup.findViewById(R.id.setup_save).performClick();
		assertEquals("保存失败", lastToast());
		// The failed saves left the seeded room number "9999" in place.
		assertEquals("9999", xtcs.QueryCSZ(app, "VODNUM"));

		type(setup, R.id.setup_port, port);
		type(setup, R.id.setup_idcport, "1");
		setup.findViewById(R.id.setup_save).performClick();
		assertEquals("保存成功", lastToast());
		assertEquals("120002", xtcs.QueryCSZ(app, "VODNUM"));
		// FDBM is stored as "12", the first two digits of the saved room number "120002".
		assertEquals("12", xtcs.QueryCSZ(app, "FDBM"));
		assertEquals(port, xtcs.QueryCSZ(app, "ServerPort"));
		assertEquals("127.0.0.1", xtcs.QueryCSZ(app, "ServerIP"));
		// With "1" as the second port the server is reached but the test reports an ID error;
		// saving the room server's own port there makes the test pass.
		expectToast("服务器连接成功操作失败，ID错误", setup.findViewById(R.id.setup_test)::performClick);

		type(setup, R.id.setup_idcport, port);
		setup.findViewById(R.id.setup_save).performClick();
		expectToast("测试成功", setup.findViewById(R.id.setup_test)::performClick);

		setup.findViewById(R.id.setup_control).performClick();
		assertEquals(AtvDBKZ.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		// Opening the remote control also finishes the setup screen.
		assertTrue(setup.isFinishing());
	}
}
