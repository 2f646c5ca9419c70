package obrinia.witcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void startLoadsSeededSettingsAndShowsTheEntryScreen() {
		assertEquals(3000, app.getServerConTimeout());
		assertEquals("9999", app.getVODNUM());
		assertEquals(2, app.getConnetType());
		assertEquals("", app.getFDBM());

		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb1)).isChecked());
		assertFalse(((CheckBox) first.findViewById(R.id.first_cb2)).isChecked());
		assertEquals("确定", ((Button) first.findViewById(R.id.login)).getText().toString());
	}
}
