/*
 * Implements pull-to-refresh and pull-up-to-load over three children (head, content and foot) by
 * intercepting touches in dispatchTouchEvent. It tracks half the finger's travel as pullDownY or
 * pullUpY, and lays the children out shifted by the difference between the two. A state machine
 * drives the head and foot icons and texts. Releasing past the head or foot height moves to
 * REFRESHING or LOADING and calls the listener. The caller must then call refreshFinish or
 * loadmoreFinish, which shows the result and resets everything a second later through hide. Child
 * views are looked up in onFinishInflate; until then, changeState would find them null.
 */
package com.zalterio.airqualityly.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterio.envds_jining_byly.R;

/**
 * 下拉刷新、上拉加载布局。子View依次为：头部(refresh_head)、内容、尾部(load_more)。
 * 内容滚到顶部后下拉超过头部高度松手则刷新，滚到底部后上拉超过尾部高度松手则加载更多；
 * refreshFinish/loadmoreFinish显示结果(0 成功，1 失败)，1秒后收起
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * INIT and the two RELEASE_TO states follow the finger. REFRESHING, LOADING and DONE block
	 * dragging until hide returns the layout to INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * Y of the previous touch event, used to turn each move into a delta.
	 */
	private float lastY;
	/** 下拉距离 */
	private float pullDownY;
	/** 上拉距离 */
	private float pullUpY;
	/**
	 * Read in onLayout from the measured head and foot. They serve as the release thresholds and
	 * as the fixed offsets while the layout is busy.
	 */
	private int headHeight;
	private int footHeight;
	/**
	 * The content child's canScrollVertically decides whether a drag starts a pull or is left to
	 * scroll the content.
	 */
	private View content;

	private View pullView, refreshingView, stateImage;
	private TextView stateText;
	private View pullUpView, loadingView, loadStateImage;
	private TextView loadStateText;

	/**
	 * Posted by finish one second after a result is shown. Clearing both distances and requesting
	 * a layout slides the head and foot back out of sight.
	 */
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 显示正在刷新的头部并开始刷新
	 */
	public void autoRefresh() {
		// Setting REFRESHING first makes onLayout pin pullDownY to the head height, so the next
		// layout shows the head without any drag.
		changeState(REFRESHING);
		requestLayout();
		// the refresh starts once the head has come down, as after a pull
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh(PullToRefreshLayout.this);
				}
			}
		}, 300);
	}

	/**
	 * 完成刷新
	 * @param refreshResult 0 成功，1 失败
	 */
	public void refreshFinish(int refreshResult) {
		// The spinner gives way to the result icon. The head stays in view because pullDownY still
		// holds the head height until hide clears it.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		stateImage.setVisibility(View.VISIBLE);
		// Any result other than 0 is treated as failure, not only 1.
		boolean ok = refreshResult == 0;
		((ImageView) stateImage).setImageResource(ok ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		stateText.setText(ok ? R.string.refresh_succeed : R.string.refresh_fail);
		finish();
	}

	/**
	 * 完成加载
	 * @param refreshResult 0 成功，1 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		// Mirrors refreshFinish for the foot. pullUpY keeps the foot visible until hide runs.
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImage.setVisibility(View.VISIBLE);
		boolean ok = refreshResult == 0;
		((ImageView) loadStateImage).setImageResource(ok ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateText.setText(ok ? R.string.load_succeed : R.string.load_fail);
		finish();
	}

	private void finish() {
		// DONE stops touches from starting a new pull. Removing any earlier hide first means that
		// two finishes in a row reset only once, a second after the last one.
		state = DONE;
		removeCallbacks(hide);
		postDelayed(hide, 1000);
	}

	private void changeState(int to) {
		// Only INIT resets both the head and the foot. Every other case changes one side and
		// leaves the rest as it was.
		state = to;
		switch (state) {
		case INIT:
			stateImage.setVisibility(View.GONE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.setVisibility(View.VISIBLE);
			pullView.setRotation(0);
			stateText.setText(R.string.pull_to_refresh);
			loadStateImage.setVisibility(View.GONE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			pullUpView.setVisibility(View.VISIBLE);
			pullUpView.setRotation(0);
			loadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			// Turns pullView half a turn while the pull is past the head height. INIT turns it
			// back to 0.
			pullView.setRotation(180);
			stateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(rotating());
			stateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			pullUpView.setRotation(180);
			loadStateText.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(rotating());
			loadStateText.setText(R.string.loading);
			break;
		}
	}

	/**
	 * Builds a fresh, endless, linear spin around the view's own centre at one turn per second.
	 * Each call makes a new animation, so the head and foot spinners do not share one.
	 */
	private Animation rotating() {
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the layout is busy, moves still update lastY but are not turned into a pull, and a
		// release only requests a layout.
		boolean busy = state == REFRESHING || state == LOADING || state == DONE;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's movement, so the pull feels resisted.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (busy) {
				break;
			}
			// A pull down continues while pullDownY is positive. It starts when the finger moves
			// down, the content is already at its top and no pull up is in progress. pullDownY
			// never drops below 0, so dragging back up ends the pull. For example, with headHeight
			// 120, a 300px downward move adds 150, which is at least 120, so the state becomes
			// RELEASE_TO_REFRESH.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && !content.canScrollVertically(-1))) {
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY >= headHeight ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY > 0 || (dy < 0 && !content.canScrollVertically(1))) {
				pullUpY = Math.max(0, pullUpY - dy);
				changeState(pullUpY >= footHeight ? RELEASE_TO_LOAD : INIT);
			}
			// While either distance is positive, the move is consumed. The children receive only
			// the cancel below, never the move itself.
			if (pullDownY > 0 || pullUpY > 0) {
				requestLayout();
				// The content stops following the finger while the layout is pulled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release past a threshold, the state machine moves on and the listener is told. A
			// short pull springs back by clearing both distances. In a busy state nothing is
			// cleared, so the head or foot stays where it is.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (!busy) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		// Every event not consumed above still reaches the children, so ordinary scrolling and
		// clicks keep working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 is the content, between the head at 0 and the foot at 2. onLayout relies on this
		// same child order.
		content = getChildAt(1);
		pullView = findViewById(R.id.pull_icon);
		refreshingView = findViewById(R.id.refreshing_icon);
		stateText = (TextView) findViewById(R.id.state_tv);
		stateImage = findViewById(R.id.state_iv);
		pullUpView = findViewById(R.id.pullup_icon);
		loadingView = findViewById(R.id.loading_icon);
		loadStateText = (TextView) findViewById(R.id.loadstate_tv);
		loadStateImage = findViewById(R.id.loadstate_iv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View head = getChildAt(0);
		View foot = getChildAt(2);
		// The heights are read again on every layout, so the thresholds follow any change in the
		// size of the head or foot.
		headHeight = head.getMeasuredHeight();
		footHeight = foot.getMeasuredHeight();
		// While refreshing or loading, the head or foot stays fully shown.
		if (state == REFRESHING) {
			pullDownY = headHeight;
		} else if (state == LOADING) {
			pullUpY = footHeight;
		}
		// A positive offset pushes everything down to reveal the head above the content; a
		// negative offset pulls it up to reveal the foot. For example, with pullDownY 150 and
		// headHeight 120, the head spans 30..150 and the content starts at 150.
		int offset = (int) (pullDownY - pullUpY);
		int contentBottom = offset + content.getMeasuredHeight();
		head.layout(0, offset - headHeight, head.getMeasuredWidth(), offset);
		content.layout(0, offset, content.getMeasuredWidth(), contentBottom);
		foot.layout(0, contentBottom, foot.getMeasuredWidth(), contentBottom + footHeight);
	}

	/**
	 * Both callbacks are called on the UI thread, from a touch release or from autoRefresh. Each
	 * must end with the matching refreshFinish or loadmoreFinish, or the layout stays busy and
	 * ignores drags.
	 */
	public interface OnRefreshListener {
		/** 刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
