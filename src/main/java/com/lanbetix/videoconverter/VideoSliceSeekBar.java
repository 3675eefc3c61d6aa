/*
 * The two thumb values and the marker are kept in ms and mapped to pixels through valueToX and
 * xToValue, with thumbRadius of inset at each end of the track. A touch picks a thumb on down,
 * moves it on move without letting it cross the other thumb, and releases it on up. Each change
 * redraws the bar and calls the listener. updateVideoProgress draws the marker and also blocks
 * touches until setSliceBlocked(false).
 */
package com.lanbetix.videoconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs over 0..max (ms) that choose a slice of a video, and a marker for the
 * playback position while the slice is previewed. Both setters and dragging report the slice to
 * the SeekBarChangeListener. While the slice is blocked, touches are ignored.
 */
public class VideoSliceSeekBar extends View {

	public static final int SELECT_THUMB_NONE = 0;
	public static final int SELECT_THUMB_LEFT = 1;
	public static final int SELECT_THUMB_RIGHT = 2;

	public interface SeekBarChangeListener {
		void onRangeChanged(int min, int max);
	}

	/**
	 * Starts at 100 so the mapping works before setMaxValue; both mappings guard a zero max or
	 * zero width with Math.max(..., 1).
	 */
	private int maxValue = 100;
	private int leftProgress = 0;
	private int rightProgress = 0;
	/**
	 * -1 means no marker; onDraw draws it only for values of 0 or more.
	 */
	private int videoProgress = -1;
	private boolean sliceBlocked = false;
	private int selectedThumb = SELECT_THUMB_NONE;
	private float thumbRadius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SeekBarChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp in pixels, for example 24 px at density 2; it is also the inset of both track
		// ends.
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Only redraws; the listener is not called and the thumb values stay as they are.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	/**
	 * Unlike dragging, this does not keep left at or below right, so callers must keep that order
	 * themselves.
	 */
	public void setLeftProgress(int progress) {
		leftProgress = progress;
		notifyRangeChanged();
	}

	public void setRightProgress(int progress) {
		rightProgress = progress;
		notifyRangeChanged();
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	/** SELECT_THUMB_LEFT or SELECT_THUMB_RIGHT while a thumb is dragged, else SELECT_THUMB_NONE. */
	public int getSelectedThumb() {
		return selectedThumb;
	}

	/** Shows the playback marker at progress (ms) and blocks the slice. */
	public void updateVideoProgress(int progress) {
		videoProgress = progress;
		// Blocking here freezes the thumbs while a preview plays; clearVideoProgress only hides
		// the marker and leaves touches blocked.
		sliceBlocked = true;
		invalidate();
	}

	public void clearVideoProgress() {
		videoProgress = -1;
		invalidate();
	}

	public void setSliceBlocked(boolean blocked) {
		sliceBlocked = blocked;
	}

	private void notifyRangeChanged() {
		invalidate();
		if (listener != null) {
			listener.onRangeChanged(leftProgress, rightProgress);
		}
	}

	private float valueToX(int value) {
		// Example: width 424, radius 12, max 4000: a value of 2000 gives 12 + 400 * 2000 / 4000 =
		// 212.
		return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
	}

	private int xToValue(float x) {
		// Inverse of valueToX, clamped to 0..maxValue: in the example, x 212 gives a fraction of
		// 0.5 and a value of 2000, and any x below 12 gives 0.
		float fraction = (x - thumbRadius) / Math.max(getWidth() - 2 * thumbRadius, 1);
		return Math.round(Math.min(Math.max(fraction, 0), 1) * maxValue);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true still consumes the gesture, so views behind the bar do not receive it.
		if (sliceBlocked) {
			return true;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearest in x wins; a tie means both thumbs share one x, and then a touch
			// left of them takes the left thumb and a touch at or right of them takes the right
			// one.
			float toLeft = Math.abs(x - valueToX(leftProgress));
			float toRight = Math.abs(x - valueToX(rightProgress));
			// Stacked thumbs: the side of the touch picks one
			selectedThumb = toLeft < toRight || (toLeft == toRight && x < valueToX(leftProgress))
					? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
			break;
		case MotionEvent.ACTION_MOVE:
			int value = xToValue(x);
			if (selectedThumb == SELECT_THUMB_LEFT) {
				// Each thumb stops at the other, so dragging never makes left exceed right.
				leftProgress = Math.min(value, rightProgress);
			} else if (selectedThumb == SELECT_THUMB_RIGHT) {
				rightProgress = Math.max(value, leftProgress);
			}
			// Runs on every move, even when the value is unchanged, so listeners can receive the
			// same range several times.
			notifyRangeChanged();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Moves after release change nothing until the next down selects a thumb.
			selectedThumb = SELECT_THUMB_NONE;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float left = valueToX(leftProgress);
		float right = valueToX(rightProgress);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.GRAY);
		// The full gray track is drawn first and the slice and thumbs over it, so the slice shows
		// on top.
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(21, 101, 192));
		canvas.drawLine(left, y, right, y, paint);
		canvas.drawCircle(left, y, thumbRadius, paint);
		canvas.drawCircle(right, y, thumbRadius, paint);
		if (videoProgress >= 0) {
			float marker = valueToX(videoProgress);
			paint.setColor(Color.RED);
			canvas.drawLine(marker, 0, marker, getHeight(), paint);
		}
	}
}
