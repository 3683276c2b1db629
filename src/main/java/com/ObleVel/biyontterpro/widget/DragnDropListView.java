/*
 * Adds a sort mode to a ListView in which touches drag rows instead of scrolling: a press records
 * the row under the finger, moves update the hover row, and a release removes the pressed row if
 * over the remove tile or moves it to the row under the finger. Every drag ends by clearing both
 * marks to INVALID_POSITION.
 */
package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;

/**
 * A ListView whose rows, in sort mode, are moved by dragging them onto another row and removed by
 * dropping them on the remove tile. The adapter must be an ArrayAdapter; a SortableAdapter is told
 * the dragged row and the row under the finger (-1 for none).
 */
public class DragnDropListView extends ListView {
	public interface SortableAdapter {
		void setSelectedPosition(int position);

		void setHoverPosition(int position);
	}

	public interface ChangeListener {
		void onChanged(int from, int to);
	}

	public interface DeleteListener {
		void onDelete(int index);
	}

	private boolean sortMode = false;
	private ImageView removeTile;
	private ChangeListener changeListener;
	private DeleteListener deleteListener;
	private int dragPosition = INVALID_POSITION;

	public DragnDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSortMode(boolean sortMode) {
		this.sortMode = sortMode;
		// Clears any drag in progress, so switching mode mid-gesture leaves no row marked.
		endDrag();
	}

	public void setRemoveTile(ImageView removeTile) {
		this.removeTile = removeTile;
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public void setDeleteListener(DeleteListener listener) {
		deleteListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!sortMode) {
			return super.onTouchEvent(ev);
		}
		// pointToPosition gives INVALID_POSITION when the touch is over no row; a press there
		// starts no drag, so later move and up events only clear.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = position;
			if (getAdapter() instanceof SortableAdapter) {
				((SortableAdapter) getAdapter()).setSelectedPosition(position);
				((SortableAdapter) getAdapter()).setHoverPosition(position);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition != INVALID_POSITION && getAdapter() instanceof SortableAdapter) {
				((SortableAdapter) getAdapter()).setHoverPosition(isOnRemoveTile(ev) ? INVALID_POSITION : position);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragPosition != INVALID_POSITION) {
				// The remove tile is checked first, so a drop on it removes the row even when
				// another row lies under the same point.
				if (isOnRemoveTile(ev)) {
					remove(dragPosition);
				} else if (position != INVALID_POSITION && position != dragPosition) {
					move(dragPosition, position);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		// In sort mode every event is consumed, so the list neither scrolls nor reports clicks.
		return true;
	}

	private void endDrag() {
		dragPosition = INVALID_POSITION;
		if (getAdapter() instanceof SortableAdapter) {
			((SortableAdapter) getAdapter()).setSelectedPosition(INVALID_POSITION);
			((SortableAdapter) getAdapter()).setHoverPosition(INVALID_POSITION);
		}
	}

	private boolean isOnRemoveTile(MotionEvent ev) {
		if (removeTile == null || !removeTile.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		removeTile.getGlobalVisibleRect(rect);
		// Raw coordinates are screen coordinates, matching the global rect, so the tile can sit
		// anywhere on screen.
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	@SuppressWarnings("unchecked")
	private ArrayAdapter<Object> arrayAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof ArrayAdapter ? (ArrayAdapter<Object>) adapter : null;
	}

	private void remove(int index) {
		// A DeleteListener replaces the adapter removal rather than running alongside it.
		if (deleteListener != null) {
			deleteListener.onDelete(index);
		} else if (arrayAdapter() != null) {
			arrayAdapter().remove(arrayAdapter().getItem(index));
		}
	}

	/**
	 * Moves a row by sorting the adapter into the new order, so no row is removed on the way (an
	 * adapter's remove may drop data that belongs to the row).
	 */
	private void move(int from, int to) {
		final ArrayAdapter<Object> adapter = arrayAdapter();
		if (adapter == null) {
			return;
		}
		ArrayList<Object> order = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			order.add(adapter.getItem(i));
		}
		// E.g. rows A,B,C,D with from 0 and to 2: A is taken out, giving B,C,D, and put back at 2,
		// giving B,C,A,D.
		order.add(to, order.remove(from));
		// Ranks are keyed by identity, so two items that are equal() but distinct still get their
		// own ranks.
		final IdentityHashMap<Object, Integer> rank = new IdentityHashMap<Object, Integer>();
		for (int i = 0; i < order.size(); i++) {
			rank.put(order.get(i), i);
		}
		adapter.sort(new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				// Ranks run from 0 to count - 1, so the subtraction can't overflow.
				return rank.get(a) - rank.get(b);
			}
		});
		if (changeListener != null) {
			changeListener.onChanged(from, to);
		}
	}
}
