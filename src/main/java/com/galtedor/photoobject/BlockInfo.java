/*
 * Holds one collage cell: an optional photo bitmap clipped to a path, with its own pan,
 * pinch-scale and rotation state, or an add button drawn at the cell's center when no photo is
 * set. Touch events enter through onTouchEvent, which feeds the scale, rotation and click
 * detectors and then, if a photo is present, the drag handler. The detectors call back into
 * OnScale, OnRotation, onClick and onLongClick, which update the shared scaleFactor, rotationAngle
 * and dragging fields or notify the OnBlockClickListener. draw renders from those same fields.
 */
package com.galtedor.photoobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

public class BlockInfo implements ScaleGestureDetector.OnScaleGestureListener,
		RotationGestureDetector.OnRotationGestureListener, ClickDetector.OnClickAndLongClickListener {

	private Bitmap bitmapPhoto;
	private float rotationAngle = 0.0f;
	private Rect rectSrc;
	private Rect rectDest;
	private float scaleFactor = 1.0f;
	private int centerX, centerY;
	private boolean isPhotoAdded = false;
	private Path pathClip;
	private boolean clippingOn = true;
	private boolean isSelected = false;
	private ScaleGestureDetector scaleGestureDetector;
	private RotationGestureDetector rotationGestureDetector;
	private ClickDetector clickDetector;

	private float lastX;
	private float lastY;

	/**
	 * Set on ACTION_DOWN and cleared by the scale and rotation callbacks, so a two-finger gesture
	 * does not also pan the photo.
	 */
	private boolean dragging;
	/**
	 * Top-left drawing offset of the photo in canvas coordinates, changed by dragging and
	 * recomputed whenever a bitmap is set.
	 */
	private int tx;
	private int ty;

	Paint paint;
	private OnBlockClickListener clickListener;

	/**
	 * pathClip is dereferenced below to compute its bounds, so it must be non-null even when
	 * bitmap is null.
	 */
	public BlockInfo(Bitmap bitmap, Path pathClip, int centerX, int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;

		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setTextSize(20.0f);

		this.pathClip = pathClip;
		this.bitmapPhoto = bitmap;

		if (bitmapPhoto != null) {
			rectSrc = new Rect(0, 0, bitmapPhoto.getWidth(),
					bitmapPhoto.getHeight());
			isPhotoAdded = true;
		} else {
			isPhotoAdded = false;
		}
		RectF oRectF = new RectF();
		pathClip.computeBounds(oRectF, true);

		rectDest = new Rect((int) oRectF.left, (int) oRectF.top,
				(int) oRectF.right, (int) oRectF.bottom);

		if (bitmapPhoto != null) {
			// Centers the photo on the cell: with centerX 300 and a 200-px-wide bitmap,
			// rectSrc.centerX() is 100 and tx becomes 200.
			tx = centerX - rectSrc.centerX();
			ty = centerY - rectSrc.centerY();
		} else {
			tx = centerX;
			ty = centerY;
		}

		scaleGestureDetector = new ScaleGestureDetector(this);
		rotationGestureDetector = new RotationGestureDetector(this);
		clickDetector = new ClickDetector(this);
	}

	public Bitmap getBitmapPhoto() {
		return bitmapPhoto;
	}

	public void setBitmapPhoto(Bitmap bitmapPhoto) {
		this.bitmapPhoto = bitmapPhoto;
		// Recenters the new photo on the cell in the same way as the constructor; the bitmap must
		// be non-null.
		tx = centerX - this.bitmapPhoto.getWidth() / 2;
		ty = centerY - this.bitmapPhoto.getHeight() / 2;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public Rect getRectSrc() {
		return rectSrc;
	}

	public void setRectSrc(Rect rectSrc) {
		this.rectSrc = rectSrc;
	}

	public Rect getRectDest() {
		return rectDest;
	}

	public void setRectDest(Rect rectDest) {
		this.rectDest = rectDest;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public boolean isPhotoAdded() {
		return isPhotoAdded;
	}

	public void setPhotoAdded(boolean isPhotoAdded) {
		this.isPhotoAdded = isPhotoAdded;
	}

	public Path getPathClip() {
		return pathClip;
	}

	public void setPathClip(Path pathClip) {
		this.pathClip = pathClip;
	}

	public boolean isClippingOn() {
		return clippingOn;
	}

	public void setClippingOn(boolean clippingOn) {
		this.clippingOn = clippingOn;

	}

	public void draw(Canvas canvas) {

		// A photo is drawn only when the flag is set and a bitmap is present; otherwise the add
		// button is shown.
		if (isPhotoAdded && bitmapPhoto != null) {
			// save and restore keep the clip, scale and rotation local to this cell, so cells
			// drawn later start untransformed.
			canvas.save();
			// The clip is applied before the transforms, so the clip path stays in canvas
			// coordinates and does not move with the photo.
			if (clippingOn) {
				canvas.clipPath(pathClip);
			}
			// Scale and rotation pivot on the photo's current center, so zooming or turning keeps
			// the photo in place instead of swinging it around the canvas origin.
			canvas.scale(scaleFactor, scaleFactor, tx + bitmapPhoto.getWidth()
					/ 2, ty + bitmapPhoto.getHeight() / 2);

			canvas.rotate(rotationAngle, tx + bitmapPhoto.getWidth() / 2, ty
					+ bitmapPhoto.getHeight() / 2);

			canvas.drawBitmap(bitmapPhoto, tx, ty, null);

			canvas.restore();

		} else {

			// Selection only changes which add-button bitmap is drawn; both are centered on the
			// cell using the static bitmaps loaded by CollageHandler.
			if (isSelected) {

				canvas.drawBitmap(
						CollageHandler.bitmapAddButtonSelected,
						centerX
								- CollageHandler.bitmapAddButtonSelected
										.getWidth() / 2,
						centerY
								- CollageHandler.bitmapAddButtonSelected
										.getHeight() / 2, null);

			} else {
				canvas.drawBitmap(
						CollageHandler.bitmapAddButtonNormal,
						centerX
								- CollageHandler.bitmapAddButtonNormal
										.getWidth() / 2,
						centerY
								- CollageHandler.bitmapAddButtonNormal
										.getHeight() / 2, null);
			}
		}

	}

	public void onTouchEvent(MotionEvent e) {

		scaleGestureDetector.onTouchEvent(e);
		rotationGestureDetector.onTouchEvent(e);
		clickDetector.onTouchEvent(e);

		// Panning applies only when a photo exists; an empty cell reacts only to clicks through
		// the detectors.
		if (isPhotoAdded) {
			handleDrag(e);
		}

	}

	@Override
	public void OnScale(ScaleGestureDetector detector) {
		// Replaces the scale with the detector's value rather than multiplying it into the current
		// one.
		scaleFactor = detector.getScale();
		dragging = false;
		Log.e("scale", scaleFactor + "");
	}

	@Override
	public void OnRotation(RotationGestureDetector detector) {
		rotationAngle = detector.getAngle();
		dragging = false;
		Log.e("rotation", rotationAngle + "");
	}

	public void setOnClickListener(OnBlockClickListener mListener) {

		this.clickListener = mListener;
	}

	public boolean checkAddButtonClick(MotionEvent e) {

		// The hit box is the normal add-button size centered on the cell; a 100x100 button at
		// (300, 400) accepts x 250 to 349 and y 350 to 449, because Rect.contains excludes the
		// right and bottom edges.
		Rect rect = new Rect(
				centerX - CollageHandler.bitmapAddButtonNormal.getWidth() / 2,
				centerY - CollageHandler.bitmapAddButtonNormal.getHeight() / 2,
				centerX + CollageHandler.bitmapAddButtonNormal.getWidth() / 2,
				centerY + CollageHandler.bitmapAddButtonNormal.getHeight() / 2);

		if (rect.contains((int) e.getX(), (int) e.getY())) {

			return true;
		}

		return false;
	}

	@Override
	public void onClick(MotionEvent e) {
		if (!isPhotoAdded) {

			if (checkAddButtonClick(e)) {
				// clickListener must have been set through setOnClickListener before a click
				// arrives.
				this.clickListener.onBlockClick(this);
			}
		}
	}

	@Override
	public void onLongClick() {
		// A long click is reported only for a cell that holds a photo.
		if (isPhotoAdded) {
			this.clickListener.onBlockLongClick(this);
		}

	}

	/**
	 * Pans by the finger's movement since the previous event; each delta is truncated toward zero,
	 * so a 3.7-px move adds 3 to tx.
	 */
	private void handleDrag(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				int dx = (int) (e.getX() - lastX);
				int dy = (int) (e.getY() - lastY);
				tx += dx;
				ty += dy;
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Ends panning; later MOVE events are ignored until the next ACTION_DOWN.
			dragging = false;
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public void removePhoto() {
		// Recycling frees the bitmap, so nothing else may draw it afterwards; the cell then shows
		// its add button again.
		if (bitmapPhoto != null && !bitmapPhoto.isRecycled()) {
			bitmapPhoto.recycle();
		}
		bitmapPhoto = null;
		isPhotoAdded = false;

	}

}
