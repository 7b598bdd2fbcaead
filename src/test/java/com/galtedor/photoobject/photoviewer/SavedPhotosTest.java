/*
 * Exercises the saved-photo screens: the grid lists the collage folder, a tapped photo opens in
 * the viewer by its path, and the viewer's buttons share or delete it. Photos are real red JPEGs
 * written into that folder, and viewer pixels come from drawing the view into an off-screen
 * bitmap. Grid tests pause and resume the grid activity to check that it rereads the folder.
 */
package com.galtedor.photoobject.photoviewer;

import static com.galtedor.photoobject.TestSupport.clickButton;
import static com.galtedor.photoobject.TestSupport.pinchAndTurn;
import static com.galtedor.photoobject.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedor.photoobject.R;
import com.galtedor.photoobject.TestSupport;
import com.galtedor.photoobject.photoviewer.PhotoViewerCustomeView.ScalingLogic;
import com.galtedor.photoobject.utility.BitmapSaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/** Browsing, viewing, sharing and deleting saved photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedPhotosTest {

	/**
	 * Pure red comes back from JPEG slightly off, so this is the colour the pixel checks expect.
	 */
	private static final int RED = 0xFFFE0000; // TestSupport's photo, through JPEG

	private final File folder = BitmapSaveUtil.getFolder(RuntimeEnvironment.getApplication());

	private File savePhoto(String name, int width, int height) throws IOException {
		return TestSupport.writePhoto(new File(folder, name), width, height,
				ExifInterface.ORIENTATION_NORMAL);
	}

	private static GridView gridOf(ActivityController<PhotoGridScreen> grid) {
		// Runs pending layout so the grid's children and adapter are filled.
		shadowOf(Looper.getMainLooper()).idle();
		return grid.get().findViewById(R.id.gridview_image);
	}

	private static SinglePhotoViewerScreen openFirstPhoto(ActivityController<PhotoGridScreen> grid) {
		gridOf(grid).getChildAt(0).performClick();
		Intent open = shadowOf(grid.get()).getNextStartedActivity();
		// Starts the viewer with the very intent the grid sent, extras included.
		return Robolectric.buildActivity(SinglePhotoViewerScreen.class, open).setup().get();
	}

	private static Bitmap shot(PhotoViewerCustomeView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void gridShowsEachSavedPhotoAndListsThemAgainOnReturn() throws IOException {
		savePhoto("first.jpg", 800, 800);
		savePhoto("second.jpg", 800, 800);
		ActivityController<PhotoGridScreen> grid = Robolectric.buildActivity(PhotoGridScreen.class).setup();

		assertEquals(2, gridOf(grid).getAdapter().getCount());
		// 800 pixels decoded for a 200x200 thumbnail come back halved to 400 wide.
		ImageView thumbnail = (ImageView) gridOf(grid).getChildAt(0);
		// decoded down for the 200x200 thumbnail: a sample size of 4 is capped to 2
		assertEquals(400, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		savePhoto("third.jpg", 800, 800);
		// Pausing and resuming must relist the folder, picking up the file written after the first
		// listing.
		grid.pause().resume();
		assertEquals(3, gridOf(grid).getAdapter().getCount());
	}

	@Test
	public void viewerFitsThePhotoAndFingersMoveScaleAndTurnIt() throws IOException {
		File photo = savePhoto("wide.jpg", 400, 100);
		ActivityController<PhotoGridScreen> grid = Robolectric.buildActivity(PhotoGridScreen.class).setup();
		SinglePhotoViewerScreen viewer = openFirstPhoto(grid);
		// The viewer gets the file's full path in the image_path extra.
		assertEquals(photo.getPath(), viewer.getIntent().getStringExtra("image_path"));
		PhotoViewerCustomeView view = viewer.findViewById(R.id.photoviewer_custom_view);
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;

		// fitted to the width, a quarter as high, in the middle
		Bitmap shot = shot(view);
		assertEquals(RED, shot.getPixel(2, y));
		// Fitted to width, the 400x100 photo is a quarter as high as the view is wide, so its
		// half-height is x / 4; example: 480 wide gives 60. The row 4 pixels inside the top edge
		// is red, the row 4 outside is empty.
		assertEquals(RED, shot.getPixel(x, y - x / 4 + 4));
		assertEquals(0, shot.getPixel(x, y - x / 4 - 4));

		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x, y + 100);
		touch(view, MotionEvent.ACTION_UP, x, y + 100);
		shot = shot(view);
		assertEquals(RED, shot.getPixel(x, y + 100));
		// The band's old middle is empty only while its half-height x / 4 is under the 100-pixel
		// drag.
		assertEquals(0, shot.getPixel(x, y));

		// twice as large, turned upright
		pinchAndTurn(view, x, y + 100);
		shot = shot(view);
		assertEquals(RED, shot.getPixel(x, y - 150));
		assertNotEquals(RED, shot.getPixel(x + 150, y + 100));
	}

	@Test
	public void viewerStartedWithoutAPathCloses() {
		// With no image path extra the viewer finishes at once.
		assertTrue(Robolectric.buildActivity(SinglePhotoViewerScreen.class).setup().get().isFinishing());
	}

	@Test
	public void shareOffersThePhotoThroughAChooser() throws IOException {
		File photo = savePhoto("shared.jpg", 400, 100);
		SinglePhotoViewerScreen viewer = openFirstPhoto(
				Robolectric.buildActivity(PhotoGridScreen.class).setup());
		clickButton(viewer, "Share");

		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(photo.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void deleteRemovesThePhotoAndTheGridForgetsIt() throws IOException {
		File photo = savePhoto("deleted.jpg", 400, 100);
		ActivityController<PhotoGridScreen> grid = Robolectric.buildActivity(PhotoGridScreen.class).setup();
		SinglePhotoViewerScreen viewer = openFirstPhoto(grid);
		clickButton(viewer, "Delete");

		assertFalse(photo.exists());
		// Delete removes the file and closes the viewer; the resumed grid then shows no items.
		assertTrue(viewer.isFinishing());
		grid.pause().resume();
		assertEquals(0, gridOf(grid).getAdapter().getCount());
	}

	@Test
	public void fitKeepsThePhotosShapeInsideTheView() {
		// 400x100 in 320x400 is width-bound at 0.8, giving 320x80; 100x400 already fits, so it
		// keeps its own size. Both sit at the origin.
		assertEquals(new Rect(0, 0, 320, 80),
				PhotoViewerCustomeView.calculateDstRect(400, 100, 320, 400, ScalingLogic.FIT));
		assertEquals(new Rect(0, 0, 100, 400),
				PhotoViewerCustomeView.calculateDstRect(100, 400, 320, 400, ScalingLogic.FIT));
	}
}
