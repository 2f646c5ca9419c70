package obrinia.witcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Guide pages (jszs1 to jszs3) in a ViewFlipper; a tap moves to the next page.
 */
public class AtvJSZS extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jszs);
		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.jszsFlipper);
		flipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showNext();
			}
		});
	}
}
