package com.android.sdscanner;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.utils.Debug;
import com.ixnotix.walls.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment, kept across activity re-creation, that hands the files of a folder to the
 * media scanner on a background thread and reports its progress to the activity it is attached to.
 */
public class ScanFragment extends Fragment {

	public interface ScanProgressCallbacks {
		void updateProgressNum(int progress);

		void updateProgressText(UIStringGenerator progressText);

		void updateDebugMessages(UIStringGenerator debugMessages);

		void signalFinished();
	}

	private String TAG = "ScanFragment";
	private ScanProgressCallbacks callbacks;
	private Context appContext;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int progressNum = 0;
	private UIStringGenerator progressText = new UIStringGenerator(R.string.please_wait);
	private StringBuilder debugMessages = new StringBuilder();
	private File pendingFolder;
	private boolean pendingRecursive;
	private boolean isRunning = false;
	private boolean isFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (ScanProgressCallbacks) activity;
		appContext = activity.getApplicationContext();
		if (pendingFolder != null) {
			startScan(pendingFolder, pendingRecursive);
		} else if (isFinished) {
			callbacks.signalFinished();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	public int getProgressNum() {
		return progressNum;
	}

	public UIStringGenerator getProgressText() {
		return progressText;
	}

	public UIStringGenerator getDebugMessages() {
		return new UIStringGenerator(debugMessages.toString());
	}

	/**
	 * Scans the folder's files (and, when recursive, those of its sub-folders). A scan asked for
	 * before the fragment is attached starts on attach; one asked for while a scan runs is ignored.
	 */
	public void startScan(File folder, boolean recursive) {
		if (appContext == null) {
			pendingFolder = folder;
			pendingRecursive = recursive;
			return;
		}
		pendingFolder = null;
		if (isRunning) {
			return;
		}
		isRunning = true;
		isFinished = false;
		new Thread(() -> {
			ArrayList<File> files = new ArrayList<>();
			listFiles(folder, recursive, files);
			for (int i = 0; i < files.size(); i++) {
				String path = files.get(i).getAbsolutePath();
				MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
				int progress = (i + 1) * 100 / files.size();
				handler.post(() -> report(progress, new UIStringGenerator(R.string.scan_progress, path), path));
			}
			handler.post(() -> {
				isRunning = false;
				isFinished = true;
				report(100, new UIStringGenerator(R.string.scan_finished, files.size()), null);
				if (callbacks != null) {
					callbacks.signalFinished();
				}
			});
		}).start();
	}

	private void listFiles(File folder, boolean recursive, ArrayList<File> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			Debug.e(TAG, "Not a readable folder: " + folder);
			return;
		}
		for (File child : children) {
			if (child.isFile()) {
				files.add(child);
			} else if (recursive && child.isDirectory()) {
				listFiles(child, true, files);
			}
		}
	}

	private void report(int progress, UIStringGenerator text, String scannedPath) {
		progressNum = progress;
		progressText = text;
		if (scannedPath != null) {
			debugMessages.append(scannedPath).append('\n');
		}
		if (callbacks != null) {
			callbacks.updateProgressNum(progressNum);
			callbacks.updateProgressText(progressText);
			callbacks.updateDebugMessages(getDebugMessages());
		}
	}
}
