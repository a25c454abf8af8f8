/*
 * Moves a dot along a quadratic curve through three control points given in dp. start builds the
 * sampled curve once. Each onDraw then paints the dot and posts a frame message, and the handler
 * moves the index forward by mRate samples and invalidates, which triggers the next draw. When the
 * index passes the end, the run stops; if looping is on, a delayed message 0 calls start again.
 * stop removes both kinds of message.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dormetro.booklibrary.util.Util;

import java.util.ArrayList;

/**
 * 个人中心头部的装饰：一个白点沿一条固定的贝济埃曲线移动，每次绘制后发消息推进索引再重绘。
 */
public class BezierView3 extends View {
	/**
	 * The curve is sampled at FRAME + 1 points, with t running from 0 to 1 in steps of 1/FRAME.
	 */
	private static final int FRAME = 1000; // 帧数
	/**
	 * Default number of samples skipped per frame. With FRAME at 1000, one pass shows about 100
	 * frames.
	 */
	private static final int RATE = 10; // 数据采样率
	private static final int HANDLER_WHAT = 100; // Handler消息参数
	/**
	 * Used as raw pixels, unlike the control points, which are converted from dp.
	 */
	private static final int CONTROL_RADIUS = 10; // 运动点半径

	private Paint mMovingPaint = null; // 运动画笔
	private ArrayList<PointF> mControlPoints = null; // 控制点
	private ArrayList<PointF> mBezierPoints = null; // 贝济埃曲线点
	private PointF mBezierPoint = null; // 贝济埃曲线当前点

	private boolean mRunning = false; // 是否在运动
	private int mPointIndex = 0; // 贝济埃曲线点索引值
	private int mRate = RATE; // 采样率
	private boolean mLoop = false; // 是否循环模拟
	private Context context;

	public BezierView3(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BezierView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BezierView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		mControlPoints = new ArrayList<PointF>();
		// The control points are converted from dp, so the curve keeps its shape on screens of any
		// density.
		mControlPoints.add(new PointF(Util.dp2px(context, 20), Util.dp2px(context, 150)));
		mControlPoints.add(new PointF(Util.dp2px(context, 120), Util.dp2px(context, 60)));
		mControlPoints.add(new PointF(Util.dp2px(context, 260), Util.dp2px(context, 130)));

		mMovingPaint = new Paint();
		mMovingPaint.setColor(Color.WHITE);
		mMovingPaint.setAntiAlias(true);
		mMovingPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 三个控制点的二次曲线：B(t) = (1-t)²P0 + 2t(1-t)P1 + t²P2
	 */
	private ArrayList<PointF> buildBezierPoints() {
		ArrayList<PointF> bezierPoints = new ArrayList<PointF>();
		PointF p0 = mControlPoints.get(0), p1 = mControlPoints.get(1), p2 = mControlPoints.get(2);
		for (int i = 0; i <= FRAME; i++) {
			// Example: i = 500 gives t = 0.5 and weights 0.25, 0.5 and 0.25. The point is then a
			// quarter of P0, half of P1 and a quarter of P2.
			float t = (float) i / FRAME;
			float a = (1 - t) * (1 - t), b = 2 * t * (1 - t), c = t * t;
			bezierPoints.add(new PointF(a * p0.x + b * p1.x + c * p2.x, a * p0.y + b * p1.y + c * p2.y));
		}
		return bezierPoints;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mBezierPoint stays null until start runs, so nothing is drawn before then.
		if (mRunning && mBezierPoint != null) {
			//绘制点
			canvas.drawCircle(mBezierPoint.x, mBezierPoint.y, CONTROL_RADIUS, mMovingPaint);
			// 先移除，队列里最多只有一条帧消息
			mHandler.removeMessages(HANDLER_WHAT);
			mHandler.sendEmptyMessage(HANDLER_WHAT);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT) {//刷新曲线
				mPointIndex += mRate;
				// Example at the default rate: indexes 0, 10 and so on up to 1000 are shown. The
				// next value, 1010, is past the 1001 samples and ends the pass.
				if (mPointIndex >= mBezierPoints.size()) {
					// 走完一遍：停下，循环时两秒后再开始
					mPointIndex = 0;
					mRunning = false;
					invalidate();
					if (mLoop) {
						// Message 0 is the restart signal handled below; start removes any pending
						// one before it begins.
						sendEmptyMessageDelayed(0, 2000);
					}
				} else {
					mBezierPoint = mBezierPoints.get(mPointIndex);
					invalidate();
				}
			} else if (msg.what == 0) {
				start();
			}
		}
	};

	public void start() {
		if (!mRunning) {
			mHandler.removeMessages(0);
			// The samples are computed once and reused by every later start.
			if (mBezierPoints == null) {
				mBezierPoints = buildBezierPoints();
			}
			mPointIndex = 0;
			mBezierPoint = mBezierPoints.get(0);
			mRunning = true;
			invalidate();
		}
	}

	public void stop() {
		// Removing both kinds of message stops the frame loop and any pending restart. invalidate
		// then redraws without the dot, because mRunning is false.
		mHandler.removeMessages(HANDLER_WHAT);
		mHandler.removeMessages(0);
		mPointIndex = 0;
		mRunning = false;
		invalidate();
	}

	/**
	 * 每帧跳过的点数，须为正数
	 */
	public void setRate(int rate) {
		mRate = rate;
	}

	public void setLoop(boolean loop) {
		mLoop = loop;
	}
}
