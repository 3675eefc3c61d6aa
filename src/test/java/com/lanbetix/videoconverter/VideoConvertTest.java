/*
 * Robolectric tests of VideoConvert that run real ffmpeg conversions on clips made by TestClips.
 * The helpers build on each other: open builds the screen on a "path" extra; openPrepared also
 * gives ShadowMediaPlayer a 4 s duration and fires the VideoView's prepared listener; pickFormat
 * taps a popup entry; and startConversion routes ConvertTask's background part into a
 * PausedExecutorService. convert, or a test, then decides when that background part runs, and
 * convert derives the expected output path.
 */
package com.lanbetix.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {

	/**
	 * The nine formats the popup can list; each source leaves out the entry for its own extension,
	 * so eight remain.
	 */
	static final List<String> FORMATS = Arrays.asList("AVI", "MP4", "FLV", "MKV", "MOV", "MPG", "MPEG", "WMV", "3GP");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void allowExit() {
		// Removes the exit-blocking security manager set in the convert test, so later tests and
		// the runner can exit normally.
		System.setSecurityManager(null);
	}

	@Test
	public void opensOnPathWithBannerOnlyWhenConnected() {
		VideoConvert activity = open("/sdcard/Movies/clip.mp4");
		assertEquals("clip.mp4", text(activity, R.id.tv_filename));
		VideoView video = (VideoView) activity.findViewById(R.id.videoView1);
		assertEquals("/sdcard/Movies/clip.mp4", shadowOf(video).getVideoPath());
		// The banner is expected to be visible while the shadow reports a network.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both network types makes the next screen find no connection and hide the
		// banner.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity = open("/sdcard/Movies/clip.mp4");
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void popupListsTheEightOtherFormatsAndATapPicksOne() {
		VideoConvert activity = null;
		for (String source : FORMATS) {
			// The source's extension decides which format is left out, for example "clip.mpg"
			// lists every format except MPG.
			activity = open("/sdcard/clip." + source.toLowerCase());
			activity.findViewById(R.id.iv_dropDown).performClick();
			List<String> others = new ArrayList<String>(FORMATS);
			others.remove(source);
			assertEquals(others, popupTitles());
		}
		pickFormat(activity, "MPG");
		assertEquals("MPG", text(activity, R.id.iv_dropDown));
		// The pick must reach both the drop-down's label and VideoConvert.currentFormat, which
		// FileUtils uses for the output extension.
		assertEquals("MPG", VideoConvert.currentFormat);
	}

	@Test
	public void preparedVideoIsTheSliceAndDraggingTrimsWhatIsConverted() throws Exception {
		VideoConvert activity = openPrepared(TestClips.make(folder.getRoot(), "trim.mp4"));
		assertEquals("00:00", text(activity, R.id.left_pointer));
		assertEquals("00:04", text(activity, R.id.right_pointer));

		View bar = activity.findViewById(R.id.seek_bar);
		// Starting at x 0 grabs the left thumb, which is nearer than the right one at the far end;
		// releasing at mid width puts it at about 2000 ms of 4000, so the label reads "00:02" and
		// the video seeks there.
		drag(bar, 0, bar.getWidth() / 2);
		assertEquals("00:02", text(activity, R.id.left_pointer));
		assertEquals(2000, ((VideoView) activity.findViewById(R.id.videoView1)).getCurrentPosition());

		String output = convert(activity, "AVI");
		// The output duration must be about 2 s, within 0.2 s, which shows that only the 2..4 s
		// slice was converted.
		assertEquals(2.0, Double.parseDouble(TestClips.probe(output, "format=duration")), 0.2);
	}

	@Test
	public void previewPlaysTheSliceUntilTheRightThumbOrPause() throws Exception {
		VideoConvert activity = openPrepared(TestClips.make(folder.getRoot(), "preview.mp4"));
		View bar = activity.findViewById(R.id.seek_bar);
		View play = activity.findViewById(R.id.imageViewPlay);
		VideoView video = (VideoView) activity.findViewById(R.id.videoView1);
		drag(bar, 0, bar.getWidth() / 2);

		play.performClick();
		// Idling runs the screen's posted work, which starts the preview at the left thumb, 2000
		// ms.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());
		assertEquals(2000, video.getCurrentPosition());
		assertEquals(R.drawable.pause, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
		// The bar is blocked while the preview plays, so this drag leaves the left thumb at
		// "00:02".
		drag(bar, bar.getWidth() / 2, 0);
		assertEquals("00:02", text(activity, R.id.left_pointer));

		// Seeking to the right thumb and idling for 100 ms lets the screen's periodic check stop
		// playback and restore the play icon.
		video.seekTo(4000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());

		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once paused, the bar must accept touches again, so dragging back to 0 moves the left
		// thumb to "00:00".
		play.performClick();
		assertFalse(video.isPlaying());
		drag(bar, bar.getWidth() / 2, 0);
		assertEquals("00:00", text(activity, R.id.left_pointer));
	}

	@Test
	public void convertAsksForAFormatThenWritesTheSliceAndOpensThePlayer() throws Exception {
		VideoConvert activity = openPrepared(TestClips.make(folder.getRoot(), "whole.mp4"));
		// Converting before a format is picked must show a prompt; OK closes it and nothing is
		// written, not even the output folder.
		activity.findViewById(R.id.but).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Please select a format first.", ((TextView) prompt.findViewById(R.id.textViewMsg)).getText());
		prompt.findViewById(R.id.btn_ok).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(FileUtils.getOutputFolder().exists());

		String output = convert(activity, "AVI");
		// The output keeps the source's name with the picked extension; format_name avi and a
		// duration of 4.000000 s show that the whole clip was written as AVI.
		assertEquals(new File(FileUtils.getOutputFolder(), "whole.avi").getPath(), output);
		assertEquals("avi\n4.000000", TestClips.probe(output, "format=format_name,duration"));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Video Converted Successfully !", ((TextView) done.findViewById(R.id.textViewMsg)).getText());
		// Cancel on the success dialog closes it and stays on this screen; the new file must then
		// head the list screen.
		done.findViewById(R.id.btn_cancel).performClick();
		assertFalse(done.isShowing());
		ListView list = (ListView) Robolectric.setupActivity(MyCreationActivity.class).findViewById(R.id.listVideos);
		assertEquals(new File(output), list.getItemAtPosition(0));

		output = convert(activity, "MOV");
		assertEquals(new File(FileUtils.getOutputFolder(), "whole.mov").getPath(), output);
		// OK is expected to start the player and then call System.exit; this security manager
		// allows everything else but turns the exit into a SecurityException, so the test JVM
		// survives to check the started intent.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			fail("the first commit exits after starting the player");
		} catch (SecurityException expected) {
		}
		// The player intent must carry the output path and isfrommain set to true.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), started.getComponent().getClassName());
		assertEquals(output, started.getStringExtra("outputfile"));
		assertTrue(started.getBooleanExtra("isfrommain", false));
	}

	@Test
	public void mpegAndWmvSourcesAreWrittenInThePickedContainer() throws Exception {
		String mpg = TestClips.make(folder.getRoot(), "source.mpg");
		// ffprobe names the MP4 demuxer with a comma-separated list of formats, so only
		// containment is checked.
		assertTrue(TestClips.probe(convert(openPrepared(mpg), "MP4"), "format=format_name").contains("mp4"));
		assertEquals("flv", TestClips.probe(convert(openPrepared(mpg), "FLV"), "format=format_name"));
		String wmv = TestClips.make(folder.getRoot(), "source.wmv");
		// The 3GP output is checked by its video codec, h263, rather than by the container name.
		assertEquals("h263", TestClips.probe(convert(openPrepared(wmv), "3GP"), "stream=codec_name"));
	}

	@Test
	public void aFailedConversionIsNotReportedAsASuccess() throws Exception {
		// ffmpeg can't copy the AVI's MPEG-4 video into FLV.
		String output = convert(openPrepared(TestClips.make(folder.getRoot(), "source.avi")), "FLV");
		// An empty output file is left behind, and the dialog must still report failure.
		assertEquals(0, new File(output).length());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Video Conversion Failed !", ((TextView) done.findViewById(R.id.textViewMsg)).getText());
	}

	@Test
	public void conversionEndingAfterTheScreenIsDestroyedShowsNoDialog() throws Exception {
		ActivityController<VideoConvert> screen = screen(TestClips.make(folder.getRoot(), "gone.mp4"));
		// The background part stays queued while the screen is torn down.
		PausedExecutorService executor = startConversion(screen.get(), "MKV");
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		// Running it after destroy and idling delivers the result to a destroyed screen; the
		// latest dialog must still be the progress dialog, so no new dialog was shown.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backClosesTheScreen() {
		VideoConvert activity = open("/sdcard/clip.mp4");
		// imageView1 must finish the screen.
		activity.findViewById(R.id.imageView1).performClick();
		assertTrue(activity.isFinishing());
	}

	private static VideoConvert open(String path) {
		return screen(path).get();
	}

	/** VideoConvert set up on a "path" extra, with the controller that drives its lifecycle. */
	private static ActivityController<VideoConvert> screen(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoConvert.class).putExtra("path", path);
		return Robolectric.buildActivity(VideoConvert.class, intent).setup();
	}

	/** Opens VideoConvert on clip and lets its player report a 4 s video as prepared. */
	private static VideoConvert openPrepared(String clip) throws Exception {
		VideoConvert activity = open(clip);
		// Registers a 4000 ms duration with no preparation delay for this source, so the prepared
		// player reports that duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(4000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(clip);
		player.prepare();
		VideoView video = (VideoView) activity.findViewById(R.id.videoView1);
		// Passing a prepared player to the listener lets the screen read 4000 ms and set the slice
		// to 00:00..00:04.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		return activity;
	}

	private static ViewGroup popupItems() {
		// The popup's content view is ActionPopup's LinearLayout, with one TextView per format.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static List<String> popupTitles() {
		ViewGroup items = popupItems();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++) {
			titles.add(((TextView) items.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	private static void pickFormat(VideoConvert activity, String format) {
		activity.findViewById(R.id.iv_dropDown).performClick();
		// The entry is found by its title, because its position depends on which format the source
		// leaves out.
		popupItems().getChildAt(popupTitles().indexOf(format)).performClick();
	}

	/** Picks format, taps convert, lets ConvertTask run to its success dialog and returns the output's path. */
	private static String convert(VideoConvert activity, String format) {
		startConversion(activity, format).runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Expected path as FileUtils builds it when the name is free: the source name without its
		// extension plus the lower-case format, so whole.mp4 with AVI gives whole.avi.
		String source = new File(activity.videopath).getName();
		return new File(FileUtils.getOutputFolder(),
				source.substring(0, source.lastIndexOf(".")) + "." + format.toLowerCase()).getPath();
	}

	/** Picks format and taps convert; ConvertTask's background part waits in the returned executor. */
	private static PausedExecutorService startConversion(VideoConvert activity, String format) {
		pickFormat(activity, format);
		PausedExecutorService executor = new PausedExecutorService();
		// Must be set before the click so ConvertTask's background part is queued on this paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		activity.findViewById(R.id.but).performClick();
		return executor;
	}

	private static void drag(View bar, float fromX, float toX) {
		float y = bar.getHeight() / 2f;
		// Three events at one height: down picks the nearer thumb, a single move places it, and up
		// releases it.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static String text(VideoConvert activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
