/*
 * Shows a page of the main pager with a progress bar and, after a simulated five-second load,
 * hides the bar and shows a text view. The page view is cached in the activity's pager so it is
 * reused when the view is recreated. Loading starts from setUserVisibleHint while the fragment is
 * visible and runs once until onDestroy clears the flag; Task signals completion through the
 * handler.
 */
package com.gu.doctorclient.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.doctorclient.R;

public class Fragment_1 extends Fragment {
	/**
	 * Shared across getInstance calls; the public constructor does not store into it.
	 */
	static Fragment fragment = null;
	View content;
	boolean mHasLoadOnce = false;

	/**
	 * Runs on the main thread; if the fragment is no longer visible, the message is dropped and
	 * the views stay as they are.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Fragment_1.this.isVisible()) {
				((ProgressBar) Fragment_1.this.getView().findViewById(R.id.progressBar1))
						.setVisibility(View.GONE);
				((TextView) Fragment_1.this.getView().findViewById(R.id.textView1))
						.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		};
	};

	public Fragment_1() {
		super();
	}

	public static Fragment getInstance() {
		if (fragment == null) {
			fragment = new Fragment_1();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("1.onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Calls that arrive while the fragment is not visible only log; the hint is still passed
		// to the base class below.
		if (isVisible()) {
			System.out.println("1.in setUserVisibleHint(boolean)! isvisable="
					+ isVisible());
			if (isVisibleToUser && !mHasLoadOnce) {
				System.out.println("1.load data from httprequest!");
				Task task = new Task();
				task.execute();
				mHasLoadOnce = true;
			}
			if(!isVisibleToUser){
				System.out.println("isVisibleToUser=false");
			}
			if(mHasLoadOnce){
				System.out.println("mHasLoadOnce="+mHasLoadOnce);
			}

		} else {
			System.out
					.println("1.in setUserVisibleHint(boolean) isvisable="
							+ isVisible());
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("1.onActivityCreated()");
		System.out.println("1.in onActivityCreated() call setUserVisibleHint()");
		// Drives the load path once the activity exists; isVisible() decides whether loading
		// actually starts.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("1.in onCreateView()");

		// reuse the page view cached by the pager, detaching it from its old parent
		View view = ((MainActivity) getActivity()).getViewPager().getObjectForPosition(0);
		// A cached view is reused only after it is removed from its previous parent, since a view
		// cannot have two parents.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment1_layout, null, false);
			System.out.println("1.创建新view");
			((MainActivity) getActivity()).getViewPager().setObjectForPosition(view, 0);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		System.out.println("1.onDestroy");
		// Clears the flag so that this instance, if getInstance returns it again, loads once more.
		mHasLoadOnce = false;
		super.onDestroy();
	}

	class Task extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The handler does not inspect code 1; any message hides the progress bar.
			handler.sendEmptyMessage(1);
			super.onPostExecute(result);
		}
	}
}
