/*
 * Shows one page of the three-page first-run help, chosen by the "index" argument "0", "1" or "2".
 * Pages 0 and 1 tag their left and right arrows with the page number and send clicks to the host
 * activity, which works out the neighbouring page from that tag. Page 2 instead sends its start
 * button's clicks to the host. The host must be a HelpFragmentActivity, and the activity reference
 * and listeners are released when the fragment detaches or is destroyed.
 */
package com.gu.doctorclient.help;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.doctorclient.R;

/**
 * apk第一次安装启动后的帮助界面,一共三屏，这个是单个屏幕
 *
 */
public class HelpFragment extends Fragment {
	
	private static final String TAG = HelpFragmentActivity.class.toString();
	private HelpFragmentActivity activity;
	
	private TextView start_to_use_tv; //进入application
	private ImageView left,right; //切换
	 
    /**
     * The index is kept in the arguments Bundle so it survives fragment recreation; any value
     * other than "0", "1" or "2" makes onCreateView return null.
     */
    public static HelpFragment getInstance(String index){
    	HelpFragment f= new HelpFragment();
    	Bundle args = new Bundle();
		args.putString("index", index);
		f.setArguments(args);
    	return f;
    }
    
    @Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws if any other activity hosts this fragment.
		activity = (HelpFragmentActivity)a;
	}
    
	@Override
    public View onCreateView(LayoutInflater inflate, ViewGroup conatiner, Bundle savedInstanceState) {
    	View v = null;
    	String index = getArguments().getString("index");
    	if(index!=null && index.equals("0")){
    		v = inflate.inflate(R.layout.help1_layout, conatiner, false);
    	}else if(index!=null && index.equals("1")){
    		v = inflate.inflate(R.layout.help2_layout, conatiner, false);
    	}else if(index!=null && index.equals("2")){
    		v = inflate.inflate(R.layout.help3_layout, conatiner, false);
    	}
    	
    	// Once v is non-null, index has matched one of the three values, so equals here cannot see
    	// null.
    	if(v!=null && !index.equals("2")){
    		right = (ImageView)v.findViewById(R.id.right);
    		left = (ImageView)v.findViewById(R.id.left);
    		// The tag holds the page number as an Integer, which the activity's onClick reads and
    		// steps by one.
    		right.setTag(Integer.valueOf(index));
    		right.setOnClickListener(activity);
    		left.setTag(Integer.valueOf(index));
    		left.setOnClickListener(activity);
    	}else if(v!=null && index.equals("2")){
    		start_to_use_tv = (TextView)v.findViewById(R.id.start_to_use_tv);
    		start_to_use_tv.setOnClickListener(activity);
    	}
    	return v;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	Log.i(TAG, "----onDetach()---- "+getArguments().getString("index"));
    	activity = null; //脱离销毁activity引用
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.i(TAG, "onDestroy()-- "+getArguments().getString("index")+" --");
    	// Listeners and tags are cleared so the views no longer point at the activity.
    	if(right!=null){
    		right.setOnClickListener(null);
    		right.setTag(null);
    	}
    	if(left!=null){
    		left.setOnClickListener(null);
    		left.setTag(null);
    	}
    	if(start_to_use_tv!=null){
    		start_to_use_tv.setOnClickListener(null);
    	}
    }

}
