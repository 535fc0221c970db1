/*
 * Builds the "me" tab: a header with the doctor's avatar and nickname, plus rows that each open
 * another activity or start a task. The avatar comes from a memory cache or a download task, and
 * the nickname comes from local data or a GetNickNameTask. The QR dialog reuses the same loaders.
 * Logout shows a dialog held in d, runs LogoutTask, and on success closes the IM client, clears
 * the stored data and returns to LoginActivity.
 */
package com.gu.doctorclient.tab.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.MyForumActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.login.task.GetNickNameTask;
import com.gu.doctorclient.login.task.LogoutTask;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.settings.DoctorVisitingPlanChooseActivity;
import com.gu.doctorclient.settings.SettingsActivity;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;
import com.gu.doctorclient.tab.me.task.DownloadQcodePicTask;

/*
 * "我的"Fragment
 * 
 * @see Fragment
 * */
public class MeFragment extends Fragment implements View.OnClickListener,GetNickNameTask.GetNickNameTaskDelegator, LogoutTask.LogoutTaskDelegator{

	/**
	 * Tag used for the cache-hit log lines.
	 */
	private static final String TAG="MeFragment.class";
	private RelativeLayout my_forum_rl;
	private RelativeLayout myvisitplan_rl;
	private TextView introduction_tv;
	private RelativeLayout logout_rl;
	private RelativeLayout myorder_rl;
	private RelativeLayout myfinance_rl;
	private RelativeLayout myconfig_rl;
	private RelativeLayout mysettings_rl;
	private TextView user_nick_name_tv;
	private ImageView user_img_iv;
	private ImageView qcode_iv;
	private ImageView show_qcode_iv;
    private ImageView user_header_iv;
    private TextView qcode_show_username_tv;
	/**
	 * The logged-in doctor's cookie id, read in initView and passed to the introduction and forum
	 * screens.
	 */
	private String myId;
	/**
	 * d holds the logout progress dialog between the click and the LogoutTask callback. qcodeDia
	 * is created lazily and kept for reuse.
	 */
	private Dialog d,qcodeDia;
	private ImageView hasnewversion_iv;
	
	/**
	 * Returns a new instance on each call; no arguments are attached.
	 */
	public static Fragment getInstance(){
		MeFragment fragment=new MeFragment();
		return fragment;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("MeFragment.onCreate()");
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("MeFragment.onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view. The view is
		// then handed to the host activity's pager for position 2.
		View view=inflater.inflate(R.layout.me_fragment_layout, container,false);
		((MainActivity)getActivity()).getViewPager().setObjectForPosition(view, 2);
		// 初始化组建
        initView(view);
		return view;
	}

	@Override
	public void onResume() {
		System.out.println("MeFragment.onResume()");
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("MeFragment.onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("MeFragment.onDestroy()");
		super.onDestroy();
	}

	/**
	 * 初始化界面数据
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Binds every row to this fragment's onClick, then fills the header from the stored cookie
		// id.
		introduction_tv=(TextView)view.findViewById(R.id.introduction_tv);
        introduction_tv.setOnClickListener(this);
        
        hasnewversion_iv  = (ImageView)view.findViewById(R.id.hasnewversion_iv);
        
        qcode_iv  = (ImageView)view.findViewById(R.id.qcode_iv);
        qcode_iv.setOnClickListener(this);
        
        my_forum_rl=(RelativeLayout)view.findViewById(R.id.my_forum_rl);
        my_forum_rl.setOnClickListener(this);
        
        myvisitplan_rl=(RelativeLayout)view.findViewById(R.id.myvisitplan_rl);
        myvisitplan_rl.setOnClickListener(this);
        
        mysettings_rl=(RelativeLayout)view.findViewById(R.id.mysettings_rl);
        mysettings_rl.setOnClickListener(this);
        
        
        user_img_iv=(ImageView)view.findViewById(R.id.user_img_iv);
        user_nick_name_tv=(TextView)view.findViewById(R.id.user_nickname_tv);
        
    	myorder_rl=(RelativeLayout)view.findViewById(R.id.myorder_rl);
    	myfinance_rl=(RelativeLayout)view.findViewById(R.id.myfinance_rl);
    	logout_rl=(RelativeLayout)view.findViewById(R.id.logout_rl);
    	myconfig_rl=(RelativeLayout)view.findViewById(R.id.myconfig_rl);
    	myconfig_rl.setOnClickListener(this);
    	myorder_rl.setOnClickListener(this);
        myfinance_rl.setOnClickListener(this);
        logout_rl.setOnClickListener(this);
        
        // 加载医生的头像和用户昵称
        myId = DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
        // The stored cookie id must parse as a decimal long, or Long.valueOf throws before the
        // header is filled.
        long id=Long.valueOf(myId);
    	// The path has a folder of id % 1000 followed by the full id. For example, id 123456 gives
    	// the segments 456 and 123456.
    	String url1="http://pic.doctorapp.example/u/" + id % 1000 + "/" + id + "/avatar.jpg";
        loadImage(url1,user_img_iv);
        loadNickName(user_nick_name_tv);
	}
	
	
	
	/**
	 * 判断版本是否有更新.
	 * 
	 * @param isVisibleToUser
	 * @see Fragment
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The check runs only when the page becomes visible. Hiding the page leaves the badge as
		// it was.
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(DataManager.getInstance().hasNewVersion(getActivity().getApplicationContext())){
				hasnewversion_iv.setVisibility(View.VISIBLE);
				
			}else{
				hasnewversion_iv.setVisibility(View.GONE);
			}
		}		
	}
	
	

	/**
	 * 图片加载器.
	 * 
	 * @param url
	 *            图片的地址
	 * @param iv
	 *            ImageView
	 */
	private void loadImage(String url, ImageView iv) {
		// 先从内存缓存取图片，没有的话就下载图片
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
		// A cache hit sets the bitmap at once. A miss hands the URL and view to DownLoadPicTask,
		// which runs asynchronously.
		if (bm != null) {
			Log.e(TAG,"从缓存取到图片！");
			iv.setImageBitmap(bm);
		} else {
			DownLoadPicTask task = new DownLoadPicTask(url, iv);
			task.execute();
		}
	}
	/**
	 * 图片加载器.
	 * 
	 * @param url
	 *            图片的地址
	 * @param iv
	 *            ImageView
	 */
	private void loadQcodeImage(String url,String cookiestr, ImageView iv) {
		// 先从内存缓存取图片，没有的话就下载图片
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url+cookiestr);
		// The cache key is the URL with the cookie string appended, so a different cookie looks up
		// a different entry.
		if (bm != null) {
			Log.e(TAG,"从缓存取到图片！");
			iv.setImageBitmap(bm);
		} else {
			DownloadQcodePicTask task = new DownloadQcodePicTask(url, cookiestr, iv);
			task.execute();
		}
	}
	/**
	 * 加载用户昵称.
	 * 
	 * @param tv
	 *            TextView，填充用户昵称的控件
	 */
	private void loadNickName(TextView tv) {
		// A null or empty stored name triggers a GetNickNameTask, and the view shows a placeholder
		// until the callback arrives.
		String name = DataManager.getInstance().getNickName(getActivity().getApplicationContext());
		// 使用本地缓存的名字
		if (name != null && !name.equals("")) {
			tv.setText(name);
		} else {
			// 联网获取昵称
			new GetNickNameTask(getActivity().getApplicationContext(), this)
					.execute();
			tv.setText("获取中");
		}
	}

	/**
	 * 这里实现点击事件.
	 * 
	 * @param v
	 *            View
	 */
	@Override
	public void onClick(View v) {
		// Each branch starts one activity, except logout, which starts a task, and the QR icon,
		// which shows a dialog.
		if (v.getId() == R.id.introduction_tv) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					DoctorIntroductionActivity.class);
			intent.putExtra("id", myId);
			startActivity(intent);
			
		} else if (v.getId() == R.id.my_forum_rl) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					MyForumActivity.class);
			intent.putExtra("personid", myId);
			startActivity(intent);
			
		} else if (v.getId() == R.id.myvisitplan_rl) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					DoctorVisitingPlanChooseActivity.class);
			// This reads the cookie id from DataManager again rather than using myId; both come
			// from the same getCookieId call.
			String doctorid=DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
			intent.putExtra("doctorid", doctorid);
			startActivity(intent);
		}else if (v.getId() == R.id.myorder_rl) {
			Intent it= new Intent(getActivity().getApplicationContext(),
					MyOrderActivity.class);
			startActivity(it);
		}else if (v.getId() == R.id.myfinance_rl) {
			Intent it= new Intent(getActivity().getApplicationContext(),
					MyFinanceActivity.class);
			startActivity(it);
		}else if (v.getId() == R.id.myconfig_rl) {
			Intent it= new Intent(getActivity().getApplicationContext(),
					SettingsActivity.class);
			startActivity(it);
		}else if (v.getId() == R.id.logout_rl) {
			// The dialog is kept in d so that onLogoutSuc or onLogoutFai can dismiss it.
			d = DialogController.createLoadingDialogHorizontal(getActivity(),
					"退出中", null);
			d.show();
			new LogoutTask(getActivity().getApplicationContext(), this)
					.execute();
		} else if(v.getId() == R.id.qcode_iv){

			// The dialog is built once and reused, but its child views are looked up again on each
			// show.
			if(qcodeDia == null){
				qcodeDia = DialogController.createQcodeDialog(getActivity(),null);
			}
			qcodeDia.show();//显示二维码展示对话框
			
			show_qcode_iv=(ImageView)qcodeDia.findViewById(R.id.show_qcode_iv);
			
			user_header_iv=(ImageView)qcodeDia.findViewById(R.id.user_header_iv);
			
			qcode_show_username_tv=(TextView)qcodeDia.findViewById(R.id.qcode_show_username_tv);
			// If the name has to be fetched, onGetNickNameSuc later copies the result into this
			// view as well.
			loadNickName(qcode_show_username_tv);
			//请求二维码图片			
			loadQcodeImage("http://app.doctorapp.example/my/qrCode", DataManager.getInstance().getCookieStr(getActivity().getApplicationContext()), show_qcode_iv);
			
			// Same avatar path rule as in initView, here applied to the dialog's header image.
			long id=Long.valueOf(DataManager.getInstance().getCookieId(getActivity().getApplicationContext()));
			String url1="http://pic.doctorapp.example/u/" + id % 1000 + "/" + id + "/avatar.jpg";
			loadImage(url1, user_header_iv);
			
			
			
		}else if (v.getId() == R.id.mysettings_rl) {
			Intent it= new Intent(getActivity().getApplicationContext(),
					MySettingsActivity.class);
			startActivity(it);
		}
	}
	

	/**
	 * GET NICKNAME TASK 回调接口，成功后的回调方法.
	 * 
	 * @param nickName
	 *            昵称
	 */
	@Override
	public void onGetNickNameSuc(String nickName) {
		// A null name is shown as empty text. The callback always writes to the header view,
		// whichever view started the fetch.
		if(nickName != null){
			user_nick_name_tv.setText(nickName);
		}else{
			user_nick_name_tv.setText("");
		}
		if(qcode_show_username_tv != null){
			// This is null until the QR dialog has been opened once, so before that only the
			// header is updated.
			qcode_show_username_tv.setText(user_nick_name_tv.getText());
		}
		
	}
	/**
	 * GET NICKNAME TASK 回调接口，失败后的回调方法.
	 */
	@Override
	public void onGetNickNameFai() {
		// On failure the placeholder is cleared; the QR dialog's name view is left as it was.
		user_nick_name_tv.setText("");
	}

	/**
	 * LOGOUT TASK 回调接口，成功后的回调方法.
	 */
	@Override
	public void onLogoutSuc() {
		// The dialog is dismissed and cleared first. IM client close is asynchronous and its
		// callback only logs, so stored data is cleared and LoginActivity is started without
		// waiting for it. Finishing the host activity removes the tab screen from the back stack.
		d.dismiss();
		d = null;
		//退出avimclient,清空数据完善
		logoutAVIMClient();
		clearUserData();
		Intent intent = new Intent(getActivity().getApplicationContext(),LoginActivity.class);
		startActivity(intent);
		getActivity().finish();

	}

	/**
	 * LOGOUT TASK 回调接口，失败后的回调方法.
	 */
	@Override
	public void onLogoutFai() {
		// On failure the user stays logged in on this tab, and only a toast is shown.
		d.dismiss();
		d = null;
		Toast.makeText(getActivity().getApplicationContext(), "退出失败,网络问题",
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 退出avimclient
	 */
	private void logoutAVIMClient(){
		// The IM client is looked up by the stored cookie id.
		AVIMClient client = AVIMClient.getInstance(DataManager.getInstance().getCookieId(getActivity().getApplicationContext()));
		client.close(new AVIMClientCallback() {
			   @Override
			   public void done(AVIMClient client, AVException e) {
				   if(e == null){
					   System.out.println("退出leancloud账号aviclient成功");
				   }else{
					   System.out.println("退出leancloud账号aviclient失败");
				   }
			   }
			 });
	}
	
	/**
	 * 清除用户数据
	 */
	private void clearUserData(){
		DataManager.getInstance().clearData(getActivity().getApplicationContext());
	}
	
	
}
