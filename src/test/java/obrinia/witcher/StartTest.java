package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startLoadsSeededSettingsAndShowsTheEntryScreen() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals("203.0.113.10", app.getServerIP());
		assertEquals(10011, app.getServerPort());
		assertEquals("9999", app.getVODNUM());
		assertEquals(2, app.getConnetType());
		assertEquals("", app.getFDBM());

		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb1)).isChecked());
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb2)).isChecked());
		assertEquals("确定", ((Button) first.findViewById(R.id.login)).getText().toString());
	}
}
