/*
 * Hosts a StageView that lays out a chosen frame's blocks, lets the user fill a block with a
 * gallery photo or clear it, and saves the composed image. The frame category and index come from
 * the intent, and StageView is loaded only after its first layout gives it a size. A block click
 * stores that block and opens the picker limited to one image. onActivityResult turns the returned
 * URI into a file path, decodes it scaled down toward 500 by 500 with EXIF rotation applied, and
 * assigns it to the stored block. Saving asks for a file name based on the current time and writes
 * the image with SaveImageAsync.
 */
package com.galtedor.photoobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedor.photoobject.utility.AdHelper;
import com.galtedor.photoobject.utility.BitmapSaveUtil;
import com.galtedor.photoobject.utility.SaveImageAsync;

import java.io.IOException;
import java.util.Calendar;

public class StageScreen extends Activity implements OnBlockClickListener {

	private StageView stageView;

	/**
	 * Request code used to launch the picker and matched again in onActivityResult.
	 */
	private static final int REQUEST_PHOTO_SELECTION = 11;

	private int screenWidth, screenHeight;

	/**
	 * Intent extra keys that FrameSelectorScreen also uses when it starts this screen.
	 */
	public static final String EXTRA_FRAME_CATEGORY = "frame category";
	public static final String EXTRA_FRAME_INDEX = "frame index";
	private int selectedIndex = 0;
	private int categoryIndex = 0;
	/**
	 * Block last clicked or long-clicked, and the target for the next picked photo. A result that
	 * arrives while this is still null is ignored.
	 */
	private BlockInfo blockInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actvity_stage);

		AdHelper.showInterstitial(this);

		updateFrameInfo();
		updateScreenDimensions();

		this.stageView = findViewById(R.id.mycustomview);

		// The view's measured size is only known after layout, so setSize and onLoadView wait for
		// the first global layout. The listener removes itself so the load happens once, even when
		// later layouts occur.
		this.stageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						stageView.setSize(stageView.getMeasuredWidth(),
								stageView.getMeasuredHeight());
						stageView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						stageView.onLoadView(categoryIndex, selectedIndex,
								StageScreen.this);
					}
				});
	}

	private void updateFrameInfo() {
		// Missing extras fall back to category 0 and frame 0.
		categoryIndex = getIntent().getIntExtra(EXTRA_FRAME_CATEGORY, 0);
		selectedIndex = getIntent().getIntExtra(EXTRA_FRAME_INDEX, 0);
	}

	private void updateScreenDimensions() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

	}

	public void onSelectFrames(View view) {

	}

	public void onSave(View view) {

		// If the view returns no bitmap, no save dialog is shown.
		Bitmap tmpBmp = stageView.getBitmap();
		if (tmpBmp != null) {
			showFileSaveDialog(this, tmpBmp);
		}
	}

	public void showFileSaveDialog(Context mContext, final Bitmap bitmap) {

		Calendar c1 = Calendar.getInstance();

		// Name is year-month-day-hour-minute-second, joined by hyphens without zero padding. The
		// month gets 1 added because Calendar counts months from 0.
		final String fileName = (c1.get(Calendar.YEAR) + "-"
				+ (c1.get(Calendar.MONTH) + 1) + "-" + c1.get(Calendar.DAY_OF_MONTH)
				+ "-" + c1.get(Calendar.HOUR_OF_DAY) + "-"
				+ c1.get(Calendar.MINUTE) + "-" + c1.get(Calendar.SECOND));

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("File Save");
		alert.setMessage("You can rename file. Image will save at below given path ");

		LayoutInflater layoutinflater = getLayoutInflater();

		alert.setCancelable(false);

		View save_layout = layoutinflater.inflate(R.layout.save_textview, null);

		final EditText fileNameEdittext = save_layout
				.findViewById(R.id.save_edittext);

		fileNameEdittext.setText(fileName);

		final TextView textView_folder_path = save_layout
				.findViewById(R.id.textview_folder);
		textView_folder_path.setText(BitmapSaveUtil
				.getFolderPath(getApplicationContext()));

		alert.setView(save_layout);

		alert.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String stringFileName = fileNameEdittext.getText().toString();

				// An empty name saves nothing, but the dialog is still dismissed.
				if (stringFileName != null && stringFileName.length() > 0) {

					if (bitmap != null) {
						new SaveImageAsync(StageScreen.this, bitmap,
								stringFileName).execute();
					}

				}
				dialog.dismiss();
			}
		});

		alert.setNegativeButton("DISCARD",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		AlertDialog filesaveAlert = alert.create();
		filesaveAlert.show();
	}

	private void setBitmapOnSelectedFrame(Bitmap bitmap) {
		// Does nothing unless both a decoded bitmap and a target block exist. invalidate makes the
		// StageView redraw with the new photo.
		if (bitmap != null && blockInfo != null) {
			Log.e("lp", "on bitmap selected");
			blockInfo.setPhotoAdded(true);
			blockInfo.setBitmapPhoto(bitmap);
			stageView.invalidate();
		}
	}

	private void showPhotoSelectDialog() {
		// A limit of 1 lets the user pick only one image for the clicked block.
		PhotoSelectorUtil.selectNumberOfImages(StageScreen.this, 1,
				REQUEST_PHOTO_SELECTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PHOTO_SELECTION) {

				// Extra key under which the picker returns the chosen image URIs.
				Parcelable[] parcelableUris = data
						.getParcelableArrayExtra("nl.changer.polypicker.extra.selected_image_uris");

				if (parcelableUris != null) {
					// Java doesn't allow array casting, this is a little hack
					Uri[] mediaUris = new Uri[parcelableUris.length];
					// Copies the array element by element; each element must be a Uri, or
					// arraycopy throws ArrayStoreException.
					System.arraycopy(parcelableUris, 0, mediaUris, 0,
							parcelableUris.length);

					if (mediaUris != null && mediaUris.length > 0) {

						// Only the first URI is used, decoded toward a 500 by 500 target.
						final int desireWidth = 500;
						final int desireHeight = 500;
						Bitmap bitmap = getBitmapFromPath(this, desireWidth,
								desireHeight, getPath(this, mediaUris[0]));
						if (bitmap != null) {
							setBitmapOnSelectedFrame(bitmap);
						}
					}
				}

			}

		}
	}

	/**
	 * Decodes in two passes. The first pass sets only the bounds, so outWidth and outHeight are
	 * filled without allocating pixels. The EXIF orientation and those bounds then give the sample
	 * size, and the second pass decodes the pixels, which are then rotated upright.
	 */
	public static Bitmap getBitmapFromPath(Context context, int desireWidth,
			int desireHeight, String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Stays 0 when the EXIF data cannot be read, and calculateInSampleSize then treats the
		// image as unrotated.
		int orientationFlag = 0;

		try {

			ExifInterface exif = new ExifInterface(filePath);
			orientationFlag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

		} catch (IOException e1) {

		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, desireWidth,
				desireHeight, orientationFlag);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// If the file cannot be decoded, this is null; rotateImage then still returns null, and
		// onActivityResult skips it.
		Bitmap tmpBitmap = BitmapFactory.decodeFile(filePath, options);

		tmpBitmap = rotateImage(tmpBitmap, filePath);

		return tmpBitmap;
	}

	/**
	 * Reads the EXIF orientation again. For 90, 180 or 270 it builds a filtered, rotated copy and
	 * recycles the source, so callers must use only the returned bitmap. On any exception it
	 * returns whichever bitmap it currently holds.
	 */
	public static Bitmap rotateImage(Bitmap source, String imagePath) {
		Bitmap bitmap = source;
		try {

			ExifInterface ei = new ExifInterface(imagePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			float degree = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Any other orientation value, including mirrored ones, gets no rotation.
			default:
				degree = 0;
			}
			if (degree != 0) {
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), matrix, true);
				source.recycle();
			}

		} catch (Exception e) {
			return bitmap;
		}

		return bitmap;
	}

	/**
	 * Divides each raw dimension by the matching requested one, rounds, and keeps the smaller
	 * ratio. For a 90 or 270 rotation the image is turned after decoding, so height is compared
	 * with reqWidth and width with reqHeight. Example: 3000 wide by 4000 high, normal orientation,
	 * 500 by 500 gives heightRatio 8 and widthRatio 6, so 6, which the steps below reduce to 4,
	 * decoding about 750 by 1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, int orientationFlag) {
		// Raw height and width of image

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((orientationFlag == ExifInterface.ORIENTATION_ROTATE_270 || orientationFlag == ExifInterface.ORIENTATION_ROTATE_90)
				&& (height > reqWidth || width > reqHeight)) {
			// Rotated image: compare against the swapped requested dimensions
			final int heightRatio = Math.round((float) height
					/ reqWidth);
			final int widthRatio = Math.round((float) width
					/ reqHeight);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		} else if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ reqHeight);
			final int widthRatio = Math.round((float) width
					/ reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio
					: widthRatio;
		}

		// Reduces the ratio to a power of two no greater than 16, leaving 0, 1 and 2 as they are.
		// A ratio can round to 0, for example 600 high by 100 wide gives round(1.2)=1 and
		// round(0.2)=0. BitmapFactory treats any sample size of 1 or less as 1.
		if (inSampleSize > 16) {
			return 16;
		} else if (inSampleSize > 8) {
			return 8;
		} else if (inSampleSize > 4) {
			return 4;
		} else if (inSampleSize > 2) {
			return 2;
		} else {
			return inSampleSize;
		}
	}

	/**
	 * Same display-metrics lookup as updateScreenDimensions, but the size is returned as a Point
	 * instead of being stored.
	 */
	private Point getDisplaySize(Context c) {
		Point point = new Point();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		point.x = metrics.widthPixels;
		point.y = metrics.heightPixels;
		return point;
	}

	/**
	 * Asks the content resolver for the URI's "_data" column and reads the first row. If the query
	 * returns no cursor, it falls back to the URI's own path. The finally block closes the cursor
	 * on every path that opened one.
	 */
	public String getPath(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { "_data" };
			cursor = context.getContentResolver().query(uri, proj, null,
					null, null);
			if (cursor == null) {
				return uri.getPath();
			}
			int column_index = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			Log.e("P", "" + cursor.getString(column_index));
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onBlockClick(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
		showPhotoSelectDialog();
	}

	@Override
	public void onBlockLongClick(BlockInfo blockInfo) {
		// A long click asks for confirmation before clearing the block's photo.
		this.blockInfo = blockInfo;
		showPhotoDeleteDialog(StageScreen.this, blockInfo);
	}

	public void showPhotoDeleteDialog(final Context mContext,
			final BlockInfo object) {

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		alert.setMessage("Are you sure want to delete photo?");
		alert.setCancelable(false);

		alert.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Clears the block's photo, then redraws the stage without it.
						object.removePhoto();
						stageView.invalidate();

						dialog.dismiss();
					}
				});

		alert.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		AlertDialog deleteAlert = alert.create();
		deleteAlert.show();
	}

	@Override
	public void onBackPressed() {
		// FrameSelectorScreen finished itself when it opened this screen, so a fresh one is
		// started before this activity closes.
		startFrameSelectionScreen();
		super.onBackPressed();
	}

	private void startFrameSelectionScreen() {
		Intent intent = new Intent(this, FrameSelectorScreen.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Forwards the destroy to StageView before the activity's own teardown.
		stageView.onDestroy();
		super.onDestroy();
	}
}
