/*
 * Drives the collage screens end to end under Robolectric with native drawing, so pixels read from
 * the stage view are really drawn. Tests start the stage with a frame category of 0 and a frame
 * index, reach the first block of the frame through private fields, and check block state, screen
 * pixels, dialogs and saved files. placePhoto puts one real JPEG in the public Pictures folder,
 * taps the block's add button, runs the picker activity on the request the stage sent, and hands
 * its result back to the stage. Background saves run inline, so their files exist before the
 * assertions read them.
 */
package com.galtedor.photoobject;

import static com.galtedor.photoobject.TestSupport.clickButton;
import static com.galtedor.photoobject.TestSupport.field;
import static com.galtedor.photoobject.TestSupport.pinchAndTurn;
import static com.galtedor.photoobject.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedor.photoobject.utility.BitmapSaveUtil;

import nl.changer.polypicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Calendar;

/** Making a collage, from the frame selector to the saved file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

	private static final int ADD_BUTTON = 0xFF3399FF; // btn_add_normal, above its word
	private static final int FRAME_BACKGROUND = 0xFFFF00FF;
	private static final int FRAME_5 = 0xFFDAA520; // ob5

	private StageScreen stage;
	private StageView stageView;
	private Intent pickRequest;

	@Before
	public void runAsyncTasksInPlace() {
		// Runs each AsyncTask's background work on the calling thread, so a SaveImageAsync has
		// written its file by the time the dialog click and looper idle return.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void startStage(int frame) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageScreen.class)
				.putExtra(StageScreen.EXTRA_FRAME_CATEGORY, 0)
				.putExtra(StageScreen.EXTRA_FRAME_INDEX, frame);
		// setup() drives the activity to resumed and visible, so the stage view is laid out and
		// has a real width and height.
		stage = Robolectric.buildActivity(StageScreen.class, intent).setup().get();
		stageView = stage.findViewById(R.id.mycustomview);
	}

	private BlockInfo block() throws ReflectiveOperationException {
		// Reads private fields by name, so renaming handler or frameObject breaks these tests with
		// a reflection exception.
		CollageHandler handler = field(stageView, "handler");
		FrameObject frame = field(handler, "frameObject");
		return frame.getBlockInfos().get(0);
	}

	private void tap(float x, float y) {
		// Down and up at the same point with no move in between; aDragFromTheAddButtonIsNoClick
		// shows that moving between them stops this counting as a click.
		touch(stageView, MotionEvent.ACTION_DOWN, x, y);
		touch(stageView, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps frame 1's add button and picks a photo from the device's Pictures folder. */
	private BlockInfo placePhoto(int orientation) throws Exception {
		// A 2000x1000 photo with the given EXIF orientation; it is the only image file in
		// Pictures, so it is the picker's first row.
		TestSupport.writePhoto(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "photo.jpg"), 2000, 1000, orientation);
		startStage(0);
		BlockInfo block = block();
		tap(block.getCenterX(), block.getCenterY());
		// The add button must start the picker for a result; receiveResult below matches the reply
		// to this same intent.
		pickRequest = shadowOf(stage).getNextStartedActivityForResult().intent;
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickRequest)
				.setup().get();
		// The picker's content is a bare ListView, so it is the first child of the content frame;
		// one click reaches the selection limit of 1 and finishes the picker with RESULT_OK.
		ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(stage).receiveResult(pickRequest, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return block;
	}

	private void longPress(float x, float y) throws InterruptedException {
		touch(stageView, MotionEvent.ACTION_DOWN, x, y);
		// The gap of just over a second between down and up is what turns this into a long press
		// rather than a tap.
		Thread.sleep(1100);
		touch(stageView, MotionEvent.ACTION_UP, x, y);
	}

	private void answerLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the click queued, such as the dialog closing and a
		// save's toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog openSaveDialog() {
		clickButton(stage, "Save");
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void tappingAFrameStartsTheStageWithIt() {
		FrameSelectorScreen selector = Robolectric.setupActivity(FrameSelectorScreen.class);
		GridView grid = selector.findViewById(R.id.gridview_image);
		// The grid's children exist only after the looper runs the pending layout.
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(3).performClick();

		Intent next = shadowOf(selector).getNextStartedActivity();
		assertEquals(StageScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra(StageScreen.EXTRA_FRAME_CATEGORY, -1));
		assertEquals(3, next.getIntExtra(StageScreen.EXTRA_FRAME_INDEX, -1));
		assertTrue(selector.isFinishing());
	}

	@Test
	public void stageFitsTheFrameWithTheAddButtonAtItsBlockCentre() {
		// Example: a 1600x1200 view gives scale min(2, 2.5) = 2, left (1600 - 1600) / 2 = 0 and
		// top (1200 - 960) / 2 = 120.
		startStage(4); // ob5: its block's centre is (560, 273) on the 800x480 base
		int width = stageView.getWidth();
		int height = stageView.getHeight();
		float scale = Math.min(width / 800f, height / 480f);
		// The cast applies before the division, so the offset is the whole-pixel part of the spare
		// space, halved with integer division.
		int left = (int) (width - 800 * scale) / 2;
		int top = (int) (height - 480 * scale) / 2;

		Bitmap shot = stageView.getBitmap();
		// 24 pixels above the block centre lands on the add button above its word.
		assertEquals(ADD_BUTTON, shot.getPixel((int) (left + 560 * scale), (int) (top + 273 * scale) - 24));
		assertEquals(FRAME_BACKGROUND, shot.getPixel((int) (left + 460 * scale), (int) (top + 273 * scale)));
		assertEquals(FRAME_5, shot.getPixel(left + 2, top + 2));
		// Needs the frame to sit at least 2 pixels below the view's top; above it the view draws
		// nothing and the pixel stays fully transparent.
		assertEquals(0, shot.getPixel(width / 2, top - 2));
	}

	@Test
	public void addButtonPutsAPickedPhotoIntoTheBlock() throws Exception {
		// A 90-degree EXIF turn makes the 2000x1000 file upright at 1000x2000, and decoding halves
		// that to 500x1000.
		BlockInfo block = placePhoto(ExifInterface.ORIENTATION_ROTATE_90);

		assertEquals(1, pickRequest.getIntExtra("nl.changer.polypicker.extra.selection_limit", 0));
		assertTrue(block.isPhotoAdded());
		assertEquals(500, block.getBitmapPhoto().getWidth());
		assertEquals(1000, block.getBitmapPhoto().getHeight());
	}

	@Test
	public void fingersMoveScaleAndRotateThePhoto() throws Exception {
		BlockInfo block = placePhoto(ExifInterface.ORIENTATION_NORMAL);
		float x = block.getCenterX();
		float y = block.getCenterY();
		// Private offsets read before the drag, so the asserts below can check they moved by
		// exactly the finger's 30 and 15.
		int tx = field(block, "tx");
		int ty = field(block, "ty");

		touch(stageView, MotionEvent.ACTION_DOWN, x, y);
		touch(stageView, MotionEvent.ACTION_MOVE, x + 30, y + 15);
		touch(stageView, MotionEvent.ACTION_UP, x + 30, y + 15);
		assertEquals(tx + 30, (int) field(block, "tx"));
		assertEquals(ty + 15, (int) field(block, "ty"));

		// Each gesture doubles the finger distance from 40 to 80 and turns their line from 0 to 90
		// degrees; scale and angle carry across gestures, so gesture 2 expects 4 and 180.
		for (int gesture = 1; gesture <= 2; gesture++) {
			pinchAndTurn(stageView, x, y);
			assertEquals(Math.pow(2, gesture), block.getScaleFactor(), 0.001);
			assertEquals(90 * gesture, block.getRotationAngle(), 0.001);
		}
		// Two-finger gestures must leave the offset from the earlier one-finger drag unchanged.
		assertEquals(tx + 30, (int) field(block, "tx"));
	}

	@Test
	public void longPressAsksToRemoveThePhoto() throws Exception {
		BlockInfo block = placePhoto(ExifInterface.ORIENTATION_NORMAL);
		int x = block.getCenterX();
		int y = block.getCenterY();

		longPress(x, y);
		// Answering no keeps the photo; the second long press answered yes removes it and shows
		// the add button again.
		answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(block.isPhotoAdded());

		longPress(x, y);
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(block.isPhotoAdded());
		assertNull(block.getBitmapPhoto());
		assertEquals(ADD_BUTTON, stageView.getBitmap().getPixel(x, y - 24));
	}

	@Test
	public void saveWritesTheCollageUnderTheDatedName() {
		startStage(0);
		AlertDialog dialog = openSaveDialog();
		EditText name = dialog.findViewById(R.id.save_edittext);
		TextView folder = dialog.findViewById(R.id.textview_folder);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1; parts are not zero padded, so March gives
		// "-3-" rather than "-03-".
		assertTrue(name.getText().toString().startsWith(now.get(Calendar.YEAR) + "-"
				+ (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-"));
		assertEquals(BitmapSaveUtil.getFolderPath(stage), folder.getText().toString());

		name.setText("collage");
		// Saving under "collage" must write collage.jpg in the folder shown in the dialog, as
		// large as the whole stage view.
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

		Bitmap saved = BitmapFactory.decodeFile(
				new File(BitmapSaveUtil.getFolder(stage), "collage.jpg").getPath());
		assertEquals(stageView.getWidth(), saved.getWidth());
		assertEquals(stageView.getHeight(), saved.getHeight());
	}

	@Test
	public void anEmptyNameOrDiscardSavesNothing() {
		startStage(0);
		((EditText) openSaveDialog().findViewById(R.id.save_edittext)).setText("");
		// An empty name answered yes, then a discarded dialog, must both leave the folder empty;
		// list() is null if the folder was never made.
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		openSaveDialog();
		answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);

		String[] saved = BitmapSaveUtil.getFolder(stage).list();
		assertTrue(saved == null || saved.length == 0);
	}

	@Test
	public void backFromTheStageOpensTheFrameSelector() {
		startStage(0);
		// Back needs both key down and key up to open the frame selector and finish the stage.
		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(FrameSelectorScreen.class.getName(),
				shadowOf(stage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stage.isFinishing());
	}

	@Test
	public void aDragFromTheAddButtonIsNoClick() throws Exception {
		startStage(0);
		BlockInfo block = block();
		touch(stageView, MotionEvent.ACTION_DOWN, block.getCenterX(), block.getCenterY());
		// A 15-pixel move between down and up must cancel the add button's click, so no picker
		// starts.
		touch(stageView, MotionEvent.ACTION_MOVE, block.getCenterX() + 15, block.getCenterY());
		touch(stageView, MotionEvent.ACTION_UP, block.getCenterX() + 15, block.getCenterY());

		assertNull(shadowOf(stage).getNextStartedActivity());
	}

	@Test
	public void inSampleSizeFollowsTheOrientationAndIsAPowerOfTwo() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 2000;
		options.outHeight = 1000;
		// 2000x1000 against 400x200 gives 4; read as turned, 1000x2000 gives 2; a request larger
		// than the image gives 1.
		assertEquals(4, StageScreen.calculateInSampleSize(options, 400, 200, ExifInterface.ORIENTATION_NORMAL));
		assertEquals(2, StageScreen.calculateInSampleSize(options, 400, 200, ExifInterface.ORIENTATION_ROTATE_90));
		assertEquals(1, StageScreen.calculateInSampleSize(options, 4000, 4000, ExifInterface.ORIENTATION_NORMAL));
		options.outWidth = 40000;
		options.outHeight = 40000;
		// The side ratio here is 80, yet the expected size stays at 16.
		assertEquals(16, StageScreen.calculateInSampleSize(options, 500, 500, ExifInterface.ORIENTATION_NORMAL));
	}
}
