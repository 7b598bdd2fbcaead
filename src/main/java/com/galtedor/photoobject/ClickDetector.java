/*
 * Classifies a single-finger touch as a click or a long click by its duration and movement, and
 * reports it to an OnClickAndLongClickListener on release.
 */
package com.galtedor.photoobject;

import android.graphics.Point;
import android.view.MotionEvent;

public class ClickDetector {

	private OnClickAndLongClickListener mListener;
	private boolean clicking = false;
	private long timeTouchDown;
	private Point pointLast;

	public ClickDetector(OnClickAndLongClickListener mListener) {
		this.mListener = mListener;
	}

	public boolean onTouchEvent(MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointLast = new Point((int) e.getX(), (int) e.getY());
			if (e.getPointerCount() == 1) {
				clicking = true;
				timeTouchDown = System.currentTimeMillis();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (clicking) {
				// A release within 1000 ms of the press is a click; any longer press is a long
				// click, reported only on release and not while the finger is held down.
				if (System.currentTimeMillis() - timeTouchDown <= 1000) {
					mListener.onClick(e);
				} else if (System.currentTimeMillis() - timeTouchDown > 1000) {
					mListener.onLongClick();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than 10 px on either axis from the press point, or any move with several
			// pointers, cancels the click.
			if (clicking && e.getPointerCount() == 1) {
				if (Math.abs(e.getX() - pointLast.x) > 10) {
					clicking = false;
					break;
				} else if (Math.abs(e.getY() - pointLast.y) > 10) {
					clicking = false;
					break;
				}
			} else {
				clicking = false;
			}
			break;
		}
		return true;
	}

	public interface OnClickAndLongClickListener {
		public abstract void onClick(MotionEvent e);

		public abstract void onLongClick();
	}
}
