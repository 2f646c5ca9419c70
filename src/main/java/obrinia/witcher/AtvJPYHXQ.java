package obrinia.witcher;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import obrinia.pub.AsyncImgLoadThread;

public class AtvJPYHXQ extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpyhxq);
		ImageView ivDetail=(ImageView)findViewById(R.id.jpyhxq_iv);
		String url=MainGroupActivity.JPYHXQ_URL;
		if(TextUtils.isEmpty(url)||!url.startsWith("http://")){
			ivDetail.setImageResource(R.drawable.jpyh_default_icon);
		}else{
			new AsyncImgLoadThread(this).setStopInsteadOfWait(true)
										.pushTask(new AsyncImgLoadThread.Task(url,ivDetail,R.drawable.jpyh_default_icon,R.drawable.jpyh_default_icon))
										.start();
		}
	}
}
