package com.gu.doctorclient.main;

import java.util.List;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.view.JazzyViewPager;
import com.gu.appapplication.view.ScrollFinish;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.ForumIndexActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.login.task.GetNickNameTask;
import com.gu.doctorclient.login.task.LogoutTask;
import com.gu.doctorclient.pushservice.receiver.PushChannelController;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;
import com.gu.doctorclient.tab.me.DownloadApkActivity;
import com.gu.doctorclient.tab.me.task.DownloadQcodePicTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener,ScrollFinish
	,LogoutTask.LogoutTaskDelegator,GetVersionTask.GetVersionTaskDelegator,GetNickNameTask.GetNickNameTaskDelegator{
	
	final static private String TAG="MainActivity.class";
	ViewPager vp;
	MyFragmentPagerAdapter adapter;
	ImageView msg_iv,address_iv,find_doctor_iv,me_iv;
	ImageView menuBtn;
	
	LinearLayout msg_layout,address_layout,find_doctor_layout,me_layout;
	TextView bottom_main_tab_message_tv,bottom_main_tab_address_tv,bottom_main_tab_find_doctor_tv,bottom_main_tab_me_tv;
	
	private static final String TAB_NAME1="消息";
	private static final String TAB_NAME2="通讯录";
	private static final String TAB_NAME3="服务";
	private static final String TAB_NAME4="我";
	private TextView current_page_name_tv;
	
	private MainReceiver receiver;
	
	PopMenu popMenu;
	
	
	public JazzyViewPager mJazzy;
	boolean toLeft = true;
	int threadnum_once;
	int threadnum_long;
	View view;
	int lastValue = -1;
	private String uid;
	FragmentManager fm;
	/**首页消息条数**/
	private TextView msg_num_tv;
	/*****注销提示框******/
	private Dialog d;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PushChannelController.subscribeChannel(getApplicationContext(), "CHANNEL_1");
		uid=DataManager.getInstance().getCookieId(getApplicationContext());
		
		((AppApplication) getApplication()).firstAVInstallation();
		
		setContentView(R.layout.main);
		
		DataBaseUtil.initConversation(getApplicationContext());
		//删除空对话记录
		int i=DataBaseUtil.clearEmptyConversation(getApplicationContext());
		Log.e(TAG, "删除空conversation="+i);
		
		i=DataBaseUtil.clearOldPushConversation(getApplicationContext(),"系统订单");
		i+=DataBaseUtil.clearOldPushConversation(getApplicationContext(),"扫码消息");
		Log.e(TAG, "删除推送老数据conversation="+i);
		
		
		/**检测版本**/
		hasnewversion_iv=(ImageView) findViewById(R.id.hasnewversion_iv);
		
		msg_num_tv =(TextView) findViewById(R.id.msg_num_tv);
		
		receiver=new MainReceiver();
		
		IntentFilter filter=new IntentFilter("NUMCHANGE_DOCTOR_RC_ACTION");
		IntentFilter filter1=new IntentFilter("AUTO_SCROLL_TO_MSG_TAG_DOCTOR");
		
		this.registerReceiver(receiver,filter);
		this.registerReceiver(receiver,filter1);
		
		current_page_name_tv=(TextView) findViewById(R.id.current_page_name_tv);
		menuBtn=(ImageView) findViewById(R.id.main_top_tool);
		menuBtn.setOnClickListener(this);
		
		popMenu=new PopMenu(this);
		
		popMenu.addItems(new String[]{getResources().getString(R.string.quick_forum),"康护模板","二维码"});
		
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		fm =getSupportFragmentManager();   
	   	adapter=new MyFragmentPagerAdapter(fm);
	   	setupJazziness(JazzyViewPager.TransitionEffect.FlipHorizontal);
	   	
	   	msg_layout=(LinearLayout) findViewById(R.id.bottom_main_tab_message_layout);
	   	address_layout=(LinearLayout) findViewById(R.id.bottom_main_tab_address_layout);
	   	find_doctor_layout=(LinearLayout) findViewById(R.id.bottom_main_tab_find_doctor_layout);
	   	me_layout=(LinearLayout) findViewById(R.id.bottom_main_tab_me_layout);
	   	
	   	msg_iv=(ImageView) findViewById(R.id.bottom_main_tab_message_iv);
	   	address_iv=(ImageView) findViewById(R.id.bottom_main_tab_address_iv);
	   	find_doctor_iv=(ImageView)  findViewById(R.id.bottom_main_tab_find_doctor_iv);
	   	me_iv=(ImageView) findViewById(R.id.bottom_main_tab_me_iv);
	   	
	   	msg_layout.setOnClickListener(this);
	   	address_layout.setOnClickListener(this);
	   	find_doctor_layout.setOnClickListener(this);
	   	me_layout.setOnClickListener(this);
	   	
	   	bottom_main_tab_message_tv=(TextView) findViewById(R.id.bottom_main_tab_message_tv);
	   	bottom_main_tab_address_tv=(TextView) findViewById(R.id.bottom_main_tab_address_tv);
	   	bottom_main_tab_find_doctor_tv=(TextView) findViewById(R.id.bottom_main_tab_find_doctor_tv);
	   	bottom_main_tab_me_tv=(TextView) findViewById(R.id.bottom_main_tab_me_tv);
		
		checkUpdateVersion();
	}
	
	@Override
	protected void  onResume(){
		super.onResume();
		refreshMsgNumFromQueue();
		
		// 清除某type的所有消息通知
		NotificationController.getInstance().cancelNotification(this.getApplicationContext(), NotificationController.NOTIFICATION_CHATMSG_ID);
		NotificationController.getInstance().cancelNotification(this.getApplicationContext(), NotificationController.NOTIFICATION_PUSHMSG_ID);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		this.unregisterReceiver(receiver);
	}
	
	

	@Override
	public void onBackPressed(){
		//返回到后台
		Intent i = new Intent(Intent.ACTION_MAIN); 
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	
	AdapterView.OnItemClickListener popmenuItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			popMenu.dismiss();
			
			System.out.println("on item clicked!");
			
			if(position==0){
				Intent it=new Intent(getApplicationContext(),ForumIndexActivity.class);
				startActivity(it);
			}
			else if(position==1){
				popMenu.dismiss();
				Intent intent=new Intent("DOCTOR_START_CONTENTMENUACTIVITY");
				startActivity(intent);
			}
			else if(position==2){
				//二维码消息
				showQcode();
			}
		}
		
	};
	
	private boolean setupNewVersion(){
		boolean b=false;
		//检测是否有新的版本需要安装
		String downloadversion=DataManager.getInstance().getApkDownloadVersion(getApplicationContext());
		String currrentVersion=DataManager.getInstance().getCurrentVersion(getApplicationContext());
		
		if(!downloadversion.equals("") && StringUtil.leftSmaller(currrentVersion, downloadversion)){
			setupDia=DialogController.createMustSetupDialog(this, this,null);
			setupDia.show();
			b=true;
		}else{
			b=false;
		}
		return b;
	}
	
	private void checkUpdateVersion(){
		
		DataManager dm=DataManager.getInstance();
		String currentVersion=dm.getVersion(getApplicationContext());
		String currentApkVersion=dm.getCurrentVersion(getApplicationContext());
		
		//如果当前版本与currentVersion不一致，表示首次进入更新后的版本
		if(currentVersion.equals("")){	//默认,而非更新
			Log.e(TAG, "第一次进入应用"+",currentVersion="+currentApkVersion);
		}else if(StringUtil.leftSmaller(currentVersion, currentApkVersion)){	//更新
			Log.e(TAG, "程序更新后"+"第一次进入应用,currentVersion="+currentApkVersion);
			//由于可能已经有一个旧的下载安装包，所以首先将其清空
			dm.saveApkDownloadVersion(getApplicationContext(), "");
		}
		dm.saveVersion(getApplicationContext(), currentApkVersion);
		
		//从服务器获取最新版本信息
		new GetVersionTask(this).execute();
	}
	
	private void connectToService(){
		
		AVIMClient imClient = AVIMClient.getInstance(DataManager.getInstance().getCookieId(getApplicationContext()));
		// 跟服务器连接，并登录
		imClient.open(new AVIMClientCallback() {
		  @Override
		  public void done(AVIMClient avimClient, AVException e) {
		    if (e != null) {
		    	System.out.println("连接失败！");
		    }else{
		    	System.out.println("连接成功！");
		    }
		  }
		});
	}
	
	
	/**
	 * 设置滑动模式
	 * 
	 * @param effect
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.viewPager1);
		mJazzy.setTransitionEffect(effect);
		/**
		 * 设置每个页面之间的距离
		 */
		mJazzy.setPageMargin(0);
		mJazzy.setAdapter(adapter);
		mJazzy.setScrollFinishListener(this);
		mJazzy.setOffscreenPageLimit(3);
		System.out.println("设定滚动效果");
		
	}
	
	public JazzyViewPager getViewPager(){
		return this.mJazzy;
	}
	
	private TextView qcode_show_username_tv;
	
	private void loadNickName(TextView tv){
		DataManager dm=DataManager.getInstance();
		String nickName=dm.getNickName(getApplicationContext());
		if(nickName!=null && !nickName.equals("")){
			tv.setText(nickName);
		}else{
			new GetNickNameTask(getApplicationContext(),this).execute();
			tv.setText("获取中");
		}
	}
	
	private void loadQcodeImage(String url,String cookiestr,ImageView iv){
		
		Bitmap bm=ImageLoader.getInstance().getBitmapFromMemCache(url+cookiestr);
		if(bm!=null){
			Log.e(TAG, "从缓存取到图片！");
			iv.setImageBitmap(bm);
		}else{
			//启动异步任务从服务器获取图片
			new DownloadQcodePicTask(url,cookiestr,iv).execute();
		}
	}
	
	private void loadImage(String url,ImageView iv){
		Bitmap bm=ImageLoader.getInstance().getBitmapFromMemCache(url);
		if(bm!=null){
			Log.e(TAG, "从缓存取到图片！");
			iv.setImageBitmap(bm);
		}else{
			//启动异步任务从服务器获取图片
			new DownLoadPicTask(url,iv).execute();
		}
	}
	
	
	private Dialog qcodeDia;
	private ImageView show_qcode_iv;
	private ImageView user_header_iv;
	
	private void showQcode(){
		
		if(qcodeDia==null){
			
			qcodeDia=DialogController.createQcodeDialog(MainActivity.this, null);
		}
		qcodeDia.show();
		
		show_qcode_iv=(ImageView) qcodeDia.findViewById(R.id.show_qcode_iv);
		user_header_iv=(ImageView) qcodeDia.findViewById(R.id.user_header_iv);
		
		qcode_show_username_tv=(TextView) qcodeDia.findViewById(R.id.qcode_show_username_tv);
		loadNickName(qcode_show_username_tv);
		
		loadQcodeImage("https://app.clinic.example/my/qrCode",
				DataManager.getInstance().getCookieStr(getApplicationContext()), 
				show_qcode_iv);
		
		long id=Long.valueOf(DataManager.getInstance().getCookieId(getApplicationContext()));
		String headerUrl = "http://pic.clinic.example/u/"+id%1000+"/"+id+"/avatar.jpg";
		loadImage(headerUrl, user_header_iv);
		
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.setup_confirm_tv:
					setupDia.dismiss();
					//调用setup方法安装新版本
					DataManager.getInstance().setupAPK(getApplicationContext());
					finish();
					break;
			case R.id.download_must_uptate_tv:
					mustUpdateDia.dismiss();
					//启动下载activity
					Intent intent=new Intent(getApplicationContext(), DownloadApkActivity.class);
					startActivity(intent);
					finish();
					break;
			case R.id.download_must_logout_tv:
					mustUpdateDia.dismiss();
					d=DialogController.createLoadingDialogHorizontal(MainActivity.this, "退出中", null);
					d.show();
					mustUpdateDiaClicked=true;
					new LogoutTask(getApplicationContext(),this).execute();
					break;
			case R.id.bottom_main_tab_message_layout:
					
					DataManager.getInstance().setTabMsgShowAnimation(true);
					changeDrawableLevel(0);
					mJazzy.setCurrentItem(0,true);
					break;
			case R.id.bottom_main_tab_address_layout:
					DataManager.getInstance().setTabAddressListShowAnimation(true);
					changeDrawableLevel(1);
					mJazzy.setCurrentItem(1,true);
					break;
			case R.id.bottom_main_tab_find_doctor_layout:
					changeDrawableLevel(2);
					mJazzy.setCurrentItem(2,true);
					break;
			case R.id.bottom_main_tab_me_layout:
					changeDrawableLevel(3);
					mJazzy.setCurrentItem(3,true);
					break;
			case R.id.retry_tv:
					//再次尝试
					connectToService();
					break;
			
			case R.id.main_top_tool:popMenu.showAsDropDown(v);break;
			default:break;
					
		}
	}

	@Override
	public void onFinish(int position) {
		switch(position){
			case 0:
				changeDrawableLevel(0);
				current_page_name_tv.setText(TAB_NAME1);
				break;
			case 1:
				changeDrawableLevel(1);
				current_page_name_tv.setText(TAB_NAME2);
				break;
			case 2:
				changeDrawableLevel(2);
				current_page_name_tv.setText(TAB_NAME4);
				break;
			default:
				break;
		}
	}
	
	//图标切换
	private void changeDrawableLevel(int index){
		if(index==0){
			msg_iv.getDrawable().setLevel(1);
			address_iv.getDrawable().setLevel(0);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(0);
			
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.gray_color));
			
		}else if(index==1){
			msg_iv.getDrawable().setLevel(0);
			address_iv.getDrawable().setLevel(1);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(0);
			
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.gray_color));
			
		}else if(index==2){
			msg_iv.getDrawable().setLevel(0);
			address_iv.getDrawable().setLevel(0);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(1);
			
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			
		}
	}
	
	
	
	public void refreshMsgNumFromQueue(){
		//统计未读消息数
		int i=0;
		DataManager dm=DataManager.getInstance();
		List<MessageTabListItemData> list= dm.getMessagetablistIfEmptyAutoLoad(getApplicationContext(), uid);
		for(MessageTabListItemData data:list){
			i+=Integer.valueOf(data.getMsgnewnum());
		}
		System.out.println("MainActivity.refreshMsgNumFromQueue() , i="+i);
		
		if(i<=0){
			msg_num_tv.setVisibility(View.INVISIBLE);
		}else{
			msg_num_tv.setVisibility(View.VISIBLE);
			msg_num_tv.setText(String.valueOf(i));
		}
	}
	
	
	/****广播****/
	
	class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("NUMCHANGE_DOCTOR_RC_ACTION")){
				System.out.println("医生端主页面收到更新消息数 广播 ");
				refreshMsgNumFromQueue();
			}
			else if(intent.getAction().equals("AUTO_SCROLL_TO_MSG_TAG_DOCTOR")){
				changeDrawableLevel(0);
				mJazzy.setCurrentItem(0);
			}
			
		}
	}
	
	
	/*******注销任务代理方法********/
	@Override
	public void onLogoutSuc() {
		System.out.println("logout suc!!!");
		d.dismiss();
		d=null;
		//退出leancloud AVIMClient
		logoutAVIMClient();
		clearUserData();
		Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLogoutFai() {
		d.dismiss();
		d=null;
		Toast.makeText(getApplicationContext(), "退出失败,网络问题", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 清空用户相关数据
	 */
	private void clearUserData(){
		DataManager.getInstance().clearData(getApplicationContext());
	}
	
	/********获取版本代理方法**********/

	private Dialog setupDia;
	private Dialog mustUpdateDia;
	private ImageView hasnewversion_iv;
	
	@Override
	public void onGetNickNameSuc(String nickName) {
		
	}

	@Override
	public void onGetNickNameFai() {
		
	}
	
	@Override
	public void onGetVersionSuc(String minVersion,String lastestVersion) {
		String currentVersion=DataManager.getInstance().getCurrentVersion(getApplicationContext());
		
		/*****1.持久化最新数据*****/
		DataManager.getInstance().saveLastestVersion(getApplicationContext(),lastestVersion);
		DataManager.getInstance().saveMinVersion(getApplicationContext(),minVersion);
		
		Log.e(TAG, "从服务器获取"+" minVersion="+minVersion+",lastestVersion="+lastestVersion);
		
		
		/*****2.与currentVersion比较*****/
		if(StringUtil.leftSmaller(currentVersion, minVersion)){
			Log.e(TAG, "必须更新");
			hasnewversion_iv.setVisibility(View.VISIBLE);
			mustUpdateDia=DialogController.createMustDownloadDialog(this, this,address_layout);
			mustUpdateDia.show();
		}else if(StringUtil.leftSmaller(currentVersion, lastestVersion)){
			hasnewversion_iv.setVisibility(View.VISIBLE);
			Log.e(TAG, "有新版本，但可以不更新");
			
			//连接服务器
			connectToService();
		}else{
			hasnewversion_iv.setVisibility(View.GONE);
			//连接服务器
			connectToService();
		}
	}

	@Override
	public void onGetVersionFai() {
		String currentVersion=DataManager.getInstance().getCurrentVersion(getApplicationContext());
		
		/******从SP中获取数据*******/
		String lastestVersion=DataManager.getInstance().getLastestVersion(getApplicationContext());
		String minVersion=DataManager.getInstance().getMinVersion(getApplicationContext());
		Log.e(TAG, "从本地历史记录取"+" minVersion="+minVersion+",lastestVersion="+lastestVersion);
		
		if(StringUtil.leftSmaller(currentVersion, minVersion)){
			Log.e(TAG, "必须更新");
			hasnewversion_iv.setVisibility(View.VISIBLE);
			mustUpdateDia=DialogController.createMustDownloadDialog(this, this,address_layout);
			mustUpdateDia.show();
		}else if(StringUtil.leftSmaller(currentVersion, lastestVersion)){
			hasnewversion_iv.setVisibility(View.VISIBLE);
			Log.e(TAG, "有新版本，但可以不更新");
			
			//连接服务器
			connectToService();
		}else{
			hasnewversion_iv.setVisibility(View.GONE);
			//连接服务器
			connectToService();
		}
	}

	private boolean mustUpdateDiaClicked=false;
	
	private void logoutAVIMClient(){
		AVIMClient avimclient=AVIMClient.getInstance(DataManager.getInstance().getCookieId(getApplicationContext()));
		avimclient.close(new AVIMClientCallback(){
			@Override
			public void done(AVIMClient client, AVException e) {
				if(e==null)
					System.out.println("退出leancloud账号aviclient成功");
				else
					System.out.println("退出leancloud账号aviclient失败");
			}
			
		});
	}

}
