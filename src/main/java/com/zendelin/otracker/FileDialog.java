/*
 * Shows a chooser dialog over one folder and reports the picked file. loadFileList fills fileList
 * from a folder, and createFileDialog shows that array. Tapping a folder reloads the list and
 * opens a new dialog; tapping a file dismisses the dialog and passes the file to every listener.
 * When setSelectDirectoryOption(true) is set, an OK button reports the current folder instead.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list dialog over one folder: ".." for its parent, its folders, then its files with the
 * chosen ending. A folder opens it; a file goes to the listeners and closes the dialog.
 */
public class FileDialog {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private File currentPath;
	private String[] fileList;
	private String fileEndsWith;
	private boolean selectDirectoryOption = false;
	private final ArrayList<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();

	public FileDialog(Activity activity, File path) {
		this.activity = activity;
		// The list is first built before any ending is set, so files of every ending appear.
		loadFileList(path);
	}

	public void setFileEndsWith(String fileEndsWith) {
		this.fileEndsWith = fileEndsWith;
		// Reloads the current folder so the new filter shows at the next showDialog.
		loadFileList(currentPath);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void showDialog() {
		createFileDialog().show();
	}

	private Dialog createFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentPath.getPath());
		if (selectDirectoryOption) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fireFileSelected(currentPath);
				}
			});
		}
		builder.setItems(fileList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File chosen = getChosenFile(fileList[which]);
				if (chosen.isDirectory()) {
					loadFileList(chosen);
					dialog.dismiss();
					// Each folder gets a fresh dialog, because a built dialog keeps the items it
					// was given.
					showDialog();
				} else {
					dialog.dismiss();
					fireFileSelected(chosen);
				}
			}
		});
		return builder.create();
	}

	private void fireFileSelected(File file) {
		for (FileSelectedListener listener : fileListeners) {
			listener.fileSelected(file);
		}
	}

	private void loadFileList(File path) {
		currentPath = path;
		ArrayList<String> dirs = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		String[] names = path.list();
		// list() gives null for a non-folder or an I/O error; the dialog then shows only the ..
		// entry, if any.
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				File f = new File(path, name);
				if (!f.canRead()) continue;
				// Names are lower-cased before the ending test, so a lower-case ending also
				// matches upper-case names.
				if (f.isDirectory()) dirs.add(name);
				else if (fileEndsWith == null || name.toLowerCase().endsWith(fileEndsWith)) files.add(name);
			}
		}
		ArrayList<String> r = new ArrayList<String>();
		// The root has no parent, so it gets no .. entry.
		if (path.getParentFile() != null) r.add(PARENT_DIR);
		r.addAll(dirs);
		r.addAll(files);
		fileList = r.toArray(new String[r.size()]);
	}

	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) return currentPath.getParentFile();
		return new File(currentPath, fileChosen);
	}
}
