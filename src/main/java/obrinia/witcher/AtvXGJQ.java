/*
 * Hosts two child activities, AtvJQPH and AtvXGSF, as the two pages of a ViewPager through the
 * LocalActivityManager. The two header labels switch pages. Every page selection broadcasts
 * "JQPH.RESH" or "XGSF.RESH" for the shown page and slides the indicator image between x offsets
 * zero and one. initComponent computes one from the display width before building the pager. It
 * then sends the first refresh broadcast itself, because the initial page gets no onPageSelected
 * call.
 */
package obrinia.witcher;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AtvXGJQ extends ActivityGroup {

	private ViewPager mTabPager;
	private ImageView mTabImg;// 动画图片
	private TextView tvJQPH, tvXGSF;// 头标
	/**
	 * x offset of the indicator under the first header.
	 */
	private int zero = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * x offset of the indicator under the second header, half the display width.
	 */
	private int one;// 单个水平动画位移

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgjq);
		initComponent();
		registerListener();
		
	}

	

	private void registerListener() {
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tvJQPH.setOnClickListener(new MyOnClickListener(0));
		tvXGSF.setOnClickListener(new MyOnClickListener(1));
	}

	private void initComponent() {
		mTabImg = (ImageView) findViewById(R.id.iv_tab_now);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		tvJQPH = (TextView) findViewById(R.id.tv_JQPH);
		tvXGSF = (TextView) findViewById(R.id.tv_XGSF);
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		// For example, a 720-pixel-wide display gives 360, so the indicator slides from 0 to 360.
		one = displayWidth / 2; // 设置水平动画平移大小
		initViewPager();
		
		// Page 0 is shown without an onPageSelected call, so its refresh is broadcast here.
		this.sendBroadcast(new Intent("JQPH.RESH"));
		
		
	}

	/*
	 * @param clz 所要转换的Activity @param pageid Activity ID @return 当前是视图
	 */
	public View getViews(Class<?> clz, String pageid) {
		// pageid keys the child inside the LocalActivityManager. The child window's decor view
		// becomes the page.
		return getLocalActivityManager().startActivity(
				pageid,
				new Intent(this, clz)
						.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
		).getDecorView();
	}

	private void initViewPager() {
		ArrayList<View> views = new ArrayList<View>();
		View fun1 = getViews(AtvJQPH.class, "one");
		View fun2 = getViews(AtvXGSF.class, "two");
		views.add(fun1);
		views.add(fun2);

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page view is returned from instantiateItem as its own key, so identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int arg0) {
			System.out.println("===MyOnPageChangeListener  " + arg0);
			if(arg0==0){
				AtvXGJQ.this.sendBroadcast(new Intent("JQPH.RESH"));
			}else{
				
				AtvXGJQ.this.sendBroadcast(new Intent("XGSF.RESH"));
			}
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Slides from x=one back to 0. setFillAfter below keeps the image at the end
					// point.
					animation = new TranslateAnimation(one, 0, 0, 0);
				}

				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
				}

				break;
			}
			// Stored before the next selection, which uses it to choose the animation's direction.
			currIndex = arg0;		
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(120);
			mTabImg.startAnimation(animation);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}
	// 监听返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		       System.out.println("==========onKeyDown2"+keyCode);
			 // Back is reported unhandled and super is skipped, so this group does not run
			 // Activity's default back handling.
			 if(keyCode == KeyEvent.KEYCODE_BACK){
				
				 return false;
			 }
			return super.onKeyDown(keyCode, event);
		}
		// 监听所有的键
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			 System.out.println("==========dispatchKeyEvent2"+event.getKeyCode());
			return super.dispatchKeyEvent(event);
		}
		
		// 监听关闭
				public void finish()
				{
				       System.out.println("==========关闭");
					super.finish();
				}
}
