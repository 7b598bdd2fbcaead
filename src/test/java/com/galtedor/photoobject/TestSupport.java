/*
 * Touch, click, photo and reflection helpers shared by the tests, built only on platform calls.
 * touch builds one MotionEvent from x, y pairs and dispatches it, and pinchAndTurn chains such
 * events into one two-finger gesture. writePhoto makes a real JPEG with an EXIF orientation, and
 * field reads private state for assertions.
 */
package com.galtedor.photoobject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** What the tests do as a user would: touches, button clicks, photos on the device. */
public final class TestSupport {

	/** Sends one touch event to the view, with a pointer at each x, y pair. */
	public static void touch(View view, int action, float... points) {
		// An odd trailing coordinate is ignored.
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so pointer 1 keeps the same id across a gesture's
			// events.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time equals event time for every event; then meta and button state 0, precision 1
		// by 1, device, edge flags, source and flags 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatch returns, so a receiving view must not keep it.
		event.recycle();
	}

	/** Two fingers about (x, y): spread to twice their distance, then turn a quarter clockwise. */
	public static void pinchAndTurn(View view, float x, float y) {
		// Pointer index 1 goes into the action's index bits, so getActionMasked still gives
		// POINTER_DOWN and POINTER_UP.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
		touch(view, secondDown, x - 20, y, x + 20, y);
		// Finger distance goes from 40 to 80, then the line turns from horizontal to vertical at
		// that same distance.
		touch(view, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
		touch(view, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
		touch(view, secondUp, x, y - 40, x, y + 40);
		touch(view, MotionEvent.ACTION_UP, x, y - 40);
	}

	public static void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks only the first view whose text matches, and throws if none is found.
		found.get(0).performClick();
	}

	/** Writes a red JPEG photo, with the given EXIF orientation. */
	public static File writePhoto(File file, int width, int height, int orientation) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The orientation tag is written into the saved JPEG afterwards, as compress adds none.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the owner's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
