/*
 * Shows every entry in the saved-photo folder as a grid of thumbnails and opens
 * SinglePhotoViewerScreen for the tapped one. onCreate builds the image loader and adapter.
 * onResume rebuilds the path list and notifies the adapter, so files added or removed while the
 * screen was away show up. The adapter reads the shared listImagePaths field on each call, and
 * each cell's click passes its path on as the "image_path" extra.
 */
package com.galtedor.photoobject.photoviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedor.photoobject.R;
import com.galtedor.photoobject.imageloader.ImageLoader;
import com.galtedor.photoobject.utility.AdHelper;
import com.galtedor.photoobject.utility.BitmapSaveUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridScreen extends Activity {

	private GridView gridView;
	private GridViewAdapter adapter;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Replaced, not edited, by onResume; because the adapter reads this field on every call, it
	 * sees the new list once notifyDataSetChanged runs.
	 */
	private List<String> listImagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_grid_screen);
		AdHelper.showInterstitial(this);

		gridView = findViewById(R.id.gridview_image);
		inflater = getLayoutInflater();
		imageLoader = new ImageLoader(this, 200, 200);
		listImagePaths = getImagePaths();
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		listImagePaths = getImagePaths();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Return list of paths of the files in the saved photo folder
	 * @return
	 */
	private List<String> getImagePaths() {
		// Returns an empty list, never null, when the folder is missing or not a directory, or
		// when listFiles gives null or no entries. Every entry is added unfiltered, in the order
		// listFiles returns.
		List<String> list = new ArrayList<String>();
		File folder = BitmapSaveUtil.getFolder(this);
		if (folder != null && folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					list.add(files[i].getPath());
				}
				return list;
			}
		}
		return list;
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listImagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return listImagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled cell is reused when the grid offers one; a new one is inflated only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_photo_viewer,
						null);
			}
			ImageView imageView = convertView
					.findViewById(R.id.imageview_grid_item);
			imageLoader.DisplayImage(listImagePaths.get(position), imageView);

			imageView.setClickable(true);
			// The listener is set on every bind because a recycled cell still holds the listener
			// for the position it showed before; the final position is captured here.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSinglePhotoViewerScreen(position);
				}
			});
			return convertView;
		}
	}

	/**
	 * @desc Start single photo viewer screen
	 * @param position
	 */
	private void startSinglePhotoViewerScreen(int position) {

		// Create intent object
		Intent intent = new Intent(this, SinglePhotoViewerScreen.class);

		// Add extras
		intent.putExtra("image_path", listImagePaths.get(position));

		// Start activity
		startActivity(intent);
	}
}
