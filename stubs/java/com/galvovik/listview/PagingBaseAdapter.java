// A small in-process stand-in for PagingBaseAdapter of the PagingListView library, written from the app's callers: members only as called.
package com.galvovik.listview;

import android.widget.BaseAdapter;

/**
 * The adapter of a PagingListView. The app's adapters read their own list, so this base keeps
 * no items; PagingListView redraws it when a page has been loaded.
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {
}
