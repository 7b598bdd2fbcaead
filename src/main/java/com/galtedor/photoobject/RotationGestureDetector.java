package com.galtedor.photoobject;

import android.view.MotionEvent;

/**
 * Two-finger turn detector: while two pointers are down, the angle (degrees,
 * clockwise on screen, as Canvas.rotate takes it) adds the turn of the line
 * through them since the previous event. The angle starts at 0 and carries on
 * across gestures.
 */
public class RotationGestureDetector {

	private OnRotationGestureListener mListener;
	private float angle = 0.0f;
	private float lastLineAngle;
	private boolean rotating = false;

	public RotationGestureDetector(OnRotationGestureListener mListener) {
		this.mListener = mListener;
	}

	public boolean onTouchEvent(MotionEvent e) {

		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastLineAngle = lineAngle(e);
			rotating = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() >= 2) {
				float lineAngle = lineAngle(e);
				if (rotating && lineAngle != lastLineAngle) {
					// the shorter way round, across the -180/180 seam
					angle += (lineAngle - lastLineAngle + 540) % 360 - 180;
					mListener.OnRotation(this);
				}
				lastLineAngle = lineAngle;
				rotating = true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rotating = false;
			break;
		}
		return true;
	}

	private static float lineAngle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0),
				e.getX(1) - e.getX(0)));
	}

	public float getAngle() {
		return angle;
	}

	public interface OnRotationGestureListener {
		public abstract void OnRotation(RotationGestureDetector detector);
	}
}
