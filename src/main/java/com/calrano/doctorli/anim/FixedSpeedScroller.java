/*
 * Replaces the requested duration of every scroll with mDuration, which is 1500 ms unless
 * setmDuration changes it.
 */
package com.calrano.doctorli.anim;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚动时长可调的 Scroller，用来控制 ViewPager 翻页的速度
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored, and a later setmDuration affects only scrolls started
		// after it.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
