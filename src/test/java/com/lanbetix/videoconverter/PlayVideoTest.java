/*
 * Robolectric tests of PlayVideo on a real 4 s clip in the output folder; the clip's size,
 * duration and one frame are given to the shadow metadata retriever. Each test drives the
 * VideoView's shadow by hand: setup sets its duration and fires the prepared listener, and tests
 * call its completion or error listeners directly. The tests cover the shown name and thumbnail,
 * play and pause with progress and seeking, the error layout, sharing, both delete paths, opening
 * in another app and the back button.
 */
package com.lanbetix.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	String path;
	/**
	 * Same size as the clip; the screen is expected to show a frame as the video's background
	 * before playback.
	 */
	Bitmap frame = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
	PlayVideo activity;
	VideoView video;

	@Before
	public void openOnAClip() throws Exception {
		// A real file is needed because the delete tests check that it disappears.
		path = TestClips.make(FileUtils.getOutputFolder(), "clip.mp4");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "176");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "144");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		// The frame time is in microseconds, so the frame sits at 2 s, the middle of the 4 s clip.
		ShadowMediaMetadataRetriever.addFrame(path, 2000000, frame);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("outputfile", path);
		activity = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
		video = (VideoView) activity.findViewById(R.id.vvScreen);
		// The shadow has no decoder, so the duration must be set before the prepared callback
		// reads it.
		shadowOf(video).setDuration(4000);
		// Firing onPrepared by hand lets the screen copy the 4000 ms duration into the seek bar's
		// max and the end label.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
	}

	@Test
	public void opensWithNameThumbnailAndDuration() {
		assertEquals("clip.mp4", text(R.id.tv_filename));
		assertEquals(path, shadowOf(video).getVideoPath());
		assertNotNull(((BitmapDrawable) video.getBackground()).getBitmap());
		assertEquals(4000, ((SeekBar) activity.findViewById(R.id.songProgressBar)).getMax());
		// 4000 ms is shown as minutes and seconds, "00:04".
		assertEquals("00:04", text(R.id.tvEndVideo));
	}

	@Test
	public void playPauseProgressSeekAndCompletion() {
		ImageView play = (ImageView) activity.findViewById(R.id.btnPlayVideonew);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.songProgressBar);
		play.performClick();
		assertTrue(video.isPlaying());
		// Starting playback is expected to remove the thumbnail background so the video shows.
		assertNull(video.getBackground());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		video.seekTo(1500);
		// Advancing the main looper by 500 ms lets the screen's periodic update copy the 1500 ms
		// position into the bar and the label; the label truncates to whole seconds, "00:01".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1500, bar.getProgress());
		assertEquals("00:01", text(R.id.tvStartVideo));

		play.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

		bar.setProgress(3000);
		// The seek is triggered by calling onStopTrackingTouch, as at the end of a user's drag;
		// the video must then be at 3000 ms and the label "00:03".
		activity.onStopTrackingTouch(bar);
		assertEquals(3000, video.getCurrentPosition());
		assertEquals("00:03", text(R.id.tvStartVideo));

		play.performClick();
		// Completion must reset everything: bar at 0, "00:00", play icon and thumbnail back, and a
		// further tap plays again.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(0, bar.getProgress());
		assertEquals("00:00", text(R.id.tvStartVideo));
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertNotNull(video.getBackground());
		play.performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void playbackErrorShowsTheOtherMediaLayout() {
		// onError returning true marks the error as handled; the screen must then hide the video
		// and r222 and show OtherMediaLayout.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.r222).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.OtherMediaLayout).getVisibility());
	}

	@Test
	public void shareButtonAndMenuShareOfferTheVideo() {
		activity.findViewById(R.id.img_share).performClick();
		// The button and the menu item must produce the same chooser.
		assertSharedVideo(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		assertSharedVideo(shadowOf(activity).getNextStartedActivity());
	}

	private void assertSharedVideo(Intent chooser) {
		// Expected shape: a chooser wrapping ACTION_SEND of type video/mp4, with the file Uri as
		// EXTRA_STREAM.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteButtonDialogKeepsOnCancelAndDeletesOnOk() {
		activity.findViewById(R.id.img_delete).performClick();
		// Cancel must keep the file and start nothing; the second round checks the dialog's
		// message and then OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(new File(path).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.img_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure You want to delete?", ((TextView) dialog.findViewById(R.id.textViewMsg)).getText());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertDeletedAndListOpened();
	}

	@Test
	public void menuDeleteKeepsOnNoAndDeletesOnYes() {
		shadowOf(activity).clickMenuItem(R.id.action_delete);
		// Alert dialog buttons post their handling to the main looper, so the looper is idled
		// before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(path).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertDeletedAndListOpened();
	}

	private void assertDeletedAndListOpened() {
		// A completed delete must remove the file, open the list and finish this screen.
		assertFalse(new File(path).exists());
		assertEquals(MyCreationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openElsewhereViewsTheVideo() {
		activity.findViewById(R.id.imageViewok).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(path)), view.getData());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void backOpensMainActivityOnTop() {
		activity.findViewById(R.id.imageViewBackToolBar).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP and nothing else, so an existing MainActivity is
		// brought back with the screens above it closed.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(activity.isFinishing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
