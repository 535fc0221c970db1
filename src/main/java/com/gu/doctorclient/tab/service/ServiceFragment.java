/*
 * Shows the service tab. It inflates a fixed layout and registers that view with the host
 * activity's view pager under index 2. The remaining lifecycle callbacks only print trace lines
 * before delegating to the superclass.
 */
package com.gu.doctorclient.tab.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gu.doctorclient.R;
import com.gu.doctorclient.main.MainActivity;

public class ServiceFragment extends Fragment {
	/**
	 * Each call builds a new fragment with no arguments bundle.
	 */
	public static Fragment getInstance(){
		ServiceFragment f = new ServiceFragment();
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("ServiceFragment.onCreate()");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("ServiceFragment.onCreateView()");
		View v = inflater.inflate(R.layout.servicetag_fragment_layout, container, false);
		// The cast requires MainActivity as the host; any other activity throws ClassCastException
		// here, before the view is returned.
		MainActivity activity = (MainActivity)getActivity();
		activity.getViewPager().setObjectForPosition(v,2);
		return v;
	}
	
	@Override
	public void onResume() {
		System.out.println("ServiceFragment.onResume()");
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("ServiceFragment.onDestroyView()");
		super.onDestroyView();
		
	}
	@Override
	public void onDestroy() {
		System.out.println("ServiceFragment.onDestroy()");
		super.onDestroy();
	}
}
