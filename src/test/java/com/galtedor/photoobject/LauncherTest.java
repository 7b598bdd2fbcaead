/*
 * Starts each launcher activity the manifest declares, as the home screen would, after making one
 * empty saved.jpg in the collage folder. Background tasks run inline so each screen has filled its
 * grid before the count is read.
 */
package com.galtedor.photoobject;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.galtedor.photoobject.utility.BitmapSaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

/** The start: what the host does, starting each launcher entry of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void eachLauncherEntryStartsOnItsFirstScreen() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		File folder = BitmapSaveUtil.getFolder(app);
		folder.mkdirs();
		// One saved file, so a screen listing saved photos should show exactly one item.
		new File(folder, "saved.jpg").createNewFile();

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
		// The manifest must have exactly two launcher entries.
		assertEquals(2, entries.size());
		for (ResolveInfo entry : entries) {
			String name = entry.activityInfo.name;
			@SuppressWarnings("unchecked")
			Class<Activity> screen = (Class<Activity>) Class.forName(name);
			Activity activity = Robolectric.buildActivity(screen,
					new Intent(main).setClassName(app, name)).setup().get();
			GridView grid = activity.findViewById(R.id.gridview_image);
			// The frame selector offers 6 frames; the other entry lists the single saved file.
			int expected = activity instanceof FrameSelectorScreen ? 6 : 1;
			assertEquals(name, expected, grid.getAdapter().getCount());
		}
	}
}
