// A small in-process stand-in for PagingListView of the PagingListView library, written from the app's callers: members only as called.
package com.galvovik.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView that asks its Pagingable for the next page whenever its last row comes into view
 * while it has more items. A "loading" footer shows as long as more items are expected.
 */
public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private boolean isLoading;
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	private View loadingView;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = LayoutInflater.from(context).inflate(R.layout.loadmore, this, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!isLoading && hasMoreItems && pagingableListener != null
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (!hasMoreItems) {
			removeFooterView(loadingView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(loadingView);
		}
	}

	/**
	 * Ends a page load. The app passes the list its adapter already reads, so the adapter is only
	 * told to redraw.
	 */
	public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
		isLoading = false;
		setHasMoreItems(hasMoreItems);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (newItems != null && adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
