/*
 * Start screen that hands a chosen video on to VideoConvert. The select button starts an
 * ACTION_GET_CONTENT picker for any video type. onActivityResult turns the returned Uri into a
 * file path through getPath and starts VideoConvert with it as the "path" extra. The second button
 * opens MyCreationActivity. Nothing is started when the pick is cancelled or yields no path.
 */
package com.lanbetix.videoconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The start screen: pick a video to convert, or open the converted ones.
 */
public class MainActivity extends Activity {

	/**
	 * Request code that lets onActivityResult tell the picker's answer apart from other results.
	 */
	static final int PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnSelectVideo).setOnClickListener(new SelectVideoClickListener());
		findViewById(R.id.btnMyCreations).setOnClickListener(new MyCreationsClickListener());
	}

	class SelectVideoClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, PICK_VIDEO);
		}
	}

	class MyCreationsClickListener implements OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another request, a cancel, or an answer without a Uri all end here, so backing out of
		// the picker opens nothing.
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		if (path != null) {
			Intent intent = new Intent(this, VideoConvert.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}

	/** A file Uri's path, or the MediaStore DATA column of a content Uri (null when it has none). */
	String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// A content Uri is asked for its single DATA column; a null cursor or an empty result
		// leaves path null, and onActivityResult then starts nothing.
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
