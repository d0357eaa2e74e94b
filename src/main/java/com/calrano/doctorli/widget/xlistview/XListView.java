/*
 * Extends ListView with a pull-to-refresh header and a tap-to-load-more footer, both inflated in
 * the constructor. onTouchEvent measures raw vertical travel from the press and shows the header
 * while pulling at the top. On a release past PULL_DISTANCE it sets mPullRefreshing and calls
 * onRefresh. A footer tap sets mPullLoading and calls onLoadMore. The listener's owner must call
 * stopRefresh and stopLoadMore when its work ends, because new refreshes and loads are refused
 * until then.
 */
package com.calrano.doctorli.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrano.doctorli.R;

/**
 * 下拉刷新、点底部加载更多的 ListView。
 * 顶部的头（第 0 行）平时收起，下拉时显示；松手时拉过一小段距离就刷新。
 */
public class XListView extends ListView {
	// 松手刷新所需的下拉距离（像素）
	private static final int PULL_DISTANCE = 50;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterContent;
	private TextView mFooterHint;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 means no press is being tracked; it is reset after every up or cancel, and set again by
	 * the next down, or by the first move when no down reached this view.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderContent.setVisibility(View.GONE);
		addHeaderView(header, null, false);

		// 行本身设为 GONE 仍占位置，所以收起的是里面的内容
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// The whole footer row is the tap target; startLoadMore drops taps while loading is off or
		// already running.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderContent.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// mEnablePullLoad starts false, so the footer stays collapsed and taps are ignored until
		// this is called with true.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Both stop methods do nothing unless their flag is set, so extra calls after a request
		// ends have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderContent.setVisibility(View.GONE);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			if (canPull() && ev.getRawY() > mDownY) {
				mHeaderContent.setVisibility(View.VISIBLE);
				// The hint depends only on distance: with the press at y=100, y=140 shows the pull
				// hint and y=151 or more shows the release hint, since 50 pixels must be exceeded.
				mHeaderHint.setText(ev.getRawY() - mDownY > PULL_DISTANCE ? "松开刷新数据"
						: "下拉刷新");
			}
			break;
		default:
			// 松手或取消
			if (canPull() && mDownY != -1) {
				// canPull is false during a refresh, so later releases skip this block and leave
				// the header shown; only an ACTION_UP beyond the threshold refreshes, and a cancel
				// or a short pull collapses the header.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& ev.getRawY() - mDownY > PULL_DISTANCE) {
					mPullRefreshing = true;
					mHeaderContent.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeaderContent.setVisibility(View.GONE);
				}
			}
			mDownY = -1;
			break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	// 列表在顶部且没在刷新时才能下拉
	private boolean canPull() {
		return mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0;
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
