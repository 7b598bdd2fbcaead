package com.galtedor.photoobject.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG named name + ".jpg" into the saved photo folder,
 * then tells the user where it went, or that it failed.
 */
public class SaveImageAsync extends AsyncTask<Void, Void, File> {

	private Activity activity;
	private Bitmap bitmap;
	private String name;

	public SaveImageAsync(Activity activity, Bitmap bitmap, String name) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.name = name;
	}

	@Override
	protected File doInBackground(Void... params) {
		File folder = BitmapSaveUtil.getFolder(activity);
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(activity,
				file != null ? "Photo saved at " + file.getPath() : "Photo could not be saved",
				Toast.LENGTH_LONG).show();
	}
}
