/*
 * Lets the user browse device images grouped by parent folder and pick one without cropping.
 * onCreate wires the grid, then getImages queries MediaStore for JPEG and PNG files on a worker
 * thread, groups paths by folder name and posts the map to MyHandler. The handler builds folder
 * summaries, the popup folder menu and shows the "Camera" folder, or index 0 if there is none.
 * Grid position 0 is a camera entry checked by CameraTask before NoClipPreview opens; other
 * positions open NoClipPreview on that path. A checked image enables the confirm view, which runs
 * CopySmallBitmapTask, and its callback or a RESULT_OK preview finishes with the result.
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

/**
 * 该类用来实现系统相册的浏览和无裁剪的图片选取功能
 */
public class PicChooseAndNoClipActivity extends Activity implements
		View.OnClickListener,ChooseNoclipChildAdapter.PictureNoclipCheckDelegate,CopySmallBitmapTask.CopySmallBitmapDelegator {

	private static final int SCAN_OK = 1;

	/**
	 * Request code for NoClipPreview; onActivityResult compares against the literal 4, the same
	 * value.
	 */
	private static final int CLIP_REQUEST = 4;

	private static final String TAG = "PicChooseAndNoClipActivity.class";

	private GridView mGridView;

	private ChooseNoclipChildAdapter adapter;

	private List<String> datalist;

	/**
	 * Folder name to image paths; filled on the main thread by MyHandler and set to null in
	 * onDestroy so a late scan result is dropped.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();

	/**
	 * One ImageBean per folder in HashMap iteration order; mCurrentGroup and folder menu positions
	 * index into this list.
	 */
	private List<ImageBean> list = new ArrayList<ImageBean>();

	private ProgressDialog mProgressDialog;

	private MyHandler mHandler;

	private PopupWindow menu;

	private GroupAdapter groupAdapter;

	private ListView listviewInMenu;

	private LinearLayout changePicGroupLayout;

	private LinearLayout menu_content;

	private ImageView mArrowback;

	/**
	 * Stays -1 until the scan finishes and a group is chosen.
	 */
	private int mCurrentGroup = -1;

	/**
	 * False on the first resume, when groupAdapter does not exist yet, so the menu is only
	 * re-synced on later resumes.
	 */
	private boolean hasOnResume = false;

	/**
	 * Screen coordinates of the bottom folder bar, read once the scan completes; showMenu places
	 * the popup relative to them.
	 */
	private int[] location;

	/**
	 * Empty string means no image is selected.
	 */
	private String checkedpath="";

	private TextView pic_modify_tv;

	/**
	 * Level 0 shows the confirm view as disabled, level 1 as enabled.
	 */
	private LevelListDrawable pic_modify_drawable;
	
	/**
	 * Non-cancellable dialog shown during the bitmap copy; cleared to null once the copy finishes.
	 */
	private Dialog loadingDialog;
	
	private Dialog loadingDia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_image_no_clip_activity);

		mHandler = new MyHandler(this);
		System.out.println("showact oncreate");
		pic_modify_tv = (TextView) findViewById(R.id.pic_modify_tv_resouceproject);
		pic_modify_tv.setOnClickListener(this);
		// Confirm stays inert until an image is checked.
		pic_modify_tv.setClickable(false);
		pic_modify_drawable=(LevelListDrawable) pic_modify_tv.getBackground();
		mArrowback=(ImageView) findViewById(R.id.arrow_back);
		mArrowback.setOnClickListener(this);
		// 切换目录
		changePicGroupLayout = (LinearLayout) findViewById(R.id.bottom_pic_change_layout_resource);
		changePicGroupLayout.setOnClickListener(this);
		
		location = new int[2];

		mGridView = (GridView) findViewById(R.id.child_grid);
		datalist = new ArrayList<String>();
		// The adapter shares datalist, so showGroup can mutate the list in place and just notify.
		adapter = new ChooseNoclipChildAdapter(getApplicationContext(),
				datalist, mGridView,this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new GridOnItemClickListener());
		// The menu list view must exist before MyHandler sets its adapter.
		menuContentInit();
		// 获取手机中的图片
		getImages();
	}

	@Override
	protected void onResume() {
		System.out.println("showact onresume");
		super.onResume();
		// Redraws the grid so the adapter state is reflected after returning from NoClipPreview.
		refreshShowPic();
		if (hasOnResume) {
			if (groupAdapter != null) {
				groupAdapter.setmCurrentIndex(mCurrentGroup);
				groupAdapter.notifyDataSetChanged();
			}
			System.out.println("更新menu菜单");
		} else {
			System.out.println("第一次，不更新munu菜单");
		}
		hasOnResume = true;
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "PicshowActivity onDestroy!");
		hasOnResume = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Nulling the map makes MyHandler ignore a scan that completes after destruction.
		clearMap(mGruopMap);
		mGruopMap = null;
		if (list != null) {
			list.clear();
		}
		if (datalist != null) {
			datalist.clear();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview's result intent is passed through unchanged as this activity's result.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && data!=null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	
	private void menuContentInit() {
		menu_content = (LinearLayout) getLayoutInflater().inflate(
				R.layout.menu_content_imagescan, mGridView, false);
		listviewInMenu = (ListView) menu_content
				.findViewById(R.id.menu_listView1);
		listviewInMenu.setOnItemClickListener(new MenuOnItemClickedListener());

	}

	/**
	 * Called only after the scan finds folders; until then menu is null and bar clicks do nothing.
	 */
	private void popupMenuInit() {
		menu = new PopupWindow(menu_content,
				(int) getResources().getDimension(R.dimen.bottom_pic_menu_width_resourceproject),
				(int) getResources().getDimension(R.dimen.bottom_pic_menu_height_resourceproject));
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);

	}

	private void showMenu() {
		groupAdapter.setmCurrentIndex(mCurrentGroup);
		// Subtracting the popup height puts its bottom at the bar's top, e.g. bar at y=1700 and
		// height 600 opens the popup at y=1100.
		menu.showAtLocation(changePicGroupLayout,Gravity.NO_GRAVITY,location[0],
				location[1]-menu.getHeight());
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		}
		else if (v.getId() == R.id.bottom_pic_change_layout_resource) {
			System.out.println("x="+location[0]+",y="+location[1]);
			if (menu != null && !menu.isShowing()) {
				showMenu();
			}
		} else if (v.getId() == R.id.pic_modify_tv_resouceproject) {
			// The dialog is created lazily and reused until onCopySmallBitmapFin nulls it.
			if (loadingDialog == null) {
				loadingDialog = DialogController
						.createLoadingDialogHorizontalNotCancel(
								PicChooseAndNoClipActivity.this,
								"请稍后...", null);
			}
			loadingDialog.show();
			new CopySmallBitmapTask(checkedpath, PicChooseAndNoClipActivity.this).execute();
		}
		

	}

	/**
	 * 把所有图片按父路径分组
	 */
	private List<ImageBean> subGroupOfImage(
			HashMap<String, List<String>> mGruopMap) {
		// An empty map yields null, and MyHandler then builds no menu and leaves the grid empty.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();

		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// Every list has at least one path because the scan only creates a list when adding a
			// path; with the query sorted by DATE_MODIFIED the first path is the least recently
			// modified.
			mImageBean.setTopImagePath(value.get(0));

			list.add(mImageBean);
		}

		return list;

	}

	/**
	 * 释放内存
	 */
	private void clearMap(HashMap<String, List<String>> map) {
		// Each value list is cleared before the map itself to drop the path references.
		if (map != null) {
			Iterator<Map.Entry<String, List<String>>> it = map.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				entry.getValue().clear();
			}
			map.clear();
		}
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，并按父文件夹分组
	 */
	private void getImages() {
		// Without mounted storage a toast is shown and no scan runs, so no group is ever shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡无法访问", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "扫描图片中...");

		// The query runs off the main thread; the local map is handed to the main thread only
		// through the handler message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PicChooseAndNoClipActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				
					final HashMap<String, List<String>> groupMap = new HashMap<String, List<String>>();
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// 获取该图片的父路径名
						String parentName = new File(path).getParentFile()
								.getName();
						// 根据父路径名将图片放入到mGruopMap中
						if (!groupMap.containsKey(parentName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							groupMap.put(parentName, chileList);
						} else {
							groupMap.get(parentName).add(path);
						}
					}
					mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.obtainMessage(SCAN_OK, groupMap).sendToTarget();

			}
		}).start();

	}

	/**
	 * Static with a WeakReference so a pending message does not keep a destroyed activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<PicChooseAndNoClipActivity> mActivity;

		public MyHandler(PicChooseAndNoClipActivity activity) {
			mActivity = new WeakReference<PicChooseAndNoClipActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PicChooseAndNoClipActivity activity = mActivity.get();
			if (activity == null || activity.mGruopMap == null) {
				return;
			}
			switch (msg.what) {
			case SCAN_OK:
				activity.mGruopMap.putAll((HashMap<String, List<String>>) msg.obj);
				// The bar's position is read here, after layout, for placing the popup.
				activity.changePicGroupLayout.getLocationOnScreen(activity.location);
				activity.mProgressDialog.dismiss();
				activity.list = activity.subGroupOfImage(activity.mGruopMap);
				
				if (activity.list != null) {
					activity.groupAdapter = new GroupAdapter(activity.getApplicationContext(),
							activity.list, activity.listviewInMenu);
					// 把groupAdapter传给listview
					activity.listviewInMenu.setAdapter(activity.groupAdapter);
					// 初始化ppWindow
					activity.popupMenuInit();

					// Prefers the "Camera" folder as the initial group.
					activity.mCurrentGroup = activity.searchCameraFolderIndex();
					// 初始化展示文件夹的图片
					activity.showGroup(activity.mCurrentGroup);
				}
				break;
			}
		}
	}

	// 启动相机
	private void startCamera(){
		if (loadingDia == null) {
			loadingDia = DialogController
					.createLoadingDialogHorizontal(
							PicChooseAndNoClipActivity.this,
							"请稍后，相机打开中",
							null);
		}
		loadingDia.show();
		new CameraTask().execute();
	}

	class CameraTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Opening and immediately releasing the camera tests availability; a
				// RuntimeException is treated as unavailable or denied.
				Camera.open().release();
			} catch (RuntimeException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 判断相机是否能打开，若能打开，则跳转到拍照界面，否则提示打开权限
			if (result) {
				loadingDia.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						NoClipPreview.class);
				// The "clicktype" extra tells NoClipPreview whether to capture ("camera") or show
				// an existing file ("pic").
				intent.putExtra("clicktype", "camera");
				startActivityForResult(intent,CLIP_REQUEST);
			} else {
				loadingDia.dismiss();
				displayFrameworkBugMessageAndExit();
			}
		}
	}

	class GridOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the "@camerabtn" placeholder inserted by showGroup.
			if (position == 0) {
				// check the camera in the background, then open it
				startCamera();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						NoClipPreview.class);
				intent.putExtra("clicktype", "pic");
				// Index into datalist directly, since the placeholder already shifts paths by one.
				intent.putExtra("filepath", datalist.get(position));
				startActivityForResult(intent,CLIP_REQUEST);
			}
		}

	}

	class MenuOnItemClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			menu.dismiss();
			
			// Choosing a different folder clears the selection first because the checked position
			// refers to the old datalist.
			if (position!=mCurrentGroup) {
				checkCancel();
				showGroup(position);
				mCurrentGroup = position;
				System.out.println("choose position="+mCurrentGroup);
			}
		}

	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("您没有打开相机权限，请打开权限后重试");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// 展示文件夹的图片
	private void showGroup(int index) {
		groupAdapter.setmCurrentIndex(index);
		// For a folder of 3 images datalist ends up with 4 entries: the placeholder at 0 and the
		// paths at 1 to 3.
		List<String> childList = mGruopMap.get(list.get(index).getFolderName());
		datalist.clear();
		datalist.addAll(childList);
		datalist.add(0, "@camerabtn");
		adapter.notifyDataSetChanged();
	}

	// 扫描图片完成后，在menu菜单中寻找Camera文件夹，默认显示Camera文件夹下的内容
	private int searchCameraFolderIndex() {
		// Matches the exact name "Camera"; without a match index 0 is used.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFolderName().equals("Camera")) {
				return i;
			}
		}
		return 0;
	}

	private void refreshShowPic() {
		adapter.notifyDataSetChanged();
	}

	
	private void playVibare() {
		VibrateController.getInstance(getApplicationContext()).playVibrate();
	}

	@Override
	public void onCheckChanged(ChildAdapter.LIST_OP_TYPE type, int changePos) {
		// ADD selects the reported position and vibrates; REMOVE clears any selection.
		if(type.equals(ChildAdapter.LIST_OP_TYPE.ADD)){
			checked(changePos);
			playVibare();
		}
		else if (type.equals(ChildAdapter.LIST_OP_TYPE.REMOVE)) {
			checkCancel();
		}
	}
	
	private void checkCancel() {
		Log.e(TAG, "choose cancle!");
		checkedpath="";
		// Resets the adapter's checked position to 0, the camera slot.
		adapter.setCheckedposition(0);
		adapter.notifyDataSetChanged();
		pic_modify_tv.setClickable(false);
		pic_modify_drawable.setLevel(0);
	}
	
	private void checked(int changePos) {
		// changePos indexes datalist, including the placeholder offset.
		checkedpath=datalist.get(changePos);
		adapter.setCheckedposition(changePos);
		adapter.notifyDataSetChanged();
		Log.e(TAG, "choose!");
		if (!checkedpath.equals("")) {
			pic_modify_tv.setClickable(true);
			pic_modify_drawable.setLevel(1);
		}
	}

	@Override
	public void onCopySmallBitmapFin(String copyPath) {
		//关闭dialog，返回选取结果
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		Intent data = new Intent();
		// The copied file's path is returned under "clippath".
		data.putExtra("clippath", copyPath);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	
}
