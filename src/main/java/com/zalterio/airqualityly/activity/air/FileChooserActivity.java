/*
 * Lets the user pick a file from external storage in a grid. showDir lists a folder into the
 * shared files array and refreshes the adapter. Folder taps call showDir again, the back image
 * climbs one level, and a file tap returns its path and size. currentDir and files are the state
 * that the click handlers and FileAdapter read, so showDir must run before any click, which
 * onCreate ensures.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 选择文件：从SD卡根目录开始浏览，点文件夹进入，点返回回到上一级，点文件返回
 * RESULT_OK，附带文件路径("file_chooser")和大小("size"，MB)
 */
public class FileChooserActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The top of browsing; back from this folder closes the activity instead of going higher.
	 */
	private File rootDir;
	private File currentDir;
	/**
	 * Starts empty so getCount is 0 until onCreate lists the root.
	 */
	private File[] files = new File[0];
	private TextView tvPath;
	private TextView tvEmptyHint;
	private FileAdapter adapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_filechooser_show);
		tvPath = (TextView) findViewById(R.id.tvPath);
		tvEmptyHint = (TextView) findViewById(R.id.tvEmptyHint);
		GridView gvFileChooser = (GridView) findViewById(R.id.gvFileChooser);
		gvFileChooser.setAdapter(adapter);
		gvFileChooser.setOnItemClickListener(this);
		findViewById(R.id.imgBackFolder).setOnClickListener(this);
		findViewById(R.id.btExit).setOnClickListener(this);
		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	/**
	 * 显示文件夹内容，文件夹在前，按名称排序
	 */
	private void showDir(File dir) {
		currentDir = dir;
		File[] list = dir.listFiles();
		// listFiles gives null when dir is not a readable folder. An empty array keeps getCount
		// and the empty hint working in that case.
		files = list != null ? list : new File[0];
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Folders sort before files, and names compare without case within each group. For
				// example, folders "data" and "Zip" come first, then files "a.pdf" and "B.txt".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		tvPath.setText(dir.getAbsolutePath());
		tvEmptyHint.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
		// The adapter reads the files field directly, so it has to be told that the array was
		// replaced.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBackFolder:
			// Above the SD card root there is nothing to choose, so back there closes the chooser.
			if (!currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
				showDir(currentDir.getParentFile());
			} else {
				finish();
			}
			break;
		case R.id.btExit:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same sorted array the adapter displayed, so the tapped cell and
		// this lookup agree.
		File file = files[position];
		if (file.isDirectory()) {
			showDir(file);
		} else {
			Intent data = new Intent();
			data.putExtra(AddPdfFileActivity.EXTRA_FILE_CHOOSER, file.getAbsolutePath());
			// MB with two decimals, e.g. 1572864 bytes -> 1.5
			data.putExtra("size", Math.round(file.length() * 100.0 / (1024 * 1024)) / 100.0);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and reused. The icon and name are set on every call so
				// that a reused row never keeps the previous file's look.
				convertView = getLayoutInflater().inflate(
						R.layout.air_filechooser_gridview_item, parent, false);
			}
			File file = files[position];
			ImageView icon = (ImageView) convertView.findViewById(R.id.imgFileIcon);
			// Folders get one icon, names ending in .pdf in any letter case get another, and all
			// other files get a third.
			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.file);
			} else if (file.getName().toLowerCase().endsWith(".pdf")) {
				icon.setImageResource(R.drawable.file_pdf);
			} else {
				icon.setImageResource(R.drawable.file_white);
			}
			((TextView) convertView.findViewById(R.id.tvFileName)).setText(file.getName());
			return convertView;
		}
	}
}
