/*
 * Lets the user browse external storage and pick files, handing them back to the caller as
 * "path#length" strings in the CHOICE_LIST extra. initView reads the limits and any preselection
 * from the launching Intent. loadFilesAsync or loadFiles then scan currentDir into fileItems, sort
 * folders ahead of files, and post message 3 so the handler builds or refreshes MyListAdapter on
 * the main thread. An item click either changes currentDir and rescans, or toggles a file while
 * keeping choiceList and totalSize in step under the per-file and total size caps. The send
 * button, cancel and save layouts and the back key end the activity with a result code.
 */
package com.bramero.vwechat.ui.im.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@NBSInstrumented
public class FileSelectActivity extends BaseActivity {

	TextView totalSizeText;
	private ListView fileListView;
	Button sendButton;
	MyListAdapter listAdapter;
	private TextView fileInfoView;
	/**
	 * Starts at the static rootPath, which is already set because static fields initialize before
	 * any instance; every navigation step rewrites this and the next scan reads it.
	 */
	private String currentDir = rootPath;
	private LinearLayout cancelLayout;
	private LinearLayout saveLayout;
	/**
	 * Shared between the background scan, which clears and refills it, and the main thread, which
	 * reads it by list position on clicks; the adapter keeps its own copy.
	 */
	private List<Map<String, Object>> fileItems = null;
	private TextView levelUpText;
	private LoadingDialog loadingDialog;
	private Toast toast;
	String[] fileTypes;
	/**
	 * The per-file cap is in megabytes; the total cap is this times maxCount, so the defaults
	 * allow 5 * 5 = 25 MB in all.
	 */
	int singleFileLimitMb = 5; // 单文件最大限制
	int maxCount = 5; // 一次最多选择数目
	int resultCode = -1;
	boolean singleSelect = true;
	boolean allowNullGo = false;
	String buttonText = "发送";
	/**
	 * Each entry is "path#length", for example "/sdcard/a.txt#2048"; getView and the click toggle
	 * build the same string to test membership, so both halves must match exactly.
	 */
	ArrayList<String> choiceList = new ArrayList<String>();
	/**
	 * Running byte total of the selected files, kept in step with choiceList by the click handler
	 * and summed from preselected entries by updateSelectionInfo(true).
	 */
	long totalSize = 0;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 means one file is over the per-file cap, 2 means the background
			// scan could not list the directory, 3 means a scan finished with msg.obj saying
			// whether to build the adapter, and 4 means the total cap would be exceeded.
			switch (msg.what) {
			case 1:
				showToast("选择的文件超过" + singleFileLimitMb + "M");
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showToast("No rights to access!");
				break;
			case 3:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Building a new adapter happens only on the first load from onCreate; later loads
				// copy the new rows into the existing adapter with setItems.
				boolean createAdapter = (Boolean) msg.obj;
				if (createAdapter) {
					listAdapter = new MyListAdapter(FileSelectActivity.this,
							fileItems);
					fileListView.setAdapter(listAdapter);
				} else {
					listAdapter.setItems(fileItems);
					listAdapter.notifyDataSetChanged();
				}

				// The level-up label is hidden at the storage root, because cancel and back close
				// the activity there instead of moving up.
				if (currentDir.equals(rootPath)) {
					levelUpText.setVisibility(View.INVISIBLE);
				} else {
					levelUpText.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				showToast("所选文件总大小超过" + (maxCount * singleFileLimitMb) + "M");
			default:
				break;
			}
		}
	};

	private String suffixFilter = null;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static final String rootPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**************************** 事件的监听器 ****************************/
	private void setListeners() {
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent = new Intent();
				// The caller gets the result code from the RESULT_CODE extra, which is -1 unless
				// the Intent sets it.
				intent.putExtra("CHOICE_LIST", choiceList);
				setResult(resultCode, intent);
				FileSelectActivity.this.finish();
				totalSize = 0;
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// At the root the cancel layout closes with -9999 instead of leaving storage;
				// anywhere else it moves up one level.
				if (currentDir.equals(rootPath)) {
					FileSelectActivity.this.setResult(-9999);
					FileSelectActivity.this.finish();
					FileSelectActivity.this.overridePendingTransition(
							R.anim.push_in, R.anim.push_out);

				} else {
					goToParentDirectory();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		saveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				FileSelectActivity.this.setResult(-9999);
				FileSelectActivity.this.finish();
				FileSelectActivity.this.overridePendingTransition(
						R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(convertView, position, this);
				// Position indexes fileItems directly, which lines up with the adapter rows
				// because message 3 copies fileItems into the adapter after each scan.
				String path = (String) fileItems.get(position).get("path");
				String fileName = (String) fileItems.get(position).get("name");
				boolean shouldLoadFileOnUIThread = true;

				// Parent navigation by entry name: the parent of the entry's path becomes
				// currentDir, and if getParent returns null the root is used.
				if (fileName.equals(rootPath) || fileName.equals("..")) {
					File parentFile = new File(path);
					String parentPath = parentFile.getParent();
					if (parentPath != null) {
						currentDir = parentPath;
					} else {
						currentDir = rootPath;
					}

				} else {
					File file = new File(path);
					if (file.isFile()) {
						MyListAdapter.ListItemsView holder = (MyListAdapter.ListItemsView) convertView
								.getTag();
						// A checked file is unselected by subtracting its current length and
						// removing the "path#length" key built from that same length.
						if (holder.checkBox.isChecked()) {
							totalSize -= file.length();
							holder.checkBox.setChecked(false);
							holder.checkBox
									.setButtonDrawable(R.drawable.check_unremember);
							choiceList.remove(path + "#" + file.length());
						} else {
							// When the list already holds maxCount entries, the click is refused
							// before any size check runs.
							if (choiceList.size() == maxCount) {
								holder.checkBox.setChecked(false);
								showToast("最多只能选择" + maxCount + "个文件");
								NBSActionInstrumentation.onItemClickExit();
								return;
							}
							/* 判断文件大小是否在能发送的范围 */
							if (Double.valueOf(formatSizeMb(file.length())) > singleFileLimitMb
									&& singleSelect) {
								handler.sendEmptyMessage(1);
								NBSActionInstrumentation.onItemClickExit();
								return;
							}
							// The size is added first so the total can be tested, then taken back
							// off if the test fails, leaving totalSize as it was.
							totalSize += file.length();
							/* 判断全部文件大小是否在能发送的范围 */
							if (Double.valueOf(formatSizeMb(totalSize)) > singleFileLimitMb
									* maxCount) {
								totalSize -= file.length();
								handler.sendEmptyMessage(4);
								NBSActionInstrumentation.onItemClickExit();
								return;
							}
							holder.checkBox.setChecked(true);
							holder.checkBox
									.setButtonDrawable(R.drawable.check_remember);
							choiceList.add(path + "#" + file.length());
						}

						updateSelectionInfo(false);
						// A toggle does not change directory, so the rescan below runs
						// synchronously through loadFiles to redraw the check state without the
						// loading dialog.
						shouldLoadFileOnUIThread = false;

					} else if (file.isDirectory()) {
						currentDir = path;
					}
				}

				fileInfoView.setText(currentDir);
				// When the flag is still true the directory changed, so the slower scan runs on a
				// background task behind the loading dialog.
				if (shouldLoadFileOnUIThread) {
					loadFilesAsync(false);
				} else {
					loadFiles(false);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

	}

	/**
	 * Shared by the cancel layout and the back key; callers only use it when currentDir is not the
	 * root.
	 */
	void goToParentDirectory() {
		File parentFile = new File(currentDir);
		String parentPath = parentFile.getParent();
		if (parentPath != null) {
			currentDir = parentPath;
		} else {
			currentDir = rootPath;
		}

		loadFilesAsync(false);
	}

	/**************************** 页面的基本设置 ******************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(FileSelectActivity.class.getName());

		super.onCreate(savedInstanceState);
		// The order matters: the loading dialog must exist before loadFilesAsync shows it, and
		// initView must find the views before setListeners and updateSelectionInfo use them.
		setContentView(R.layout.file_choice_manager);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "文件加载中...");

		suffixFilter = ".wav;.mp3;.txt;.doc;.docx;.apk;"
				+ ".jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;"
				+ ".JPEG;".toLowerCase();
		suffixFilter = suffixFilter.toLowerCase();
		initView();
		setListeners();
		// Passing true sums the sizes of any CHOICE_LIST entries from the Intent into totalSize,
		// which is still 0 here.
		updateSelectionInfo(true);
		loadFilesAsync(true);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**************************** 页面的控件设置 ******************************/
	private void initView() {
		fileListView = (ListView) this.findViewById(R.id.lv_file_list);
		fileInfoView = (TextView) this.findViewById(R.id.tv_file_info);

		cancelLayout = (LinearLayout) this.findViewById(R.id.btn_cancel);
		levelUpText = (TextView) this.findViewById(R.id.txt_cancel);
		levelUpText.setText("上一级");

		saveLayout = (LinearLayout) this.findViewById(R.id.btn_save);
		totalSizeText = (TextView) this.findViewById(R.id.tv_desall_size);
		sendButton = (Button) this.findViewById(R.id.send_btn);

		fileInfoView.setText(rootPath);

		Intent intent = this.getIntent();
		// FILE_TYPE entries are compared with exact equality against each file's lowercased
		// suffix; a null or empty array lists all files that pass the other tests.
		this.fileTypes = intent.getStringArrayExtra("FILE_TYPE");
		maxCount = intent.getIntExtra("MAX_COUNT", 5);
		resultCode = intent.getIntExtra("RESULT_CODE", -1);
		singleSelect = intent.getBooleanExtra("IS_SINGLE", true);
		allowNullGo = intent.getBooleanExtra("IS_NULL_GO", false);
		// Preselected paths arrive in the same "path#length" form, so they show as checked and
		// count toward maxCount and the size caps.
		choiceList = intent.getStringArrayListExtra("CHOICE_LIST");
		
		if (choiceList == null) {
			choiceList = new ArrayList<String>();
		}
		buttonText = intent.getStringExtra("BUTTON_STR");
		if (buttonText == null || "".equals(buttonText)) {
			buttonText = "发送";
		}
	}

	/**
	 * Main-thread twin of the background scan; it returns the raw entry count of currentDir, or -1
	 * after a toast when the directory cannot be listed.
	 */
	private int loadFiles(boolean createAdapter) {
		// 筛选的类型
		List<String> fileTypeList = new ArrayList<String>();
		if (fileTypes != null && fileTypes.length > 0) {
			fileTypeList.addAll(Arrays.asList(fileTypes));
		}

		File[] files = null;
		try {
			File currentFile = new File(currentDir);
			files = currentFile.listFiles();
		} catch (Exception e) {

		}
		if (files == null) {
			showToast("No rights to access!");
			return -1;
		}

		if (fileItems != null) {
			fileItems.clear();
		} else {
			fileItems = new ArrayList<Map<String, Object>>(files.length);
		}

		ArrayList<Map<String, Object>> directoryList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();

		for (File file : files) {
			// A directory is listed only when it can itself be listed and its name does not start
			// with a dot.
			if (file.isDirectory() && file.listFiles() != null) {
				Map<String, Object> temp = new HashMap<String, Object>();
				if (!file.getName().startsWith(".")) {
					temp.put("type", 0);
					temp.put("name", file.getName());
					temp.put("path", file.getPath());
					temp.put("img", R.drawable.filelook_folder);
					directoryList.add(temp);
				}

			} else if (file.isFile()) {
				String fileNameLC = FileUtils.getSuffix(file.getName())
						.toLowerCase();
				// A file must also have a non-empty lowercased suffix, a name without a leading
				// dot and a length above zero.
				if ((suffixFilter == null || suffixFilter.length() == 0 || fileNameLC
						.length() > 0) && !file.getName().startsWith(".")
						&& file.length() > 0) {
					Map<String, Object> temp = new HashMap<String, Object>();
					temp.put("type", 1);
					temp.put("name", file.getName());
					temp.put("path", file.getPath());
					temp.put("img", FileIconUtils.getIconBySuffix(fileNameLC));
					temp.put("fileSize", file.length());
					temp.put("fileTime", file.lastModified());
					if (fileTypeList.size() > 0) {
						if (fileTypeList.contains(fileNameLC)) {
							fileList.add(temp);
						}
					} else if (fileTypeList.size() == 0) {
						fileList.add(temp);
					}
				}
			}
		}
		sortFiles(directoryList);
		sortFiles(fileList);

		/* 文件夹和文件合在一起 */
		fileItems.addAll(directoryList);
		fileItems.addAll(fileList);

		// The adapter is updated through the handler, so this path and the background path share
		// one refresh route.
		Message msg = new Message();
		msg.what = 3;
		msg.obj = createAdapter;
		handler.sendMessage(msg);

		return files.length;
	}

	/**
	 * Each call starts a new AsyncTask that writes fileItems from a worker thread; only message 3
	 * touches views.
	 */
	@SuppressLint("StaticFieldLeak")
	private void loadFilesAsync(boolean createAdapter) {
		// 筛选的类型
		final List<String> fileTypeList = new ArrayList<String>();
		if (fileTypes != null && fileTypes.length > 0) {
			fileTypeList.addAll(Arrays.asList(fileTypes));
		}

		loadingDialog.show();

		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				File[] files = null;
				try {
					File currentFile = new File(currentDir);
					files = currentFile.listFiles();
				} catch (Exception e) {

				}
				if (files == null) {
					// Message 2 dismisses the loading dialog; the adapter keeps showing the
					// previous directory's rows.
					handler.sendEmptyMessage(2);
					return null;
				}

				if (fileItems != null) {
					fileItems.clear();
				} else {
					fileItems = new ArrayList<Map<String, Object>>(
							files.length);
				}

				ArrayList<Map<String, Object>> directoryList = new ArrayList<Map<String, Object>>();
				ArrayList<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();

				for (File file : files) {
					if (file.isDirectory() && file.listFiles() != null) {
						Map<String, Object> temp = new HashMap<String, Object>();
						if (!file.getName().startsWith(".")) {
							temp.put("type", 0);
							temp.put("name", file.getName());
							temp.put("path", file.getPath());
							temp.put("img", R.drawable.filelook_folder);
							directoryList.add(temp);
						}

					} else if (file.isFile()) {
						String fileNameLC = FileUtils
								.getSuffix(file.getName()).toLowerCase();
						if ((suffixFilter == null || suffixFilter.length() == 0 || fileNameLC
								.length() > 0)
								&& !file.getName().startsWith(".")
								&& file.length() > 0) {
							Map<String, Object> temp = new HashMap<String, Object>();
							temp.put("type", 1);
							temp.put("name", file.getName());
							temp.put("path", file.getPath());
							temp.put("img", FileIconUtils.getIconBySuffix(fileNameLC));
							temp.put("fileSize", file.length());
							temp.put("fileTime", file.lastModified());
							if (fileTypeList.size() > 0) {
								if (fileTypeList.contains(fileNameLC)) {
									fileList.add(temp);
								}
							} else if (fileTypeList.size() == 0) {
								fileList.add(temp);
							}
						}
					}
				}
				sortFiles(directoryList);
				sortFiles(fileList);

				fileItems.addAll(directoryList);
				fileItems.addAll(fileList);

				Message msg = new Message();
				msg.what = 3;
				msg.obj = createAdapter;

				handler.sendMessage(msg);

				return null;
			}

		}.execute();
	}

	/**
	 * 内部类实现 ListView 的控件元素集合和管理
	 */
	public class MyListAdapter extends BaseAdapter {
		private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;

		public MyListAdapter(Context context, List<Map<String, Object>> items) {
			inflater = LayoutInflater.from(context);
			setItems(items);
		}

		/**
		 * Copies the rows rather than holding the caller's list, so clearing fileItems during a
		 * later scan does not change what the ListView shows until message 3.
		 */
		public void setItems(List<Map<String, Object>> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; click handling reads row data from
			// fileItems.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * View holder stored as the row's tag; the click handler reads it back to flip the
		 * checkbox directly.
		 */
		public final class ListItemsView {
			TextView folderNameText;
			ImageView icon;
			CheckBox checkBox;
			TextView fileNameText;
			TextView fileSizeText;
			TextView fileTimeText;
			LinearLayout folderLayout;
			LinearLayout fileLayout;
		}

		@Override
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemsView listItem = null;

			// Rows are inflated once and then recycled, so every field is reset below for both
			// folder and file rows.
			if (convertView == null) {
				listItem = new ListItemsView();
				convertView = inflater.inflate(R.layout.file_choice_list_item,
						null);
				listItem.folderLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_line0);
				listItem.folderNameText = (TextView) convertView
						.findViewById(R.id.file_name);
				listItem.fileLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_line1);
				listItem.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				listItem.icon = (ImageView) convertView
						.findViewById(R.id.filedialogitem_img);
				listItem.fileNameText = (TextView) convertView
						.findViewById(R.id.filedialogitem_name);
				listItem.fileSizeText = (TextView) convertView
						.findViewById(R.id.filedialogitem_length);
				listItem.fileTimeText = (TextView) convertView
						.findViewById(R.id.filedialogitem_time);

				convertView.setTag(listItem);
			} else {
				listItem = (ListItemsView) convertView.getTag();
			}

			try {
				final Map<String, Object> map = items.get(position);
				listItem.icon.setBackgroundResource(Integer.valueOf(""
						+ map.get("img")));
				int type = Integer.parseInt("" + map.get("type"));
				if (type == 0) {
					listItem.folderLayout.setVisibility(View.VISIBLE);
					listItem.fileLayout.setVisibility(View.GONE);
					listItem.checkBox.setVisibility(View.GONE);
					listItem.folderNameText.setText("" + map.get("name"));

				} else if (type == 1) {
					listItem.folderLayout.setVisibility(View.GONE);
					listItem.fileLayout.setVisibility(View.VISIBLE);
					listItem.checkBox.setVisibility(View.VISIBLE);
					listItem.fileNameText.setText("" + map.get("name"));

					String fileSize = FileUtils.byteCountToDisplaySize(Long
							.parseLong("" + map.get("fileSize")));
					listItem.fileSizeText.setText(fileSize);
					long fileTime = Long.parseLong("" + map.get("fileTime"));
					Date d = new Date(fileTime);
					String str = dateFormat.format(d);
					listItem.fileTimeText.setText(str);

					String path = "" + map.get("path");
					String size = "" + map.get("fileSize");
					// The checkbox state comes from choiceList, not from the recycled view, so
					// scrolling cannot carry a check onto another file.
					if (choiceList.contains(path + "#" + size)) {
						listItem.checkBox.setChecked(true);
						listItem.checkBox
								.setButtonDrawable(R.drawable.check_remember);
					} else {
						listItem.checkBox.setChecked(false);
						listItem.checkBox
								.setButtonDrawable(R.drawable.check_unremember);
					}
				}
			} catch (java.lang.IndexOutOfBoundsException e) {
				
			}

			return convertView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so holding the key does not climb several
		// levels.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (currentDir.equals(rootPath)) {
				FileSelectActivity.this.setResult(-9999);
				FileSelectActivity.this.finish();
				FileSelectActivity.this.overridePendingTransition(
						R.anim.push_in, R.anim.push_out);
			} else {
				goToParentDirectory();
			}

			return true;
		}

		return false;
	}

	/**
	 * Refreshes the send button label and the size summary; with recount true it adds the sizes in
	 * choiceList to totalSize, so ["/a#1000","/b#3000"] adds 4000.
	 */
	void updateSelectionInfo(boolean recount) {
		String infoString;
		if (choiceList.size() == 0) {
			infoString = buttonText + "(0)";
			// With an empty selection the button stops responding unless IS_NULL_GO is true.
			if (!allowNullGo) {
				sendButton.setClickable(false);
			}
			totalSizeText.setText("已选0.0B");
		} else {
			// 重新累计已选文件的总大小
			if (recount) {
				for (int i = 0; i < choiceList.size(); i++) {
					String paths[] = choiceList.get(i).split("#");
					long size = Long.parseLong(paths[1]);
					totalSize += size;
				}
			}
			String allSizeText = "已选" + FileUtils.byteCountToDisplaySize(totalSize);
			totalSizeText.setText(allSizeText);
			infoString = buttonText + "(" + choiceList.size() + ")";
			sendButton.setClickable(true);
		}
		sendButton.setText(infoString);

	}

	@Override
	public void showToast(CharSequence text) {
		// A single Toast is reused and only its text replaced, so quick messages overwrite each
		// other instead of queueing.
		if (null == this.toast) {
			this.toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);

		} else {
			this.toast.setText(text);
		}

		toast.show();
	}

	/**
	 * 格式化为单位MB
	 */
	private String formatSizeMb(long fileSize) {
		// US symbols keep the decimal point a dot so Double.valueOf can parse the result in any
		// locale; 0 bytes formats as ".0", which parses to 0.0.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		return df.format((double) fileSize / 1024 / 1024);
	}

	@Override
	public void showToast(CharSequence text, int gravity, int xOffset,
			int yOffset) {
		if (null == this.toast) {
			this.toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);

		} else {
			this.toast.setText(text);
		}

		this.toast.setGravity(gravity, xOffset, yOffset);
		this.toast.show();
	}

	/**
	 * Kinds are checked on disk: two entries of the same kind sort by lowercased name, and
	 * otherwise the file sorts after the directory.
	 */
	static void sortFiles(ArrayList<Map<String, Object>> fileList) {
		Collections.sort(fileList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> arg0,
					Map<String, Object> arg1) {

				File file0 = new File((String) arg0.get("path"));
				File file1 = new File((String) arg1.get("path"));
				boolean isFile = file0.isFile();
				boolean isFile2 = file1.isFile();
				boolean isDirectory = file0.isDirectory();
				boolean isDirectory1 = file1.isDirectory();

				if ((isFile && isFile2) || (isDirectory && isDirectory1)) {
					String folderName_1 = (String) arg0.get("name");
					String folderName_2 = (String) arg1.get("name");

					return folderName_1.toLowerCase().compareTo(
							folderName_2.toLowerCase());
				} else {
					if (isFile) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});
	}

	@Override
	public void onRestart() {
		// The remaining lifecycle overrides only bracket the superclass calls with network
		// monitoring hooks.
		NBSAppInstrumentation.activityRestartBeginIns(FileSelectActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FileSelectActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(FileSelectActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(FileSelectActivity.class.getName());
		super.onStop();
	}

}
