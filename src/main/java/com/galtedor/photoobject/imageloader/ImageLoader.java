package com.galtedor.photoobject.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.galtedor.photoobject.StageScreen;

/**
 * Shows image files on image views, decoded down to about the size it is
 * made for.
 */
public class ImageLoader {

	private Context context;
	private int width;
	private int height;

	public ImageLoader(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public void DisplayImage(String path, ImageView imageView) {
		imageView.setImageBitmap(StageScreen.getBitmapFromPath(context, width,
				height, path));
	}
}
