/*
 * Custom view that decodes one image file and draws it fitted and centred, letting the user pan
 * with one finger, pinch to scale and twist to rotate. The bitmap is decoded in initImage once
 * both a path and a non-zero size are known, from either setImagePath after layout or
 * onSizeChanged after the path is set. Each touch event goes to handleDrag and then to the scale
 * and rotation detectors, whose callbacks overwrite scale and rotation and stop panning. onDraw
 * applies the pan, then scale and rotation about the centre. destroyInstantiation releases the
 * bitmap.
 */
package com.galtedor.photoobject.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photoobject.RotationGestureDetector;
import com.galtedor.photoobject.ScaleGestureDetector;

public class PhotoViewerCustomeView extends View implements
		ScaleGestureDetector.OnScaleGestureListener,
		RotationGestureDetector.OnRotationGestureListener {
	private String imagePath;
	private Rect rectSource;
	private Bitmap bitmapImage;
	private Rect rectDest;
	private ScaleGestureDetector detector;
	/**
	 * Pan offset in pixels, summed from drag deltas in handleDrag; scale and rotation below are
	 * overwritten by the detector callbacks rather than accumulated here.
	 */
	private float ty = 0;
	private float tx = 0;
	private float scale = 1;
	private float rotation = 0;
	private int color = Color.TRANSPARENT;
	private int lastX, lastY;
	private boolean isDragging = false;
	private RotationGestureDetector rotationGestureDetector;
	/**
	 * These stay zero until the first onSizeChanged, which is how setImagePath tells whether the
	 * view has been laid out yet.
	 */
	int viewWidth, viewHeight;

	public enum ScalingLogic {
		CROP, FIT
	}

	public PhotoViewerCustomeView(Context context) {
		super(context);
		if (rotationGestureDetector == null) {
			rotationGestureDetector = new RotationGestureDetector(this);
		}
		if (detector == null) {
			detector = new ScaleGestureDetector(this);
		}
	}

	public PhotoViewerCustomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (rotationGestureDetector == null) {
			rotationGestureDetector = new RotationGestureDetector(this);
		}
		if (detector == null) {
			detector = new ScaleGestureDetector(this);
		}
	}

	public PhotoViewerCustomeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (rotationGestureDetector == null) {
			rotationGestureDetector = new RotationGestureDetector(this);
		}
		if (detector == null) {
			detector = new ScaleGestureDetector(this);
		}
	}

	/**
	 * Set image path. 
	 * @param imagePath
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		// Before layout, the decode waits for onSizeChanged. initImage also does nothing while a
		// bitmap is held, so a new path is only loaded after destroyInstantiation clears the old
		// bitmap.
		if (viewHeight > 0 & viewWidth > 0) {
			initImage(this.getWidth(), this.getHeight());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmapImage!=null){
			canvas.drawColor(color);
		canvas.save();
		// Translate comes first, so the scale and rotate pivots are the canvas centre shifted by
		// the pan, which is the image centre because rectDest starts out centred.
		canvas.translate(tx, ty);
		canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.drawBitmap(bitmapImage, rectSource, rectDest, null);
		canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleDrag(ev);
		detector.onTouchEvent(ev);
		rotationGestureDetector.onTouchEvent(ev);
		invalidate();
		// Returning true keeps the later MOVE and UP events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		initImage(w, h);
		invalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Initialize image
	 */
	private void initImage(int w, int h) {
		if (imagePath != null && bitmapImage == null) {

			bitmapImage = BitmapFactory.decodeFile(imagePath);
			rectSource = new Rect(0, 0, bitmapImage.getWidth(),
					bitmapImage.getHeight());
			// Example: a 4000x3000 image in a 1080x1920 view fits as 1080x810, and offsetTo then
			// places it at (0, 555) to centre it vertically.
			rectDest = getScaledRect(rectSource, w, h, ScalingLogic.FIT);
			rectDest.offsetTo((w - rectDest.width()) / 2,
					(h - rectDest.height()) / 2);
			invalidate();
		}
	}

	// Scale the target Rect, so it's aspect ratio is the same as that of
	// srcRect
	public static Rect getScaledRect(Rect srcRect, int dstWidth,
			int dstHeight, ScalingLogic scalingLogic) {
		return calculateDstRect(srcRect.width(), srcRect.height(),
				dstWidth, dstHeight, scalingLogic);
	}

	/**
	 * Calculate source rectangle
	 * @param srcWidth
	 * @param srcHeight
	 * @param dstWidth
	 * @param dstHeight
	 * @param scalingLogic
	 * @return scaled rectangle
	 */
	public static Rect calculateSrcRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect srcRect;
		// Example for CROP: 4000x3000 into 1000x1000 has srcAspect 1.33 above dstAspect 1, so the
		// kept width is 3000*1 = 3000, centred as (500, 0, 3500, 3000). FIT keeps the whole
		// source.
		if (scalingLogic == ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				srcRect = new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth,
						srcHeight);
			} else {
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				srcRect = new Rect(0, scrRectTop, srcWidth, scrRectTop
						+ srcRectHeight);
			}
		} else {
			srcRect = new Rect(0, 0, srcWidth, srcHeight);
		}
		return srcRect;
	}

	/**
	 * Calculate destined rectangle as per given bound
	 * @param srcWidth
	 * @param srcHeight
	 * @param dstWidth
	 * @param dstHeight
	 * @param scalingLogic
	 * @return
	 */
	public static Rect calculateDstRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect dstRect;
		// FIT follows the relatively wider side. A source wider than the target spans the full
		// width and takes its height from its aspect; otherwise it spans the full height. CROP
		// returns the whole destination.
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			if (srcAspect > dstAspect) {
				dstRect = new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				dstRect = new Rect(0, 0, (int) (dstHeight * srcAspect),
						dstHeight);
			}
		} else {
			dstRect = new Rect(0, 0, dstWidth, dstHeight);
		}
		return dstRect;
	}

	@Override
	public void OnScale(ScaleGestureDetector detector) {
		scale = detector.getScale();
		// A pinch stops panning, so the moving fingers do not also shift the image.
		isDragging = false;
	}

	private void handleDrag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			isDragging = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (isDragging) {
				// Deltas are whole pixels because lastX and lastY are stored as ints.
				float dx = (int) (event.getX() - lastX);
				float dy = (int) (event.getY() - lastY);

				tx += dx;
				ty += dy;

				lastX = (int) event.getX();
				lastY = (int) event.getY();
			}
			break;
		}
		// These cases only record the position. isDragging is set only on ACTION_DOWN, so panning
		// does not resume after a pinch or rotation until a new first touch.
		case MotionEvent.ACTION_UP: {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		}
		}
	}

	@Override
	public void OnRotation(RotationGestureDetector rotationDetector) {
		rotation = rotationDetector.getAngle();
		isDragging = false;
	}

	/**
	 * Recycle and release the bitmap
	 */
	public void destroyInstantiation() {
		// After this, onDraw draws nothing, and a later initImage with a path set decodes the file
		// again.
		if (bitmapImage != null) {
			bitmapImage.recycle();
			bitmapImage = null;
			System.gc();
		}
	}

	/**
	 * Return Bitmap image if any
	 * @return image that showing into view else null
	 */
	public Bitmap getBitmapImage() {
		return bitmapImage;
	}
}
