/*
 * A full-screen pager for previewing a list of image files, where the user marks which pictures to
 * send and whether each goes as the original. Every page layout is inflated up front, but bitmaps
 * load lazily in the adapter, are cached by position and are recycled when pages are destroyed.
 * The two checkboxes show and edit the current page's PictureState in statelist, and the handler
 * brings them back in line after each page change. Pressing send copies the files in a background
 * task. Its callback collects the checked paths and passes them as one string to the chat screen.
 */
package com.gu.imagescan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewActivity extends Activity implements View.OnClickListener,
		CopyOriginalBitmapListTask.CopyOriginalListDelegator {
	/**
	 * One inflated page layout per file, indexed like filelist and statelist. The adapter adds and
	 * removes these same instances rather than inflating new ones.
	 */
	private ArrayList<View> views;
	private PicAdapter adapter;
	private PicViewPager vp;
	private LayoutInflater inflater;

	private CheckBox choose_cb, original_cb;
	private TextView send_tv;
	private ArrayList<PictureState> statelist;
	private ArrayList<String> filelist;
	private int mCurrentPosition = 0;
	/**
	 * Number of pages whose state is checked. It drives the send button's label, background level
	 * and clickability.
	 */
	private int mCheckedCount = 0;
	private ImageView arrow_back;
	/**
	 * Decoded bitmaps keyed by page position. destroyItem and onDestroy recycle them, so an entry
	 * should exist only while its page holds it.
	 */
	private Map<Integer, Bitmap> bitmaps;
	private String myNickName;
	private String toNickName;
	private String name;
	private Dialog d;
	private String cid = "";
	private PicMessageSendProcess process;
	private  AVIMTypedMessage entity;

	/**
	 * Attributes attached to every image message built here. onCreate sets their format.
	 */
	private Map<String, Object> attrs;

	/**
	 * Number of image loads started by instantiateItem whose callback has not run yet. While it is
	 * nonzero, touches and the back key are ignored.
	 */
	private int loadingCount = 0;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 1 is sent after each page change and brings both checkboxes in line with the
			// new current page's stored flags.
			if (msg.what == 1) {
				System.out.println("选定:"
						+ statelist.get(mCurrentPosition).isChecked() + ",原图:"
						+ statelist.get(mCurrentPosition).isOriginalPic());
				// A box is toggled only when it disagrees with the stored flag. The listener then
				// sees isChecked equal to that flag, so mCheckedCount stays the same and the same
				// value is written back.
				if ((choose_cb.isChecked() && !(statelist
						.get(mCurrentPosition).isChecked()))
						|| (!choose_cb.isChecked() && (statelist
								.get(mCurrentPosition).isChecked()))) {
					choose_cb.toggle();
				}

				if ((original_cb.isChecked() && !(statelist
						.get(mCurrentPosition).isOriginalPic()))
						|| (!original_cb.isChecked() && statelist
								.get(mCurrentPosition).isOriginalPic())) {
					original_cb.toggle();
				}
				// The size label depends on the page's original flag, so it is refreshed even when
				// neither box toggled.
				ChangeOriginalText();
			}

			// Message 2 rebuilds the adapter and page listener and returns the pager to
			// mCurrentPosition.
			if (msg.what == 2) {
				adapter = new PicAdapter();
				vp.setAdapter(adapter);
				vp.setOnPageChangeListener(new PageChangeListener());
				vp.setCurrentItem(mCurrentPosition);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);
		bitmaps = new HashMap<Integer, Bitmap>();

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		// Intent extras read here: conversationId, name, toNickName, filenamelist (the image
		// paths) and position (the page to open, default 0).
		cid = getIntent().getStringExtra("conversationId");
		System.out.println("------------------cid=" + cid);

		System.out.println("PreviewActivity.onCreate()1111111");
		name = getIntent().getStringExtra("name");
		toNickName = getIntent().getStringExtra("toNickName");
		myNickName = DataManager.getInstance()
				.getNickName(getApplicationContext());

		String myId = DataManager.getInstance().getCookieId(
				getApplicationContext());
		// Each attribute joins two values with the separator ↓▲. For example, name A and
		// toNickName B give A↓▲B.
		attrs = new HashMap<String, Object>();
		attrs.put("toNickName", name + "↓▲" + toNickName);
		attrs.put("myNickName", myId + "↓▲" + myNickName);

		if (toNickName == null || toNickName.equals("")) {
			Toast.makeText(getApplicationContext(), "toNickName==null", 1).show();
		}

		send_tv = (TextView) findViewById(R.id.pic_send_tv_resouceproject);
		send_tv.setOnClickListener(this);
		// Send stays disabled until at least one picture is checked. ChooseRadioBtnListener turns
		// it on.
		send_tv.setClickable(false);

		statelist = new ArrayList<PictureState>();
		choose_cb = (CheckBox) findViewById(R.id.choose_pic_rd_btn);
		original_cb = (CheckBox) findViewById(R.id.yuandu_rd_btn);

		choose_cb.setOnCheckedChangeListener(new ChooseRadioBtnListener());
		original_cb.setOnCheckedChangeListener(new OriginalRadioBtnListener());

		views = new ArrayList<View>();
		inflater = LayoutInflater.from(getApplicationContext());
		filelist = getIntent().getStringArrayListExtra("filenamelist");
		mCurrentPosition = getIntent().getIntExtra("position", 0);
		// The pages must exist before the adapter is set, because instantiateItem takes views by
		// position.
		initViewContentList(filelist, views);
		vp = (PicViewPager) findViewById(R.id.pic_vp);

		// Every picture starts unchecked and not original, with one state per path in filelist
		// order.
		for (int i = 0; i < filelist.size(); i++) {
			statelist.add(new PictureState(false, false, filelist.get(i)));
		}
		adapter = new PicAdapter();
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new PageChangeListener());
		vp.setCurrentItem(mCurrentPosition);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event without passing it to any view.
		return loadingCount != 0 || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (loadingCount == 0) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("PreviewActivity.class", "previewact ondestroy()");
		// The pager is hidden and the pages are dropped before the cached bitmaps are recycled, so
		// no view goes on drawing a recycled bitmap.
		vp.setVisibility(View.GONE);
		views.clear();
		statelist.clear();
		clearBitmaps(bitmaps);
		bitmaps = null;
		super.onDestroy();
	}

	/**
	 * Recycles each cached bitmap that is not already recycled, then empties the map so no
	 * recycled bitmap can be served again.
	 */
	private void clearBitmaps(Map<Integer, Bitmap> bitmaps) {
		for (int i : bitmaps.keySet()) {
			Bitmap b = bitmaps.get(i);
			if (b != null && !b.isRecycled()) {
				b.recycle();
				System.out.println("*****回收一张图片");
			}
		}
		bitmaps.clear();
	}

	/**
	 * Both counter updates lock the activity, so an increment and a decrement never interleave.
	 */
	private synchronized void addLoadingCount() {
		loadingCount++;
	}

	private synchronized void subtractLoadingCount() {
		loadingCount--;
	}

	/** 初始化布局list **/
	private void initViewContentList(List<String> filelist, List<View> views) {
		LinearLayout ll = null;
		for (int i = 0; i < filelist.size(); i++) {
			ll = (LinearLayout) inflater.inflate(
					R.layout.pic_viewpager_content_imagescan, ll, false);
			views.add(ll);
			TouchImageView iv = (TouchImageView) ll
					.findViewById(R.id.pic_imageview);
			// The view is tagged with its file path so that the load callback can find it with
			// findViewWithTag(path).
			iv.setTag(filelist.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send_tv_resouceproject) {
			// The loading dialog is created once and reused on later presses.
			if (d == null) {
				d = DialogController.createLoadingDialogHorizontal(this,
						"图片处理中，请稍后", null);
			}
			d.show();
			// The task receives the whole state list and reports completion through
			// onOriginalListFin.
			new CopyOriginalBitmapListTask(statelist, this).execute();
		} else if (v.getId() == R.id.arrow_back) {
			finish();
		}

	}

	/**
	 * Looks up conversation cid on the IM client opened for the current user's cookie id.
	 */
	private AVIMConversation getconConversation(String cid) {
		return AVIMClient.getInstance(
				DataManager.getInstance().getCookieId(getApplicationContext()))
				.getConversation(cid);
	}

	/**
	 * Builds an image message for the state's path and attaches the shared attrs map.
	 */
	private AVIMTypedMessage makePicEntity(PictureState state) {
		DataManager manager = DataManager.getInstance();
		AVIMImageMessage msg = manager.makePicEntity(state.path);
		msg.setAttrs(attrs);
		return msg;
	}

	/**
	 * Puts the current file's size in the original checkbox label, but only while that page is
	 * marked original. For example, a size of 1200 gives (1.2MB), 300 gives (300KB) and 0 gives
	 * (0.1B).
	 */
	private void ChangeOriginalText() {
		boolean oldstate = statelist.get(mCurrentPosition).isOriginalPic();

		if (oldstate) {
			long size = FileController.getFileSize(filelist
					.get(mCurrentPosition));

			if (size > 500) {
				original_cb.setText("  原图" + "(" + ((float) size / 1000) + "MB)");
			} else if (size == 0) {
				original_cb.setText("  原图" + "(0.1B)");
			} else {

				original_cb.setText("  原图" + "(" + size + "KB)");
			}
		} else {
			original_cb.setText("  原图");
		}
	}

	/**
	 * Shows progress as sent over total. For example, 2 of 5 gives 发送中（2/5）。。。
	 */
	private void changeDialogText(Dialog d, int sendsize, int totalsize) {
		TextView tv = (TextView) d.findViewById(R.id.dia_text);
		tv.setText("发送中（" + sendsize + "/" + totalsize + "）。。。");
	}

	/**
	 * Serves the prebuilt page views. A cached bitmap is shown at once; otherwise a load is
	 * started and its result is cached under the page position.
	 */
	class PicAdapter extends PagerAdapter {

		public PicAdapter() {
		}

		@Override
		public int getCount() {
			return filelist == null ? 0 : filelist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(ViewGroup view, int position, Object object) {
			System.out.println("destroryItem() position=" + position);

			// The image is cleared before recycling so the detached view holds no recycled bitmap.
			// The map entry is removed only when a bitmap was recycled here.
			LinearLayout ll = (LinearLayout) views.get(position);
			TouchImageView iv = (TouchImageView) ll
					.findViewById(R.id.pic_imageview);
			iv.setImageBitmap(null);

			view.removeView(ll);

			Bitmap b = bitmaps.get(position);
			if (b != null && !b.isRecycled()) {
				System.out.println("*****回收一张图片");
				b.recycle();
				bitmaps.remove(position);
			}

		}

		public Object instantiateItem(ViewGroup view, final int position) {
			System.out.println("instantiateItem! position=" + position);

			TouchImageView iv = (TouchImageView) views.get(position).findViewById(
					R.id.pic_imageview);
			// The view is cleared before it is shown again, so no earlier bitmap appears while a
			// new one loads.
			iv.setImageBitmap(null);
			view.addView(views.get(position));

			// A cached bitmap that is still valid is reused without starting a load or changing
			// loadingCount.
			if (bitmaps.get(position) != null
					&& !bitmaps.get(position).isRecycled()) {
				iv.setImageBitmap(bitmaps.get(position));
				return views.get(position);
			}
			// touches and back are blocked while any page is still loading
			addLoadingCount();
			ImageLoader.getInstance().loadNativeImageBig(
					filelist.get(position),
					new ImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// The view is looked up by its path tag when the callback runs. If the
							// page is no longer in the pager, the lookup returns null and nothing
							// is shown or cached.
							ImageView mImageView = (ImageView) vp
									.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								if (!bitmap.isRecycled()) {
									mImageView.setImageBitmap(bitmap);
									bitmaps.put(position, bitmap);
									System.out.println("*****分配一张图片空间");
								} else {
									mImageView.setImageBitmap(null);
								}
								mImageView.setBackgroundColor(getResources().getColor(R.color.black));
							}
							// The count drops on every callback, whether or not a view was found,
							// so it returns to zero once every started load has answered.
							subtractLoadingCount();
						}
					});
			return views.get(position);
		}
	}

	/**
	 * Counts only real changes of the current page's flag: checking an unchecked page adds one,
	 * and unchecking a checked page removes one. For example, checking two pages shows 发送(2张).
	 * Unchecking both resets the label to 发送, sets background level 0 and disables clicks.
	 */
	class ChooseRadioBtnListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			boolean oldstate = statelist.get(mCurrentPosition).isChecked();

			if (isChecked && !oldstate) {
				mCheckedCount++;
				if (mCheckedCount > 0) {
					// Level 1 of the background marks the enabled look, and level 0 below marks
					// the disabled one.
					send_tv.getBackground().setLevel(1);

					send_tv.setClickable(true);
					send_tv.setText("发送(" + mCheckedCount + "张)");
				}
				AnimationController.addAnimation(send_tv);
			} else if (!isChecked && oldstate) {
				mCheckedCount--;
				if (mCheckedCount == 0) {
					send_tv.getBackground().setLevel(0);
					send_tv.setClickable(false);
					send_tv.setText("发送");
				} else {
					send_tv.setText("发送(" + mCheckedCount + "张)");
				}

				AnimationController.addAnimation(send_tv);
			}
			// The state is written after the comparison, because oldstate must hold the value from
			// before this change.
			statelist.get(mCurrentPosition).setChecked(isChecked);
		}
	}

	/**
	 * Stores the original flag for the current page and refreshes its size label.
	 */
	class OriginalRadioBtnListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			statelist.get(mCurrentPosition).setOriginalPic(isChecked);
			ChangeOriginalText();
		}

	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// mCurrentPosition is updated before the message is sent, so the handler reads the new
			// page's state.
			mCurrentPosition = position;
			PreviewActivity.this.handler.sendEmptyMessage(1);
		}

	}

	@Override
	public void onOriginalListFin(boolean suc) {
		// 图片复制完成，准备回去发送
		this.d.dismiss();
		// On failure only the dialog is dismissed, and the activity stays open.
		if (suc) {
			String liststr = "";
			// Joins the checked paths in page order, each followed by a comma. For example, a.jpg
			// and c.jpg give a.jpg,c.jpg, with a trailing comma.
			for (int i = 0; i < statelist.size(); i++) {
				if (statelist.get(i).isChecked()) {
					liststr += statelist.get(i).path + ",";
				}
			}

			// With nothing checked there is nothing to send, so the preview just closes.
			if (liststr.equals("")) {
				finish();
				return;
			}
			Intent intent;
			// Client type P selects PATIENT_CHAT_ACTION; any other value selects
			// DOCTOR_CHAT_ACTION.
			if (DataManager.getInstance().getClientType(getApplicationContext())
					.equals("P")) {
				intent = new Intent("PATIENT_CHAT_ACTION");
			} else {
				intent = new Intent("DOCTOR_CHAT_ACTION");
			}
			intent.putExtra("SEND_PIC_LIST", true);
			intent.putExtra("sendpiclist", liststr);
			// CLEAR_TOP with SINGLE_TOP returns to an existing chat activity in the task and
			// delivers the list to it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
	}

}
