/*
 * Lets the user pick an image from the device gallery, grouped by folder, or take a new photo, and
 * returns the cropped result from ClipPreview to its own caller. getImages queries MediaStore for
 * JPEG and PNG files on a worker thread, groups their paths by parent folder name, and posts the
 * map to MyHandler. The handler builds the folder list and popup menu, selects the "Camera" folder
 * or else the first one, and fills the grid. The grid's first cell is a camera entry that checks
 * camera access with CameraTask. Any other cell selects a path and enables the modify button. Both
 * routes start ClipPreview with CLIP_REQUEST, and onActivityResult forwards a successful result
 * and finishes. The state shared across these steps is mGruopMap, list and datalist. Positions in
 * list match menu rows, and datalist index 0 is always the camera entry.
 */
package com.gu.imagescan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.VibrateController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicChooseAndClipActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PicShowActivity.class";
	private ImageView mArrowback;
	private GridView mGridView;// 用于显示图片
	private ProgressDialog mProgressDialog;// 扫描图片时等待的进度
	/**
	 * Keys are the last folder name only, so images from different directories that share a folder
	 * name land in one group.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();// 保存父文件夹名和图片路径的Map集合
	private ChooseChildAdapter adapter;
	private LinearLayout changePicGroupLayout;// 点击切换底部父文件夹layout
	private LinearLayout menu_content;// 父目录菜单视图
	private PopupWindow menu;// 父目录菜单
	private ListView listviewInMenu;// 父目录菜单中的listview视图
	private GroupAdapter groupAdapter;
	/**
	 * Stays -1 until the scan result arrives; after that it indexes list and the menu rows.
	 */
	private int mCurrentGroup = -1;
	private boolean hasOnResume = false;//标记是否已执行过onResume，第一次不需要更新menu
	private List<ImageBean> list = new ArrayList<ImageBean>();//ImageBean来自扫描的list新建
	/**
	 * The same list instance is held by ChooseChildAdapter, so showGroup refills it in place
	 * instead of replacing it.
	 */
	private List<String> datalist;//需要显示的当前child=list<String>
	/**
	 * Filled in MyHandler with the bottom bar's screen position and used as the anchor when
	 * placing the popup.
	 */
	private int[] location;// 定位弹出popMenu的位置，由底按钮的位置决定
	private Dialog loadingDia;
	private TextView pic_modify_tv;
	private LevelListDrawable pic_modify_drawable;
	private static final int SCAN_OK = 1;
	private static final int CLIP_REQUEST = 4;
	private MyHandler mHandler;
	/**
	 * Stays empty until a grid image is chosen; it is the path sent to ClipPreview in "pic" mode.
	 */
	private String checkedpath = "";
	
	/**
	 * Static with a WeakReference so a pending message does not keep a closed activity alive.
	 * onDestroy sets mGruopMap to null, so a late SCAN_OK is dropped.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<PicChooseAndClipActivity>  mActivity;
		
		public MyHandler(PicChooseAndClipActivity activity){
			mActivity = new WeakReference<PicChooseAndClipActivity>(activity);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PicChooseAndClipActivity activity = mActivity.get();
			if (activity == null || activity.mGruopMap == null) {
				return;
			}
            switch (msg.what) {
            case SCAN_OK:
            	// Takes over the map built on the worker thread; this runs on the main thread
            	// because the handler was created in onCreate.
            	activity.mGruopMap = (HashMap<String, List<String>>) msg.obj;
            	// The location is read here, after layout, so showMenu has valid coordinates.
            	activity.changePicGroupLayout.getLocationOnScreen(activity.location);
                // 关闭进度条
            	activity.mProgressDialog.dismiss();
                // 按父文件夹分组
                activity.list = activity.subGroupOfImage(activity.mGruopMap);
				//组装分组界面的数据源，因为我们扫描手机的时候将图片信息放在HashMap中
				if(activity.list != null){
					//用每组的第一张图片做缩略图，新建Adapter，实现分组Menu内的ListView的数据适配
					activity.groupAdapter = new GroupAdapter(activity.getApplicationContext(), activity.list, activity.listviewInMenu);
					//设置ListView的adapter
					activity.listviewInMenu.setAdapter(activity.groupAdapter);
					//构造ListView的PopupMenu
					activity.popupMenuInit();
					//默认选中组名=Camera的分组，没有则选中第一组
					activity.mCurrentGroup = activity.searchCameraFolderIndex();
					// If the folders are "Screenshots" and "Camera", this selects Camera's
					// position in list; with no "Camera" folder it selects position 0, whose
					// folder depends on HashMap order.
					activity.showGroup(activity.mCurrentGroup);
				}
            	
            	break;
            }
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_image_clip_activity);
		mHandler = new MyHandler(this);
		System.out.println("showact oncreate");
		pic_modify_tv = (TextView) findViewById(R.id.pic_modify_tv_resouceproject);
		pic_modify_tv.setOnClickListener(this);
		// The modify button is disabled until a grid pick makes it clickable and sets drawable
		// level 1.
		pic_modify_tv.setClickable(false);
		pic_modify_drawable = (LevelListDrawable)pic_modify_tv.getBackground();
		mArrowback = (ImageView) findViewById(R.id.arrow_back);
		mArrowback.setOnClickListener(this);
		changePicGroupLayout = (LinearLayout) findViewById(R.id.bottom_pic_change_layout_resource);
		changePicGroupLayout.setOnClickListener(this);
		
		location = new int[2];
		//GridView、adapter、datalist的初始化
		mGridView = (GridView) findViewById(R.id.child_grid);
		datalist = new  ArrayList<String>();
		adapter = new ChooseChildAdapter(getApplicationContext(), datalist, mGridView);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new GridOnItemClickListener());
		//初始化分组目录Menu
		menuContentInit();
		
		//初始化Media数据，ProgreeDialog->Thread->mHander
		getImages();
		
	}
	
	@Override
	protected void onResume() {
		System.out.println("showact onresume");
		super.onResume();
		//刷新显示图片
		refreshShowPic();
		// The first resume comes before any scan result, so the group highlight is only re-synced
		// on later resumes.
		if(hasOnResume){
			if(groupAdapter != null){
				groupAdapter.setmCurrentIndex(mCurrentGroup);
				//刷新组别和组名
				groupAdapter.notifyDataSetChanged();
			}
			System.out.println("更新menu菜单");
		}else{
			//不更新menu
		   System.out.println("第一次，不更新munu菜单");
		}
		hasOnResume = true;
	}
	
	@Override
	protected void onDestroy() {
		Log.e("PicShowActivity.class", "PicshowActivity onDestroy!");
		// Clearing the shared collections and nulling the map also makes MyHandler ignore a scan
		// that finishes after this point.
		hasOnResume = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		//回收变量资源常驻内存
		clearMap(mGruopMap);
		mGruopMap = null;
		if(list!=null){
			list.clear();
		}
		if(datalist!=null){
			datalist.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with data is passed up; a cancelled crop leaves the picker open
		// for another choice.
		if(requestCode == CLIP_REQUEST && resultCode == Activity.RESULT_OK && data!=null){
			//将剪切结果回传给上层
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 初始化菜单控件的视图 到 内存中
	 */
	private void menuContentInit() {
		// 初始化menu菜单视图
		menu_content = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_content_imagescan, mGridView, false);
		listviewInMenu = (ListView) menu_content.findViewById(R.id.menu_listView1);
		listviewInMenu.setOnItemClickListener(new MenuOnItemClickedListener());
	}
	
	/**
	 * 从内存中拿出菜单控件的视图，设置初始数据源
	 */
	private void popupMenuInit() {
		// 重新定义菜单栏大小，填充菜单栏
		menu = new PopupWindow(menu_content, (int) getResources().getDimension(R.dimen.bottom_pic_menu_width_resourceproject),
				(int) getResources().getDimension(R.dimen.bottom_pic_menu_height_resourceproject));
		menu.setFocusable(true);
		// 获取焦点,根据具体情况决定是否需要
		menu.setOutsideTouchable(true);// 可点击外面关闭
		menu.setAnimationStyle(R.style.AnimBottom);// 设置样式
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);// 背景部分变暗
	}
	
	/**
	 * 显示menu菜单popupwindow
	 */
	private void showMenu() {
		groupAdapter.setmCurrentIndex(mCurrentGroup);
		// Subtracting the menu height puts the popup's bottom edge on the bar's top edge: a bar at
		// y=1700 and a 600px menu give y=1100.
		menu.showAtLocation(changePicGroupLayout, Gravity.NO_GRAVITY, location[0],location[1] - menu.getHeight());
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back){
			//退出预览界面
			finish();
		}else if(v.getId() == R.id.bottom_pic_change_layout_resource){
			//显示分层menu菜单
			System.out.println("x=" + location[0] + ",y=" + location[1]);
			// menu is null until a scan has found at least one folder.
			if (menu != null && !menu.isShowing()) {
				showMenu();
			}
		}else if(v.getId() == R.id.pic_modify_tv_resouceproject){
			Intent intent = new Intent(getApplicationContext(),ClipPreview.class);
			intent.putExtra("clicktype", "pic");
			intent.putExtra("filepath", checkedpath);
			startActivityForResult(intent, CLIP_REQUEST);
		}
	}
	
	/**
	 * Builds one ImageBean per folder in HashMap iteration order, or returns null for an empty
	 * map. Each value list has at least one path because getImages creates a list only when it
	 * adds a path, so get(0) always exists.
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		// 如果没有相片，返回null
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();
		
		// 遍历所有的扫描到的照片路径
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片

			//组装序列，关于分组名、数目、第一张路径
			list.add(mImageBean);
		}
		return list;
	}
	
	/**
	 * 回收HashMap集合内存资源，包括子项集合的数据源
	 * @param map
	 */
	private void clearMap(HashMap<String, List<String>> map){
		// The inner lists are cleared as well; datalist holds copies made by addAll, so the grid's
		// data is cleared separately.
		if(map!=null){
			Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, List<String>> entry = it.next();
				entry.getValue().clear();
			}
			map.clear();
		}
	}
	
	/**
	 * 利用Media数据库和线程获取所有的图片，并将图片名，图片路径通过Handler传出
	 */
	private void getImages() {
		// Without mounted storage no scan runs and SCAN_OK never arrives, so the grid stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡无法访问", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null,"扫描图片中...");
		new Thread(new Runnable() {
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PicChooseAndClipActivity.this.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				final HashMap<String, List<String>> groupMap = new HashMap<String, List<String>>();
				try {
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// 获取该图片的父路径名
					String parentName = new File(path).getParentFile().getName();
					// 根据父路径名将图片放入到mGruopMap中
					if (!groupMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						groupMap.put(parentName, chileList);
					} 
					else {
						groupMap.get(parentName).add(path);
					}
				}
				} finally {
					mCursor.close();
				}
				// 通知Handler扫描图片完成
				mHandler.obtainMessage(SCAN_OK, groupMap).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 显示loading并在后台检测相机是否可用，可用则启动拍照预览页
	 */
	private void startCamera() {
		if(loadingDia == null){
			loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后，相机打开中", null);
		}
		loadingDia.show();
		new CameraTask().execute();
	}
	private void displayFrameworkBugMessageAndExit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("您没有打开相机权限，请打开权限后重试");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();	
			}
		});	
		builder.show();
	}
	class CameraTask extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
			 // Opening and at once releasing the camera only tests access; Camera.open throws
			 // RuntimeException when the camera cannot be connected, for example when it is in use
			 // or permission is denied.
			 try {    
		            Camera c = Camera.open();                 
		            c.release();               
		        } catch (RuntimeException e) {   
		        	return false;
		        }     
			 return true;	
		 }

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				loadingDia.dismiss();
				Intent intent = new Intent(getApplicationContext(),ClipPreview.class);
				intent.putExtra("clicktype", "camera");
				startActivityForResult(intent, CLIP_REQUEST);
			}else{
				loadingDia.dismiss();
				// Only shows the permission message; the activity stays open.
				displayFrameworkBugMessageAndExit();
			}
		}
		
	}

	/*
	 * menu菜单的listview的点击事件
	 * position:表示点击的子项
	 */
	class MenuOnItemClickedListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			menu.dismiss();
			// Tapping the group already shown just closes the menu.
			if (position != mCurrentGroup) {
				showGroup(position);
				mCurrentGroup = position;
				System.out.println("choose position="+mCurrentGroup);
			}
		}
	}
	
	/**
	 * 显示"position"项父目录下的图片
	 * @param position
	 */
	private void showGroup(int position) {
		groupAdapter.setmCurrentIndex(position);
		// position indexes list; its folder name is then the key into mGruopMap.
		List<String> childList = mGruopMap.get(list.get(position)
				.getFolderName());	
		//遍历该组图片，子文件夹中的子项
		datalist.clear();
		datalist.addAll(childList);
		// The "@camerabtn" marker at index 0 shifts every photo one position, so grid position n
		// shows datalist entry n.
		datalist.add(0, "@camerabtn");//sellector=0
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 在list中查询出“Camera”这个文件夹的索引位置，没有则返回0
	 * @return int position
	 */
	private int searchCameraFolderIndex(){
		for(int i=0; i<list.size();i++){
			if(list.get(i).getFolderName().equals("Camera")){
				return i;
			}
		}
		return 0;
	}

	/**
	 * 用ChildImage的数据源更新视图，显示最新更新图片
	 */
	private void refreshShowPic(){
		adapter.notifyDataSetChanged();
	}
	
	/*
	 * 选中子项，或点击了CAMERA图标
	 */
	class GridOnItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is always the camera marker inserted by showGroup.
			if(position == 0){
				startCamera();
			}else{
				//首先选中textview镶框变化
				adapter.setCheckedposition(position);
				adapter.notifyDataSetChanged();
				checkedpath = datalist.get(position);
				if(!checkedpath.equals("")){
					pic_modify_tv.setClickable(true);
					pic_modify_drawable.setLevel(1);		
				}
				playVibare();
			}			
		}		
	}
	
	private void playVibare(){
		VibrateController.getInstance(this.getApplicationContext()).playVibrate();
	}

}
