package unnamed;

/**
 * The state of a video screen: the video's path and the chosen slice (start and end in ms).
 */
public class PrefsData {

	private String text = "";
	private int limit = 0;
	private int total = 0;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Start of the slice in ms. */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** End of the slice in ms. */
	public void setTotal(int total) {
		this.total = total;
	}
}
