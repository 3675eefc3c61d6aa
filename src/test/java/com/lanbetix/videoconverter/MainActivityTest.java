/*
 * Robolectric tests of MainActivity covering the launcher entry, the picker round trip for a file
 * Uri and for a media store content Uri, a cancelled pick, and the button to the list. The pick
 * helper clicks the button, answers the recorded picker intent through the shadow, and returns the
 * next intent the activity started, or null.
 */
package com.lanbetix.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Created fresh for each test, because JUnit makes a new test instance per test method.
	 */
	MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	@Test
	public void launcherEntryStartsMainActivity() {
		// Checks the manifest: the launcher intent must name MainActivity, and that activity must
		// inflate its layout.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbetix.videoconverter");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity launched = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(R.id.btnSelectVideo, launched.findViewById(R.id.btnSelectVideo).getId());
	}

	@Test
	public void pickedFileOrMediaOpensVideoConvertWithItsPath() {
		Intent started = pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/clip.mp4"))));
		assertEquals(VideoConvert.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/clip.mp4", started.getStringExtra("path"));

		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "movie.3gp");
		values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/");
		// Inserting a row gives a content Uri, so getPath takes the cursor branch instead of the
		// file branch.
		Uri media = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		started = pick(Activity.RESULT_OK, new Intent().setData(media));
		// The media store names the file: its DATA column is the path
		assertTrue(started.getStringExtra("path").matches("/.*/DCIM/movie.*\\.3gp"));
	}

	@Test
	public void cancelledPickOpensNothing() {
		// With null data, onActivityResult returns early and nothing follows the picker.
		assertNull(pick(Activity.RESULT_CANCELED, null));
	}

	@Test
	public void myCreationsOpensTheList() {
		activity.findViewById(R.id.btnMyCreations).performClick();
		assertEquals(MyCreationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps "select video", answers the picker with resultCode and data, and returns what started next. */
	private Intent pick(int resultCode, Intent data) {
		activity.findViewById(R.id.btnSelectVideo).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// The picker intent is consumed first, so the later getNextStartedActivity sees only what
		// the result started.
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadow.receiveResult(picker, resultCode, data);
		return shadow.getNextStartedActivity();
	}
}
