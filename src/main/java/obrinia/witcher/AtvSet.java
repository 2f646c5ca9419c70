/*
 * Settings menu whose entries do not start activities themselves. Clicking an entry calls
 * toActivity. toActivity sends a broadcast with MainGroupActivity.RECEIVE_ACTION carrying the
 * target class's full and simple names plus a title string, for a receiver registered for that
 * action to act on.
 */
package obrinia.witcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AtvSet extends Activity {
	private TextView tv_jszs;
	private TextView tv_gdfd;
	private TextView tv_gy;
	private Button rlreturn;
	private TextView tvTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set);
		tv_jszs=(TextView) findViewById(R.id.tv_jszs);
		tv_gdfd=(TextView) findViewById(R.id.tv_gdfd);
		tv_gy=(TextView) findViewById(R.id.tv_gy);
	
		tv_jszs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toActivity(AtvJSZS.class.getName(),AtvJSZS.class.getSimpleName(), getResources().getString(R.string.menu_jszs));
				}}
		);
		tv_gy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toActivity(AtvAbout2.class.getName(),AtvAbout2.class.getSimpleName(), getResources().getString(R.string.menu_about));
				}}
		);
		
	}
   /**
    * funcPath carries the title passed by the caller, e.g. the menu_jszs string for the AtvJSZS
    * entry.
    */
   public  void toActivity(String activityFullName,String activitySimpleName,String funcPath){
		final Intent intent1 = new Intent();
		intent1.setAction(MainGroupActivity.RECEIVE_ACTION);
		intent1.putExtra("funcPath", funcPath);
		intent1.putExtra("activityFullName", activityFullName);
		intent1.putExtra("activitySimpleName", activitySimpleName);
		sendBroadcast(intent1);
		
	}
}
