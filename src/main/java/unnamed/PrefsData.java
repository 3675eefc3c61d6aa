/*
 * Mutable holder that starts with an empty path and a 0..0 slice; the setters overwrite fields
 * without checks.
 */
package unnamed;

/**
 * The state of a video screen: the video's path and the chosen slice (start and end in ms).
 */
public class PrefsData {

	private String path = "";
	private int start = 0;
	private int end = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Start of the slice in ms. */
	public void setStart(int start) {
		this.start = start;
	}

	/** End of the slice in ms. */
	public void setEnd(int end) {
		this.end = end;
	}
}
