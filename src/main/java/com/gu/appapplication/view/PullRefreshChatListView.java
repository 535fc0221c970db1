package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.appapplication.R;

/**
 * Chat list that loads older messages when pulled down at the top. The header row sits above the
 * first item, hidden by a negative top padding; pulling shows it, and releasing after it is fully
 * shown calls OnRefresh. It stays shown until onRefreshComplete.
 */
public class PullRefreshChatListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private View headView;
	private TextView tipsTv;
	private ImageView arrowIv;
	private ProgressBar pb;
	private int headHeight;
	private int state;
	private boolean recording;
	private int startY;
	private SizeChangeListener listener;
	private IOnRefreshListener refreshListener;

	public PullRefreshChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.chat_refresh_head, null);
		tipsTv = (TextView) headView.findViewById(R.id.head_tipsTextView);
		arrowIv = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		pb = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(IOnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Same convention as SizeChangeFramlayout: old height minus new height.
		if (listener != null && h != oldh) {
			listener.onHeightChange(oldh - h);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull may start after the list was scrolled back to the top.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording) {
					int dy = (y - startY) / RATIO;
					if (dy > 0) {
						setState(dy >= headHeight ? RELEASE : PULL);
						headView.setPadding(0, dy - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListener.OnRefresh();
				} else if (state != DONE) {
					setState(DONE);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			arrowIv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			tipsTv.setText("正在加载...");
			return;
		}
		arrowIv.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		arrowIv.setRotation(state == RELEASE ? 180 : 0);
		tipsTv.setText(state == RELEASE ? "松开加载更多" : "下拉加载更多");
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}

	public interface IOnRefreshListener {
		void OnRefresh();
	}

}
