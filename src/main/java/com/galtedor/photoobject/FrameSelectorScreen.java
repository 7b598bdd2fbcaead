/*
 * Shows a grid of frame images for one of three categories and opens StageScreen for the frame the
 * user taps. onCreate loads category 0's image resource ids on a worker thread behind a progress
 * dialog, then attaches the adapter on the UI thread. The category click handlers replace the
 * shared listFrameImages and notify the adapter, which reads that field directly. A tap passes the
 * current category and the grid position to StageScreen and closes this screen.
 */
package com.galtedor.photoobject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedor.photoobject.imageloader.ImageLoader;
import com.galtedor.photoobject.utility.BitmapSaveUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameSelectorScreen extends Activity {

	/**
	 * Drawable resource ids for the current category. The grid switches category by replacing this
	 * field and calling notifyDataSetChanged.
	 */
	private List<Integer> listFrameImages;

	private GridView gridView;
	private GridViewAdapter adapter;

	/**
	 * Category used for loading and forwarded to StageScreen; starts at 0 to match the first load
	 * in onCreate.
	 */
	private int category = 0;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_grid_selector);

		this.gridView = findViewById(R.id.gridview_image);
		this.inflater = getLayoutInflater();

		this.imageLoader = new ImageLoader(this, 400, 400);

		new AsyncTask<String, Integer, String>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(FrameSelectorScreen.this);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread. The adapter is built here but only handed to the grid in
				// onPostExecute, which runs back on the UI thread.
				listFrameImages = CordinateAndPathManager
						.getCategoryImages(category);

				adapter = new GridViewAdapter();
				return null;
			}

			protected void onPostExecute(String result) {
				// The progress dialog stays up until the adapter is attached.
				gridView.setAdapter(adapter);
				dialog.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClickCategory1(View view) {
		// The category handlers expect the background load to have finished so that adapter is
		// non-null.
		this.category = 0;
		this.listFrameImages = CordinateAndPathManager
				.getCategoryImages(category);
		adapter.notifyDataSetChanged();

	}

	public void onClickCategory2(View view) {
		this.category = 1;
		this.listFrameImages = CordinateAndPathManager
				.getCategoryImages(category);
		adapter.notifyDataSetChanged();
	}

	public void onClickCategory3(View view) {
		this.category = 2;
		this.listFrameImages = CordinateAndPathManager
				.getCategoryImages(category);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Collects the path of every entry in the save folder, in listFiles order. Returns an empty
	 * list if the folder is null, is not a directory, or has no entries.
	 */
	private List<String> getImagePaths() {
		List<String> files = new ArrayList<>();
		File mediaStorageDir = BitmapSaveUtil.getFolder(this);
		if (mediaStorageDir != null) {
			if (!mediaStorageDir.isDirectory())
				return files;
			File[] listFile = mediaStorageDir.listFiles();
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					files.add(listFile[i].getPath());
				}

				return files;

			} else
				return files;

		} else
			return files;

	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return listFrameImages.size();
		}

		@Override
		public Object getItem(int position) {
			return listFrameImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.grid_item_frame_selector, null);
			}

			ImageView img = convertView
					.findViewById(R.id.imageview_grid_item);

			img.setImageResource(listFrameImages.get(position));

			img.setClickable(true);
			// A new listener is set on each bind, so a recycled row opens the frame for its
			// current position.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startNextScreen(position);

				}
			});

			return convertView;
		}
	}

	/**
	 * StageScreen reads both extras back and defaults each to 0. Calling finish removes this
	 * screen, and StageScreen starts a new one when Back is pressed.
	 */
	private void startNextScreen(int position) {
		Intent intent = new Intent(this, StageScreen.class);
		intent.putExtra(StageScreen.EXTRA_FRAME_CATEGORY, category);
		intent.putExtra(StageScreen.EXTRA_FRAME_INDEX, position);
		startActivity(intent);
		finish();
	}
}
