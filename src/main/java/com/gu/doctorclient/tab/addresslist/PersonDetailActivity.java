/*
 * Shows one contact's details, first from the in-memory user queue and then from a network request
 * that redraws the screen. When the server's refresh flag differs from the stored one, the local
 * record is rewritten and the screen later exits with RESULT_OK. Each resume re-queries the
 * service time and marks the avatar area as a countdown, free or expired. Sending a message shows
 * a loading dialog, finds or creates a conversation, and opens the chat screen for a result that
 * is passed back to this screen's caller. The id extra, kept across state saves, drives every
 * request.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.google.gson.Gson;
import com.gu.appapplication.controller.ConversationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.chatproject.task.GetServiceTime;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.PatientInfoActivity;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;
import com.gu.doctorclient.tab.addresslist.task.GetAddressListPersonalTask;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Timer;

public class PersonDetailActivity extends Activity implements View.OnClickListener,
		ConversationController.GetConversationIdDelegator,
		ConversationController.CreateConversationDelegator,GetAddressListPersonalTask.GetAddressListPersonalTaskDelegator,GetServiceTime.GetServiceTimeDelegator{
	private ImageView arrow_back;
	private TextView name, sendmsg;
	private TextView hospital;
	private TextView keshi;
	private RoundedImageView user_img_iv;
	private Dialog dialog;
	private RelativeLayout top;
	private RoundedImageView rv;
	/**
	 * Set only when the network record's refresh flag differs from the local one; back navigation
	 * then waits for updatefinish and returns RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean updateflag=false;
	private String id;
	private AddresslistDataUpdater updater;
	/**
	 * Set right after updater.update returns, in the same callback that sets updateflag, so the
	 * two become true together.
	 */
	private boolean updatefinish=false;

	private static final String TAG = "PersonDetailActivity.class";
	private final static int REQUEST_CHATACITIVITY = 5;

	/**
	 * Starts as the queue entry and is replaced by the parsed network record; chat stays blocked
	 * while it is null.
	 */
	private AddressListItemJsonBean bean;
	
	private LinearLayout health_ll;

	private Timer pbTimer;
	private TextView free_tv;
	private TextView resttime_title_tv;
	private TextView resttitme_content_tv;
	private RelativeLayout timer_rl;
	private String restTimeStr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail_layout);
		health_ll=(LinearLayout)findViewById(R.id.health_ll);
		health_ll.setOnClickListener(this);
		free_tv=(TextView)findViewById(R.id.free_tv);
		updater=new AddresslistDataUpdater(getApplicationContext());
		timer_rl=(RelativeLayout)findViewById(R.id.timer_rl);
		sendmsg = (TextView) findViewById(R.id.sendmsg_tv);
		sendmsg.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		user_img_iv=(RoundedImageView)findViewById(R.id.user_img_iv);
		arrow_back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name_tv);
		hospital = (TextView) findViewById(R.id.hospital_tv);
		keshi = (TextView) findViewById(R.id.keshi_tv);
		rv = (RoundedImageView) findViewById(R.id.numbercircleprogress_bar);
		resttime_title_tv=(TextView)findViewById(R.id.resttime_title_tv);
		resttitme_content_tv=(TextView)findViewById(R.id.resttime_content_tv);
		
		// On a fresh start the id comes from the intent; after recreation onCreate skips this and
		// onRestoreInstanceState reloads instead.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			// Cached data is painted before the network task so the screen fills at once; a null
			// id leaves the views at their layout defaults.
			loadLocalDataFirst(id);
			if (id != null) {
				new GetAddressListPersonalTask(getApplicationContext(),id,PersonDetailActivity.this).execute();
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The id comes back from onSaveInstanceState, so a recreated screen fetches the same
		// person again.
		id = savedInstanceState.getString("id");
		if (id != null) {
			//（loadLocalDataFirst是对上面的补充，在onCraete中savedInstanceState不为null时并不会执行）
			loadLocalDataFirst(id);
			new GetAddressListPersonalTask(getApplicationContext(),id,PersonDetailActivity.this).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(id!=null){
			// Runs on every resume, including returns from the patient info and chat screens, so
			// the service-time display reflects the latest state.
			new GetServiceTime(getApplicationContext(),id,PersonDetailActivity.this).execute();		
		}
	}
	
	private void loadLocalDataFirst(String id){
		if (id!=null) {
			// The avatar path takes the numeric id modulo 1000 as a bucket, then the full id: id
			// 123456 gives segments 456 and 123456. The id must parse as a long.
			loadImage("http://pic.avatars.example/u/" + (Long.valueOf(id) % 1000)
					+ "/" + Long.valueOf(id) + "/avatar.jpg", user_img_iv);	
			// Returns null when the contact is not in the in-memory queue, and the text views then
			// keep their layout defaults.
			bean=DataManager.getInstance().getUserQueueData(id);
			if (bean!=null) {
				name.setText(bean.getDisplayName());
				if (bean.getLastFirstInstitutionName()!=null) {
					hospital.setText(bean.getLastFirstInstitutionName());
					hospital.setVisibility(View.VISIBLE);
				} else {
					hospital.setVisibility(View.GONE);
				}
				if (bean.getLastSecondInstitutionName()!=null) {
					keshi.setText(bean.getLastSecondInstitutionName());	
					keshi.setVisibility(View.VISIBLE);
				} else {
					keshi.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Repeats loadLocalDataFirst's drawing but takes the id from the bean, so it shows whatever
	 * record the network returned.
	 */
	private void refresh(AddressListItemJsonBean b) {
		if (b != null) {
			loadImage("http://pic.avatars.example/u/" + (Long.valueOf(b.getId()) % 1000)
					+ "/" + Long.valueOf(b.getId()) + "/avatar.jpg", user_img_iv);	
			name.setText(b.getDisplayName());
			if (b.getLastFirstInstitutionName()!=null) {
				hospital.setText(b.getLastFirstInstitutionName());
				hospital.setVisibility(View.VISIBLE);
			} else {
				hospital.setVisibility(View.GONE);
			}
			if (b.getLastSecondInstitutionName()!=null) {
				keshi.setText(b.getLastSecondInstitutionName());
				keshi.setVisibility(View.VISIBLE);
			} else {
				keshi.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pbTimer!=null){
			pbTimer.cancel();
			pbTimer=null;
		}	
	}
	
	@Override
	public void onBackPressed() {
		// Exit is refused with a toast only while an update is flagged but not finished; otherwise
		// the result tells the caller whether local data changed.
		if(updateflag){
			if(updatefinish){
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "更新中，请稍后退出..", 1).show();
			}
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the chat screen closes with RESULT_OK, its data is forwarded to this screen's
		// caller and this screen closes too.
		if (requestCode == REQUEST_CHATACITIVITY
				&& resultCode == Activity.RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			if(updateflag){
				if(updatefinish){
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "更新中，请稍后退出..", 1).show();
				}
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}

		} else if (v.getId() == R.id.sendmsg_tv) {
			// bean is null when neither the local queue nor the network supplied a record.
			if (bean==null) {
				Toast.makeText(getApplicationContext(), "获取数据失败，无法聊天！", 1).show();
			} else {
				dialog = DialogController.createLoadingDialogHorizontal(
						PersonDetailActivity.this, "请稍后", top);
				dialog.show();
				// The answer arrives through onGetConversationSuc or onGetConversationFai, and
				// each path dismisses the dialog shown here.
				ConversationController.getInstance().getConversationId(getApplicationContext(),bean.getId(), PersonDetailActivity.this);
			}
		} else if (v.getId() == R.id.health_ll) {
			Intent intent = new Intent(getApplicationContext(),PatientInfoActivity.class);
			intent.putExtra("personid", id);
			startActivity(intent);
		} 
	}

	private void loadImage(final String pic_url, ImageView iv) {
		// A memory-cache hit is shown at once; a miss starts a download task that receives the
		// target view.
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(pic_url);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			new DownLoadPicTask(pic_url, iv).execute();
		}
	}

	private void startChatActivity(String conId) {
		
		// The broadcast goes out before the chat screen starts.
		Intent i=new Intent("AUTO_SCROLL_TO_MSG_TAG_DOCTOR");
		sendBroadcast(i);
		// The dialog exists here because this method is reached only through the send-message
		// click path.
		dialog.dismiss();
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("toname", bean.getId());
		intent.putExtra("tonickname", bean.getDisplayName());
		intent.putExtra("conversationId", conId);
		startActivityForResult(intent, REQUEST_CHATACITIVITY);
	}

	@Override
	public void onGetConversationSuc(List<AVIMConversation> conversations) {
		// A null list only ends the wait, while an empty list means the conversation must be
		// created and the flow continues in onCreateConversationSuc.
		if (conversations == null) {
			dialog.dismiss();
			System.out.println("获得会话数列表=空");
		} else if (conversations.isEmpty()) {
			// 如果list为空说明服务端没有这个对话，那么新建一个
			System.out.println("服务端没有该会话需要新建");
			ConversationController.getInstance()
					.createConversation(getApplicationContext(),bean.getId(),PersonDetailActivity.this);
		} else {
			int size = conversations.size();
			System.out.println("获得回话数=" + size);
			// The last conversation in the list is used: with three results, index 2.
			AVIMConversation conversation = conversations.get(size - 1);

			String conversationId = conversation.getConversationId();
			// 及时清除list中数据
			conversations.clear();
			startChatActivity(conversationId);
		}
	}

	/** 连接失败 */
	@Override
	public void onGetConversationFai() {
		// The loading dialog from the send-message click must close on failure as well, or it
		// would stay on screen.
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "获取回话失败，请检查网络", 0).show();
	}

	@Override
	public void onCreateConversationSuc(AVIMConversation conversation) {
		// A null conversation counts as a failure: the dialog closes and no chat opens.
		if (conversation != null) {
			// 如果创建的回话不为空，才可以启动“聊天界面”activity
			startChatActivity(conversation.getConversationId());
		} else {
			dialog.dismiss();
			System.out.println("创建会话成功，但返回conversation=null");
		}
	}

	/** 连接失败 */
	@Override
	public void onCreateConversationFai() {
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "创建会话失败", 0).show();
	}

	@Override
	public void onGetAddressListPersonalSuccess(String result) {
		Log.e("PersonDetailActivity.class", "jsonstr=" + result);
		Gson gson = new Gson();
		// The parsed network record replaces the cached bean, so a later chat uses the server's id
		// and name.
		bean = gson.fromJson(result, AddressListItemJsonBean.class);
		String uid=DataManager.getInstance().getCookieId(getApplicationContext());
		if (bean==null) {
			Log.e(TAG, "网络数据解析错误!");
		} else {
			refresh(bean);
			// An empty in-memory queue is filled from the database first, so the following
			// membership check sees stored contacts.
			if(DataManager.getInstance().getUserQueue().isEmpty()){
				updater.loadUserQueueFromDataBase(uid);
			}
			// Only contacts already held locally are compared and updated; others are just
			// displayed.
			if(DataManager.getInstance().hasUserQueueData(bean.getId())){	
				String localflag=DataBaseUtil.queryUserRefreshflag(getApplicationContext(), uid, bean.getId());
				Log.e(TAG, "bean personal flag="+bean.getRefreshFlag()+",localflag="+localflag);
				// An empty server flag skips the update, and otherwise
				// StringUtil.personalFlagEqual compares it with the flag stored in the database
				// for this user.
				if(!bean.getRefreshFlag().equals("")&&!StringUtil.personalFlagEqual(bean.getRefreshFlag(), localflag)){
					updateflag=true;//标志数据库被更新过了
					updater.update(uid, bean);
					updatefinish=true;//标志更新已经完成
				}
			}
		}
	}

	@Override
	public void onGetAddressListPersonalFail() {
		Log.e(TAG, "获取个人记录失败!");
		// After a failed fetch, back navigation falls through to RESULT_CANCELED.
		updateflag=false;
	}

	@Override
	public void onGetServiceTimeSuc(final boolean hasServiceTime,final String time) {
		// time is read only when hasServiceTime is true, and a nonzero value must parse as a long
		// for the rest-time conversion.
		if(hasServiceTime && !time.equals("0")){
			user_img_iv.setBorderColor(getResources().getColor(R.color.round_border_silvery));
			restTimeStr=TimeConvertUtil.getRestTimeStr(Long.valueOf(time));
			free_tv.setVisibility(View.GONE);
			timer_rl.setVisibility(View.VISIBLE);
			// Both near-expiry and expired texts hide the title and switch to the gray drawable,
			// while a normal countdown shows the title with the red drawable.
			if(restTimeStr.equals("即将过期") || restTimeStr.equals("已过期")){
				resttime_title_tv.setVisibility(View.GONE);
				resttitme_content_tv.setVisibility(View.VISIBLE);
				resttitme_content_tv.setText(restTimeStr);
				rv.setImageResource(R.drawable.gray_drawable);
			}else{
				resttime_title_tv.setVisibility(View.VISIBLE);
				resttitme_content_tv.setVisibility(View.VISIBLE);
				resttitme_content_tv.setText(restTimeStr);
				rv.setImageResource(R.drawable.red_drawable);
			}
		}else if(hasServiceTime && time.equals("0")){
			user_img_iv.setBorderColor(getResources().getColor(R.color.round_border_deepsky_blue));
			free_tv.setVisibility(View.VISIBLE);
			timer_rl.setVisibility(View.GONE);
		}else if(!hasServiceTime){
			user_img_iv.setBorderColor(getResources().getColor(R.color.round_border_silvery));
			free_tv.setVisibility(View.GONE);
			timer_rl.setVisibility(View.VISIBLE);
			resttime_title_tv.setVisibility(View.GONE);
			resttitme_content_tv.setVisibility(View.VISIBLE);
			resttitme_content_tv.setText("已过期");
			rv.setImageResource(R.drawable.gray_drawable);
		}
	}

	@Override
	public void onGetServiceTimeFai(String errorstr) {
		// A failed query is drawn like an expired service, except that the progress drawable is
		// left unchanged.
		user_img_iv.setBorderColor(getResources().getColor(R.color.round_border_silvery));
		free_tv.setVisibility(View.GONE);
		timer_rl.setVisibility(View.VISIBLE);
		resttime_title_tv.setVisibility(View.GONE);
		resttitme_content_tv.setVisibility(View.VISIBLE);
		resttitme_content_tv.setText("已过期");
	}

}
