/*
 * Creates and drives one collage frame: it loads the shared add-button bitmaps, asks
 * CordinateAndPathManager for the FrameObject matching the frame category, index and view size,
 * and forwards drawing, touch and destroy calls to it.
 */
package com.galtedor.photoobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class CollageHandler {

	private int viewWidth;
	private int viewHeight;
	private OnBlockClickListener clickListener;
	private int indexFrame;
	private int categoryFrame;
	private Context context;
	CordinateAndPathManager cordinateAndPathManager;
	private FrameObject frameObject;

	/**
	 * These are static, so every BlockInfo reads them for its add button; each new CollageHandler
	 * reloads them, and they must be loaded before any empty block is drawn or clicked.
	 */
	public static Bitmap bitmapAddButtonSelected;
	public static Bitmap bitmapAddButtonNormal;

	public CollageHandler(Context context,
			int categoryFrame,
			int indexFrame,
			int viewWidth,
			int viewHeight,
			OnBlockClickListener clickListener) {
		
		bitmapAddButtonNormal = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.btn_add_normal);
		bitmapAddButtonSelected = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.btn_add_selected);
		
		this.clickListener = clickListener;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.indexFrame = indexFrame;
		this.categoryFrame = categoryFrame;
		this.context = context;

		cordinateAndPathManager = new CordinateAndPathManager();
		frameObject = cordinateAndPathManager.getFrameObject(context, categoryFrame, indexFrame,
				viewWidth, viewHeight);
		// Click and long-click callbacks from the frame's blocks go to the listener passed in
		// here.
		frameObject.setOnClickListener(clickListener);

	}

	public void drawFrame(Canvas canvas) {
		if (frameObject != null) {
			frameObject.draw(canvas);
		}
	}

	public void onTouchEvent(MotionEvent e) {
		frameObject.onTouchEvent(e);

	}

	public void onDestroy() {
		frameObject.onDestroy();
	}

}
