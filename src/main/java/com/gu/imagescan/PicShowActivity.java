/*
 * Lets the user pick JPEG and PNG images from the device, grouped by folder, and hand them on for
 * sending in a conversation. getImages queries MediaStore on a worker thread, groups paths by
 * parent folder name, and posts both the groups and an empty checked list per folder to mHandler
 * as SCAN_OK. The handler fills the maps, builds one ImageBean per folder for the popup menu, and
 * shows the Camera folder (or index 0) in the grid behind a camera-button entry. Selection changes
 * come back through onCheckChanged, and sending flattens every folder's checked list, copies the
 * files in CopySmallBitmapListTask and returns to the chat screen from onCopyListFin.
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
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.VibrateController;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicShowActivity extends Activity implements View.OnClickListener,ChildAdapter.PictureCheckDelegate,CopySmallBitmapListTask.CopyListDelegator{
	
	private static final String TAG = "PicShowActivity.class";
	private ListView listviewInMenu;
	private GridView mGridView;
	private TextView send_tv,preview_tv;
	private LevelListDrawable sendTvDrawable;
	private LinearLayout changePicGroupLayout,menu_content;
	private GroupAdapter groupAdapter;
	private ChildAdapter adapter;
	private ProgressDialog mProgressDialog;
	private String name,cid;
	private ImageView mArrowback,moveIv;
	private int[] location;
	/**
	 * Folder name to every image path in that folder, filled once by the SCAN_OK message;
	 * mCheckedMap holds the selected paths under the same keys.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	// 当前点击的分组
	private int mCurrentGroup = -1;
	// 记录当前选中数目
	private int mCheckedCount = 0;
	private PopupWindow menu;
	private boolean hasOnResume = false;
	private static final int SCAN_OK = 1;
	private List<String> datalist;
	/**
	 * Running selection count, raised and lowered by onCheckChanged; it is kept by hand rather
	 * than recounted from mCheckedMap.
	 */
	private int sendnum = 0;
	private String toNickName,myNickName;
	private Map<String, Object> attrs;
	private  HashMap<String, List<String>> mCheckedMap = new HashMap<String, List<String>>();
	private ArrayList<String> checkedFilenameList = new ArrayList<String>();
	/**
	 * Screen point of the preview button's centre, the target of the fly-to-button animation; set
	 * once the scan finishes, so it is zero before then.
	 */
	private int[] moveto = new int[2];
	/**
	 * One bean per folder in mGruopMap; its indexes are the positions used by the menu,
	 * mCurrentGroup and showGroup.
	 */
	private List<ImageBean>  list = new ArrayList<ImageBean>();
	private Dialog d, loadingDia;
	private int paddingTop;
	/**
	 * 主要是为了接受消息，扫描数据接受消息
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// The maps are null once onDestroy has run, and nothing is bound then.
				if (mGruopMap == null || mCheckedMap == null)
					break;
				// msg.obj is the two-element array built in getImages: index 0 is the folder map,
				// index 1 the matching empty checked lists.
				mGruopMap.putAll((HashMap<String, List<String>>) ((Object[]) msg.obj)[0]);
				mCheckedMap.putAll((HashMap<String, List<String>>) ((Object[]) msg.obj)[1]);
				//得到试图在屏幕中的坐标
				changePicGroupLayout.getLocationOnScreen(location);
				//得到预览控件在屏幕中的坐标
				preview_tv.getLocationOnScreen(moveto);
				//中心位置校正
				int midY = preview_tv.getHeight()/2;
				// Turns the preview button's top-left corner into its centre, e.g. top-left (600,
				// 1800) with size 120x80 gives (660, 1840).
				moveto[1] += midY;
				moveto[0] += preview_tv.getWidth()/2;
				System.out.println("目标x=" + moveto[0] + ",y=" + moveto[1]);
				// The dialog is dismissed before the null check on list, so an empty scan still
				// closes it, but then leaves the grid empty and the popup menu unbuilt.
				mProgressDialog.dismiss();
				// 为View绑定数据
				list = subGroupOfImage(mGruopMap);
				if (list != null) {
					groupAdapter = new GroupAdapter(PicShowActivity.this, list,
							listviewInMenu);
					listviewInMenu.setAdapter(groupAdapter);
					popupMenuInit();
					if(containsCameraFolder()){
						// HashMap iteration order is unspecified, so without a Camera folder the
						// first bean, and so the starting folder, is whichever key the map yields
						// first.
						adapter.setCheckedList(mCheckedMap.get("Camera"));
					}else{
						adapter.setCheckedList(mCheckedMap.get(list.get(0).getFolderName()));
					}
					// Matches the checked list chosen just above: Camera's index if present,
					// otherwise 0, the same bean whose list was handed to the adapter.
					mCurrentGroup = searchCameraFolderIndex();
					//默认为执行查找并显示
					showGroup(mCurrentGroup);
				}
				break;
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			moveIv.setImageBitmap(null);
			// Clearing the moving image first drops its bitmap reference before the activity
			// closes.
			finish();
		}
		
		else if(v.getId() == R.id.bottom_pic_change_layout_resource){
			System.out.println("x=" + location[0] + ",y=" + location[1]);
			// 弹出PopupWindow
			if (menu != null && !menu.isShowing())
				showMenu();
		}
		else if(v.getId() == R.id.pic_send_tv_resouceproject){
			System.out.println("发送图片！");
			Toast.makeText(this, "发送了 " +mCheckedCount + "张图片", Toast.LENGTH_LONG).show();
			// addAll rebuilds checkedFilenameList from every folder, so images picked in folders
			// other than the one on screen are sent too.
			addAll();
			if(d == null){
				d = DialogController.createLoadingDialogHorizontal(PicShowActivity.this, "图片处理中请稍候", null);
			}
			d.show();
			// The copy result arrives in onCopyListFin, which dismisses d; d is created once and
			// reused on later taps.
			new CopySmallBitmapListTask(checkedFilenameList,this).execute();
		}
		else if(v.getId() == R.id.textView){
			moveIv.setImageBitmap(null);
			Toast.makeText(this, "预览 " +mCheckedCount + "张图片", Toast.LENGTH_LONG).show();
			// The preview gets the flattened selection across all folders and opens at its first
			// item.
			addAll();
			Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
			intent.putStringArrayListExtra("filenamelist", checkedFilenameList);
			intent.putExtra("toNickName", toNickName);
			intent.putExtra("position", 0);
			intent.putExtra("name",name);
			intent.putExtra("conversationId", cid);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		
		System.out.println("showact oncreate");
		name = getIntent().getStringExtra("name");
		cid = getIntent().getStringExtra("conversationId");
		toNickName = getIntent().getStringExtra("toNickName");
		myNickName = DataManager.getInstance().getNickName(getApplicationContext());
		String myId = DataManager.getInstance().getCookieId(getApplicationContext());
		attrs = new HashMap<String, Object>();
		// Both attributes join an id and a nickname with the same fixed separator; makePicEntity
		// attaches this map to every image message built here.
		attrs.put("toNickName", name + "↓▲" + toNickName);
		attrs.put("myNickName", myId + "↓▲" + myNickName);
		if(toNickName == null || toNickName.equals(""))
			Toast.makeText(getApplicationContext(), "toNickName=null", Toast.LENGTH_LONG).show();
		System.out.println("---------------showact cid=" + cid);
		mArrowback = (ImageView) findViewById(R.id.arrow_back);
		mArrowback.setOnClickListener(this);
	
		changePicGroupLayout = (LinearLayout) findViewById(R.id.bottom_pic_change_layout_resource);
		changePicGroupLayout.setOnClickListener(this);
		moveIv = (ImageView) findViewById(R.id.move_imageview);
		
		send_tv = (TextView) findViewById(R.id.pic_send_tv_resouceproject);
		//得到drawabale
		sendTvDrawable = (LevelListDrawable) send_tv.getBackground();
		send_tv.setOnClickListener(this);
		// Send and preview stay disabled until onCheckChanged records the first selection.
		send_tv.setClickable(false);
		preview_tv = (TextView) findViewById(R.id.textView);
		preview_tv.setOnClickListener(this);
		preview_tv.setClickable(false);
		preview_tv.setTextColor(getResources().getColor(R.color.transparency_white));
		location = new int[2];
		mGridView = (GridView) findViewById(R.id.child_grid);
		datalist = new ArrayList<String>();
		// datalist is shared with the adapter, so showGroup refills it in place and only notifies
		// the adapter instead of replacing it.
		adapter = new ChildAdapter(getApplicationContext(), datalist, mGridView,this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new GridOnItemClickListener());
		menuContentInit();
		
		getImages();
	}
	
	@Override
	protected void onResume() {
		System.out.println("showact onresume");
		super.onResume();
		moveIv.setImageBitmap(null);
		refreshShowPic();
		// The first resume follows onCreate, before any menu exists, so the menu highlight is only
		// refreshed on later returns, e.g. back from the preview or camera.
		if(hasOnResume && groupAdapter != null){
			groupAdapter.setmCurrentIndex(mCurrentGroup);
			groupAdapter.notifyDataSetChanged();
			System.out.println("更新menu菜单");
		}else{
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
		// Each inner list is emptied before the maps are nulled; the SCAN_OK handler checks for
		// null so a scan finishing after destroy binds nothing.
		clearMap(mGruopMap);
		clearMap(mCheckedMap);
		mGruopMap = null;
		mCheckedMap = null;
		if(list != null)
			list.clear();
		if(datalist != null)
			datalist.clear();
		super.onDestroy();
	}
	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void menuContentInit(){
		
		// Inflated without attaching to the grid; popupMenuInit later wraps this same view once
		// folders are known.
		menu_content = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_content_imagescan, mGridView, false);
		listviewInMenu = (ListView)menu_content.findViewById(R.id.menu_listView1);
		listviewInMenu.setOnItemClickListener(new MenuOnItemClickedListener());
	}
	/**
	 * 初始化popupMenu
	 */
	private void popupMenuInit(){
		// 创建PopupWindow对象，指定宽度和高度
		menu = new PopupWindow(menu_content,
				(int) getResources().getDimension(R.dimen.bottom_pic_menu_width_resourceproject),
				(int) getResources().getDimension(R.dimen.bottom_pic_menu_height_resourceproject));
		// Focusable plus outside-touchable with a background lets a tap outside or the back key
		// dismiss the popup.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setAnimationStyle(R.style.AnimBottom);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);        
		menu.setBackgroundDrawable(dw);
	}
	
	/**
	 * 显示文件夹的菜单
	 */
	private void showMenu(){
		groupAdapter.setmCurrentIndex(mCurrentGroup);
		// Places the popup's top edge one popup height above the bar's top, so it opens directly
		// above the folder-switch bar.
		menu.showAtLocation(changePicGroupLayout, Gravity.NO_GRAVITY, location[0], location[1] - menu.getHeight());
		groupAdapter.notifyDataSetChanged();
	}
	/**
	 * 得到该图片的message消息
	 * @param path
	 * @return
	 */
	private AVIMTypedMessage makePicEntity(String path){
		DataManager manager = DataManager.getInstance();
		 // The message itself comes from DataManager; this method only adds the nickname
		 // attributes from onCreate.
		 AVIMImageMessage msg = manager.makePicEntity(path);;
		 msg.setAttrs(attrs);
		 return msg;
	}
	
	private AVIMConversation getconConversation(String cid){
		AVIMClient client = AVIMClient.getInstance(DataManager.getInstance().getCookieId(getApplicationContext()));
		return client.getConversation(cid); 
	}
	/**
	 * 按文件夹将图片分组
	 * 
	 * @param mGruopMap
	 * @return
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		// An empty map yields null rather than an empty list, which the SCAN_OK handler uses to
		// skip all binding.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			// 取得了key和value
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// Safe because getImages creates each folder's list with its first path already added,
			// so no list is empty.
			mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片
			list.add(mImageBean);
		}
		return list;

	}
	
	/**
	 * Empties every value list as well as the map itself, so any other holder of those list
	 * objects sees them empty.
	 */
	private void clearMap(HashMap<String, List<String>> map){
		if(map != null){
			Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				entry.getValue().clear();
			}
			map.clear();
		}
	}
	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描
	 */
	private void getImages() {
		// Without mounted external storage no dialog is shown and no scan starts, so mHandler
		// never receives SCAN_OK.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡无法访问", Toast.LENGTH_SHORT).show();
			return;
		}
		// This dialog is dismissed in the SCAN_OK handler, or at destroy. When storage is not mounted,
		// neither the dialog nor the scan starts.
		mProgressDialog = ProgressDialog.show(this, null, "扫描图片中...");
		// Filled only on the worker thread and handed over whole in the message, so the activity's
		// own maps are only touched on the main thread.
		final HashMap<String, List<String>> groupMap = new HashMap<String, List<String>>();
		final HashMap<String, List<String>> checkedMap = new HashMap<String, List<String>>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PicShowActivity.this.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				//开始重新扫描
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// 获取该图片的父路径名
					String parentName = new File(path).getParentFile().getName();
					// 根据父路径名将图片放入到mGruopMap中
					if (!groupMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						groupMap.put(parentName, chileList);
						//增加选中序列
						List<String> groupCheckedList = new ArrayList<String>();
						// Every folder gets an empty checked list at scan time, so later lookups
						// by folder name in mCheckedMap find a list rather than null.
						checkedMap.put(parentName, groupCheckedList);
					} else {
						groupMap.get(parentName).add(path);
					}
				}
				mCursor.close();
				// 通知Handler扫描图片完成
				mHandler.obtainMessage(SCAN_OK, new Object[] { groupMap, checkedMap }).sendToTarget();
			}
		}).start();

	}
	
	
	private void startCamera(){
		if(loadingDia == null){
			loadingDia = DialogController.createLoadingDialogHorizontal(PicShowActivity.this, "请稍后，相机打开中", null);
		}
		loadingDia.show();
		new CameraTask().execute();
	}
	
	/**
	 * Opening and releasing the camera off the main thread tests whether it can be used; any
	 * RuntimeException from open counts as no permission.
	 */
	class CameraTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// 尝试打开相机以检查权限
			try {
                Camera.open().release();
            }catch(RuntimeException e) {
                return false;
            }
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the camera screen gets the same conversation extras as the preview; on
			// failure only a dialog is shown and this screen stays open.
			if(result){
				//关闭进度
				loadingDia.dismiss();
				Intent intent = new Intent(getApplicationContext(),com.gu.imagescan.CameraPreview.class);
				intent.putExtra("toNickName", toNickName);
				intent.putExtra("conversationId",cid);
				intent.putExtra("name",name);
				startActivity(intent);
			}else{
				loadingDia.dismiss();
				displayFrameworkBugMessageAndExit();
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

	/**
	 * 显示指定文件夹
	 * @param index
	 */
	private void showGroup(int index){
		// index must lie within list; the grid is refilled from mGruopMap by that bean's folder
		// name.
		groupAdapter.setmCurrentIndex(index);
		List<String> childList = mGruopMap.get(list.get(index).getFolderName());
		datalist.clear();
		datalist.addAll(childList);
		// 第一项为相机按钮
		datalist.add(0, "@camerabtn");
		adapter.notifyDataSetChanged();
	}
	class GridOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position == 0){
				startCamera();
			}
			else{
				// Previews the whole current folder rather than the selection, starting at the
				// tapped image; the position shift undoes the camera sentinel.
				ArrayList<String> childlist = (ArrayList<String>) mGruopMap.get(list.get(mCurrentGroup).getFolderName());
				Intent intent = new Intent(getApplicationContext(),
						PreviewActivity.class);
				intent.putStringArrayListExtra("filenamelist", childlist);
				intent.putExtra("position", position -1);
				intent.putExtra("name",name);
				intent.putExtra("toNickName", toNickName);
				intent.putExtra("conversationId",cid);
				startActivity(intent);
			}
				
				
		}
		
	}

	/**
	 * 搜索包含相机照片，没有则是0
	 * @return
	 */
	private int searchCameraFolderIndex(){
		for(int i = 0;i < list.size();i++){
			if(list.get(i).getFolderName().equals("Camera")){
				return i;
			}
		}
		// Falls back to 0 when no folder is named exactly "Camera", matching the folder chosen by
		// the SCAN_OK handler.
		return 0;
	}
	private void refreshShowPic(){
		adapter.notifyDataSetChanged();
	
	}
	/**
	 * 内部类，响应ListView的事件
	 * 
	 */
	class MenuOnItemClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			menu.dismiss();
			// Re-picking the folder already shown only closes the menu. Otherwise the adapter's
			// checked list is switched before showGroup refreshes the grid, so it draws with the
			// new folder's selections.
			if (position != mCurrentGroup) {
				//设置checkdlist
				adapter.setCheckedList(mCheckedMap.get(list.get(position).getFolderName()));
				//更新显示的文件夹
				showGroup(position);
				// mCurrentGroup is updated only after showGroup, which takes the index directly.
				mCurrentGroup = position;
				System.out.println("choose position=" + mCurrentGroup);
			}
		}

	}
	
	private boolean containsCameraFolder(){
		return mGruopMap.containsKey("Camera");
	}
	
	@Override
	public void onCheckChanged(ChildAdapter.LIST_OP_TYPE type) {
		System.out.println("PicShowActivity.onCheckChanged()");
		moveIv.setVisibility(View.VISIBLE);
		switch (type) {
		case ADD:
			mCheckedCount++;
			if(mCheckedCount > 0){
				// Level 1 of the send button's background marks it active; level 0 in the REMOVE
				// case restores the idle look.
				sendTvDrawable.setLevel(1);
				send_tv.setClickable(true);
				send_tv.setText("发送(" + mCheckedCount + "张)");
				preview_tv.setTextColor(getResources().getColor(R.color.white));
				preview_tv.setText("预览(" + mCheckedCount + ")");
				preview_tv.setClickable(true);
			}
			AnimationController.addAnimation(send_tv);
			//震动
			playVibare();
			Toast.makeText(getApplicationContext(), "添加一张,选中" + mCheckedCount +"张", Toast.LENGTH_SHORT).show();
			break;
		case REMOVE:
			mCheckedCount--;
			// Reaching zero resets both buttons and leaves early, skipping the removal toast.
			if(mCheckedCount == 0){
				sendTvDrawable.setLevel(0);
				send_tv.setClickable(false);
				send_tv.setText("发送");
				preview_tv.setClickable(false);
				preview_tv.setText("预览");
				preview_tv.setTextColor(getResources().getColor(R.color.transparency_white));
				AnimationController.addAnimation(send_tv);
				break;
			}
			send_tv.setText("发送(" + mCheckedCount + "张)");
			preview_tv.setText("预览(" + mCheckedCount + ")");
			AnimationController.addAnimation(send_tv);
			Toast.makeText(getApplicationContext(), "删除一张,选中" + mCheckedCount +"张", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onStartAnimation(final int x, final int y, final int width, final int height, String bmpath) {
		// The grid loader may return a bitmap at once and may also report one through the
		// callback; either path starts the same fly animation.
		Bitmap bm = ImageLoader.getInstance().loadGridImage(bmpath, new ImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				drawBitmapOnScreen(bitmap,x,y,width,height);
			}
		});
		// A recycled bitmap cannot be drawn, so only a live cached one is used here.
		if(bm != null && !bm.isRecycled()){
			drawBitmapOnScreen(bm,x,y,width,height);
		}
	}
	
	private void drawBitmapOnScreen(Bitmap bitmap,int x,int y,int width ,int height){
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) moveIv.getLayoutParams();
		moveIv.setImageBitmap(bitmap);
		params.width = width;
		params.height = height;
		params.leftMargin = x;
		// The same 38-unit upward shift is applied to the start and to the target in the animation
		// call, so the path keeps its direction.
		params.topMargin = y -38;
		moveIv.setLayoutParams(params);
		moveIv.setVisibility(View.VISIBLE);
		AnimationController.addMoveAnimation(moveIv, x, y -38, moveto[0],moveto[1] -38);
	}
	/**
	 * 得到checkedList的总和
	 * @return
	 */
	public int checkedItemCount(){
		if(mCheckedMap == null)
			return 0;
		int i = 0;
		Iterator<Map.Entry<String, List<String>>> it = mCheckedMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			List<String> value = entry.getValue();
			i += value.size();
		}
		return i;
	}
	
	private void addAll(){
		if(mCheckedMap != null){
			// Cleared first so repeated taps rebuild the list rather than append duplicates;
			// folder order follows HashMap iteration order.
			checkedFilenameList.clear();
			Iterator<Map.Entry<String, List<String>>> it = mCheckedMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				checkedFilenameList.addAll(entry.getValue());
			}
		}
	}
	
	/**
	 * 震动
	 */
	private void playVibare(){
		VibrateController.getInstance(getApplicationContext()).playVibrate();
	}
	
	private void changeDialogText(Dialog d,int sendsize,int totalsize){
		if(d != null){
			TextView tv = (TextView) d.findViewById(R.id.dia_text);
			// Shows progress as sent over total, e.g. 2 of 5 reads "发送中（2/5）。。。".
			tv.setText("发送中（" + sendsize + "/" + totalsize + "）。。。");
		}
	}
	

	@Override
	public void onCopyListFin(boolean suc) {
		// d is the dialog shown by the send tap, which always runs before this task completes.
		d.dismiss();
		String liststr = "";
		for(int i = 0 ; i < checkedFilenameList.size() ;i++){
			// Joins the paths with a trailing comma, e.g. a.jpg and b.png give "a.jpg,b.png,"; an
			// empty selection gives "" and simply closes the screen.
			liststr += checkedFilenameList.get(i) + ",";
		}
		if(liststr.equals(""))
			finish();
		else{
			//发送结束后跳回聊天页面
			Intent intent;
			String type = DataManager.getInstance().getClientType(getApplicationContext());
			// The client type picks which chat screen's action receives the list: "P" goes to the
			// patient chat, any other value to the doctor chat.
			if(type.equals("P"))
				intent = new Intent("PATIENT_CHAT_ACTION");
			else
				intent = new Intent("DOCTOR_CHAT_ACTION");
			intent.putExtra("SEND_PIC_LIST", true);
			intent.putExtra("sendpiclist", liststr);
			// CLEAR_TOP with SINGLE_TOP brings back an existing matching chat activity in this
			// task and closes the ones above it, this picker included, instead of stacking a new
			// chat screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	
}
