/*
 * Shows a stored song list loaded from DBsc and lets the user act on checked rows.
 * AsyncTaskFillListView queries DBsc off the UI thread after a short pause, then replaces aryData,
 * resets aryDataChecked to all false and installs a new MyAdapter, which draws each row's checkbox
 * from that map. Tapping a row makes it the only checked one and opens a popup bar whose play and
 * delete icons, like the options menu, call play() and delete(). play() sends the checked codes to
 * the server through NetWorker, while delete() removes them from DBsc and reloads. A long press
 * offers ordering or deleting that single row.
 */
package obrinia.witcher;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obrinia.pub.MyUtils;
import obrinia.pub.PubStaticFunc;
import obrinia.witcher.db.DBsc;

public class AtvSRSC extends ListActivity {
	
	/**
	 * Rows of the last successful load, read by the keys gqbm, gqmc, gxmc and xh; a list position
	 * indexes both this list and aryDataChecked.
	 */
	ArrayList<HashMap<String, String>> aryData;
	/**
	 * Position to checked flag, null until the first load finishes, then holding keys 0 to size
	 * minus 1; play() and delete() walk those keys in order.
	 */
	Map<Integer, Boolean> aryDataChecked; 
	
	SimpleAdapter listAdapter;
	
 	ImageView ivPlay;
 	ImageView ivDelete;
 	ImageView ivClose;
 	/**
 	 * A new popup replaces this one each time a row becomes checked; the close icon, the back key,
 	 * unchecking a row and onDestroy dismiss it.
 	 */
 	public static PopupWindow popWindow =null;
	//*************************************************************************
	private LinearLayout linerlayoutProcess;
	private AsyncTaskFillListView atFillListView;
	private MyApplication myApp;
	private NetWorker netWorker;
	/**
	 * Indices of the choices in R.array.arraySRSCGQDJ: 0 orders the song and 1 deletes it from
	 * DBsc.
	 */
	private final int ArrayGQDJ_DBGQ = 0;
	private final int ArrayGQDJ_GQSC = 1;
	/**
	 * Milliseconds the loader sleeps before querying; cancel(true) during the sleep interrupts it
	 * and the task returns null.
	 */
	private final int AsyncTaskSleepTime = 200;
	private String psSplitThree = PubStaticFunc.psSplitThree;
	
	private final int MENU_DEL = 0;
	private final int MENU_ORDER = 1;
	//*************************************************************************
	private DBsc dbsc=new DBsc();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("AtvSRSC","onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.srsc);
		
		//*******************************************************************************
		//**** 在主线程中获取 线程进度条组件对象 
		linerlayoutProcess = (LinearLayout) findViewById(R.id.srscLinerLayout);
		//*******************************************************************************  
		myApp = ((MyApplication)getApplication());
		netWorker = new NetWorker(myApp.getVersion(),
								  myApp.getFDBM(),
								  myApp.getServerIP(),
								  myApp.getServerPort(),
								  myApp.getServerConTimeout());
		//*******************************************************************************
		getListView().setOnItemLongClickListener(new ItemLongClickListener());
		// The argument 0 is not read by doInBackground.
		atFillListView = new AsyncTaskFillListView();
		atFillListView.execute(0);
	}
	


	@Override
	protected void onDestroy() {
		Log.d("AtvSRSC","onDestroy");
		// cancel(true) interrupts a running load, and a cancelled AsyncTask skips onPostExecute,
		// so no adapter is set on a destroyed activity.
		atFillListView.cancel(true);
		// The popup is static; one left showing would leak this activity's window.
		if(popWindow!=null&&popWindow.isShowing()){
			popWindow.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ORDER, 0, R.string.btnorder);
		menu.add(0, MENU_DEL, 0, R.string.btndel);
		
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * 菜单点击
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Log.d("AtvSRSC","onMenuItemSelected");
		int itemid = item.getItemId();
		
		// The two ids differ, so at most one branch runs; other items fall through to the
		// superclass.
		if (itemid == MENU_DEL) {
			Log.d("AtvSRSC","MENU_DEL");
			delete();
		}
		if (itemid == MENU_ORDER) {
			Log.d("AtvSRSC","MENU_ORDER");
			play();
			
		}
				
		
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 *根据footbar_favourite布局生成视图
	 */
	private View getFavouriteView(){
		// Inflates a fresh bar on each call and rebinds ivPlay, ivDelete and ivClose to it; the
		// play and delete icons act only when the adapter holds rows.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE); //取得layoutinflater
		View itemView =inflater.inflate(R.layout.footbar_favourite,null);
		
		ivPlay = (ImageView) itemView.findViewById(R.id.play);
		ivDelete = (ImageView) itemView.findViewById(R.id.delete);
		ivClose=(ImageView) itemView.findViewById(R.id.ivclose);
		
		ivDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listAdapter!=null&&listAdapter.getCount()>0){
					delete(); // delete the selected
				}
			}
			
		});
		ivPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listAdapter!=null&&listAdapter.getCount()>0){
					play();
				}
			}
			
		});
		ivClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(popWindow!=null){
				popWindow.dismiss();
				}
			}
			
		});
		
		return itemView;
	}
	
	/**
	 * 使用popwindows显示一个悬浮窗口类
	 */
	private PopupWindow getPopupWindow(View contentView){
		// Shows the popup right away, anchored to the static MainGroupActivity.lableView at the
		// bottom centre; the 75 dp offset becomes pixels through the density, for example 150 px
		// at density 2.0.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(false);//设置是否点击窗口外部关闭窗口
				
				popupWindow.update();
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
				float density = dm.density;//获取当前屏幕的密度
				//在父窗体底部居中显示，距底边75dp
				popupWindow.showAtLocation(MainGroupActivity.lableView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
						0, 
						(int) (75 * density));
				
				return popupWindow;
	}
	
	/**
	 * Each checked song code is followed by psSplitThree, including the last one. For checked
	 * codes A and B the result is A + sep + B + sep. Before the list has loaded, nothing is
	 * checked.
	 */
	public void play(){
		String sGQBM = "";
		// The loop reads keys 0 to size minus 1, which onPostExecute fills with false.
		for(int i=0;aryDataChecked!=null&&i<aryDataChecked.size();i++){
			if(aryDataChecked.get(i)){
				sGQBM = sGQBM + aryData.get(i).get("gqbm") + psSplitThree;
			}
		}
		Log.d("AtvSRSC-onMenuItemSelected","sGQBM:"+sGQBM);
		if(sGQBM.equals(""))
		{
			Toast.makeText(this,R.string.noneselected,Toast.LENGTH_SHORT).show();
		}	
		else
		{	
			// Element 2 of the reply is parsed as a string resource id and shown as a toast. A
			// non-numeric value throws NumberFormatException. The request runs off the UI thread
			// and the toast on it.
			final String sCodes = sGQBM;
			new Thread() {
				public void run() {
					String sResMsg = netWorker.sendDBGQ(myApp.getVODNUM(), sCodes)[2];
					final int resID = Integer.valueOf(sResMsg);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AtvSRSC.this, resID, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
			
		}
	}
	public void delete(){
		String sGQBM = "";
		// Builds a comma-separated list of quoted codes: checked codes A and B give 'A','B', with
		// no trailing comma, passed to DelDatas under the key gqbm.
		for(int i=0;aryDataChecked!=null&&i<aryDataChecked.size();i++){
			if(aryDataChecked.get(i)){
				if(sGQBM.equals(""))
					sGQBM = "'" + aryData.get(i).get("gqbm") + "'";
				else
					sGQBM = sGQBM + "," + "'" + aryData.get(i).get("gqbm") + "'";
			}
		}
		
		Log.d("AtvSRSC-onMenuItemSelected","sGQBM:"+sGQBM);
		if(sGQBM.equals("")){
			Toast.makeText(this,R.string.noneselected,Toast.LENGTH_SHORT).show();
		}	
		else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("gqbm", sGQBM);
			Boolean bFunRet = dbsc.DelDatas(this, map);
			if(bFunRet){
				//重新填充
				atFillListView.cancel(true);
				atFillListView = new AsyncTaskFillListView();
				atFillListView.execute(0);
				//提示
				Toast.makeText(this, R.string.delok,Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, R.string.delerr,Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	/**
	 * 列表点击事件处理函数
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("私人收藏","onListItemClick");

		//判断当前点击的 CheckBox 是否被选中，如果选中则设置为未选中，设置为未选中则设置为选中
		//与此同时，把其他的 CheckBox 设置为未选中
		CheckBox cb = (CheckBox)v.findViewById(R.id.lve_cb);
		// Keeps at most one row checked: the tapped box flips, then every other position is
		// cleared. With row 2 checked, tapping row 5 leaves only 5 checked; tapping 5 again leaves
		// none.
		cb.toggle();
		
		aryDataChecked.put(position, cb.isChecked());
		
		for(int i=0;i<aryDataChecked.size();i++){
			if(i!=position){
				aryDataChecked.put(i, false);
			}
		}
		
		// getView reads the map, so redrawing brings every visible checkbox in line with it.
		listAdapter.notifyDataSetChanged();
		
		//关闭可能已打开的按钮菜单
		if(MainGroupActivity.toneWindow!=null&&MainGroupActivity.toneWindow.isShowing()){
      		 MainGroupActivity.toneWindow.dismiss();
      	}
      	if(MainGroupActivity.airWindow!=null&&MainGroupActivity.airWindow.isShowing()){
      		 MainGroupActivity.airWindow.dismiss();
      	}
		// Checking always builds a new bar and popup, dismissing a showing one first; unchecking
		// only dismisses.
		if(cb.isChecked()){
			if(popWindow!=null&&popWindow.isShowing()){
				popWindow.dismiss();
				
				View contentView = getFavouriteView();
				popWindow = getPopupWindow(contentView);
			}else{
				View contentView = getFavouriteView();
				popWindow = getPopupWindow(contentView);
			}	
		}else{
			if(popWindow.isShowing()){
				popWindow.dismiss();
			}
		}
	}
	
	/**
	 * 在popWindow弹出时点击系统退回按钮实现处理函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is not passed to super, so this activity runs none of its own default back
		// handling; returning false reports the key as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(popWindow!=null&&popWindow.isShowing()){
				popWindow.dismiss();
			}
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/**
	 * Loads the rows off the UI thread; a null result keeps the previous aryData and adapter and
	 * shows the conerror toast.
	 */
	class AsyncTaskFillListView extends AsyncTask<Integer, Integer, ArrayList<HashMap<String, String>>>{
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Integer... params) {
			Log.d("AtvSRSC-AsyncTaskFillListView","doInBackground");
			//额外线程等待200毫秒，主线程进度条显示状态
			ArrayList<HashMap<String, String>> aryData = null;
			try{
				Thread.sleep(AsyncTaskSleepTime);
			}catch(InterruptedException e){
				return aryData;
			}
		    //**********************************************************************************	
			DBsc dbsc=new DBsc();
			try{
				aryData = dbsc.Query(AtvSRSC.this);		
			}
			//捕捉异常
			catch(Exception e){
				Log.e("AtvSRSC-AsyncTaskFillListView",String.valueOf(e.getMessage()));
			}
			return aryData;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			Log.d("AtvSRSC-AsyncTaskFillListView","onPostExecute");
			/**
			 * 隐藏进度条
			 */
			linerlayoutProcess.setVisibility(View.GONE);
			/**
			 * 生成动态数组，并且转载数据
			 */
			if(result!=null){
				aryData = result;
				
				// A fresh all-false map drops any earlier selection, so positions always match the
				// new rows.
				aryDataChecked = new HashMap<Integer, Boolean>();			
				for(int i=0;i<aryData.size();i++){
					aryDataChecked.put(i, false);
				} 
				
				
				Log.d("AtvSRSC-AsyncTaskFillListView","aryData.size()="+String.valueOf(aryData.size()));
				
				//生成适配器的Item 和 动态数组对应的元素
				listAdapter = new MyAdapter(AtvSRSC.this,
						aryData,
						R.layout.innerlistviewe,
						new String[]{"xh","gqmc", "gxmc"},
						new int[]{R.id.lve_xh, R.id.lve_gqmc, R.id.lve_gxmc});
				//添加并且显示
				setListAdapter(listAdapter); 
			}
			//提示错误信息
			else{
				MyUtils.showToast(AtvSRSC.this, R.string.conerror);
			}
		}
	} //end of class AsyncTaskFillListView
	

	/**
	 * 自定义适配器
	 * 
	 */
	public class MyAdapter extends SimpleAdapter {
		/**
		 * Keeps its own reference to the data list for getCount and getView; getItem and getItemId
		 * both return the position.
		 */
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapter(Context context,
				List<? extends Map<String,?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every text and the checkbox are reset from the current
			// position, so nothing carries over from the row it showed before.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.innerlistviewe, null);
			}
			TextView tvXH = (TextView) convertView.findViewById(R.id.lve_xh);
			TextView tvGQMC = (TextView) convertView.findViewById(R.id.lve_gqmc);
			TextView tvGXMC = (TextView) convertView.findViewById(R.id.lve_gxmc);
			CheckBox cbSelected = (CheckBox) convertView.findViewById(R.id.lve_cb);
			tvXH.setText((String) mList.get(position).get("xh"));
			tvGQMC.setText((String) mList.get(position).get("gqmc"));
			tvGXMC.setText((String) mList.get(position).get("gxmc"));
			// The tag carries the position for CheckBoxOnClickListener, which reads it back to
			// update aryDataChecked.
			cbSelected.setTag(position);
			cbSelected.setChecked(aryDataChecked.get(position));
			
			return convertView;
		}
	} //end of class MyAdapter
	
	class CheckBoxOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Integer iPosition = (Integer) v.getTag();
			aryDataChecked.put(iPosition, ((CheckBox)v).isChecked());
		}
		
	}
	/**
	 * The three fields hold the last long-pressed row so the dialog callback, which runs later,
	 * can read them.
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
		private String sGQBM = "";
		private String sGQMC = "";
		private String sGXMC = "";
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d("AtvSRSC-AsyncTaskFillListView","onItemLongClick");
			HashMap<String, String> map = aryData.get(position); 
			
			sGQBM = map.get("gqbm");
			sGQMC = map.get("gqmc");
			sGXMC = map.get("gxmc");
			
			new AlertDialog.Builder(AtvSRSC.this)
			.setTitle(sGQMC + ":" + sGXMC)
			.setItems(R.array.arraySRSCGQDJ, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case ArrayGQDJ_DBGQ:
						// Orders the one song through NetWorker with the current VODNUM.
						netWorker.orderSong(AtvSRSC.this, myApp.getVODNUM(), sGQBM);
						break;
					case ArrayGQDJ_GQSC:
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("gqbm", sGQBM);
						// Deletes one code with DelData, unquoted, unlike delete(), which passes a
						// quoted list to DelDatas.
						Boolean bFunRet = dbsc.DelData(AtvSRSC.this, map);
						if(bFunRet)
						{	//重新填充
							atFillListView.cancel(true);
							atFillListView = new AsyncTaskFillListView();
							atFillListView.execute(0);
							//提示
							MyUtils.showToast(AtvSRSC.this, R.string.delok);
						}
						else
							MyUtils.showToast(AtvSRSC.this, R.string.delerr);
						
					}
				}
			})
			.show();
			// Returning true consumes the long press, so onListItemClick does not also toggle the
			// row.
			return true;
		}
		
	}
}
