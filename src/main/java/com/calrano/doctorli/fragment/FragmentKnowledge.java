/*
 * Pairs a row of tab labels with a ViewPager of KnowledgeItemFragment pages, one page per tab
 * child. Tapping a tab moves the pager, and any page change, whether by tap or swipe, restyles the
 * tabs through selectTab.
 */
package com.calrano.doctorli.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrano.doctorli.R;

/*
 * 知识页：健康、养生、美容三类文章列表（messageType 1、2、3）
 */
public class FragmentKnowledge extends Fragment {
	private ViewPager pager;
	private LinearLayout tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_knowledge, container, false);
		tabs = (LinearLayout) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Pages are numbered from 1, so page 0 asks for type 1 and page 2 asks for type 3.
				return KnowledgeItemFragment.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				// The page count is the number of tab views, so adding a tab to the layout adds a
				// page.
				return tabs.getChildCount();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int position = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
		}
		selectTab(0);
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of tabs must be a TextView, or this cast fails.
			TextView tv = (TextView) tabs.getChildAt(i);
			tv.setSelected(i == position);
			tv.setTextColor(i == position ? Color.rgb(0x2b, 0xb3, 0x9b) : Color.GRAY);
		}
	}
}
