/*
 * Writes a Bitmap as a JPEG into the public Pictures directory off the UI thread, then shows a
 * toast with the outcome. The file name is built from viewPoint.timestampFormat, and a name
 * already taken gets a three-digit suffix. A saved file is handed to viewPoint.startMediaScan, and
 * every failure returns false, which leads to the error toast.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

class SaveSnapshotTask extends AsyncTask<Bitmap, Void, Boolean> {
	final ViewPoint viewPoint;

	SaveSnapshotTask(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	@Override
	protected Boolean doInBackground(Bitmap... params) {
		return saveSnapshot(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	protected Boolean saveSnapshot(final Bitmap... params) {
		if (params.length == 0) {
			return false;
		}
		final Bitmap bitmap = params[0];
		if (bitmap == null)
			return false;

		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.toString();
		final String ts = viewPoint.timestampFormat.format(Calendar
				.getInstance().getTime());
		String name = String.format(Locale.US, "ViewPoint_%s.jpg", ts);
		File pictFile = null;
		// The loop tries at most 999 names: ViewPoint_<ts>.jpg first, then _001 up to _998. The
		// name built at i = 999 is never checked, and if every tried name exists, pictFile stays
		// null.
		for (int i = 1; i < 1000 && pictFile == null; i++) {
			File f = new File(path, name);
			if (!f.exists()) {
				pictFile = f;
			} else {
				name = String.format(Locale.US, "ViewPoint_%s_%03d.jpg", ts,
						i);
			}
		}
		if (pictFile == null) {
			return false;
		}

		File dir = pictFile.getParentFile();
		if (dir != null) {
			// The result of mkdirs is ignored. A directory that cannot be created makes the
			// FileOutputStream constructor throw, which returns false.
			dir.mkdirs();
		}

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(pictFile);
			// Quality 100 is the highest JPEG quality. A failed write (a full disk) makes compress
			// return false rather than throw.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
				throw new IOException("JPEG not written");
			}
			output.flush();
			output.close();

			// The scan runs only after the stream is closed, so it sees the complete file.
			viewPoint.startMediaScan(pictFile.getAbsolutePath());

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// The stream is closed here too when writing it failed.
			if (output != null) {
				try {
					output.close();
				} catch (IOException ignore) {
				}
			}
			return false;
		}
	}

	protected void showResult(final Boolean result) {
		// Unboxing is safe here because saveSnapshot returns true or false and never null. The
		// success toast is short and the error toast is long.
		if (result) {
			Toast.makeText(viewPoint, R.string.snapshot_saved,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(viewPoint, R.string.snapshot_error,
					Toast.LENGTH_LONG).show();
		}
	}
}
