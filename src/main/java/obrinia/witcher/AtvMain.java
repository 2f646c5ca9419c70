/*
 * Builds the home grid in onCreate and routes taps through ItemClickListener. onCreate reads eight
 * screen labels from resources, builds a NetWorker from the server settings held by MyApplication,
 * and binds nine drawable ids to the grid, whose order fixes each icon's position. A tap on
 * positions 1 to 8 picks a target activity class and its label and sends them as extras of a
 * broadcast with MainGroupActivity.RECEIVE_ACTION, leaving it to the receiver to show the screen.
 * Position 0 goes through call(), which needs a non-empty FDBM.
 */
package obrinia.witcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import obrinia.witcher.db.DBfw;

/**
 * Home screen showing nine icons in a grid. Tapping the first icon sends a request to the server
 * straight away, from a background thread. Each of the other icons only broadcasts which screen to open, and never starts an
 * activity itself.
 */
public class AtvMain extends Activity {
	private static final int MENU_APPLAUD = 10;
	private static final int MENU_CHANGE_SONG = 9;
	private static final int MENU_CHEER = 11;
	private GridView gridview;
	private TextView tvBXed;
	private ImageView ivTitle;
	//*****************************************************************************
	private NetWorker netWorker;
	//*****************************************************************************
	private MyApplication myApp;
	//******************************************************************************
	private Button rlMenu; //标题栏 设置菜单
	private Button rlreturn; //标题栏 返回
	private TextView tvTitle; //标题栏 标题
	//*********************************************************************************
	private String strPath1;
	private String strPath2;
	private String strPath3;
	private String strPath4;
	private String strPath5;
	private String strPath6;
	private String strPath7;
	private String strPath8;
	//*********************************************************************************
	//主菜单项标示
	private final int MENU_EXIT = 0;
	private final int MENU_ABOUT = 1;
	private final int MENU_SETUP = 2;
	private final int MENU_ACCOUNT = 3;//个人信息
	private final int MENU_UPDATE = 4;//软件更新
	private final int MENU_DBKZ = 5;//点播控制
	//********************************************************************************************
	private final int MENU_JSZS = 0;  // 接收指示
	private final int MENU_BXBD = 1;  //包厢绑定
	private final int MENU_JQPH = 2;
	private final int MENU_JPYH = 3;
	private final int MENU_SSGQ = 4;
	private final int MENU_GXDG = 5;
	private final int MENU_YDGQ = 6;
	private final int MENU_SRSC = 7;  //私人收藏
	private final int MENU_DGZF = 8;
	//********************************************************************************************
	private DBfw dbfw = new DBfw();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//**********************************************************************************
		strPath1 = this.getResources().getText(R.string.btn_bxbd).toString();
		strPath2 = this.getResources().getText(R.string.btn_jqph).toString();
		strPath3 = this.getResources().getText(R.string.btn_jpyh).toString();
		strPath4 = this.getResources().getText(R.string.btn_ssgq).toString();
		strPath5 = this.getResources().getText(R.string.btn_gxdg).toString();
		strPath6 = this.getResources().getText(R.string.btn_ydgq).toString();
		strPath7 = this.getResources().getText(R.string.btn_srsc).toString();
		strPath8 = this.getResources().getText(R.string.btn_dgzf).toString();
		//**********************************************************************************
		setContentView(R.layout.main);
		//************************************************************************************************
		//设置自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.customtitle);
		//************************************************************************************************
		gridview = (GridView) findViewById(R.id.maingridview);
		// The application object must be a MyApplication or the cast throws ClassCastException; it
		// supplies the room name and server settings read below.
		myApp = ((MyApplication)getApplication());
		tvBXed = (TextView) findViewById(R.id.text_bx);
		// With an empty room name the label keeps the text set by the layout; otherwise, for a
		// name such as A8, it shows A8 followed by the room suffix.
		if(!myApp.getBXMC().equals(""))
			tvBXed.setText(myApp.getBXMC()+"包厢");
		//**************************************************************************************
		netWorker = new NetWorker(myApp.getVersion(),
            					  myApp.getFDBM(),
            					  myApp.getServerIP(),
            					  myApp.getServerPort(),
            					  myApp.getServerConTimeout());
		//**************************************************************************************
		//图标数组
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.image11x);
		lstImageItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.image22);
		lstImageItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.image33);
		lstImageItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.image44);
		lstImageItem.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.image55);
		lstImageItem.add(map4);
		
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.image66);
		lstImageItem.add(map5);
		
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.image77);
		lstImageItem.add(map6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.image88);
		lstImageItem.add(map7);
		
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("ItemImage", R.drawable.image99);
		lstImageItem.add(map8);
		
		// SimpleAdapter copies each ItemImage value into the ImageView R.id.ItemImage of a
		// mainitem row; an Integer value is treated as an image resource id.
		SimpleAdapter saImageItems = new SimpleAdapter(this, 
								 lstImageItem,
								 R.layout.mainitem,
								 new String[] {"ItemImage",},
								 new int[] {R.id.ItemImage});	

		gridview.setAdapter(saImageItems);
	    gridview.setOnItemClickListener(new ItemClickListener());
	}
	/**
	 * Maps a grid position to a target class and label; for example, position 4 picks AtvSSGQ with
	 * strPath4, the text of R.string.btn_ssgq.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int iPosition, long rowid) 
		{	
			Class<?> ActivClass = null;
			String path = "";
	        switch(iPosition)
	        {
	        // Position 0 leaves ActivClass null, so only the server request runs and no broadcast
	        // follows.
	        case 0:
	        	call();//点播控制
	        	break;
	        case MENU_BXBD:
	        	ActivClass = AtvBXBD.class;//绑定包厢
	        	path = strPath1;
	        	break;
	        case MENU_JQPH:
	        	ActivClass = AtvXGJQ.class;
	        	path = strPath2;
	        	break;
	        case MENU_JPYH:
	        	ActivClass = AtvJPYH.class;
	        	path = strPath3;
	        	break;
	        case MENU_SSGQ:
	        	ActivClass = AtvSSGQ.class;
	        	path = strPath4;
	        	break;
	        case MENU_GXDG:
	        	ActivClass = AtvGXDG.class;
	        	path = strPath5;
	        	break;
	        case MENU_YDGQ:
	        	ActivClass = AtvYDGQ.class;
	        	path = strPath6;
	        	break;
	        case MENU_SRSC:
	        	ActivClass = AtvSRSC.class; //私人收藏
	        	path = strPath7;
	        	break;
	        case MENU_DGZF:
	        	ActivClass = AtvDGZF.class;
	        	path = strPath8;
	        	break;
	        // Any other position also leaves ActivClass null and the tap does nothing.
	        default:
	        	break;
	        }	
		        
	        if(ActivClass!=null)
	        {
	        	// The intent names no component, so it reaches every receiver registered for
	        	// RECEIVE_ACTION; the class names travel as strings, full and simple, for the
	        	// receiver to use.
	        	Intent intent = new Intent();
	        	intent.setAction(MainGroupActivity.RECEIVE_ACTION);
	        	intent.putExtra("funcPath", path);
	        	intent.putExtra("activityFullName", ActivClass.getName());
	        	intent.putExtra("activitySimpleName", ActivClass.getSimpleName());
	        	sendBroadcast(intent);
	        }
		}
		private void call()
		{
			// An empty FDBM stops here with a toast, before any thread is started.
			if(myApp.getFDBM().length()==0){
					Toast.makeText(AtvMain.this, "未绑定包厢", Toast.LENGTH_SHORT).show();
					return;
			}
			// The request runs off the UI thread and its toast on it. Element 1 of the reply is
			// shown as the user message, so the reply must have at least two elements.
			new Thread() {
				public void run() {
					// Blocking network call made on the worker thread; sFunRet is final so the UI
					// runnable can read it.
					final String[] sFunRet=netWorker.sendDBKZFW(myApp.getVODNUM());
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AtvMain.this, sFunRet[1], Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
		}
	}
}
