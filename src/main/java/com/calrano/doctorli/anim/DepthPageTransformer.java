/*
 * Sets each page's alpha, shift and scale from its position: 0 is the current page, -1 is one page
 * to the left and 1 is one page to the right.
 */
package com.calrano.doctorli.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时后一页缩小淡入，前一页正常滑出
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1) {
			// 已在左侧屏幕外
			view.setAlpha(0);
		} else if (position <= 0) {
			// 向左滑出的页面用默认效果
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// 右侧进入的页面：淡入，并抵消默认的滑动，同时缩放
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			// Scale runs from 1 at position 0 down to 0.75 at 1; for example, position 0.5 gives
			// alpha 0.5, a shift of -width/2 and scale 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// 已在右侧屏幕外
			view.setAlpha(0);
		}
	}
}
