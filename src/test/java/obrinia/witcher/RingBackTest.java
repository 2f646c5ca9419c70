/*
 * Robolectric test of the ring-back screen: send() taps a row, fills the two number fields of the
 * dialog that appears and confirms it. The test tries a bad receiving number, then a bad sending
 * number, then a valid pair, and checks that the sending number is kept both in the application
 * and in the DBxtcs table under "IVRSendNum".
 */
package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import obrinia.witcher.db.DBxtcs;

public class RingBackTest extends AppTest {
	/** Taps the row and answers the dialog with the receiving and sending numbers. */
	private static void send(ListView list, int position, String receive, String send) {
		list.performItemClick(null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's form is a custom view, so the shadow gives it back to reach the two
		// EditText fields.
		View form = shadowOf(dialog).getView();
		((EditText) form.findViewById(R.id.ad_dgzf_etjshm)).setText(receive);
		((EditText) form.findViewById(R.id.ad_dgzf_etfshm)).setText(send);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted, so the toast exists when the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringBackChecksBothNumbersSendsAndKeepsTheSendingNumber() throws Exception {
		bind();
		AtvDGZF ringBack = (AtvDGZF) tile(openGroup(), 8);
		ListView list = ringBack.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		// A five-digit receiving number is rejected before the sending one is checked; in the next
		// call a three-digit sending number is rejected.
		send(list, 1, "12345", "13912345678");
		assertEquals("接收号码错误", lastToast());
		send(list, 1, "13812345678", "139");
		assertEquals("发送号码错误", lastToast());
		expectToast("发送成功", () -> send(list, 1, "13812345678", "13912345678"));
		assertEquals("13912345678", app.getIVRSendNum());
		assertEquals("13912345678", new DBxtcs().QueryCSZ(app, "IVRSendNum"));
	}
}
