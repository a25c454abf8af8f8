/*
 * Animates three white dots, each along its own Bézier curve, over the view. start() samples each
 * curve from its control points into a point list using recursive de Casteljau. Then each onDraw
 * paints the current dots and posts a message whose handler moves all three mRate points further
 * and invalidates, so drawing and stepping alternate once per frame. The bits in mState decide
 * which calls have an effect: start() works only when ready, and onDraw paints only while running
 * and not touchable. At the end of the lists the view becomes ready again and, with looping on,
 * starts over at once.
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

public class BezierView extends View {
	/**
	 * Flags are separate bits, set with |= and cleared with &= ~, so several can hold at once;
	 * ready and touchable hold together between runs.
	 */
	private static final int STATE_READY = 1; // 准备
	private static final int STATE_RUNNING = 1 << 1; // 运行
	private static final int STATE_STOP = 1 << 2; // 停止
	private static final int STATE_TOUCH = 1 << 4; // 可触摸

	/**
	 * t steps by 1/FRAME, giving about FRAME + 1 samples per curve.
	 */
	private static final int FRAME = 1300; // 帧数
	private static final int MAX_COUNT = 7; // 最大阶数
	private static final int RATE = 10; // 数据采样率
	private static final int HANDLER_WHAT = 100; // Handler消息参数

	private static final int CONTROL_RADIUS = 12; // 运动点半径

	private Path mBezierPath = null, mBezierPath2 = null, mBezierPath3 = null; // 贝济埃曲线路径

	private Paint mMovingPaint = null, mMovingPaint2 = null, mMovingPaint3 = null; // 运动画笔
	private ArrayList<PointF> mBezierPoints = null, mBezierPoints2 = null, mBezierPoints3 = null; // 贝济埃曲线点
	private PointF mBezierPoint = null, mBezierPoint2 = null, mBezierPoint3 = null; // 贝济埃曲线当前点

	/**
	 * Control points in px converted from dp; the list's size minus one is the curve's degree.
	 */
	private ArrayList<PointF> mControlPoints = null, mControlPoints2 = null, mControlPoints3 = null; // 控制点

	private int mState; // 模拟状态
	/**
	 * Zero between runs, because both the end of a run and stop() reset it.
	 */
	private int mPointIndex = 0; // 贝济埃曲线点索引值
	private int mRate = RATE; // 采样率
	private boolean mLoop = false; // 是否循环模拟

	private int mWidth = 0; // 画布宽度
	private int mHeight = 0; // 画布高度
	private Context context;

	public BezierView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BezierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BezierView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		/**
		 * you can modify the control points
		 */
		mControlPoints = new ArrayList<PointF>(MAX_COUNT + 1);
		mControlPoints2 = new ArrayList<PointF>(MAX_COUNT + 1);
		mControlPoints3 = new ArrayList<PointF>(MAX_COUNT + 1);

		// Three points make a quadratic curve. One y is -20 dp, so part of the path lies above the
		// view's top edge.
		mControlPoints.add(new PointF(Util.dp2px(context, 70), Util.dp2px(context, 100)));
		mControlPoints.add(new PointF(Util.dp2px(context, 140), Util.dp2px(context, 50)));
		mControlPoints.add(new PointF(Util.dp2px(context, 200), Util.dp2px(context, -20)));

		// Four points, so this curve is cubic.
		mControlPoints2.add(new PointF(Util.dp2px(context, 100), Util.dp2px(context, 170)));
		mControlPoints2.add(new PointF(Util.dp2px(context, 160), Util.dp2px(context, 120)));
		mControlPoints2.add(new PointF(Util.dp2px(context, 190), Util.dp2px(context, 35)));
		mControlPoints2.add(new PointF(Util.dp2px(context, 240), Util.dp2px(context, 65)));

		mControlPoints3.add(new PointF(Util.dp2px(context, 50), Util.dp2px(context, 120)));
		mControlPoints3.add(new PointF(Util.dp2px(context, 140), Util.dp2px(context, 90)));
		mControlPoints3.add(new PointF(Util.dp2px(context, 240), Util.dp2px(context, 20)));

		// init moving paint
		mMovingPaint = new Paint();
		mMovingPaint.setColor(Color.WHITE);
		mMovingPaint.setAntiAlias(true);
		mMovingPaint.setStyle(Paint.Style.FILL);

		mMovingPaint2 = new Paint();
		mMovingPaint2.setColor(Color.WHITE);
		mMovingPaint2.setAntiAlias(true);
		mMovingPaint2.setStyle(Paint.Style.FILL);

		mMovingPaint3 = new Paint();
		mMovingPaint3.setColor(Color.WHITE);
		mMovingPaint3.setAntiAlias(true);
		mMovingPaint3.setStyle(Paint.Style.FILL);

		// init path
		mBezierPath = new Path();
		mBezierPath2 = new Path();
		mBezierPath3 = new Path();

		// set ready
		mState |= STATE_READY;
	}

	private ArrayList<PointF> buildBezierPoints(int index) {
		ArrayList<PointF> bezierPoints = new ArrayList<PointF>();
		// Degree of the curve: 3 control points give 2. The recursion stops at degree 1, so each
		// list needs at least two points.
		int count = getControlPoints(index).size() - 1;
		float step = 1f / FRAME;
		// t is a float sum, so rounding decides whether the last sample lands exactly on 1 or just
		// before it.
		for (float t = 0f; t <= 1f; t += step) {
			PointF point = new PointF(deCasteljauX(count, 0, t, index), deCasteljauY(count, 0, t, index));
			bezierPoints.add(point);
		}
		return bezierPoints;
	}

	/**
	 * Recursive de Casteljau for x: the degree-r point over points i..i+r blends two degree r-1
	 * points by t. Example at t=0.5 with three points: x = 0.25*p0 + 0.5*p1 + 0.25*p2. The number
	 * of calls doubles with each level of degree.
	 */
	private float deCasteljauX(int r, int i, float t, int index) {
		if (r == 1) {
			return (1 - t) * (getControlPoints(index).get(i)).x
					+ t * (getControlPoints(index).get(i + 1)).x;
		} else {
			return (1 - t) * deCasteljauX(r - 1, i, t, index) + t * deCasteljauX(r - 1, i + 1, t, index);
		}
	}

	/**
	 * Same recursion on y, so each sample runs two full recursions.
	 */
	private float deCasteljauY(int r, int i, float t, int index) {
		if (r == 1) {
			return (1 - t) * (getControlPoints(index).get(i)).y
					+ t * (getControlPoints(index).get(i + 1)).y;
		} else {
			return (1 - t) * deCasteljauY(r - 1, i, t, index) + t * deCasteljauY(r - 1, i + 1, t, index);
		}
	}

	private List<PointF> getControlPoints(int index) {
		// 1 and 2 pick the first two lists; any other index falls to the third.
		return index == 1 ? mControlPoints : index == 2 ? mControlPoints2 : mControlPoints3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Copies getWidth/getHeight until both are nonzero; after that the stored size is not
		// updated.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// moving

		if (isRunning() && !isTouchable()) {
			// first time
			if (mBezierPoint == null) {
				mBezierPath.reset();
				mBezierPoint = mBezierPoints.get(0);
				mBezierPath.moveTo(mBezierPoint.x, mBezierPoint.y);

				mBezierPath2.reset();
				mBezierPoint2 = mBezierPoints2.get(0);
				mBezierPath2.moveTo(mBezierPoint2.x, mBezierPoint2.y);

				mBezierPath3.reset();
				mBezierPoint3 = mBezierPoints3.get(0);
				mBezierPath3.moveTo(mBezierPoint3.x, mBezierPoint3.y);
			}
			//绘制点
			canvas.drawCircle(mBezierPoint.x, mBezierPoint.y, CONTROL_RADIUS, mMovingPaint);
			canvas.drawCircle(mBezierPoint2.x, mBezierPoint2.y, CONTROL_RADIUS - 3, mMovingPaint2);
			canvas.drawCircle(mBezierPoint3.x, mBezierPoint3.y, CONTROL_RADIUS - 1, mMovingPaint3);

			// Removing first keeps at most one step pending, so extra redraws do not advance the
			// dots faster.
			mHandler.removeMessages(HANDLER_WHAT);
			mHandler.sendEmptyMessage(HANDLER_WHAT);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT) {//刷新曲线
				// mPointIndex indexes all three lists, which match in length because they share FRAME; at
				// RATE 10 with about 1301 points a run lasts about 130 frames.
				mPointIndex += mRate;
				// Past the end, the state goes back to ready and touchable. This stops onDraw from
				// painting and lets start() run again.
				if (mPointIndex >= mBezierPoints.size()) {
					removeMessages(HANDLER_WHAT);
					mPointIndex = 0;
					mState &= ~STATE_RUNNING;
					mState &= ~STATE_STOP;
					mState |= STATE_READY;
					mState |= STATE_TOUCH;
					if (mLoop) {
						// start() is accepted here because READY was just set, so the restart has
						// no delay.
						start();
					}
				} else {
					// Copies the sample, so the current dot is a separate PointF from the one held
					// in the list.
					mBezierPoint = new PointF(mBezierPoints.get(mPointIndex).x, mBezierPoints.get(mPointIndex).y);
					if (mPointIndex == mBezierPoints.size() - 1) {
						// Reached only when the index lands exactly on the last sample, e.g. 1300
						// of 1301 with rate 10.
						mState |= STATE_STOP;
					}
					mBezierPoint2 = new PointF(mBezierPoints2.get(mPointIndex).x, mBezierPoints2.get(mPointIndex).y);
					mBezierPoint3 = new PointF(mBezierPoints3.get(mPointIndex).x, mBezierPoints3.get(mPointIndex).y);
					invalidate();
				}
			} else if (msg.what == 0) {
				// A message with what 0 starts a run on the handler's thread.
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

	private boolean isTouchable() {
		return (mState & STATE_TOUCH) == STATE_TOUCH;
	}

	private boolean isStop() {
		return (mState & STATE_STOP) == STATE_STOP;
	}

	/**
	 * Ignored unless ready, so a call during a run has no effect. Each accepted call rebuilds all
	 * three point lists, and the invalidate brings the first onDraw.
	 */
	public void start() {
		if (isReady()) {
			mBezierPoint = null;
			mBezierPoint2 = null;
			mBezierPoint3 = null;
			mBezierPoints = buildBezierPoints(1);
			mBezierPoints2 = buildBezierPoints(2);
			mBezierPoints3 = buildBezierPoints(3);
			mState &= ~STATE_READY;
			mState &= ~STATE_TOUCH;
			mState |= STATE_RUNNING;
			invalidate();
		}
	}

	public void stop() {
		// Does nothing unless running. Clearing RUNNING and setting TOUCH makes the next onDraw
		// paint nothing.
		if (isRunning()) {
			mHandler.removeMessages(HANDLER_WHAT);
			mPointIndex = 0;
			mState &= ~STATE_RUNNING;
			mState &= ~STATE_STOP;
			mState |= STATE_READY;
			mState |= STATE_TOUCH;
			invalidate();
		}
	}

	/**
	 * Points skipped per frame; it must be positive or mPointIndex never reaches the end.
	 */
	public void setRate(int rate) {
		mRate = rate;
	}

	/**
	 * With looping, the next run starts in the same handler call that ends the last one.
	 */
	public void setLoop(boolean loop) {
		mLoop = loop;
	}
}
