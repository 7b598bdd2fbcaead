package com.galtedor.photoobject.utility;

import android.content.Context;
import android.os.Environment;

import com.galtedor.photoobject.R;

import java.io.File;

public class BitmapSaveUtil {

	/**
	 * @return the folder where collages are saved: an app-named folder in the
	 *         device's public Pictures folder
	 */
	public static File getFolder(Context context) {
		return new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));
	}

	/**
	 * Same folder as getFolder, as a path string; the save dialog shows this text and tests
	 * compare it exactly.
	 */
	public static String getFolderPath(Context context) {
		return getFolder(context).getPath();
	}
}
