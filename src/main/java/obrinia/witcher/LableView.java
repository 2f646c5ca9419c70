/*
 * Scrolls one line of text from right to left across the view. A thread started by startMove
 * shifts the x position every 200 ms and posts a message so the view redraws, and onDraw paints
 * the text at x. initComponent sets up the paint, text width and start position, and setContent
 * runs it again. The text is static, so all instances share it. Detaching the view clears the run
 * flag, which ends the thread's loop.
 */
package obrinia.witcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

public class LableView extends TextView implements Runnable{

	public static String content = "当前正在播放";
	
	private int screen_width;		//屏幕宽度
	
	private Paint paint;
	private float contentWidth;
	/**
	 * A step of 10 px every 200 ms moves the text 50 px per second.
	 */
	private float x,y, step = 10.0f;
	private int fontsize = 16;		//字体大小
	private boolean preDrawAdded;	//绘制前监听器已添加
	private volatile boolean run = true;		//线程的运行标志，界面线程在分离时清除
	
	//信息输出Handler
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//更新视图
				LableView.this.postInvalidate();
			}
		};
	
	
	public LableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	@Override
	public void run() {
		//运行标志为真时循环
		while (run) {
			try {
				Thread.sleep(200);//休眠0.2秒
				move();
				Message msg = handler.obtainMessage();
				//发送消息给Handler
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	//开始移动文字
		public void startMove(){
			Thread thread = new Thread(this);
			thread.start();
		}
	
	private void initComponent(){
		paint = new Paint();
		//设置画笔颜色
		paint.setColor(Color.WHITE);
		//获得屏幕的DisplayMetrics对象
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The size is scaled by screen density, e.g. 16 at density 2.0 gives 32 px.
		int textsize = (int)(fontsize * dm.density);
		//设置字的大小
		paint.setTextSize(textsize);
		//设置抖动
		paint.setDither(true);
		//测量标签长度
		contentWidth = paint.measureText(content);
		
		System.out.println(contentWidth);
		//获得窗体服务
		WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		screen_width = wm.getDefaultDisplay().getWidth();	//窗体实际宽度
		// Every call, including the one from setContent, restarts the text at the right edge of
		// the screen.
		x = screen_width;
		
		// setContent runs this again; the listener is added on the first run only.
		if (preDrawAdded) return;
		preDrawAdded = true;
		//视图绘制前会回调监听器
		ViewTreeObserver vto = getViewTreeObserver();
		//设置监听器
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				//获得View的高度
				int height = getMeasuredHeight(); 
				//文字的显示高度
				y = height/2 + fontsize - 5;
				return true;
			}
		});
	}
	

	//横向移动
	public void move(){
		//设置文字的坐标及要移动的步长
		x -= step;
		
		// Wraps only once the whole text has left the left edge. With a 1080 px screen and text
		// 300 px wide, x jumps to 1380 as soon as it drops below -300.
		if (x < -contentWidth) {
			x = screen_width + contentWidth;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//绘制文字
		canvas.drawText(content, x, y, paint);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//当View被系统销毁，退出循环
		run = false;
	}
	
	public void setContent(String content) {
		LableView.content = content;
		initComponent();
	}

}
