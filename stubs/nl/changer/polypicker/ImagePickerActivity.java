// Stand-in for the poly-picker library's ImagePickerActivity, which the registries
// do not serve: it lists the image files in the device's public Pictures folder;
// each tap picks one, and when the selection limit is reached it hands back the
// picked files' URIs. Back cancels.
package nl.changer.polypicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity implements AdapterView.OnItemClickListener {

	private final List<File> images = new ArrayList<>();
	private final List<Uri> picked = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<>();
		File[] files = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
					images.add(file);
					names.add(file.getName());
				}
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		picked.add(Uri.fromFile(images.get(position)));
		if (picked.size() >= getIntent().getIntExtra("nl.changer.polypicker.extra.selection_limit", 1)) {
			setResult(RESULT_OK, new Intent().putExtra(
					"nl.changer.polypicker.extra.selected_image_uris", picked.toArray(new Uri[0])));
			finish();
		}
	}
}
