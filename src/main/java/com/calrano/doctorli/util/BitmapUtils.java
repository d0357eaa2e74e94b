/*
 * Static bitmap helpers for circular masking and plain rescaling; neither one changes the bitmap
 * it is given.
 */
package com.calrano.doctorli.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtils {

	// 裁成圆形：直径取短边，画在左上角
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// r is the shorter side: a 200x120 input gives r=120, so a 120-pixel circle is drawn at
		// the top left of a 200x120 output, and the remaining 80-pixel strip stays transparent.
		int r = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		RectF rectF = new RectF(0, 0, r, r);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, r / 2, r / 2, paint);
		// SRC_IN keeps source pixels only where the grey circle was drawn; with a null source rect
		// the whole bitmap is scaled into the r-by-r square, so a non-square input is squeezed
		// before masking.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rectF, paint);
		return output;
	}

	// 缩放到指定宽高
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
