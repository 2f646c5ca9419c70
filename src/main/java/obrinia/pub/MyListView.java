/*
 * Touch events move a header view through four states. setState swaps the tip text, shows the
 * progress bar only while refreshing, and sets the header's top padding: -headHeight to hide it, 0
 * while refreshing, and finger distance minus headHeight while pulling. onTouchEvent records where
 * a pull starts and picks PULL or RELEASE from the distance. On lift it either enters REFRESHING
 * and calls the listener, or falls back to DONE. REFRESHING lasts until onRefreshComplete is
 * called, and every event is still passed on to ListView so scrolling keeps working.
 */
package obrinia.pub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import obrinia.witcher.R;

/**
 * ListView with a pull-down-to-refresh header (R.layout.head) as its first row, so adapter rows
 * start at position 1. Pulling the list down from its top past the header's height and letting go
 * calls OnRefreshListener.onRefresh(); onRefreshComplete() hides the header again.
 */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View headView;
	private TextView tvTips, tvLastUpdated;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no pull is being tracked; the code tests startY < 0 and startY >= 0 for this.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		tvTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tvLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Zero specs are MeasureSpec.UNSPECIFIED, so the header reports its natural height before
		// any layout; headHeight is needed to hide it with negative padding.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		// DONE sets the padding to -headHeight, so the header starts fully hidden above the first
		// row.
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Must be called after onRefresh; until then the state stays REFRESHING and new pulls are
	 * ignored.
	 */
	public void onRefreshComplete() {
		tvLastUpdated.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only if the gesture starts while the header row, position 0, is
			// visible.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during a move, tracking starts from that point instead.
			if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
			if (startY >= 0 && state != REFRESHING) {
				// With headHeight 60, a move of 90 gives RELEASE and padding 30, while a move of
				// 40 gives PULL and padding -20, leaving the header partly hidden.
				float distance = ev.getY() - startY;
				// An upward move leaves the state and padding as they were.
				if (distance > 0) {
					setState(distance > headHeight ? RELEASE : PULL);
					headView.setPadding(0, (int) distance - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold with no listener set falls through to DONE.
			if (state == RELEASE && refreshListener != null) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL:
			tvTips.setText("下拉刷新");
			break;
		case RELEASE:
			tvTips.setText("松开刷新");
			break;
		case REFRESHING:
			tvTips.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tvTips.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}
}
