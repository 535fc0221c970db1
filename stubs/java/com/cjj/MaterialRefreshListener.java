// A small in-process stand-in for MaterialRefreshListener of the MaterialRefreshLayout library, written from the app's callers: members only as called.
package com.cjj;

/** Told when the user pulls a MaterialRefreshLayout down (refresh) or up (load more). */
public abstract class MaterialRefreshListener {

	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	}

	/** Called when a refresh has been finished. */
	public void onfinish() {
	}
}
