/*
 * Hosts three tab pages in one container. All three fragments are added once in onCreate, with the
 * second and third hidden, and a tab click hides the current page and shows the chosen one.
 * setIndex only restyles the tab bar and records currentTabIndex, which onClick reads to know
 * which page to hide, so every page switch must call it. The static instance lets other screens
 * reach refresh.
 */
package com.calrano.doctorli;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calrano.doctorli.fragment.FragmentHome;
import com.calrano.doctorli.fragment.FragmentKnowledge;
import com.calrano.doctorli.fragment.FragmentMine;

/*
 * 主界面：首页、知识、我的三个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static MainActivity instance;
	private Fragment[] fragments;
	private View[] tabs;
	private TextView[] texts;
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		fragments = new Fragment[] { new FragmentHome(), new FragmentKnowledge(), new FragmentMine() };
		tabs = new View[] { findViewById(R.id.re_service), findViewById(R.id.re_knowledge),
				findViewById(R.id.re_mine) };
		texts = new TextView[] { (TextView) findViewById(R.id.tv_service),
				(TextView) findViewById(R.id.tv_knowledge), (TextView) findViewById(R.id.tv_mine) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		// 知识页以 "knowledge" 为标签加入，首页按标签找它
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragments[0])
				.add(R.id.fragment_container, fragments[1], "knowledge").hide(fragments[1])
				.add(R.id.fragment_container, fragments[2]).hide(fragments[2])
				.commit();
		setIndex(0);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the first two tabs maps to index 2, so this relies on only the three
		// tabs using this listener.
		int index = v == tabs[0] ? 0 : v == tabs[1] ? 1 : 2;
		if (index != currentTabIndex) {
			getSupportFragmentManager().beginTransaction().hide(fragments[currentTabIndex])
					.show(fragments[index]).commit();
			setIndex(index);
		}
	}

	/*
	 * 标记当前标签（切换页面由调用者完成）
	 */
	public void setIndex(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			// The selected tab's text uses the teal rgb(43,179,155) and the others turn grey.
			texts[i].setTextColor(i == index ? Color.rgb(0x2b, 0xb3, 0x9b) : Color.GRAY);
		}
		currentTabIndex = index;
	}

	/*
	 * 刷新“我的”页面的用户信息
	 */
	public void refresh() {
		((FragmentMine) fragments[2]).refresh();
	}
}
