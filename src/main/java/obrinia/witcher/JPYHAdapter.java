package obrinia.witcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import obrinia.pub.AsyncImgLoadThread;
import obrinia.pub.MyUtils;

public class JPYHAdapter extends ArrayAdapter<HashMap<String,String>>{

	private Context context;
	private int layoutId;
	private AsyncImgLoadThread asyncImgLoadThread;
	
	public JPYHAdapter(Context context, int textViewResourceId,
			List<HashMap<String, String>> objects, AsyncImgLoadThread asyncImgLoadThread) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutId = textViewResourceId;
		this.asyncImgLoadThread = asyncImgLoadThread;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call; otherwise a reused row
		// would keep the previous item's icon or text.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutId, null);
		}
		ImageView ivIcon = (ImageView)MyUtils.getChildView(convertView, R.id.item_jpyh_icon);
		TextView tvName = (TextView)MyUtils.getChildView(convertView, R.id.item_tv_name);
		TextView tvContent= (TextView)MyUtils.getChildView(convertView, R.id.item_tv_content);
		HashMap<String, String> data = getItem(position);
		
		if (data.get("xturl").startsWith("http://")) {
			AsyncImgLoadThread.Task task = 
					new AsyncImgLoadThread.Task(data.get("xturl"), ivIcon, 
							R.drawable.jpyh_default_icon, R.drawable.jpyh_default_icon);
			asyncImgLoadThread.pushTask(task);
		} else {
			ivIcon.setImageResource(R.drawable.jpyh_default_icon);
		}
		
		tvName.setText(data.get("fdmc"));
		tvContent.setText(data.get("yhnr"));
		convertView.setTag(data.get("dturl"));
		return convertView;
	}

}
