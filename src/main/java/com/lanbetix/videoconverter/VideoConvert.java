/*
 * Lets the user pick a time range of one video with a two-thumb slice seek bar, preview that
 * range, choose a target container and convert the range with ffmpeg through VidConCmd on a
 * background thread. onCreate fills the format picker with every format except the source's own,
 * binds the views and puts the source path into mVideoState. setupVideo then loads the player, and
 * onPrepared wires the seek bar and the play button. Range changes write starttime and endtime,
 * and the picker writes currentFormat; ConvertTask reads both when it builds the ffmpeg arguments.
 * Interstitial and banner ads are loaded and shown around the back and convert actions.
 */
package com.lanbetix.videoconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import seton.video.converter.VidConCmd;

import unnamed.ActionItem;
import unnamed.ActionPopup;
import unnamed.FileUtils;
import unnamed.PrefsData;
import unnamed.SharedHelper;

public class VideoConvert extends Activity {

	private TextView leftPointer, rightPointer;
	TextView textViewHeader, fileName,
			tv_DropText;
	Button formatButton;
	ImageView convertButton, backbutton, bplay, textViewName;

	Typeface typeface;
	Bundle extras;

    /**
     * Written only by the picker's item listener from the button label and read by ConvertTask to
     * choose codecs and muxer. Being static, it keeps its value across instances of this screen.
     */
    public static String currentFormat="";
	public static SharedHelper sharedHelper = null;
    public static Cursor mediaCursor = null;
    private VideoView mVideoView;
    private InterstitialAd interstitialAd;
    private AdView adView;
	/**
	 * Holds the source path and the last selected start and end in milliseconds. It is replaced by
	 * a retained instance when getLastNonConfigurationInstance returns one.
	 */
	private PrefsData mVideoState = new PrefsData();
	VideoSliceSeekBar seekBarVideo;
	String[] formats = { "AVI", "MP4", "FLV", "MKV", "MOV", "MPG", "MPEG",
			"WMV", "3GP" };
	ArrayList<String> disp = new ArrayList<String>();
	/** Cached endtime text */
	String mEndTimeText = "";

	/** Cached endtime */
	int endtime = 0;
	ProgressDialog pd = null;
	Boolean play = false;
	int mlength = 0;

	String startplay = "00";

	/** Starttime */
	int starttime = 0;

	String videopath = "";
	/**
	 * Created at construction, so it posts to the thread that built the activity; togglePlayback
	 * starts its polling loop.
	 */
	private ProgressHandler mProgressHandler = new ProgressHandler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_video_convertnew);
		extras = this.getIntent().getExtras();

        // The interstitial loads now so it can be ready by the time convert or back is pressed;
        // both of those check isLoaded and skip the ad if it is not.
        loadInterstitialAd();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);
        // Network state is checked only when this is called, and onCreate is the only caller here.
        updateAdVisibility();

		ActionItem def = new ActionItem(0, "Custom",
				null);
		final ActionItem avi = new ActionItem(10, "AVI",
				null);
		final ActionItem mp4 = new ActionItem(20, "MP4",
				null);
		final ActionItem flv = new ActionItem(30, "FLV",
				null);
		final ActionItem mkv = new ActionItem(40, "MKV",
				null);
		final ActionItem mov = new ActionItem(50, "MOV",
				null);
		final ActionItem mpg = new ActionItem(60, "MPG",
				null);
		final ActionItem mpeg = new ActionItem(70, "MPEG",
				null);
		final ActionItem wmv = new ActionItem(80, "WMV",
				null);
		final ActionItem threegp = new ActionItem(90, "3GP",
				null);
		final ActionPopup formatPicker = new ActionPopup(
				getApplicationContext(), LinearLayout.VERTICAL);

        // getFileExtension returns the lowercased extension with its dot, e.g. "clip.MKV" gives
        // ".mkv". Each branch below adds all eight formats except the source's own. An extension
        // matching no branch leaves the picker empty. The "Custom" item with id 0 is never added.
        String path = extras.getString("path");
        String videoExt = getFileExtension(path);

        if(videoExt.equalsIgnoreCase(".AVI"))
        {
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
            }
        else if(videoExt.equalsIgnoreCase(".MP4"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".FLV"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".MKV"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".MOV"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".MPG"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".MPEG"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(wmv);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".WMV"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(threegp);
        }
        else if(videoExt.equalsIgnoreCase(".3GP"))
        {
            formatPicker.addItem(avi);
            formatPicker.addItem(mp4);
            formatPicker.addItem(flv);
            formatPicker.addItem(mkv);
            formatPicker.addItem(mov);
            formatPicker.addItem(mpg);
            formatPicker.addItem(mpeg);
            formatPicker.addItem(wmv);
        }



		// Item ids are steps of ten from 10 (AVI) to 90 (3GP). They map back to the same labels,
		// so the button text becomes the chosen format.
		formatPicker.setOnItemClickListener(new ActionPopup.OnItemClickListener() {

			public void onItemClick(ActionPopup picker, int pos,
					int Id) {
				formatPicker.getItem(pos);

                // Find out the id of tapped content
                if (Id == 10)
                    formatButton.setText("AVI");
                if (Id == 20)
                    formatButton.setText("MP4");
                if (Id == 30)
                    formatButton.setText("FLV");
                if (Id == 40)
                    formatButton.setText("MKV");
                if (Id == 50)
                    formatButton.setText("MOV");
                if (Id == 60)
                    formatButton.setText("MPG");
                if (Id == 70)
                    formatButton.setText("MPEG");
                if (Id == 80)
                    formatButton.setText("WMV");
                if (Id == 90)
                    formatButton.setText("3GP");

                // Copying from the button text means currentFormat holds exactly the label shown,
                // e.g. "3GP". ConvertTask compares it ignoring case.
                currentFormat=formatButton.getText().toString();

			}

		});

		formatPicker
				.setOnEventListener(new NoOpSelectionListener());

		// Fonts used in activity

		typeface = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), FileUtils.fontFileName);

		leftPointer = (TextView) findViewById(R.id.left_pointer);
		rightPointer = (TextView) findViewById(R.id.right_pointer);
		textViewHeader = (TextView) findViewById(R.id.textView1);
		fileName = (TextView) findViewById(R.id.tv_filename);
		formatButton = (Button) findViewById(R.id.iv_dropDown);
		convertButton = (ImageView) findViewById(R.id.but);
		bplay = (ImageView) findViewById(R.id.imageViewPlay);
		textViewName = (ImageView) findViewById(R.id.textViewName);
		tv_DropText = (TextView) findViewById(R.id.tv_DropText);
		mVideoView = (VideoView) findViewById(R.id.videoView1);
		backbutton = (ImageView) findViewById(R.id.imageView1);

		textViewHeader.setTypeface(typeface);
		tv_DropText.setTypeface(typeface);
		formatButton.setTypeface(typeface);
		backbutton.setOnClickListener(new BackClickListener());

		for (String format : formats) {
			disp.add(format);
		}

		Log.d("sizearr", String.valueOf(disp.size()));

		formatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 formatPicker.show(v);
			}
		});

		convertButton.setOnClickListener(new ConvertClickListener());

		seekBarVideo = (VideoSliceSeekBar) findViewById(R.id.seek_bar);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		@SuppressWarnings("deprecation")
		Object obj = getLastNonConfigurationInstance();
		// A retained state object wins over the intent extras, so the file name label is set only
		// on the extras path.
		if (obj != null) {
			
			mVideoState = (PrefsData) obj;
		} else if (extras != null) {

		    videopath = extras.getString("path");
            Log.d("videopathddd", videopath);

            // The substring keeps the leading slash, which replaceAll then strips:
            // "/sdcard/Movies/clip.mp4" gives "/clip.mp4", then "clip.mp4".
            int lastIndex=videopath.lastIndexOf("/");
			String nameWithSlash =videopath.substring(lastIndex);

			String name = nameWithSlash.replaceAll("/", "");
			Log.d("filenameees", nameWithSlash);
			fileName.setText(name);
			mVideoState.setPath(videopath);
		}

		// This runs after mVideoState has its path, because setupVideo hands that path to the
		// player.
		setupVideo();
	}

    /**
     * Shows the banner only while isNetworkAvailable reports a connection, and removes it from
     * layout otherwise.
     */
    public void updateAdVisibility() {
        if(isNetworkAvailable()){
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Only Wi-Fi and mobile are checked, so a device connected only through another network type
     * reports false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either network type may be missing on the device
        if ((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
                || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Each call makes a new InterstitialAd and replaces the field. That is why the close listeners
     * call it again, so that a fresh ad is loading for the next show.
     */
    public void loadInterstitialAd(){

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(VideoConvert.this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

	private class NoOpSelectionListener implements ActionPopup.OnEventListener {

		public void onEvent() {
		}
	}

	class PlayClickListener implements OnClickListener {
		public void onClick(View v) {
			// The flag and icon flip first. togglePlayback then goes by the player's real state,
			// not by this flag.
			if (play) {
				bplay.setImageResource(R.drawable.play);
				play = false;
			} else {
				bplay.setImageResource(R.drawable.pause);
				play = true;
			}
			togglePlayback();
		}
	}

	private class BackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			onBackPressed();
		}
	}

	class ConvertClickListener implements OnClickListener {
		public void onClick(View v) {


            mVideoView.pause();
			// While the button still reads "CONVERT VIDEO" (ignoring case), the customformat
			// dialog is shown instead of a conversion. Picking any format in the picker replaces
			// that text.
			if (formatButton.getText().toString()
					.equalsIgnoreCase("CONVERT VIDEO")) {
				final Dialog dialog = new Dialog(
                        VideoConvert.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customformat);
				dialog.setCancelable(false);
				dialog.show();

				TextView messageTxt = (TextView) dialog
						.findViewById(R.id.textViewMsg);

				TextView okTxt = (TextView) dialog.findViewById(R.id.btn_ok);
				messageTxt.setTypeface(typeface);
				okTxt.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
				
	else {

                if (mVideoView != null) {
                    mVideoView.isPlaying();
                }
                mVideoView.isPlaying();
             // The video is paused above, so the preview stops before the conversion starts.
             new ConvertTask().execute();
            }

		}
	}

	/**
	 * Returns null for null input and "" when there is no dot. Otherwise it returns the text from
	 * the last dot on, lowercased, e.g. "a.WMV" gives ".wmv".
	 */
	public static String getFileExtension(String f) {
		if (f == null) {
			return null;
		}
		int i = f.lastIndexOf(".");
		return i >= 0 ? f.substring(i).toLowerCase() : "";
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	private class ConvertTask extends AsyncTask<Void, Void, Void> {

		String outputvideoname = "";

		@Override
		protected void onPreExecute() {

            // The ad is shown only if it has already loaded. Its close handler loads the next one,
            // and the conversion goes on either way.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();
                    loadInterstitialAd();
                }
                });
                interstitialAd.show();
            }

            // pd is shared with onPostExecute and onDestroy. It cannot be cancelled, so the user
            // waits until the background work returns.
            pd = new ProgressDialog(VideoConvert.this);
			pd.setMessage("Converting Video...");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each bound is divided by 1000 on its own, so fractions are dropped: starttime 1500
			// and endtime 9800 give start "1" and length 9 - 1 = "8" seconds.
			String startSeconds = String.valueOf(starttime / 1000);

			String lengthSeconds = String.valueOf((endtime / 1000)
					- (starttime / 1000));

			String extension = getFileExtension(videopath);
			String[] cmd = null;
			String codecAudio = "copy";
			String codecVideo = "copy";

			// The output path is computed from the source path before the codecs are chosen, and
			// onPostExecute later reads this field.
			outputvideoname = FileUtils.getUniqueOutputPath(videopath);


			// Codecs default to "copy", which copies streams without re-encoding, e.g. mkv to mp4.
			// AVI and MOV targets re-encode to libx264 video and mp2 audio, and WMV targets use
			// wmv2 video. Later checks overwrite earlier ones, so the last matching rule decides.
			if (currentFormat.equalsIgnoreCase("avi") || currentFormat.equalsIgnoreCase("mov"))
			{
				codecAudio = "mp2";
				codecVideo = "libx264";

			}
			if (currentFormat.equalsIgnoreCase("wmv"))
			{
				codecAudio = "mp2";
				codecVideo = "wmv2";

			}
            // A wmv source to an mp4 target also gets libx264/mp2.
            if (extension.contains("wmv"))
            {
                if (currentFormat.equalsIgnoreCase("mp4"))
                {
                    codecAudio = "mp2";
                    codecVideo = "libx264";
                }
            }
            // mpg, mpeg or wmv sources to 3gp take the h263 codec.
            if ((extension.contains("mpg") || extension.contains("mpeg")
                    || extension.contains("wmv")) && currentFormat.equalsIgnoreCase("3gp"))
            {
                codecAudio = "mp2";
                codecVideo = "h263";
            }

            // mpg, mpeg or wmv sources to flv use the flv muxer, mpg/mpeg targets the mpeg muxer
            if ((extension.contains("mpg") || extension.contains("mpeg")
                    || extension.contains("wmv")) && currentFormat.equalsIgnoreCase("flv"))
            {
                // In this branch and the mpg/mpeg branch, -f forces the muxer and no codec flags
                // are passed, so the codec choice above is unused there. Example: an mpg source to
                // FLV takes this branch even though 3gp-style rules set codecs above.
                cmd = new String[] { "ffmpeg", "-y", "-ss", startSeconds, "-t",
                        lengthSeconds, "-i", videopath, "-f", "flv", "-ab", "128k", "-b:v",
                        "2500k", "-preset", "ultrafast", "-ss", "0", "-t", lengthSeconds, outputvideoname };
            }
            else if (currentFormat.equalsIgnoreCase("mpg") || currentFormat.equalsIgnoreCase("mpeg"))
            {
                cmd = new String[] { "ffmpeg", "-y", "-ss", startSeconds, "-t",
                        lengthSeconds, "-i", videopath, "-f", "mpeg", "-ab", "128k", "-b:v",
                        "2500k", "-preset", "ultrafast", "-ss", "0", "-t", lengthSeconds,  outputvideoname };
            }
            else
            {
                // For ffmpeg, "-ss" and "-t" before "-i" seek the input and limit how much is
                // read. The second pair, after the input, limits the output to the same length.
                cmd = new String[] { "ffmpeg", "-y", "-ss", startSeconds, "-t",
                        lengthSeconds, "-i", videopath, "-ab", "128k", "-b:v", "2500k", "-vcodec",
                        codecVideo, "-acodec", codecAudio, "-preset", "ultrafast",
                        "-ss", "0", "-t", lengthSeconds, outputvideoname };
            }


			// onPostExecute runs on the UI thread only after this call returns. Its dialog tells
			// success from failure by the output file, not by a result of this call.
			VidConCmd.VidCon(cmd);

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		@SuppressLint("ShowToast")
		protected void onPostExecute(Void result) {
			// The scan callback and the broadcast both ask the media scanner to index the new
			// file, so it can show up in gallery apps.
			MediaScannerConnection.scanFile(VideoConvert.this,
					new String[] { outputvideoname }, null,
					new ScanCompletedListener());

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri fileUri = Uri.fromFile(new File(outputvideoname));
			intent.setData(fileUri);
			sendBroadcast(intent);

			// onDestroy clears pd: the screen is gone, so there is no window for a dialog.
			if (pd == null)
				return;
			pd.dismiss();
			final Dialog dialog = new Dialog(VideoConvert.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom);
			dialog.setCancelable(false);
			dialog.show();

			TextView messageTxt = (TextView) dialog.findViewById(R.id.textViewMsg);
			// A failed ffmpeg run leaves no output file, or an empty one.
			messageTxt.setText(new File(outputvideoname).length() > 0 ? "Video Converted Successfully !"
					: "Video Conversion Failed !");
			messageTxt.setTypeface(typeface);

			TextView okTxt = (TextView) dialog.findViewById(R.id.btn_ok);

			TextView cancelTxt = (TextView) dialog.findViewById(R.id.btn_cancel);

			cancelTxt.setOnClickListener(new OnClickListener()

			{
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// OK opens PlayVideo with the output path and the isfrommain flag, clearing activities
			// above it in the task.
			okTxt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent i = new Intent(VideoConvert.this,PlayVideo.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("outputfile", outputvideoname);
                    i.putExtra("isfrommain",true);
					startActivity(i);

                    System.exit(0);

				}
			});

		}

		class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
			public void onScanCompleted(String path, Uri uri) {
				Log.e("", "update ...........image..path" + outputvideoname);

			}
		}
	}

	 /**
	  * Polls the player while a preview plays, so the seek bar progress follows playback.
	  */
	 @SuppressLint("HandlerLeak")
	 class ProgressHandler extends Handler {
	
	 /**
	 * Whether this handler is currently scheduled to update
	 */
	 private boolean scheduled = false;
	
	 /**
	 * Issue an update command
	 */
	 private void requestUpdate() {
	 // The flag keeps at most one update message queued, however often requestUpdate is called.
	 if (scheduled == false) {
	 scheduled = true;
	 sendEmptyMessage(0);
	 }
	 }
	
	 private Runnable updateTask = new UpdateRunnable();
	
	 /**
	  * The flag is cleared first so the next requestUpdate from the delayed runnable can queue
	  * again.
	  */
	 @Override
	 public void handleMessage(Message msg) {
	 scheduled = false;
	 // Get the current position
	 seekBarVideo.updateVideoProgress(
	 mVideoView.getCurrentPosition());
		
			// Polling continues every 50 ms only while the player is playing and has not reached
			// the right thumb. Example: right thumb at 8000 ms, position 8010 ms, so playback is
			// paused and the bar reset.
			if(mVideoView.isPlaying()&&(mVideoView.getCurrentPosition()<seekBarVideo.getRightProgress())) {
	
                postDelayed(updateTask, 50);
            }
	 else{
			if (mVideoView.isPlaying()) {
	 mVideoView.pause();
	 bplay.setImageResource(R.drawable.play);
	 play = false;
	 }
	 // These are the same reset steps togglePlayback uses when pausing.
	 seekBarVideo.setSliceBlocked(false);
	 seekBarVideo.clearVideoProgress();
	 }
        }
	
	 /**
	  * Runs on the handler's thread after the 50 ms delay and re-enters requestUpdate, closing the
	  * loop.
	  */
	 class UpdateRunnable implements Runnable {
	 public void run() {
	 requestUpdate();
	 }
	 }
	 }
	
	 // setup the video player

	private void setupVideo() {
		// setup video
		mVideoView.setVideoPath(mVideoState.getPath());

        // Seek bar and play button wiring wait for onPrepared, because the duration is only known
        // once the media is prepared.
        mVideoView.setOnPreparedListener(new PreparedListener());

		// The value here is overwritten in onPrepared with the prepared player's duration.
		mEndTimeText = formatTime(mVideoView.getDuration(), true);
	}

	/**
	 * Formats a number of milliseconds as hours, minutes and seconds (H:M:SS).
	 *
	 * @param totalmillis
	 *            - milliseconds to represent
	 * @param hours
	 *            - whether hours and minutes below ten get a leading zero
	 * @return formatted time string
	 */
	public static String formatTime(int totalmillis, boolean hours) {
		// Minutes are total minutes and are reduced with % 60 only when printed. Example:
		// 3,725,000 ms gives rhours 1, rminutes 62, rseconds (3,725,000 - 3,720,000) / 1000 = 5,
		// so "01:02:05" with hours true and "1:2:05" with hours false.
		int rhours = totalmillis / 3600000;
		int rminutes = totalmillis / 60000;
		int rseconds = (totalmillis - rminutes * 60 * 1000) / 1000;

		String time = "";
		time += (hours && rhours < 10) ? "0" : "";
		time += rhours + ":";
		time += (hours && rminutes % 60 < 10) ? "0" : "";
		time += rminutes % 60 + ":";
		time += rseconds < 10 ? "0" + rseconds : rseconds;

		return time;

	}

	/** Player listener */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Sets the full duration as the seek bar's range with the thumbs at both ends, then moves
		 * the player to 100 ms.
		 */
		public void onPrepared(MediaPlayer mp) {

			class SeekBarListener implements
					VideoSliceSeekBar.SeekBarChangeListener {

				/**
				 * min and max are in milliseconds. Dragging the left thumb seeks the player there
				 * as a live preview; the right thumb only updates labels and state.
				 */
				public void onRangeChanged(int min, int max) {
					if(seekBarVideo.getSelectedThumb()==VideoSliceSeekBar.SELECT_THUMB_LEFT)
                        mVideoView.seekTo(seekBarVideo.getLeftProgress());

					leftPointer.setText(formatDuration(min));
					rightPointer.setText(formatDuration(max));

					leftPointer.setTypeface(typeface);

					rightPointer.setTypeface(typeface);
					startplay = formatTime(min, true);
					mVideoState.setStart(min);

					mEndTimeText = formatTime(max, true);
					mVideoState.setEnd(max);

					// These fields are written only here, and ConvertTask reads them, so the
					// converted range is the last range this listener reported.
					starttime = min;
					endtime = max;
					}
			}

			seekBarVideo.setSeekBarChangeListener(new SeekBarListener());

			mEndTimeText = formatTime(mp.getDuration(), true);

			seekBarVideo.setMaxValue(mp.getDuration());

			seekBarVideo.setLeftProgress(0);

			seekBarVideo.setRightProgress(mp.getDuration());

			mVideoView.seekTo(100);

			mVideoView
                    .setOnCompletionListener(new CompletionListener());


            // Set here, so the play button does nothing until the video is prepared.
            bplay.setOnClickListener(new PlayClickListener());

		}

        private class CompletionListener implements MediaPlayer.OnCompletionListener {

			/**
			 * Resets the icon, flag and position so the next play tap starts again from the left
			 * thumb through togglePlayback.
			 */
			public void onCompletion(MediaPlayer mp) {
				bplay.setImageResource(R.drawable.play);
				mVideoView.seekTo(0);
				play = false;

			}
		}
	}

	@Override
	public void onBackPressed(){
        // With a loaded ad, the screen finishes only when the ad is closed, after a new ad starts
        // loading. Without one, it goes back at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            super.onAdClosed();
                            loadInterstitialAd();
                            finish();
                        }
                    });
                interstitialAd.show();
            } else {
                super.onBackPressed();
                finish();
            }
    }

	@SuppressLint("NewApi")
	public static String formatDuration(long millis) {
		// Minutes are not wrapped at 60: 125,000 ms gives "02:05", and 3,725,000 ms gives "62:05".
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	private void togglePlayback() {
		// Pausing unblocks the slice and clears the progress marker. Starting always restarts from
		// the left thumb, not from where playback was paused.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			seekBarVideo.setSliceBlocked(false);
			seekBarVideo.clearVideoProgress();
		} else {
			// Jump to the start of the limits
			mVideoView.seekTo(seekBarVideo.getLeftProgress());
			mVideoView.start();
			seekBarVideo.updateVideoProgress(seekBarVideo.getLeftProgress());

			// Starts the handler loop, which stops itself once playback passes the right thumb or
			// stops.
			mProgressHandler.requestUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the progress dialog from outliving its window. Setting the field
		// to null tells onPostExecute to skip its result dialog.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

	}
}
