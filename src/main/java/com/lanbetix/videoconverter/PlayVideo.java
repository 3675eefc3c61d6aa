/*
 * Plays one video file whose path arrives in the "outputfile" intent extra, showing its thumbnail,
 * elapsed and total time, and offering play/pause, seeking, opening in another app, sharing and
 * deleting. onCreate wires every view and listener, and PreparedListener fills durationMs, which
 * sets the seek bar range. Play starts ProgressUpdater, which reposts itself on the handler every
 * 500 ms until playback stops. CompletionListener then resets the screen. Back, share and delete
 * first show the interstitial ad if one is loaded and move their navigation into its onAdClosed
 * callback; otherwise they act at once.
 */
package com.lanbetix.videoconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.VideoAdapter;
import unnamed.PrefsData;
import unnamed.FileUtils;

@SuppressLint("NewApi")
public class PlayVideo extends Activity implements OnSeekBarChangeListener {

	public static VideoAdapter adapter = null;
	// Interstitial
	private InterstitialAd interstitialAd;
	public static Cursor cursor = null;
	TextView titleText, songNameText, startTimeText, endTimeText,
			fileNameText;
	ImageView backButton, playButtonImage, okImage, screenImage, shareButton,
			deleteButton;
	private TextView leftPointer, rightPointer;
	View playButton;
	SeekBar progressBar;
	RelativeLayout otherMediaLayout, controlsLayout;
	VideoView videoView;
	Bundle extras;
	BitmapDrawable thumbnail;
	/**
	 * Length of the video in milliseconds, filled by PreparedListener and 0 until then; it is both
	 * the seek bar maximum and the end marker ProgressUpdater compares against.
	 */
	int durationMs = 0;
	int lastPosition = 0;
	Handler handler = new Handler();
	boolean fromMain = false;
	/**
	 * Tracks the last play/pause button action rather than querying the player;
	 * PlayPauseClickListener flips it and CompletionListener clears it.
	 */
	boolean isPlaying = false;
	private boolean isLoading = false;

	OnClickListener playClickListener = new PlayPauseClickListener();
	ProgressDialog progressDialog = null;
	Boolean isBusy = false;
	int pendingSeek = 0;
	/**
	 * A single shared instance, so handler.removeCallbacks can cancel exactly the posts made with
	 * it.
	 */
	Runnable progressUpdater = new ProgressUpdater();
	int retryCount = 0;
	/**
	 * Set in onCreate from the "outputfile" extra and read by the share, delete and open listeners
	 * when they run.
	 */
	String videoPath = "";
	private PrefsData prefsData = new PrefsData();
	Typeface typeface;

	@Override
	protected void onPause() {
		super.onPause();
       
	}

	/**
	 * With a loaded interstitial, leaving is deferred until the ad is closed; both branches finish
	 * this screen and start MainActivity with CLEAR_TOP.
	 */
	@Override
	public void onBackPressed() {
        // interstitialAd is assigned in onCreate, so this depends on onCreate having run
        // loadInterstitialAd.
        if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					// Load the next interstitial.
					loadInterstitialAd();
					finish();
					Intent intent = new Intent(PlayVideo.this,
							MainActivity.class);
					// Clear the top of the screen
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			});

			interstitialAd.show();

		} else {
			super.onBackPressed();
			finish();
			Intent intent = new Intent(PlayVideo.this, MainActivity.class);
			// Clear the top of the screen
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * A new banner request is made on every resume, not only on first creation.
	 */
	@Override
	protected void onResume() {
		// Load Banner Ad
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		super.onResume();
	}

	/**
	 * Each call replaces the field with a fresh InterstitialAd, so a listener set on the previous
	 * instance does not carry over; every onAdClosed callback calls this to prepare the next ad.
	 */
	public void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		// Set Testing device Id here
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				getResources().getString(R.string.test_device_id)).build();
		interstitialAd.loadAd(adRequest);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		setContentView(R.layout.play_video_convertnew);

		// Load an interstitial ad
		loadInterstitialAd();
		fromMain = getIntent().getBooleanExtra("isfrommain", false);

		typeface = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), FileUtils.fontFileName);

		extras = getIntent().getExtras();
		// The extras bundle is dereferenced here, so the starting intent must carry extras with
		// "outputfile".
		videoPath = extras.getString("outputfile");

		Log.d("videopathlast", videoPath);

		leftPointer = (TextView) this.findViewById(R.id.left_pointer);
		rightPointer = (TextView) this.findViewById(R.id.right_pointer);
		titleText = (TextView) this.findViewById(R.id.textViewTitle);
		titleText.setTypeface(typeface);
		fileNameText = (TextView) this.findViewById(R.id.tv_filename);
		videoView = (VideoView) this.findViewById(R.id.vvScreen);
		otherMediaLayout = (RelativeLayout) this
				.findViewById(R.id.OtherMediaLayout);
		songNameText = (TextView) this.findViewById(R.id.song_name);
		backButton = (ImageView) this.findViewById(R.id.imageViewBackToolBar);

		startTimeText = (TextView) this.findViewById(R.id.tvStartVideo);
		endTimeText = (TextView) this.findViewById(R.id.tvEndVideo);
		screenImage = (ImageView) this.findViewById(R.id.ivScreen);
		playButton = this.findViewById(R.id.buttonply);
		okImage = (ImageView) this.findViewById(R.id.imageViewok);

		controlsLayout = (RelativeLayout) this.findViewById(R.id.r222);

		// The thumbnail stays as the VideoView background until play is pressed and is put back by
		// CompletionListener.
		thumbnail = new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(
				videoPath, Images.Thumbnails.MINI_KIND));
		videoView.setBackgroundDrawable(thumbnail);

		backButton.setOnClickListener(new BackClickListener());
		okImage.setOnClickListener(new OpenExternalClickListener());

		if (extras != null) {

			videoPath = extras.getString("outputfile");
			prefsData.setPath(videoPath);

			// For "/sdcard/out/clip.mp4" this gives "/clip.mp4", and the next line strips the
			// slash to "clip.mp4"; a path with no slash makes lastIndexOf return -1 and substring
			// throw.
			String nameWithSlash = videoPath.substring(videoPath.lastIndexOf("/"));

			String name = nameWithSlash.replaceAll("/", "");

			Log.d("filenameees", nameWithSlash);

			fileNameText.setText(name);

		}
		progressBar = (SeekBar) this.findViewById(R.id.songProgressBar);
		// Of the three seek bar callbacks, only onStopTrackingTouch does anything.
		progressBar.setOnSeekBarChangeListener(this);
		videoView.setOnErrorListener(new ErrorListener());
		videoView.setVideoPath(videoPath);
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());
		playButtonImage = (ImageView) this.findViewById(R.id.btnPlayVideonew);
		playButtonImage.setOnClickListener(playClickListener);

		shareButton = (ImageView) this.findViewById(R.id.img_share);
		deleteButton = (ImageView) this.findViewById(R.id.img_delete);

		shareButton.setOnClickListener(new ShareClickListener());
		deleteButton.setOnClickListener(new DeleteClickListener());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_play, menu);
		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Menu choices mirror the share and delete image buttons, without the interstitial on
		// share.
		final int id = item.getItemId();
		boolean value = true;

		Log.e("", "=====ID" + id);
		switch (id) {

		case R.id.action_share:
			Log.e("", "===Share==");
			// The share intent sends the file as a "video/mp4" stream, and the chooser lets the
			// user pick the target app.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("video/mp4");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
			startActivity(Intent.createChooser(sendIntent, "Share via"));

			break;

		// The delete option asks for confirmation; only the positive button deletes and opens
		// MyCreationActivity with CLEAR_TOP and NEW_TASK.
		case R.id.action_delete:

			Log.e("", "===Delete==");

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						File file = new File(videoPath);
						// If the file is already gone or delete returns false, nothing else
						// happens and the screen stays open.
						if (file.exists()) {
							boolean deleted = file.delete();
							if (deleted) {
								if (interstitialAd.isLoaded()) {
									interstitialAd
											.setAdListener(new AdListener() {
												public void onAdClosed() {
													super.onAdClosed();
													// Load the next
													// interstitial.
													loadInterstitialAd();

													Intent intent = new Intent(
															PlayVideo.this,
															MyCreationActivity.class);
													// Clear the top of the
													// screen
													 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
													finish();
												}

											});

									interstitialAd.show();

								} else {
									Intent intent = new Intent(PlayVideo.this,
											MyCreationActivity.class);
									// Clear the top of the screen
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}

							} else {
								System.out.println("file not Deleted :");

							}

						}
						break;

					case DialogInterface.BUTTON_NEGATIVE:

						// No button clicked
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure You want to delete?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();

			break;

		default:
			value = super.onOptionsItemSelected(item);
			break;
		}

		return value;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Progress is in milliseconds because PreparedListener set the maximum to durationMs, so it is
	 * passed straight to seekTo; seeking happens only when the user releases the thumb.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int position = seekBar.getProgress();
		videoView.seekTo(position);
		startTimeText.setText(formatTime(position));

	}

	/**
	 * Splits milliseconds into whole minutes and leftover seconds; 125000 ms gives 2 minutes and
	 * 125 - 120 = 5 seconds, so "02:05". Minutes are not capped, so 3725000 ms gives "62:05".
	 */
	@SuppressLint("NewApi")
	public static String formatTime(long millis) {
		String output = "00:00";
		output = String
				.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(millis),
						TimeUnit.MILLISECONDS.toSeconds(millis)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(millis)));

		return output;

	}

	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			onBackPressed();

		}
	}

	/**
	 * Toggles between pausing, which keeps the controls and stops progress ticks, and starting
	 * from the seek bar position, which hides the thumbnail and the error layout.
	 */
	class PlayPauseClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (isPlaying) {
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
				videoView.setVisibility(View.VISIBLE);
				controlsLayout.setVisibility(View.VISIBLE);
				playButtonImage.setImageResource(R.drawable.play);
				otherMediaLayout.setVisibility(View.GONE);
			} else {
				// Seek to provided position
				videoView.seekTo(progressBar.getProgress());
				videoView.start();
				// The first progress tick comes 500 ms after start; later ticks are reposted by
				// ProgressUpdater itself.
				handler.postDelayed(progressUpdater, 500);
				videoView.setVisibility(View.VISIBLE);
				controlsLayout.setVisibility(View.VISIBLE);

				videoView.setBackground(null);
				screenImage.setVisibility(View.GONE);
				otherMediaLayout.setVisibility(View.GONE);

				playButtonImage.setImageResource(R.drawable.pause);
			}
			// Flipped after either branch, so the next click takes the other path.
			isPlaying = !isPlaying;
		}
	}

	/**
	 * Runs on the handler every 500 ms while the video plays, moving the bar and elapsed text;
	 * once the player is no longer playing it pins both to the full duration and stops.
	 */
	class ProgressUpdater implements Runnable {

		@Override
		public void run() {

			if (videoView.isPlaying()) {
				Log.e("", "===Play===");
				int position = videoView.getCurrentPosition();
				progressBar.setProgress(position);
				startTimeText.setText(formatTime(position));

				// Only an exact match with durationMs resets to 00:00 here; otherwise the loop
				// continues until the player reports it has stopped.
				if (position == durationMs) {
					progressBar.setProgress(0);
					startTimeText.setText("00:00");
					handler.removeCallbacks(progressUpdater);
				} else {
					handler.postDelayed(progressUpdater, 500);
				}
			} else {
				Log.e("", "===Play===");
				progressBar.setProgress(durationMs);
				startTimeText.setText(formatTime(durationMs));
				startTimeText.setTypeface(typeface);
				handler.removeCallbacks(progressUpdater);
			}
		}
	}

	/**
	 * Runs once the video is ready; setting the bar maximum to the duration makes each bar unit
	 * one millisecond.
	 */
	class PreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			durationMs = videoView.getDuration();
			progressBar.setMax(durationMs);
			startTimeText.setText("00:00");
			endTimeText.setText(formatTime(durationMs));
			endTimeText.setTypeface(typeface);

		}

	}

	/**
	 * Restores the start state: thumbnail background, position 0, stopped progress ticks, play
	 * icon, and isPlaying false so the next click starts playback.
	 */
	class CompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			videoView.setBackground(thumbnail);
			videoView.seekTo(0);
			progressBar.setProgress(0);
			startTimeText.setText("00:00");
			handler.removeCallbacks(progressUpdater);
			playButtonImage.setImageResource(R.drawable.play);
			isPlaying = false;

		}

	}

	/**
	 * Swaps the player and controls for the alternative layout; returning true marks the error
	 * handled, so VideoView shows no error dialog of its own and the completion listener is not
	 * called.
	 */
	class ErrorListener implements OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			videoView.setVisibility(View.GONE);
			controlsLayout.setVisibility(View.GONE);
			otherMediaLayout.setVisibility(View.VISIBLE);

			return true;
		}

	}

	class OpenExternalClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
			startActivity(i);
		}
	}

	/**
	 * Custom confirmation dialog that cannot be cancelled, so only its OK or Cancel text closes
	 * it.
	 */
	class DeleteClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			final Dialog dialog = new Dialog(PlayVideo.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_delete);
			dialog.setCancelable(false);
			dialog.show();

			TextView messageTxt = (TextView) dialog
					.findViewById(R.id.textViewMsg);
			messageTxt.setText("Are you sure You want to delete?");
			messageTxt.setTypeface(typeface);

			TextView okTxt = (TextView) dialog.findViewById(R.id.btn_ok);

			TextView cancelTxt = (TextView) dialog
					.findViewById(R.id.btn_cancel);
			cancelTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			okTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();

					// After a successful delete, playback is paused, the media scanner is told
					// about the path, and the screen moves to MyCreationActivity with CLEAR_TOP,
					// after the interstitial if one is loaded.
					File file = new File(videoPath);
					if (file.exists()) {
						boolean deleted = file.delete();
						if (deleted) {
							if (videoView != null) {
								videoView.pause();

							}

							File videoOne = new File(videoPath);
							if (videoOne.exists()) {
								videoOne.delete();
							}

							// Scanning the now-missing path lets the media store update its entry
							// for that file.
							MediaScannerConnection.scanFile(PlayVideo.this,
									new String[] { videoPath }, null, null);

							if (interstitialAd.isLoaded()) {
								interstitialAd.setAdListener(new AdListener() {
									public void onAdClosed() {
										super.onAdClosed();
										// Load the next interstitial.
										loadInterstitialAd();

										finish();
										Intent intent = new Intent(
												PlayVideo.this,
												MyCreationActivity.class);
										// Clear the top of the screen
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}

								});

								interstitialAd.show();

							} else {
								finish();
								Intent intent = new Intent(PlayVideo.this,
										MyCreationActivity.class);
								// Clear the top of the screen
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

						} else {
							System.out.println("file not Deleted :");

						}

					}

				}

			});


		}
	}

	/**
	 * Shares the file as a "video/mp4" stream through a chooser; with a loaded interstitial the
	 * chooser opens only after the ad is closed, and this screen stays open either way.
	 */
	class ShareClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Log.e("", "Share Image" + videoPath);

			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						super.onAdClosed();
						// Load the next interstitial.
						loadInterstitialAd();
						Intent sendIntent = new Intent(
								Intent.ACTION_SEND);
						sendIntent.setType("video/mp4");
						sendIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(videoPath)));
						startActivity(Intent.createChooser(sendIntent,
								"Share via"));

					}

				});

				interstitialAd.show();

			} else {

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("video/mp4");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			}

		}

	}

}
