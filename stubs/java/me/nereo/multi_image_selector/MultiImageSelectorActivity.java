// Stand-in for the multi-image-selector library: a list of the pictures under Pictures and DCIM to pick from.
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class MultiImageSelectorActivity extends Activity {
	/**
	 * Never read in this stub, so no camera entry appears, unlike the library, which can put a
	 * camera cell first in its grid.
	 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		final boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
		// Images are found by walking the Pictures and DCIM folders, unlike the library, which
		// queries the MediaStore, so pictures stored elsewhere don't show up.
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

		list = new ListView(this);
		list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, paths));
		ArrayList<String> chosen = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (chosen != null) {
			for (String p : chosen) {
				if (paths.contains(p)) {
					list.setItemChecked(paths.indexOf(p), true);
				}
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!multi) {
					done();
				} else if (list.getCheckedItemCount() > max) {
					list.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button ok = new Button(this);
		ok.setText("完成");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(ok);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void find(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				find(f);
			} else if (f.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|gif|webp)")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}

	private void done() {
		ArrayList<String> result = new ArrayList<String>();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++) {
			if (checked.get(i)) {
				result.add(paths.get(i));
			}
		}
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
		finish();
	}
}
