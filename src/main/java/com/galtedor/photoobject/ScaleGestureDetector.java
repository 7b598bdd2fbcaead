package com.galtedor.photoobject;

import android.view.MotionEvent;

/**
 * Pinch detector: while two pointers are down, the scale is multiplied by the
 * ratio of their distance to their distance at the previous event. The scale
 * starts at 1 and carries on across gestures.
 */
public class ScaleGestureDetector {

	private OnScaleGestureListener mListener;
	private float scale = 1.0f;
	private float lastDistance;

	public ScaleGestureDetector(OnScaleGestureListener mListener) {
		this.mListener = mListener;
	}

	public boolean onTouchEvent(MotionEvent e) {

		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(e);
			break;

		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() >= 2) {
				float distance = distance(e);
				if (lastDistance > 0 && distance > 0 && distance != lastDistance) {
					scale *= distance / lastDistance;
					mListener.OnScale(this);
				}
				lastDistance = distance;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastDistance = 0;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	public float getScale() {
		return scale;
	}

	public interface OnScaleGestureListener {
		public abstract void OnScale(ScaleGestureDetector detector);
	}
}
