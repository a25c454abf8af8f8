/*
 * Shows a draggable floating button in a window of its own above the activity, until destory()
 * removes it. The constructor inflates the layout and adds the view through the WindowManager, and
 * a second later snaps it to a side edge. onTouchEvent tells a tap from a drag. A drag moves the
 * window with the finger and, on release, snaps it to the nearer left or right edge. A tap asks
 * ADUtils to load a video ad. The window's position lives in wmParams, and every move edits it
 * before calling updateViewLayout.
 */
package com.dormetro.booklibrary.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.util.ADUtils;
import com.dormetro.booklibrary.util.Util;

public class ADView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Side codes for updateViewPosition(int): LEFT and RIGHT set x, TOP and BOTTOM set y.
	 */
	private static final int TOP = 3;
	private static final int BOTTOM = 4;
	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	Activity activity;
	/**
	 * Size in px picked from the screen density by dpi(). A third of it is the drag threshold, and
	 * the whole of it is the width assumed when snapping right.
	 */
	private int dpi;
	/**
	 * Finger position inside the view at ACTION_DOWN, kept so the window's corner stays that far
	 * from the finger while dragging.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Raw screen coordinates of the latest touch event.
	 */
	private float x;
	private float y;
	private int screenWidth;
	private int screenHeight;
	/**
	 * True once the current gesture has moved past the threshold; ACTION_UP resets it.
	 */
	private boolean isScroll;

	public ADView(Activity context) {
		super(context);
		activity = context;
		LayoutInflater.from(context).inflate(R.layout.ad_image_layout, this);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpi = dpi(displayMetrics.densityDpi);

		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		wmParams = new WindowManager.LayoutParams();
		// An application-level window that takes no focus. Gravity LEFT|TOP makes x and y offsets
		// from the top-left corner.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wmParams.y = screenHeight - wmParams.height - Util.dp2px(context, 120);
		wmParams.x = screenWidth - wmParams.width;
		// The view stays on screen until destory() removes it through this same WindowManager.
		wm.addView(ADView.this, wmParams);
		// Snapping waits a second so the view has been laid out; autoView() reads getWidth() and
		// the on-screen location. A view removed by destory() in that second is not snapped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAttachedToWindow()) {
					autoView();
				}
			}
		}, 1000);
	}

	/**
	 * 根据分辨率计算dpi
	 *
	 * @param densityDpi
	 * @return
	 */
	private int dpi(int densityDpi) {
		// Example: an xhigh screen (320 dpi) gives 96, so a drag starts after 32 px and a right
		// snap puts x at screenWidth - 96.
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
			return 36;
		} else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return 48;
		} else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			return 72;
		} else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
			return 96;
		} else {
			return 108;
		}
	}

	public void destory() {
		wm.removeViewImmediate(ADView.this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw coordinates are read for every action, so updateViewPosition() always uses the
		// latest finger position.
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a drag has started, every move follows the finger. Before that, only a move
				// of more than dpi/3 in x or y starts it, so small jitter during a tap does not
				// move the view.
				if (isScroll) {
					updateViewPosition();
				} else {
					if (Math.abs(mTouchStartX - event.getX()) > dpi / 3
							|| Math.abs(mTouchStartY - event.getY()) > dpi / 3) {
						updateViewPosition();
					} else {
						// Below the threshold this break skips setting isScroll, so the gesture
						// can still end as a tap.
						break;
					}
				}
				isScroll = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isScroll) {
					autoView();
				} else {
					// A gesture that never passed the threshold counts as a tap and loads the
					// video ad.
					ADUtils.getInstance(activity).loadVideoAD();
				}
				isScroll = false;
				mTouchStartY = 0;
				mTouchStartX = 0;
				break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/**
	 * 自动贴靠到距离最近的左右边缘
	 */
	private void autoView() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		Log.d("autoViewX", "x=" + location[0]);
		Log.d("autoViewX", "y=" + location[1]);
		// True when the view's center is left of the screen center. Example: a 1080 px screen and
		// a 96 px wide view give 540 - 48 = 492, so a view at x=400 goes left and one at x=500
		// goes right.
		if (location[0] < screenWidth / 2 - getWidth() / 2) {
			updateViewPosition(LEFT);
		} else {
			updateViewPosition(RIGHT);
		}
	}

	/**
	 * 更新自动显示时的位置
	 *
	 * @param side 对齐的方向
	 */
	private void updateViewPosition(int side) {
		switch (side) {
			case RIGHT:
				wmParams.x = screenWidth - dpi;
				break;
			case LEFT:
				wmParams.x = 0;
				break;
			case TOP:
				wmParams.y = 0;
				break;
			case BOTTOM:
				wmParams.y = screenHeight - dpi;
				break;
		}
		wm.updateViewLayout(this, wmParams);
	}

	/**
	 * 跟随手指移动
	 */
	private void updateViewPosition() {
		wmParams.x = (int) (x - mTouchStartX);
		// The window's top-left is the finger's raw position minus the grab offset. y also drops
		// by screenHeight/25, e.g. 76 px on a 1920 px tall screen.
		wmParams.y = (int) (y - mTouchStartY - screenHeight / 25);
		wm.updateViewLayout(this, wmParams);
	}
}
