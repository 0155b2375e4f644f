/*
 * Lets one finger pan and two fingers pinch-zoom an ImageView's image by editing a Matrix. Each
 * gesture phase starts from savedMatrix, a copy taken at ACTION_DOWN or when the second finger
 * lands. Every move rebuilds matrix from that copy plus one translate or scale, so rounding does
 * not add up across events. mode records which of the two applies. When one finger lifts, the
 * current matrix becomes the new base and the remaining finger pans.
 */
package com.torlenor.core;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片浏览：单指拖动，双指缩放 ImageView 的图片矩阵。
 */
public class MatrixTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** 两指距离小于此值时不缩放 */
	private static final float MIN_DISTANCE = 10f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDistance = 1f;
	private int mode = NONE;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof ImageView)) {
			return false;
		}
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 第一次触摸时接过当前显示的矩阵，图片不会跳动
			if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
				Matrix current = new Matrix(view.getImageMatrix());
				view.setScaleType(ImageView.ScaleType.MATRIX);
				view.setImageMatrix(current);
			}
			// The displayed matrix becomes both the working copy and the base that moves are
			// measured from.
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Fingers closer than MIN_DISTANCE leave the mode as DRAG, which avoids a near-zero
			// startDistance that would blow up the scale ratio.
			if (startDistance > MIN_DISTANCE) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newDistance = distance(event);
				if (newDistance > MIN_DISTANCE) {
					// The scale is relative to the spread when the second finger landed. Example:
					// fingers moving from 100 to 150 px apart give 1.5x around mid, which was
					// fixed at that moment.
					float scale = newDistance / startDistance;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			view.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后由剩下的手指继续拖动
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			// The lifting pointer is still present in this event, so its index is skipped when
			// choosing the new drag anchor.
			savedMatrix.set(matrix);
			start.set(event.getX(remaining), event.getY(remaining));
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// Every event is consumed, because a view that returns false on ACTION_DOWN receives no
		// further events of that gesture.
		return true;
	}

	/** 前两指之间的距离 */
	private static float distance(MotionEvent event) {
		// With fewer than two pointers the result is 0, which the MIN_DISTANCE checks then reject.
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 前两指的中点 */
	private static void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
