/*
 * Draws a dimming mask around a clear centred square. The mask is made of four rectangles that
 * together cover everything outside the square, so the square itself is never painted.
 */
package com.torlenor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torlenor.activity.R;

/**
 * 取景框：中间的方框保持透明，四周用半透明遮罩（R.color.viewfinder_mask）压暗
 */
public class ViewfinderView extends View {

	private final Paint paint;
	private final int maskColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 取景框为居中的正方形，边长为短边的 3/4
		int side = Math.min(width, height) * 3 / 4;
		// Example: on a 480x800 view, side is 360, left is 60 and top is 220.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setColor(maskColor);
		// The top band spans the full width, the left and right strips run only between top and
		// bottom, then the bottom band is drawn. No area is painted twice, so the mask's alpha
		// stays even.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);
	}
}
