/*
 * Attaches a GestureDetector to the RecyclerView returned by the callback, turning taps into item
 * clicks and horizontal flings into swipe events. Construction only stores the context and
 * callback; exec must then be called once the callback can return the list. exec sizes the swipe
 * thresholds from screen density and installs the touch listener, which replaces any earlier one
 * on that list. A swipe is reported only when the fling ends over the row first pressed.
 */
package com.sollario.phone.news12.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeRecycleView {

	SwipeRecyclerViewCallback m_Callback;
	Context m_Context;

	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;

	private RecyclerView list;

	public SwipeRecycleView(Context mContext, SwipeRecyclerViewCallback callback) {
		// A null callback only prints a stack trace; construction goes on and stores it.
		if (callback == null) {
			try {
				throw new Exception("Activity must be implement SwipeListViewCallback");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		init(mContext, callback);
	}

	public SwipeRecycleView(Context mContext) throws Exception {
		// The context itself must implement the callback, or construction throws.
		if (mContext instanceof SwipeRecyclerViewCallback) {
			init(mContext, (SwipeRecyclerViewCallback) mContext);
		} else {
			throw new Exception("Activity must be implement SwipeListViewCallback");
		}
	}

	protected void init(Context mContext, SwipeRecyclerViewCallback mCallback) {
		m_Context = mContext;
		m_Callback = mCallback;
	}

	public void exec() {
		DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();
		// Converts dp-style values to pixels. At densityDpi 320, 120 * 320 / 160 + 0.5 = 240.5
		// gives 240, the off-path limit is 500 and the velocity is 400.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

		list = m_Callback.getListView();
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector doesn't consume the event, the list's own touch handling runs,
				// so ordinary scrolling still works.
				return gestureDetector.onTouchEvent(event);
			}
		};

		list.setOnTouchListener(gestureListener);
	}

	private void myOnItemClick(int position) {
		// Negative positions (no row under the tap) are dropped.
		if (position >= 0) {
			m_Callback.onItemClickListener(list.getAdapter(), position);
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private int temp_position = -1;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			View child = list.findChildViewUnder((int) e.getX(), (int) e.getY());
			// The adapter position of the row under the tap. It is -1 when no row is under the tap,
			// and myOnItemClick ignores that.
			int pos = child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
			myOnItemClick(pos);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			View child = list.findChildViewUnder((int) e.getX(), (int) e.getY());
			// Records the child index under the press, or -1 when no child is there, for onFling
			// to compare against.
			temp_position = list.indexOfChild(child);
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings that drift too far vertically are not swipes.
			if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// Start x minus end x above the minimum means the finger moved left, which reports
			// isRight false; the branch below reports right swipes as true.
			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

				View child = list.findChildViewUnder((int) e1.getX(), (int) e2.getY());
				// Unlike the tap path, this position is an index among the list's current child
				// views, not an adapter position.
				int pos = list.indexOfChild(child);
				if (pos < 0) {
					return false;
				}
				if (temp_position == pos) {
					m_Callback.onSwipeItem(false, pos);
				}

			} else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

				View child = list.findChildViewUnder((int) e1.getX(), (int) e2.getY());
				int pos = list.indexOfChild(child);
				if (pos < 0) {
					return false;
				}
				if (temp_position == pos) {
					m_Callback.onSwipeItem(true, pos);
				}
			}
			// Flings are never consumed.
			return false;
		}


	}

	public interface SwipeRecyclerViewCallback {
		void onSwipeItem(boolean isRight, int position);
		void onItemClickListener(RecyclerView.Adapter adapter, int position);
		RecyclerView getListView();
	}
}
