/*
 * Decides where converted videos go: one folder on external storage, and free file names in it
 * built from the input's name and the format held in VideoConvert.currentFormat.
 */
package unnamed;

import android.os.Environment;

import com.lanbetix.videoconverter.VideoConvert;

import java.io.File;

public class FileUtils {

	/** The app's font, in assets. */
	public static String fontFileName = "fonts/DejaVuSans.ttf";

	/** <external storage>/Video Converter, where the converted videos are kept. */
	public static File getOutputFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Video Converter");
	}

	/**
	 * A path in the output folder (made if missing) that no file has yet: the input's name with
	 * the extension of VideoConvert.currentFormat, and "_1", "_2"... before it when taken.
	 */
	public static String getUniqueOutputPath(String input) {
		File folder = getOutputFolder();
		// The folder is created here and not in getOutputFolder, so reading the folder's location
		// never creates it.
		folder.mkdirs();
		String name = new File(input).getName();
		int dot = name.lastIndexOf(".");
		// dot > 0 keeps a name that starts with a dot, such as ".clip", whole.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String extension = "." + VideoConvert.currentFormat.toLowerCase();
		File output = new File(folder, name + extension);
		// Example: if clip.avi exists, clip_1.avi is tried next, then clip_2.avi; the chosen name
		// is only free when checked, since no file is created here.
		for (int i = 1; output.exists(); i++) {
			output = new File(folder, name + "_" + i + extension);
		}
		return output.getPath();
	}
}
