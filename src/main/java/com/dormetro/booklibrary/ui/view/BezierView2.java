/*
 * Animates two white dots along two fixed Bézier curves, working like BezierView but with two
 * curves and 1200 steps. start() samples both curves from their control points by de Casteljau
 * recursion. onDraw paints the current dots and posts a step message, and the handler advances the
 * shared index by mRate and invalidates, so one step happens per drawn frame. When the second list
 * runs out, the state returns to ready, and with looping on a message with what 0 restarts the
 * animation three seconds later. stop() cancels both the stepping and any pending restart.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dormetro.booklibrary.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BezierView2 extends View {
	/**
	 * Bit flags in mState; only READY and RUNNING decide what start() and onDraw do here.
	 */
	private static final int STATE_READY = 1; // 准备
	private static final int STATE_RUNNING = 1 << 1; // 运行
	private static final int STATE_STOP = 1 << 2; // 停止
	private static final int STATE_TOUCH = 1 << 4; // 可触摸

	/**
	 * t steps by 1/1200, so each curve has about 1201 samples and a run at rate 10 lasts about 120
	 * frames.
	 */
	private static final int FRAME = 1200; // 帧数
	private static final int MAX_COUNT = 7; // 最大阶数
	private static final int RATE = 10; // 数据采样率
	private static final int HANDLER_WHAT = 100; // Handler消息参数

	private static final int CONTROL_RADIUS = 12; // 运动点半径

	private Path mBezierPath4 = null, mBezierPath5 = null; // 贝济埃曲线路径

	private Paint mMovingPaint4 = null, mMovingPaint5 = null; // 运动画笔
	private ArrayList<PointF> mBezierPoints4 = null, mBezierPoints5 = null; // 贝济埃曲线点
	private PointF mBezierPoint4 = null, mBezierPoint5 = null; // 贝济埃曲线当前点

	/**
	 * Three control points each, so both curves are quadratic.
	 */
	private ArrayList<PointF> mControlPoints4 = null, mControlPoints5 = null; // 控制点

	private int mState; // 模拟状态
	/**
	 * Index into both point lists at once; zero between runs.
	 */
	private int mPointIndex = 0; // 贝济埃曲线点索引值
	private int mRate = RATE; // 采样率
	private boolean mLoop = false; // 是否循环模拟

	private int mWidth = 0; // 画布宽度
	private int mHeight = 0; // 画布高度
	private Context context;

	public BezierView2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BezierView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BezierView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		/**
		 * you can modify the control points
		 */
		mControlPoints4 = new ArrayList<PointF>(MAX_COUNT + 1);
		mControlPoints5 = new ArrayList<PointF>(MAX_COUNT + 1);
		mControlPoints4.add(new PointF(Util.dp2px(context, 30), Util.dp2px(context, 110)));
		mControlPoints4.add(new PointF(Util.dp2px(context, 180), Util.dp2px(context, 80)));
		mControlPoints4.add(new PointF(Util.dp2px(context, 240), Util.dp2px(context, 100)));

		mControlPoints5.add(new PointF(Util.dp2px(context, 90), Util.dp2px(context, 140)));
		mControlPoints5.add(new PointF(Util.dp2px(context, 100), Util.dp2px(context, 100)));
		mControlPoints5.add(new PointF(Util.dp2px(context, 240), Util.dp2px(context, 50)));

		// init moving paint
		mMovingPaint4 = new Paint();
		mMovingPaint4.setColor(Color.WHITE);
		mMovingPaint4.setAntiAlias(true);
		mMovingPaint4.setStyle(Paint.Style.FILL);

		mMovingPaint5 = new Paint();
		mMovingPaint5.setColor(Color.WHITE);
		mMovingPaint5.setAntiAlias(true);
		mMovingPaint5.setStyle(Paint.Style.FILL);

		// init path
		mBezierPath4 = new Path();
		mBezierPath5 = new Path();

		// set ready
		mState |= STATE_READY;
	}

	private ArrayList<PointF> buildBezierPoints(int index) {
		ArrayList<PointF> bezierPoints = new ArrayList<PointF>();
		// Curve degree is the control point count minus one: 3 points give 2. Lists need at least
		// two points for the recursion to reach its degree-1 base case.
		int count = getControlPoints(index).size() - 1;
		float step = 1f / FRAME;
		// The loop ends once the float sum of steps passes 1, so rounding decides whether t = 1
		// itself is sampled.
		for (float t = 0f; t <= 1f; t += step) {
			PointF point = new PointF(deCasteljauX(count, 0, t, index), deCasteljauY(count, 0, t, index));
			bezierPoints.add(point);
		}
		return bezierPoints;
	}

	/**
	 * De Casteljau: each level blends neighbouring points of the level below by t, down to pairs
	 * of control points. Example at t = 0.25 with three points: x = 0.5625*p0 + 0.375*p1 +
	 * 0.0625*p2.
	 */
	private float deCasteljauX(int r, int i, float t, int index) {
		if (r == 1) {
			return (1 - t) * (getControlPoints(index).get(i)).x + t * (getControlPoints(index).get(i + 1)).x;
		} else {
			return (1 - t) * deCasteljauX(r - 1, i, t, index) + t * deCasteljauX(r - 1, i + 1, t, index);
		}
	}

	/**
	 * Same recursion over y.
	 */
	private float deCasteljauY(int r, int i, float t, int index) {
		if (r == 1) {
			return (1 - t) * (getControlPoints(index).get(i)).y + t * (getControlPoints(index).get(i + 1)).y;
		} else {
			return (1 - t) * deCasteljauY(r - 1, i, t, index) + t * deCasteljauY(r - 1, i + 1, t, index);
		}
	}

	private List<PointF> getControlPoints(int index) {
		// 4 picks the first list; every other index picks the second.
		return index == 4 ? mControlPoints4 : mControlPoints5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the size only until both values are nonzero.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// moving
		if (isRunning()) {//显示帧
			// first time
			if (mBezierPoint4 == null) {
				mBezierPath4.reset();
				mBezierPoint4 = mBezierPoints4.get(0);
				mBezierPath4.moveTo(mBezierPoint4.x, mBezierPoint4.y);

				mBezierPath5.reset();
				mBezierPoint5 = mBezierPoints5.get(0);
				mBezierPath5.moveTo(mBezierPoint5.x, mBezierPoint5.y);
			}
			//绘制点
			canvas.drawCircle(mBezierPoint4.x, mBezierPoint4.y, CONTROL_RADIUS, mMovingPaint4);
			canvas.drawCircle(mBezierPoint5.x, mBezierPoint5.y, CONTROL_RADIUS - 1, mMovingPaint5);

			// Keeps at most one step message pending, so redraws from elsewhere cannot stack
			// steps.
			mHandler.removeMessages(HANDLER_WHAT);
			mHandler.sendEmptyMessage(HANDLER_WHAT);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT) {//刷新曲线
				mPointIndex += mRate;
				// Only list 5 is checked; list 4 has the same length because both use FRAME steps.
				if (mPointIndex >= mBezierPoints5.size()) {
					removeMessages(HANDLER_WHAT);
					mPointIndex = 0;
					mState &= ~STATE_RUNNING;
					mState &= ~STATE_STOP;
					mState |= STATE_READY;
					mState |= STATE_TOUCH;
					if (mLoop) {
						// The restart is delayed 3000 ms through a what-0 message, which stop()
						// can still cancel before it fires.
						sendEmptyMessageDelayed(0, 3000);
					}
				} else {
					mBezierPoint4 = new PointF(mBezierPoints4.get(mPointIndex).x, mBezierPoints4.get(mPointIndex).y);
					mBezierPoint5 = new PointF(mBezierPoints5.get(mPointIndex).x, mBezierPoints5.get(mPointIndex).y);
					// Set only when the index hits the last sample exactly, e.g. 1200 of 1201 at
					// rate 10.
					if (mPointIndex == mBezierPoints5.size() - 1) {
						mState |= STATE_STOP;
					}
					invalidate();
				}
			} else if (msg.what == 0) {
				// Runs start() on the handler's thread; it is accepted because the end of the run
				// set READY.
				start();
			}
		}
	};

	private boolean isReady() {
		return (mState & STATE_READY) == STATE_READY;
	}

	private boolean isRunning() {
		return (mState & STATE_RUNNING) == STATE_RUNNING;
	}

	private boolean isStop() {
		return (mState & STATE_STOP) == STATE_STOP;
	}

	public void start() {
		// Ignored during a run because READY is cleared then; each accepted call rebuilds both
		// point lists.
		if (isReady()) {
			mBezierPoint4 = null;
			mBezierPoint5 = null;
			mBezierPoints4 = buildBezierPoints(4);
			mBezierPoints5 = buildBezierPoints(5);
			mState &= ~STATE_READY;
			mState |= STATE_RUNNING;
			invalidate();
		}
	}

	/**
	 * With STATE_RUNNING cleared, onDraw draws nothing, and the next start() begins again from
	 * index 0. A looping restart still pending is dropped too.
	 */
	public void stop() {
		mHandler.removeMessages(0);
		if (isRunning()) {
			mHandler.removeMessages(HANDLER_WHAT);
			mPointIndex = 0;
			mState &= ~STATE_RUNNING;
			mState &= ~STATE_STOP;
			mState |= STATE_READY;
			invalidate();
		}
	}

	/**
	 * Must be positive, or mPointIndex never reaches the end of the lists.
	 */
	public void setRate(int rate) {
		mRate = rate;
	}

	/**
	 * With looping, each finished run is followed by a new one after three seconds.
	 */
	public void setLoop(boolean loop) {
		mLoop = loop;
	}
}
