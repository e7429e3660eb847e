/*
 * Fills the view with white and tiles the logo bitmap over it in 85-pixel steps, placed so that
 * one tile's corner sits at the view's center.
 */
package com.belrovik.linerleague;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class TiledBackgroundView extends View {

	public TiledBackgroundView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth();
		int h = getHeight();
		int x = w >> 1;
		int y = h >> 1;
		Paint p = new Paint();
		p.setColor(0xFFffffff);
		c.drawRect(0, 0, w, h, p);
		Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.liner_logo);
		int squareSize = 85;
		// Steps back from the center until the value is at or left of 0. For w=480 this gives 240,
		// 155, 70, -15, so tiles start at -15 and one begins at x=240.
		while (true) {
			x -= squareSize;
			if (x <= 0)
				break;
		}
		while (true) {
			y -= squareSize;
			if (y <= 0)
				break;
		}
		for (int i = x; i < w; i += squareSize)
			for (int j = y; j < h; j += squareSize)
				c.drawBitmap(img, i, j, null);
	}
}
