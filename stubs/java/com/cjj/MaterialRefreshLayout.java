// A small in-process stand-in for MaterialRefreshLayout (the MaterialRefreshLayout library), written from the app's callers: members only as called.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. Pulling it down past its top starts a refresh, pulling it up past its
 * end starts a load-more (on unless setLoadMore(false)); a spinner shows at that edge until the
 * finish call.
 */
public class MaterialRefreshLayout extends FrameLayout {

	private MaterialRefreshListener listener;
	private boolean loadMore = true;
	private boolean refreshing;
	private boolean loading;
	private ProgressBar header;
	private ProgressBar footer;
	private float downY;
	private int pull; // 1 pulling down, -1 pulling up, 0 none
	private final int touchSlop;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		footer = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private ProgressBar addSpinner(int gravity) {
		ProgressBar bar = new ProgressBar(getContext());
		bar.setVisibility(GONE);
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		addView(bar, new LayoutParams(size, size, gravity));
		return bar;
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/** Starts a refresh as if pulled; the listener is called once the current work is done. */
	public void autoRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				startRefresh();
			}
		});
	}

	public void finishRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
		if (listener != null) {
			listener.onfinish();
		}
	}

	public void finishRefreshLoadMore() {
		loading = false;
		footer.setVisibility(GONE);
	}

	private void startRefresh() {
		if (refreshing || loading) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		if (refreshing || loading) {
			return;
		}
		loading = true;
		footer.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefreshLoadMore(this);
		}
	}

	private View content() {
		return getChildAt(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return detectPull(ev.getY() - downY);
		}
		return false;
	}

	/** A drag starts a pull when the content can't scroll any further that way. */
	private boolean detectPull(float dy) {
		if (pull == 0 && !refreshing && !loading) {
			if (dy > touchSlop && !content().canScrollVertically(-1)) {
				pull = 1;
			} else if (dy < -touchSlop && loadMore && !content().canScrollVertically(1)) {
				pull = -1;
			}
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			content().setTranslationY(detectPull(dy) ? dy / 2 : 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			content().setTranslationY(0);
			// The content follows half the finger's travel; a pull counts once it has moved
			// a spinner's height.
			int distance = header.getLayoutParams().height * 2;
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (pull == 1 && dy > distance) {
					startRefresh();
				} else if (pull == -1 && -dy > distance) {
					startLoadMore();
				}
			}
			pull = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
