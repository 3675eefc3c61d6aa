/*
 * Each added item becomes a TextView whose click listener remembers its index, so positions follow
 * the order of the addItem calls. Every dismissal, after a tap or otherwise, goes through one
 * DismissListener, so OnEventListener fires once per close. Either listener may be set at any time
 * before it is needed; a missing one is skipped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of ActionItems shown under an anchor view. A tap on an item reports it to the
 * OnItemClickListener and closes the popup; closing, by a tap or outside, calls the
 * OnEventListener.
 */
public class ActionPopup {

	public interface OnItemClickListener {
		void onItemClick(ActionPopup source, int pos, int actionId);
	}

	public interface OnEventListener {
		void onEvent();
	}

	private LinearLayout itemList;
	private PopupWindow window;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	private OnItemClickListener itemClickListener;
	private OnEventListener eventListener;

	/** orientation is LinearLayout's: HORIZONTAL lays the items out in a row, VERTICAL in a column. */
	public ActionPopup(Context context, int orientation) {
		itemList = new LinearLayout(context);
		itemList.setOrientation(orientation);
		// The last argument makes the window focusable; together with the background set below, a
		// touch outside dismisses it.
		window = new PopupWindow(itemList, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOnDismissListener(new DismissListener());
	}

	public void addItem(ActionItem item) {
		TextView itemView = new TextView(itemList.getContext());
		itemView.setText(item.getTitle());
		itemView.setTextColor(Color.BLACK);
		itemView.setPadding(32, 16, 32, 16);
		itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// items.size() before the add is the new item's index, for example 0 for the first item.
		itemView.setOnClickListener(new ItemClickListener(items.size()));
		items.add(item);
		itemList.addView(itemView);
	}

	public ActionItem getItem(int pos) {
		return items.get(pos);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnEventListener(OnEventListener listener) {
		eventListener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	private class ItemClickListener implements View.OnClickListener {

		private int pos;

		ItemClickListener(int pos) {
			this.pos = pos;
		}

		public void onClick(View v) {
			if (itemClickListener != null) {
				// The item listener runs before dismiss, so it fires while the popup is still
				// showing, and OnEventListener fires after it.
				itemClickListener.onItemClick(ActionPopup.this, pos, items.get(pos).getActionId());
			}
			// Dismissing triggers DismissListener, so one tap leads to both callbacks.
			window.dismiss();
		}
	}

	private class DismissListener implements PopupWindow.OnDismissListener {
		public void onDismiss() {
			if (eventListener != null) {
				eventListener.onEvent();
			}
		}
	}
}
