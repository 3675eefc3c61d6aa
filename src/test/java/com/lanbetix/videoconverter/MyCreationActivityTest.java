/*
 * Checks that MyCreationActivity lists the output folder in sorted order and that a tap starts
 * PlayVideo on the tapped file.
 */
package com.lanbetix.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

	@Test
	public void listsTheConvertedVideosAndPlaysATappedOne() throws Exception {
		File folder = FileUtils.getOutputFolder();
		folder.mkdirs();
		// The files are created out of order, so a.mp4 appearing first shows the list is sorted.
		new File(folder, "b.avi").createNewFile();
		new File(folder, "a.mp4").createNewFile();
		MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listVideos);
		assertEquals(2, list.getCount());
		assertEquals("a.mp4", ((TextView) list.getAdapter().getView(0, null, list)).getText());

		// After sorting, position 1 is b.avi, so the "outputfile" extra must be b.avi's path.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), started.getComponent().getClassName());
		assertEquals(new File(folder, "b.avi").getPath(), started.getStringExtra("outputfile"));
	}
}
