/*
 * Stand-in for the ZXing QR camera screen, which can't be had here. The camera is replaced by a
 * text field where the scanned text is typed; the button returns it as the callers expect:
 * resultCode 0 with the text in extra "result".
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText edtResult = new EditText(this);
		edtResult.setHint("扫描内容");
		Button btnDone = new Button(this);
		btnDone.setText("完成");
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0, new Intent().putExtra("result", edtResult.getText().toString()));
				finish();
			}
		});
		layout.addView(edtResult);
		layout.addView(btnDone);
		setContentView(layout);
	}
}
