/*
 * Starts the picker library's ImagePickerActivity for a result, either with no selection limit or
 * with a limit placed in the intent extras; the chosen images arrive in the caller's
 * onActivityResult under the given request code.
 */
package com.galtedor.photoobject;

import android.app.Activity;
import android.content.Intent;

import nl.changer.polypicker.ImagePickerActivity;

/**
 * 
 * util to select images
 *
 */
public class PhotoSelectorUtil {
	
	public static void selectMultipleImages(Activity activity, int requestCode) {
		Intent intent = new Intent(activity,
				ImagePickerActivity.class);

		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void selectNumberOfImages(Activity activity,int number, int requestCode) {
		Intent intent = new Intent(activity,
				ImagePickerActivity.class);
		
		intent.putExtra("nl.changer.polypicker.extra.selection_limit", number);

		activity.startActivityForResult(intent, requestCode);
	}
}
