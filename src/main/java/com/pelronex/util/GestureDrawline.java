/*
 * Draws the gesture path over the grid and turns one finger stroke into a code. Down and move
 * events add each node under the finger to selected, in the order they are first reached. onDraw
 * joins their centres and, while the finger is down, draws a trailing segment to it. On lift the
 * node numbers are concatenated and reported to the callback, and input stays blocked until
 * clearDrawlineState resets the nodes, the selection and the paint colour, after optionally
 * showing the nodes as wrong.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线层：手指经过的点依次连线，抬起时把经过的点的编号拼成密码交给GestureCallBack。
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		/** 设置手势时：输入的密码（经过的点的编号） */
		public abstract void onGestureCodeInput(String inputCode);

		/** 校验手势时：与密码一致 */
		public abstract void checkedSuccess();

		/** 校验手势时：与密码不一致 */
		public abstract void checkedFail();
	}

	/**
	 * Shared with GestureContentView, which built the points; node coordinates are in the grid's
	 * frame, which this view shares.
	 */
	private final List<GesturePoint> list;
	private final List<GesturePoint> selected = new ArrayList<GesturePoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler();
	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private boolean isDrawEnable = true;
	/**
	 * True from down until up; only then is the segment to the finger drawn.
	 */
	private boolean tracking;
	private float fingerX, fingerY;

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setColor(Color.rgb(46, 125, 215));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < selected.size(); i++) {
			GesturePoint a = selected.get(i - 1);
			GesturePoint b = selected.get(i);
			canvas.drawLine(a.centerX, a.centerY, b.centerX, b.centerY, paint);
		}
		if (tracking && !selected.isEmpty()) {
			GesturePoint last = selected.get(selected.size() - 1);
			canvas.drawLine(last.centerX, last.centerY, fingerX, fingerY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			return true;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			tracking = true;
			// A node already in selected is skipped, so a stroke that passes a node twice records
			// its number once.
			for (GesturePoint point : list) {
				if (point.contains(fingerX, fingerY) && !selected.contains(point)) {
					point.setState(GesturePoint.STATE_PRESSED);
					selected.add(point);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			tracking = false;
			// A stroke that touched no node produces no code and leaves drawing enabled.
			if (selected.isEmpty()) {
				break;
			}
			// 等调用方clearDrawlineState后才能再画
			isDrawEnable = false;
			// Worked example: passing nodes 1, 5 and 9 gives the code "159", which in verify mode
			// must equal passWord exactly.
			StringBuilder code = new StringBuilder();
			for (GesturePoint point : selected) {
				code.append(point.num);
			}
			if (!isVerify) {
				callBack.onGestureCodeInput(code.toString());
			} else if (passWord.equals(code.toString())) {
				callBack.checkedSuccess();
			} else {
				callBack.checkedFail();
			}
			break;
		}
		invalidate();
		return true;
	}

	/** 清除连线和点的状态；delayTime大于0时先把已画的点标成错误，延时后再清除。 */
	public void clearDrawlineState(long delayTime) {
		// With delayTime 0, the wrong state is skipped and the reset below still runs later, on a
		// following pass of the message loop.
		if (delayTime > 0) {
			isDrawEnable = false;
			for (GesturePoint point : selected) {
				point.setState(GesturePoint.STATE_WRONG);
			}
			paint.setColor(Color.rgb(219, 0, 31));
			invalidate();
		}
		// Drawing stays blocked until this runnable runs, since either the up handler or the
		// branch above disabled it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (GesturePoint point : selected) {
					point.setState(GesturePoint.STATE_NORMAL);
				}
				selected.clear();
				paint.setColor(Color.rgb(46, 125, 215));
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}
}
