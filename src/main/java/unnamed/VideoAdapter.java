/*
 * Adapter over the caller's File list, using the platform's one-line row layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The list of converted videos: a row shows the file's name.
 */
public class VideoAdapter extends ArrayAdapter<File> {

	public VideoAdapter(Context context, List<File> videos) {
		super(context, android.R.layout.simple_list_item_1, videos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass fills the row with the item's toString, which is the full path; setting
		// the name afterwards makes the row show only "a.mp4".
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
