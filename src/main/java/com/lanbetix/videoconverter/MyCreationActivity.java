/*
 * Lists the files of FileUtils' output folder sorted by path, with VideoAdapter showing each
 * file's name. A tap starts PlayVideo with the tapped file's path as the "outputfile" extra. The
 * folder is read once in onCreate, so files written later show only when the screen is created
 * again.
 */
package com.lanbetix.videoconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileUtils;
import unnamed.VideoAdapter;

/**
 * Lists the converted videos in the output folder; a tap plays one.
 */
public class MyCreationActivity extends Activity {

	/**
	 * Kept as a field so the tap listener can map a row position back to its File.
	 */
	VideoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_creation);
		List<File> videos = new ArrayList<File>();
		File[] files = FileUtils.getOutputFolder().listFiles();
		// listFiles returns null when the folder is missing or unreadable; the list then stays
		// empty instead of failing.
		if (files != null) {
			// File compares by path name, so "a.mp4" sorts before "b.avi" whatever order they were
			// created in.
			Arrays.sort(files);
			videos.addAll(Arrays.asList(files));
		}
		adapter = new VideoAdapter(this, videos);
		ListView list = (ListView) findViewById(R.id.listVideos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new VideoClickListener());
	}

	class VideoClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyCreationActivity.this, PlayVideo.class);
			intent.putExtra("outputfile", adapter.getItem(position).getPath());
			startActivity(intent);
		}
	}
}
