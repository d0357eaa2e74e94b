/*
 * Takes a search term, optionally prefilled from the "searchString" extra, and opens
 * SearchResultActivity with it and the unchanged "searchType" extra. The search runs from either
 * the keyboard's search action or the commit button.
 */
package com.calrano.doctorli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrano.doctorli.R;
import com.calrano.doctorli.util.StringUtils;

/*
 * 搜索输入页，"searchType" 为 hospital、pharmacy 或 doctor
 */
public class SearchInputActivity extends Activity {
	private EditText search_edit_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_input);
		search_edit_text = (EditText) findViewById(R.id.search_edit_text);
		String searchString = getIntent().getStringExtra("searchString");
		if (searchString != null) {
			search_edit_text.setText(searchString);
			// Puts the cursor after the prefilled text so typing continues it.
			search_edit_text.setSelection(searchString.length());
		}
		search_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					// Returning true marks the search action as handled, while other editor
					// actions fall through to the default handling.
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		findViewById(R.id.tv_search_hospital_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void search() {
		String searchString = search_edit_text.getText().toString().trim();
		// The input is trimmed first, so input made only of spaces counts as empty.
		if (StringUtils.isEmpty(searchString)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("searchType", getIntent().getStringExtra("searchType"));
		intent.putExtra("searchString", searchString);
		startActivity(intent);
		// Finishing here means pressing back on the results skips this input page.
		finish();
	}
}
