/*
 * Shows and edits a rich-content note as a vertical stack of text boxes, image views and voice
 * views inside content_ll. HTML arrives through GetHtmlContentTask or the saved state,
 * HtmlDecollator splits it into items, and addContent turns each item into a child view. Inserting
 * media at the cursor splits the focused text box around a new image or voice view.
 * combineHtmlString serialises the children back to HTML in their on-screen order for
 * SaveHtmlContentTask. The fields pos, ed, selection and saveSelection are shared across these
 * steps and track which text box and cursor offset an insert or delete acts on; Timer tasks for
 * recording and playback report back through the handler so view work happens on the main thread.
 */
package com.gu.doctorclient.htmlcontent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.htmlcontent.SpannedTask;
import com.gu.appapplication.htmlcontent.test.DownLoadVoiceTask;
import com.gu.appapplication.htmlcontent.test.HtmlDecollator;
import com.gu.appapplication.htmlcontent.test.HtmlDecollatorItem;
import com.gu.appapplication.htmlcontent.test.LoadPic;
import com.gu.appapplication.htmlcontent.test.MyEd;
import com.gu.appapplication.jsonbean.HtmlContentJsonBean;
import com.gu.appapplication.view.AudioRecorderDialog;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.appapplication.voice.player.PlayFinishVoiceTask;
import com.gu.appapplication.voice.recorder.RecorderListener;
import com.gu.appapplication.voice.recorder.RecorderManager;
import com.gu.appapplication.voice.recorder.StartHtmlRecordTask;
import com.gu.doctorclient.R;
import com.gu.doctorclient.htmlcontent.task.GetHtmlContentTask;
import com.gu.doctorclient.htmlcontent.task.SaveHtmlContentTask;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;
import com.gu.floatingactionbuttonmenu.FloatingActionButton;
import com.gu.floatingactionbuttonmenu.FloatingActionMenu;
import com.gu.imagescan.PicChooseAndNoClipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Activity that acts as its own delegate for loading and saving content, span work, recorder
 * start, scroll-view height changes, text-box touches and text-box selection changes, so most
 * control flow comes back into this class through those callbacks.
 */
public class HtmlContentEditActivityTest extends Activity implements View.OnClickListener, SaveHtmlContentTask.SaveHtmlContentTaskDelegator, GetHtmlContentTask.GetHtmlContentTaskDelegator, SpannedTask.SpannedDelegator, RecorderListener, SizeChangeListener, View.OnTouchListener, MyEd.NotifyDelegator

{
	private TextView title_tv, author_tv, update_time_tv;
	private LinearLayout title_ll, content_ll, author_ll;
	private ImageView arrow_back, edit_title_iv, doc_iv;
	private TextView save_note_iv, new_note_iv, choose_person_iv;
	private MyScollView sv;
	private Handler handler;
	private Dialog loadingDia, saveDialog, updateDia, editNameDialog;
	private TextView cancel_record_tv;
	private HtmlContentJsonBean bean;
	private FloatingActionMenu menu2;
	private FloatingActionButton insert_pic_floating_btn, insert_voice_floating_btn;
	private TextView start_record_tv;
	private MaterialDialog saveNewMaterialDialog, saveMaterialDialog;
	private MyEd ed;
	private InputMethodManager inputMethodManager;
	/**
	 * The first onHeightChange call is skipped, and this flag marks whether it has happened yet.
	 */
	private boolean firsttime = true;
	/**
	 * Local paths of every picture and recording added in this session. They are sent with the
	 * HTML on each save and carried through onSaveInstanceState.
	 */
	private ArrayList<String> fileaddlist;
	/**
	 * selection is the live cursor offset reported by the focused text box, and is set to -1 when
	 * editing ends. saveSelection freezes that offset when an insert button is pressed, so it is
	 * still valid after the picture picker or the recording returns.
	 */
	private int saveSelection, selection;
	private String userid;
	/**
	 * Message code that the handler maps to onStartRecorder.
	 */
	private final static int STARTRECORD = 17; // 开始录音
	private static int REQUEST_CHOOSE_PIC = 3;
	/**
	 * Pixel width available to images, passed to LoadPic so pictures are scaled to the content
	 * column.
	 */
	private int width;
	private static int REQUEST_CHOOSE_PERSONS = 4;
	/**
	 * Base of every uploaded media URL built by getImageUrl and getVoiceUrl.
	 */
	private final String urlheader = "http://pic.example/apps/kanghubang";
	private String personsStr = "";
	/**
	 * Time of the ACTION_DOWN on the record button, used to tell a short tap from a hold.
	 */
	private long pressDuration = 0;
	/**
	 * 300 ms both delays the start of recording and sets the shortest accepted hold.
	 */
	private static long PRESSLONG = 300;
	private Timer mRecordStartTimer;
	/**
	 * Set when the finger lifts, so a start-record message that arrives after release does nothing
	 * in onStartRecorder.
	 */
	private boolean actionUp = false;
	private Vibrator mVibrator;
	private AudioRecorderDialog audiodialog;
	/**
	 * Vibration pattern used with repeat -1: wait 100 ms, vibrate 100 ms, once.
	 */
	private long[] vPattern = { 100, 100 };
	private boolean isRecord = false;// 录音是否成功
	/**
	 * Holds the moment recording started, not a length; the length is worked out on release.
	 */
	private long recordDuration = 0;
	/**
	 * Voice view whose clip is playing, or null when nothing plays; the play/stop toggle in
	 * onClick depends on it.
	 */
	private View lastvoiceview;

	/**
	 * Sets the keyboard mode before setContentView, then wires the views. floatingBtnInit must run
	 * before setNotEditAndSend because the latter hides menu2. On a fresh start the note id comes
	 * from the intent: null builds an empty new note, otherwise a loading dialog covers the async
	 * fetch. On recreation the content is rebuilt in onRestoreInstanceState instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置默认隐藏软键盘
		initKeyboard();

		// 实例化handler
		handler = new Handler() {
			// Runs on the main thread for messages posted by timer tasks. what 17 opens the
			// recording UI; what 1, the same value as PLAY_VOICE_FIN, ends playback by stopping
			// the animation and clearing lastvoiceview, so the next tap starts fresh.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == STARTRECORD) {
					onStartRecorder();
				} else if (msg.what == 1) {
					stopVoiceAnim(lastvoiceview);
					lastvoiceview = null;
				}
			}

		};

		Log.d("tag", "----------TEST--------------");
		setContentView(R.layout.kanghubang_html_edit_layout_last_test);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		title_ll = (LinearLayout) findViewById(R.id.title_ll);
		title_ll.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		save_note_iv = (TextView) findViewById(R.id.save_note_iv);
		save_note_iv.setOnClickListener(this);
		new_note_iv = (TextView) findViewById(R.id.new_note_iv);
		new_note_iv.setOnClickListener(this);
		choose_person_iv = (TextView) findViewById(R.id.choose_person_iv);
		choose_person_iv.setOnClickListener(this);
		author_ll = (LinearLayout) findViewById(R.id.author_ll);
		doc_iv = (ImageView) findViewById(R.id.doc_iv);
		author_tv = (TextView) findViewById(R.id.author_tv);
		update_time_tv = (TextView) findViewById(R.id.update_time_tv);
		userid = DataManager.getInstance().getCookieId(getApplicationContext());

		title_tv = (TextView) findViewById(R.id.title_tv);
		edit_title_iv = (ImageView) findViewById(R.id.edit_title_iv);

		sv = (MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);

		// 获取宽度，为了图片
		getWidth();

		// 初始化floatingbtn
		floatingBtnInit();

		// Client type "P" gets a read-only screen: the edit menu, send, save and rename controls
		// are hidden.
		if (DataManager.getInstance().getClientType(getApplicationContext()).equals("P"))
		{
			setNotEditAndSend();
		}

		if (savedInstanceState == null) {
			personid = getIntent().getStringExtra("personid");
			fileaddlist = new ArrayList<String>();
			id = getIntent().getStringExtra("id");

			// With no id this is a new note; bean is still null, so updateHeader shows the default
			// title and hides the author row.
			if (id == null) {
				Log.e("tag", "----id=null!");

				updateEditText("");
				updateSaveSource("");
				updateHeader(bean);

			} else {
				loadingDiaShow();
				new GetHtmlContentTask(getApplicationContext(), id, this).execute();
			}

		} else {
			Log.e("tag", "-------------onCreate()重新加载！---------");

		}

		// 初始化dialog
		initDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Content is saved as HTML built from the live views, not as view state, and
		// onRestoreInstanceState rebuilds the views from it. The title is stored on its own
		// because it is not part of the content HTML.
		savedHtmlText = combineHtmlString();
		outState.putString("personid", personid);
		outState.putString("id", id);
		outState.putStringArrayList("fileaddlist", fileaddlist);
		outState.putSerializable("bean", bean);
		outState.putString("savedHtmlText", savedHtmlText);
		outState.putString("title", title_tv.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("tag", "------in onRestoreInstanceState");
		// Removes whatever children already exist before rebuilding, so the content is not shown
		// twice. The screen always comes back in non-editing mode.
		clear();
		personid = savedInstanceState.getString("personid");
		fileaddlist = savedInstanceState.getStringArrayList("fileaddlist");
		id = savedInstanceState.getString("id");
		bean = (HtmlContentJsonBean) savedInstanceState.getSerializable("bean");
		savedHtmlText = savedInstanceState.getString("savedHtmlText");
		Log.e("tag", "重载数据=" + savedHtmlText);
		updateEditText(savedHtmlText);
		updateSaveSource(bean == null ? "" : String.valueOf(bean.getDoctor()));
		updateHeader(bean);
		String title = savedInstanceState.getString("title");
		updateTitle(title);
		setAllEdFocusable(false);
	}

	private void loadingDiaShow() {
		// Created on first use and reused afterwards.
		if (loadingDia == null) {
			loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后", null);
		}
		loadingDia.show();
	}

	private void loadingDiaDismiss() {
		loadingDia.dismiss();
	}

	/*****************************************************************/
	// /////////////////录音/////////////////////////
	/****************************************************************/

	private void startRecord() {
		// Only one start timer is kept at a time. StartHtmlRecordTask fires after PRESSLONG, and
		// ACTION_UP cancels it and sets it back to null so the next press can schedule again.
		if (mRecordStartTimer == null) {
			mRecordStartTimer = new Timer();
			StartHtmlRecordTask task = new StartHtmlRecordTask(getApplicationContext(), handler);
			mRecordStartTimer.schedule(task, PRESSLONG);

		}
	}

	private void stopRecord() {
		// Resetting the recorder ends the take; the file path is read from the same singleton
		// afterwards with getPath.
		RecorderManager mrm = RecorderManager.getInstance(this);
		mrm.reset();
	}

	@Override
	public void onStartRecorder() {
		// If the finger was already lifted when the delayed start arrives, nothing happens.
		// Otherwise it vibrates once, shows the recorder dialog in its normal layout, marks the
		// take as started and stamps its start time.
		if (actionUp == false) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			}
			mVibrator.vibrate(vPattern, -1);

			if (audiodialog == null) {
				audiodialog = new AudioRecorderDialog(this);
			}

			audiodialog.show();
			audiodialog.changeLayout1();
			isRecord = true;

			recordDuration = System.currentTimeMillis();

		}

	}

	private void playAddVoice() {
		MusicPlayerManager mpm = MusicPlayerManager.getInstance();
		// Plays a short confirmation sound after a voice clip is added.
		mpm.playSendMsgVoice(getApplicationContext());
	}

	// 尺寸变化监听回调
	@Override
	public void onHeightChange(int size) {
		// 第一次不会调用
		if (firsttime) {
			// The first height change is ignored and only clears this flag.
			firsttime = false;
			return;
		}

		// Only changes larger than 200 px count, so a change of 150 leaves the buttons alone. A
		// rise above 200 hides save and save-as; a drop below -200 shows save-as again and
		// re-checks whether the user may save over the original.
		if (size > 200) {
			save_note_iv.setVisibility(View.INVISIBLE);
			new_note_iv.setVisibility(View.INVISIBLE);
		} else if (size < -200)
		{
			// 如果是作者显示保存按钮

			if (bean != null && bean.getDoctor() != null) {
				updateSaveSource(String.valueOf(bean.getDoctor()));

			}

			new_note_iv.setVisibility(View.VISIBLE);
		}
	}

	// 关闭输入法
	public void closeKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(title_ll.getWindowToken(), 0);
	}

	// 关闭输入法
	public void closeKeyboard(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// 默认状态下关闭软件盘
	private void initKeyboard() {
		// 隐藏输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	// 修改最后保存的源
	private void updateSaveSource(String authorId) {
		// The save button is shown only when the note's author id matches the logged-in user; for
		// example, author 42 and userid "42" show it, and any other id hides it.
		if (!canSaveSource(authorId)) {
			save_note_iv.setVisibility(View.GONE);
		} else {
			save_note_iv.setVisibility(View.VISIBLE);

		}
	}

	// 能否保存作者
	private boolean canSaveSource(String authorId) {
		// Calls equals on authorId, so callers pass a non-null string: either String.valueOf of
		// the author or an empty string.
		if (authorId.equals(userid)) {
			return true;
		}
		return false;

	}

	// 获取屏幕宽
	private void getWidth() {
		// Uses the container's inner width, excluding padding. It is recomputed in both load
		// callbacks, by which point layout has usually run.
		width = content_ll.getWidth() - content_ll.getPaddingLeft() - content_ll.getPaddingRight();
		Log.i("tag", "------------use content width=" + width);
		if (width <= 0) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			Log.i("tag", "--------------use default content width=" + width);
		}
	}

	// 设置头部
	private void updateHeader(HtmlContentJsonBean bean2) {
		// A null bean means an unsaved note: the default title is shown and the author row is
		// hidden.
		if (bean2 == null) {
			title_tv.setText("新建的一篇内容");
			author_ll.setVisibility(View.GONE);
		} else {
			Log.e("tag", "doctor name=" + bean2.getDoctorName() + ",time=" + bean2.getUpdated() + ",doctor="
					+ bean2.getDoctor() + ",title=" + bean2.getTitle() + ",id=" + bean2.getId());
			author_ll.setVisibility(View.VISIBLE);
			author_tv.setText("作者：" + bean2.getDoctorName());
			update_time_tv.setText("更新于" + bean2.getUpdated());
			title_tv.setText(bean2.getTitle());
			if (bean2.getDoctor() != null)
			{
				// The avatar path puts the doctor id modulo 1000 as a folder before the full id;
				// for example, doctor 123456 gives 456/123456/avatar.jpg.
				loadImage("http://pic.example/u/" + bean2.getDoctor() % 1000 + "/" + bean2.getDoctor()
						+ "/avatar.jpg", doc_iv);
			}
		}
	}

	// 设置头像
	private void loadImage(String url, ImageView iv) {
		// Checks the shared memory cache first and only starts a download task on a miss.
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
		if (bm != null) {
			Log.e("tag", "从缓存取到头像！");
			iv.setImageBitmap(bm);
		} else {
			new DownLoadPicTask(url, iv).execute();
		}
	}

	// 设置标题
	private void updateTitle(String text) {
		title_tv.setText(text);
	}

	// 设置内容
	private void updateEditText(String htmltext) {

		// Reuses one item list. decollate fills it from the HTML, and addContent appends views for
		// it; existing children of content_ll are not removed here.
		if (list == null) {
			list = new ArrayList<HtmlDecollatorItem>();
		} else {
			list.clear();
		}

		Log.e("tag", "---------updateEditText---------");
		HtmlDecollator.getInstance().decollate(htmltext, list);
		HtmlDecollator.getInstance().print(list);

		addContent();

	}

	// 设置为不能编辑，不能发送
	private void setNotEditAndSend() {
		menu2.setVisibility(View.INVISIBLE);
		choose_person_iv.setVisibility(View.INVISIBLE);
		new_note_iv.setVisibility(View.INVISIBLE);
		save_note_iv.setVisibility(View.INVISIBLE);
		edit_title_iv.setVisibility(View.INVISIBLE);
		// Removing the scroll view's touch listener is part of the read-only mode as well.
		sv.setOnTouchListener(null);
	}

	// 浮动按钮的工具
	private void floatingBtnInit() {
		cancel_record_tv = (TextView) findViewById(R.id.cancel_record_tv);
		cancel_record_tv.setOnClickListener(this);
		// 圆角长按录音
		start_record_tv = (TextView) findViewById(R.id.start_record_tv);
		// Hold-to-record button. Pressing schedules the delayed start. Releasing either rejects a
		// short press or stops the recorder and, if the take started and the finger did not slide
		// away, inserts the voice clip at saveSelection. Sliding above the button marks the take
		// for cancelling.
		start_record_tv.setOnTouchListener(new View.OnTouchListener() {

			// True while the finger is above the button's top edge, meaning the release should
			// discard the take.
			boolean out = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((LevelListDrawable) v.getBackground()).setLevel(1);
					out = false;
					actionUp = false;
					isRecord = false;

					pressDuration = System.currentTimeMillis();
					startRecord();

					break;
				case MotionEvent.ACTION_UP:
					// 松开
					actionUp = true;
					((LevelListDrawable) v.getBackground()).setLevel(0);
					// A release under PRESSLONG counts as a tap. For example, releasing after 200
					// ms cancels the pending start before any recording, shows the too-short
					// message and leaves recording mode.
					if (System.currentTimeMillis() - pressDuration < PRESSLONG) {
						// 松开时间小于PRESSLONG毫秒
						mRecordStartTimer.cancel();
						mRecordStartTimer = null;
						Toast.makeText(getApplicationContext(), "录音时间太短，取消录音", Toast.LENGTH_LONG).show();

						intoMode1();
						return true;

					} else {
						mRecordStartTimer.cancel();
						mRecordStartTimer = null;
						stopRecord();

					}

					// 录音成功
					if (isRecord) {
						// 不取消
						if (out == false) {
							String path = RecorderManager.getInstance(getApplicationContext()).getPath();
							Log.e("tag", "------------录音文件地址=" + path);
							// The stored length has a floor of 1000 ms: a 600 ms take is saved as
							// "1000" and a 2500 ms take as "2500". It is measured from
							// onStartRecorder, so the first PRESSLONG of the hold is not counted.
							String s = String.valueOf((System.currentTimeMillis() - recordDuration < 1000) ? 1000
									: (System.currentTimeMillis() - recordDuration));
							addVoiceInEditView(path, s);

							addfilelist(path);
							playAddVoice();
							Toast.makeText(getApplicationContext(), "新增一条语音记录", Toast.LENGTH_SHORT).show();

						} else {
							// A take released while sliding away is deleted from disk instead of
							// being inserted.
							RecorderManager.getInstance(HtmlContentEditActivityTest.this).deleteVoiceFile();
							Toast.makeText(getApplicationContext(), "取消录音！", Toast.LENGTH_SHORT).show();
							// 取消了
						}
					}
					if (audiodialog != null) {
						audiodialog.hide();
					}
					// Every release that reaches this point returns to editing mode with the
					// cursor put back.
					intoMode3();

					break;
				case MotionEvent.ACTION_MOVE:
					// 位移
					if (event.getY() < 0) {
						if (audiodialog != null) {
							if (isRecord) {
								audiodialog.changeLayout2();
							}
						}
						out = true;

					}
					if (event.getY() > 0) {
						out = false;
						if (audiodialog != null) {
							if (isRecord) {
								audiodialog.changeLayout1();
							}
						}
					}

					break;
				default:
					break;
				}
				return true;
			}

		});

		menu2 = (FloatingActionMenu) findViewById(R.id.menu2);
		// Opening the menu makes every text box editable and, if none has been touched yet, points
		// ed at the first text box. Closing ends editing, drops any delete highlight, hides the
		// keyboard and sets selection to -1, so intoMode3 later puts the cursor at offset 0.
		menu2.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override

			public void onMenuToggle(boolean opened) {
				if (opened) {
					setAllEdFocusable(true);// 点编辑才能够编辑内容

					if (ed == null) {
						ed = getFirstEd();
					}

					Toast.makeText(getApplicationContext(), "您可以修改内容了", Toast.LENGTH_SHORT).show();
				} else {

					setAllEdFocusable(false);// 编辑完成焦点不可以有
					cancelChooseHighlight();
					closeKeyboard();
					selection = -1;
					Toast.makeText(getApplicationContext(), "结束编辑", Toast.LENGTH_SHORT).show();

				}
			}
		});

		insert_pic_floating_btn = (FloatingActionButton) findViewById(R.id.insert_pic_floating_btn);
		insert_voice_floating_btn = (FloatingActionButton) findViewById(R.id.insert_voice_floating_btn);
		insert_pic_floating_btn.setOnClickListener(this);
		insert_voice_floating_btn.setOnClickListener(this);

	}

	// 录音时间太短时退出录音模式，禁止编辑内容
	private void intoMode1() {
		// Leaves recording mode after a too-short press, collapsing the menu without animation and
		// locking the text boxes.
		start_record_tv.setVisibility(View.INVISIBLE);
		cancel_record_tv.setVisibility(View.INVISIBLE);
		menu2.setVisibility(View.VISIBLE);
		menu2.close(false);
		setAllEdFocusable(false);
	}

	// “语音”按钮点击，变成录音按钮，不能插入图片
	private void intoMode2() {
		// Recording mode: the keyboard is hidden, the text boxes are locked and the menu is
		// replaced by the record and cancel buttons.
		closeKeyboard();
		setAllEdFocusable(false);
		menu2.setVisibility(View.GONE);
		start_record_tv.setVisibility(View.VISIBLE);
		cancel_record_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Back to editing. This needs ed to be set, because it puts focus and the cursor back into it,
	 * at selection or at 0 when selection is negative.
	 */
	private void intoMode3() {// 点取消后
		menu2.setVisibility(View.VISIBLE);
		start_record_tv.setVisibility(View.INVISIBLE);
		cancel_record_tv.setVisibility(View.INVISIBLE);
		setAllEdFocusable(true);
		ed.requestFocus();
		Selection.setSelection(ed.getText(), (selection >= 0) ? selection : 0);// 重设光标
	}

	/**
	 * Server id of the note being edited; null until the note has been saved once.
	 */
	private String id;

	// 清理所有view
	@Override
	protected void onDestroy() {
		// Besides clearing views, this cancels any pending playback-finished task and its timer
		// and stops a clip that is still playing.
		super.onDestroy();
		Log.e("tag", "onDestroy()");
		if (fileaddlist != null) {
			fileaddlist.clear();
		}
		fileaddlist = null;

		clear();

		stopFinishVoiceTask();
		if (finishVoiceTimer != null) {
			finishVoiceTimer.cancel();
			finishVoiceTimer = null;
		}
		if (lastvoiceview != null) {
			stopVoice();
		}
		lastvoiceview=null;

	}

	// 清除所有span
	private void clear() {

		// Each text box has its spans and text cleared and its listeners detached before all
		// children are removed.
		if (content_ll != null) {

			for (int i = 0; i < content_ll.getChildCount(); i++) {
				if (content_ll.getChildAt(i).getId() == R.id.ed) {
					Log.e("tag", "clear one edittext!");
					((MyEd) content_ll.getChildAt(i)).getText().clearSpans();
					((MyEd) content_ll.getChildAt(i)).getText().clear();
					((MyEd) content_ll.getChildAt(i)).setText(null);
					((MyEd) content_ll.getChildAt(i)).setListener(null);
					((MyEd) content_ll.getChildAt(i)).setOnTouchListener(null);

				}
			}
			content_ll.removeAllViews();
		}

	}

	/**
	 * Passed on to ChooseSendPersonsActivity.
	 */
	private String personid;

	/**
	 * A picked picture is recorded for upload and inserted at saveSelection. A confirmed recipient
	 * list triggers a save-and-send: the note is saved under its own id only when the current user
	 * authored it, and otherwise with a null id, which makes it a new item.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_PIC && resultCode == Activity.RESULT_OK && data != null) {
			String filepath = data.getStringExtra("clippath");
			addfilelist(filepath);
			addImageInEditView(filepath);
			// 设置图片成功
		} else if (requestCode == REQUEST_CHOOSE_PERSONS && resultCode == Activity.RESULT_OK && data != null) {// 确定发送
			personsStr = data.getStringExtra("persons");
			loadingDiaShow();

			String uid = DataManager.getInstance().getCookieId(getApplicationContext());
			String savestr = combineHtmlString();
			if (bean != null && String.valueOf(bean.getDoctor()).equals(uid))// 我发的
			{
				new SaveHtmlContentTask(getApplicationContext(), id, title_tv.getText().toString(), savestr, fileaddlist, personsStr, this).execute();

			} else// 回复的
			{
				new SaveHtmlContentTask(getApplicationContext(), null, title_tv.getText().toString(), savestr, fileaddlist, personsStr, this).execute();

			}

		}
	}

	private void addfilelist(String filepath) {
		fileaddlist.add(filepath);
	}

	/**
	 * Child index of the focused text box in content_ll. Inserts place views at pos+1 and pos+2,
	 * and delete looks at pos-1.
	 */
	private int pos;// 上一个被点击的文本的position
	/**
	 * Counts delete presses against the media before the cursor; it is reset whenever the
	 * highlight is cancelled.
	 */
	private int pressDelTime = 0;
	private View highlightIv;// 被点中的高亮的iv或者btn

	private static final int PLAY_VOICE_FIN = 1;

	/**
	 * Both insert buttons read the cursor end of ed. A value of -1 means no position was chosen,
	 * so the user is asked to tap in the text first; otherwise the offset is frozen in
	 * saveSelection.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.insert_pic_floating_btn) {// 插入图片
			selection = Selection.getSelectionEnd(ed.getText());
			if (selection == -1) {
				Toast.makeText(getApplicationContext(), "请点击文本中位置，选择您要插入的位置！", Toast.LENGTH_LONG).show();
			} else {
				saveSelection = selection;
				closeKeyboard();
				Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
				startActivityForResult(intent, REQUEST_CHOOSE_PIC);
			}

		} else if (v.getId() == R.id.insert_voice_floating_btn)// 插入语音
		{
			selection = Selection.getSelectionEnd(ed.getText());
			if (selection == -1) {
				Toast.makeText(getApplicationContext(), "请点击文本中位置，选择您要插入的位置！", Toast.LENGTH_LONG).show();
			} else {
				saveSelection = selection;

				intoMode2();

			}
		} else if (v.getId() == R.id.cancel_record_tv)// 取消录音
		{
			intoMode3();
		} else if (v.getId() == R.id.save_note_iv)// 保存
		{
			showMaterialDialog(saveMaterialDialog);
		} else if (v.getId() == R.id.new_note_iv) {// 另存为
			showMaterialDialog(saveNewMaterialDialog);
		} else if (v.getId() == R.id.arrow_back) {// 返回
			this.finish();
		} else if (v.getId() == R.id.choose_person_iv) {// 选择发送人
			Intent it = new Intent(getApplicationContext(), ChooseSendPersonsActivity.class);
			it.putExtra("personid", personid);
			startActivityForResult(it, REQUEST_CHOOSE_PERSONS);
		} else if (v.getId() == R.id.confirm_tv)// 确认重命名title
		{
			// The rename dialog's confirm view carries its EditText as its tag.
			EditText ed = (EditText) v.getTag();
			title_tv.setText(ed.getText().toString());
			ed.setText(null);
			closeKeyboard(ed);
			editNameDialog.dismiss();
		} else if (v.getId() == R.id.cancel_tv)// 取消重命名title
		{
			closeKeyboard(v);
			editNameDialog.dismiss();// 关闭对话框
		} else if (v.getId() == R.id.title_ll)// 修改title
		{

			// The rename dialog is built once and pre-filled with the current title, with the
			// cursor at the end.
			if (editNameDialog == null) {
				editNameDialog = DialogController.createKTitleDialog(this, this, null);
			}
			editNameDialog.show();
			EditText name_ed = (EditText) editNameDialog.findViewById(R.id.editname_ed);
			name_ed.setText(title_tv.getText());
			name_ed.setSelection(name_ed.getText().length());

		}else if(v.getId() == R.id.voice_iv)//语音播放
		{
			// Three cases: nothing playing starts this clip; tapping the playing clip stops it;
			// tapping another clip stops the old one and starts this one. Each start schedules its
			// own finish task.
			String tag = (String) v.getTag();
			if (lastvoiceview == null) {
				startVoiceAnim(v);
				playVoice(tag);
				startFinishVoiceTask(tag);
				lastvoiceview = v;
			} else {
				

				stopFinishVoiceTask();
				stopVoice();
				if (v == lastvoiceview) {
					stopVoiceAnim(v);
					lastvoiceview = null;
				} else {
					stopVoiceAnim(lastvoiceview);
					startVoiceAnim(v);
					playVoice(tag);
					startFinishVoiceTask(tag);
					lastvoiceview = v;
				}
			}
			
		}
	}

	private void playVoice(String tag) {
		// The tag looks like an img element followed by the arrow separator and an index. The URL
		// is the text between src=" and the last quote, and the file name runs from the last slash
		// to "@type"; for example, .../v1@type=1@duration=2500 gives v1, which is looked up in the
		// local voice folder.
		int i = tag.indexOf("src=\"");
		if (i != -1) {
			String url = tag.substring("src=\"".length() + i, tag.lastIndexOf("\""));

			String filename = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("@type"));

			String filepath = DataManager.getInstance().getVoicePath() + File.separator + filename;

			File f = new File(filepath);
			if (f.exists()) {
				MusicPlayerManager mpm = MusicPlayerManager.getInstance();

				mpm.play(filepath);
			} else {
				Toast.makeText(getApplicationContext(), "文件下载失败或者已经被删除", Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void stopVoice() {

		MusicPlayerManager mpm = MusicPlayerManager.getInstance();
		mpm.stop();

	}

	private void startFinishVoiceTask(String tag) {
		// Reads the milliseconds after "@duration=", stopping at the arrow separator if one is
		// present. For example, @duration=2500 schedules the finish task 2500 ms later. A
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		int i = tag.indexOf("src=\"");
		if (i != -1) {
			String url = tag.substring("src=\"".length() + i, tag.lastIndexOf("\""));

			// 从url中取出@duration=后面的播放时长
			if (url.indexOf("@duration=") != -1) {
				int indexOf = url.indexOf("@duration=");
				String duration = url.substring("@duration=".length() + indexOf, url.indexOf("↑") == -1 ? url.length() : url.indexOf("↑"));
				if (finishVoiceTimer == null) {
					finishVoiceTimer = new Timer();
				}
				// Only one finish task is pending at a time. The previous one is cancelled, and
				// every task shares one Timer.
				if (finishVoiceTask != null) {
					finishVoiceTask.cancel();

				}

				finishVoiceTask = new PlayFinishVoiceTask(handler, getApplicationContext());

				finishVoiceTimer.schedule(finishVoiceTask, Long.valueOf(duration));
			}

		}

	}

	/**
	 * The pending playback-finished task; it is replaced on each start and cancelled on stop.
	 */
	private PlayFinishVoiceTask finishVoiceTask = null;
	private Timer finishVoiceTimer;

	private void stopFinishVoiceTask() {
		// Cancels only the pending task; the Timer itself is kept for reuse until onDestroy.
		if (finishVoiceTask!=null) {
			finishVoiceTask.cancel();
			finishVoiceTask = null;

		}

	}
	

	private void startVoiceAnim(View view) {
		// Level 1 of the level list selects the animation frame set, which getCurrent then returns
		// so it can be started.
		ImageView iv = (ImageView) view.findViewById(R.id.voice_anim_iv);

		LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
		ld.setLevel(1);
		AnimationDrawable animationDrawable = (AnimationDrawable) ld.getCurrent();
		ld.setLevel(1);
		animationDrawable.start();

	}

	private void stopVoiceAnim(View view) {

		// Accepts null, because the handler may call it after lastvoiceview was cleared.
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.voice_anim_iv);
			LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
			AnimationDrawable animationDrawable = (AnimationDrawable) ld.getCurrent();
			animationDrawable.stop();
			ld.setLevel(0);
		}

	}

	private void showMaterialDialog(final MaterialDialog dialog) {

		dialog.show();
	}

	// 初始化 dialog
	private void initDialog() {
		// The save dialog saves under the current id, which updates the note in place; save-as
		// passes null. Both send no recipient list and do nothing if fileaddlist is null.
		saveMaterialDialog = new MaterialDialog(this).setTitle("保存").setPositiveButton(getResources().getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMaterialDialog.dismiss();
				String savestr = combineHtmlString();

				Log.e("suc", "组成的字符串=" + savestr + ",id=" + id);
				if (fileaddlist != null && savestr != null) {
					loadingDiaShow();
					new SaveHtmlContentTask(getApplicationContext(), id, title_tv.getText().toString(), savestr, fileaddlist, null, HtmlContentEditActivityTest.this).execute();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMaterialDialog.dismiss();
			}
		}).setCanceledOnTouchOutside(true).setMessage(getResources().getString(R.string.save_templet));

		// 另存为新文件
		saveNewMaterialDialog = new MaterialDialog(this).setTitle("另存为").setPositiveButton(getResources().getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNewMaterialDialog.dismiss();
				// Saving with a null id makes "save as" create a new item. The success
				// callback then stores the new id.
				String saveId = null;
				String savestr = combineHtmlString();

				Log.e("suc", "组成的字符串=" + savestr + ",id=" + saveId);
				if (fileaddlist != null && savestr != null) {
					loadingDiaShow();
					new SaveHtmlContentTask(getApplicationContext(), saveId, title_tv.getText().toString(), savestr, fileaddlist, null, HtmlContentEditActivityTest.this).execute();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNewMaterialDialog.dismiss();
			}
		}).setCanceledOnTouchOutside(true).setMessage(getResources().getString(R.string.save_templet_new));
	}

	// 获取图片的url
	private String getImageUrl(String filename) {
		// Upload URL for a picture, with the user id modulo 1000 as a folder: userid "123456" and
		// file p.jpg give .../456/123456/p.jpg. userid must be numeric for Long.valueOf.
		return urlheader + "/" + (Long.valueOf(userid) % 1000) + "/" + userid + "/" + filename;

	}

	// 添加语音的url
	private String getVoiceUrl(String filename, String duration) {
		// Same layout as pictures, plus "@type=1@duration=<ms>", which playVoice and
		// startFinishVoiceTask later parse back out of the tag.
		return urlheader + "/" + (Long.valueOf(userid) % 1000) + "/" + userid + "/" + filename + "@type=1@duration=" + duration;
	}

	private String iheader = "<img src=\"";
	private String itail = "\"/>";

	private String vHeadstr = "<img src=\"";
	private String vtail = "\"/>";

	// 获取图片标签
	private String getImageHtmlStr(String url) {
		return iheader + url + itail;
	}

	// 获取语音标签
	private String getVoiceHtmlStr(String url) {
		return vHeadstr + url + vtail;
	}

	/**
	 * Used for the tail of a split paragraph. Html.fromHtml ends a paragraph with two newlines, so
	 * the last two characters are dropped; for example, <p>abc</p> becomes abc.
	 */
	private void addEdAndRemoveTail(String content, int pos) {

		MyEd md = (MyEd) LayoutInflater.from(getApplicationContext()).inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_text, content_ll, false);

		Spanned sp = Html.fromHtml(content);
		md.setHint("点“这里”！输入新内容！");
		md.setText(sp.subSequence(0, sp.length() - 2));// 去掉\n

		content_ll.addView(md, pos);
		md.setFocusable(true);
		md.setFocusableInTouchMode(true);
		md.setListener(this);
		md.setOnTouchListener(this);

	}

	/**
	 * Not trimmed; callers pass "<p>" to get an empty text box between or after media.
	 */
	private void addEd(String content, int pos) {
		MyEd md = (MyEd) LayoutInflater.from(getApplicationContext()).inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_text, content_ll, false);
		md.setText(Html.fromHtml(content));
		content_ll.addView(md, pos);
		md.setFocusable(true);
		md.setFocusableInTouchMode(true);
		md.setListener(this);
		md.setOnTouchListener(this);

	}

	private void addImageIv(String filepath, String htmlstr, int pos) {

		ImageView iv = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_image, content_ll, false);
		// The string tag keeps the HTML to emit on save, joined to the insert index by the arrow
		// separator; combineHtmlString keeps only the part before the separator.
		String tag = htmlstr + "↑" + pos;
		iv.setTag(tag);

		content_ll.addView(iv, pos);
		new LoadPic(filepath, iv, width).load();

	}

	private void addVoiceIv(String filepath, String htmlstr, int pos) {
		// No click listener is set here; refreshViewIndexTag attaches it after each insert.
		View iv = LayoutInflater.from(getApplicationContext()).inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_voice, content_ll, false);

		String tag = htmlstr + "↑" + pos;
		iv.setTag(tag);

		content_ll.addView(iv, pos);

	}

	private void addImageInEditView(String filepath) {

		File f = new File(filepath);
		String filename = f.getName();

		String htmlstr = getImageHtmlStr(getImageUrl(filename));

		// saveSelection is tested against the start first, so in an empty box the media goes at
		// the head. At the head, an empty box goes at pos and the picture at pos+1, and the
		// original box moves to pos+2, so pos is advanced to keep pointing at it.
		if (saveSelection == 0)// 从头部加入
		{
			Log.e("tag", "----从头部加入！");

			addEd("<p>", pos);

			addImageIv(filepath, htmlstr, pos + 1);

			pos = pos + 2;

			refreshViewIndexTag();

		} else if (saveSelection == ed.getText().length()) {
			Log.e("tag", "----从尾部加入！");

			addImageIv(filepath, htmlstr, (pos + 1));
			addEd("<p>", (pos + 2));

			refreshViewIndexTag();

		} else// 中间插入
		{
			Log.e("tag", "----从中间加入！");
			// In the middle the box is split: with ed at index 2 holding "hello world" and
			// saveSelection 5, ed keeps "hello", the picture goes to index 3 and " world" becomes
			// a new box at index 4.
			String content = Html.toHtml((Spanned) ed.getText().subSequence(saveSelection, ed.getText().length()));

			ed.setText(ed.getText().subSequence(0, saveSelection));

			// image
			addImageIv(filepath, htmlstr, pos + 1);

			// newed tail也是ed
			addEdAndRemoveTail(content, pos + 2);

			// 更新
			refreshViewIndexTag();

		}

	}

	private void addVoiceInEditView(String filepath, String duration) {

		File f = new File(filepath);
		String filename = f.getName();

		String htmlstr = getVoiceHtmlStr(getVoiceUrl(filename, duration));

		// Same three placements as for pictures; an empty box counts as the head case.
		if (saveSelection == 0)// 从头部加入
		{
			Log.e("tag", "----从头部加入！");

			addEd("<p>", pos);

			addVoiceIv(filepath, htmlstr, pos + 1);

			pos = pos + 2;

			refreshViewIndexTag();

		} else if (saveSelection == ed.getText().length()) {
			Log.e("tag", "----从尾部加入！");

			addVoiceIv(filepath, htmlstr, (pos + 1));
			addEd("<p>", (pos + 2));

			// 更新
			refreshViewIndexTag();

		} else// 中间插入
		{
			Log.e("tag", "----从中间加入！");
			String content = Html.toHtml((Spanned) ed.getText().subSequence(saveSelection, ed.getText().length()));

			ed.setText(ed.getText().subSequence(0, saveSelection));

			addVoiceIv(filepath, htmlstr, pos + 1);

			addEdAndRemoveTail(content, pos + 2);// 是可编辑的，根据用户的需求放在ed里

			// 更新
			refreshViewIndexTag();

		}

	}

	private void refreshViewIndexTag() {
		// Renumbers the index tag of every child after a change, so the pos read in onTouch
		// matches the real child index. The index inside the string tag is left as it was. Voice
		// views get their click listener here.
		for (int i = 0; i < content_ll.getChildCount(); i++) {
			content_ll.getChildAt(i).setTag(R.id.msg_tag, Integer.valueOf(i));
			// 如果是语音，设置点击事件
			if (content_ll.getChildAt(i).getId() == R.id.voice_iv) {
				content_ll.getChildAt(i).setOnClickListener(this);
			}
		}

	}

	/**
	 * Concatenates the children in order. Text boxes go through Html.toHtml, and an empty one
	 * still emits "<p>" so the text slot between media survives a reload. Media contribute their
	 * tag up to the arrow separator; for example, text "a", a picture and an empty box give the
	 * HTML of "a", then the img element, then "<p>".
	 */
	private String combineHtmlString() {
		String str = "";
		for (int i = 0; i < content_ll.getChildCount(); i++) {
			// 如果是文本
			if (content_ll.getChildAt(i).getId() == R.id.ed) {

				String addpart = Html.toHtml(((MyEd) content_ll.getChildAt(i)).getText());
				str = str + ((addpart.equals("") ? "<p>" : addpart));
			} else if (content_ll.getChildAt(i).getId() == R.id.image_iv || content_ll.getChildAt(i).getId() == R.id.voice_iv) {

				String tagstr = (String) content_ll.getChildAt(i).getTag();

				int index = tagstr.indexOf("↑");
				str = str + tagstr.substring(0, (index == -1) ? tagstr.length() : index);

				index = (index == -1) ? tagstr.length() : index;
				tagstr.substring(0, index);
			}
		}

		Log.e("tag", "最终str=" + str);
		return str;
	}

	/**
	 * Dismisses updateDia if it was ever shown.
	 */
	@Override
	public void onSetFinish() {
		if (updateDia != null)
			updateDia.dismiss();
	}

	@Override
	public void onSaveHtmlContentSuc(String resultstr) {
		loadingDiaDismiss();

		// A reply containing "status" is checked first, and a failed status stops here without
		// touching the bean.
		if (resultstr.indexOf("status")!=-1&&!HttpController.checkStatus(resultstr))// 服务器错误
		{
			Log.e("tag", "result=" + resultstr);
			Toast.makeText(getApplicationContext(), "服务器错误，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}

		Gson gson = new Gson();
		bean = gson.fromJson(resultstr, HtmlContentJsonBean.class);

		if (bean == null) {
			Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_LONG).show();
		} else if (bean.getModelType() == true) {
			Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_LONG).show();
			finish();
		}
		else// 保存的
		{
			Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_LONG).show();
			updateHeader(bean);
			updateSaveSource(String.valueOf(bean.getDoctor()));
			id = bean.getId();
		}
	}

	@Override
	public void onSaveHtmlContentFai() {
		loadingDiaDismiss();
		Toast.makeText(getApplicationContext(), "网络错误，保存失败", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onGetHtmlContentSuc(HtmlContentJsonBean bean) {
		// The width is recomputed now that layout has likely run, before any image views are
		// built.
		getWidth();
		loadingDiaDismiss();
		this.bean = bean;
		if (bean == null) {
			Log.e("tag", "解析bean=null!");
		} else {
			updateEditText(bean.getText());
			updateHeader(bean);
			updateSaveSource(String.valueOf(bean.getDoctor()));

		}

	}

	@Override
	public void onGetHtmlContentFai() {
		getWidth();
		loadingDiaDismiss();
		Toast.makeText(getApplicationContext(), "网络出错！", Toast.LENGTH_LONG).show();

	}

	private String savedHtmlText;// 暂存

	@Override
	public void onSelectionChanged(int pos) {

		// Moving the cursor cancels a pending delete highlight, so the two-press delete starts
		// over.
		selection = pos;
		cancelChooseHighlight();

	}

	/*************************************************************/
	////////////////////////////按键//////////////////////////
	/***********************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only a press while the menu is open changes the target: touching a different box drops
		// the highlight, then pos and ed follow the touched box and selection is reset to 0.
		// Returning false lets the EditText still handle the touch.
		if (v.getId() == R.id.ed && menu2.isOpened() && event.getAction() == MotionEvent.ACTION_DOWN) {

			if (pos != (Integer) v.getTag(R.id.msg_tag)) {
				cancelChooseHighlight();

			}
			pos = (Integer) v.getTag(R.id.msg_tag);
			ed = ((MyEd) v);
			selection = 0;

		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delete at offset 0 of a box that directly follows media is a two-press action: the first
		// press highlights the media and explains, and the second removes it. The key is always
		// passed on to the superclass as well.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && upIsHtmlImgTag()) {
			if (pressDelTime++ == 0) {// 第一次点击
				// 变色
				setChooseHighlight();
				if (upIsImageType()) {
					Toast.makeText(getApplicationContext(), "再点一次\"删除\"清除图片", Toast.LENGTH_SHORT).show();
				} else if (upIsVoiceType()) {
					Toast.makeText(getApplicationContext(), "再点一次\"删除\"清除语音", Toast.LENGTH_SHORT).show();
				}
			} else// 第二次点击
			{
				cancelChooseHighlight();
				Toast.makeText(getApplicationContext(), "删除", Toast.LENGTH_LONG).show();
				removeImageView(pos - 1);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void cancelChooseHighlight() {
		// Restores the normal look and resets the delete counter, so the next delete press is
		// treated as a first press again.
		if (highlightIv != null) {
			if (highlightIv.getId() == R.id.image_iv) {
				highlightIv.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (highlightIv.getId() == R.id.voice_iv) {
				((LevelListDrawable) highlightIv.getBackground()).setLevel(0);
			}
			pressDelTime = 0;
			highlightIv = null;
		}
	}

	private void setChooseHighlight() {
		// Pictures get a blue background; voice views switch to level 1 of their background.
		highlightIv = content_ll.getChildAt(pos - 1);
		if (content_ll.getChildAt(pos - 1).getId() == R.id.image_iv) {
			highlightIv.setBackgroundColor(getResources().getColor(R.color.blue_400));
		} else if (content_ll.getChildAt(pos - 1).getId() == R.id.voice_iv) {
			((LevelListDrawable) highlightIv.getBackground()).setLevel(1);
		}

	}

	private boolean upIsHtmlImgTag() {

		// True only when the cursor is at offset 0 of a box that is not the first child and whose
		// previous child is a picture or voice view.
		return pos > 0 && selection == 0 && (content_ll.getChildAt(pos - 1).getId() == R.id.image_iv || content_ll.getChildAt(pos - 1).getId() == R.id.voice_iv);
	}

	private boolean upIsImageType() {

		// Requires pos to be at least 2, so media in child 0 never matches here.
		return (pos - 1 > 0 && content_ll.getChildAt(pos - 1) != null && content_ll.getChildAt(pos - 1).getId() == R.id.image_iv);

	}

	private boolean upIsVoiceType() {

		return (pos - 1 > 0 && content_ll.getChildAt(pos - 1) != null && content_ll.getChildAt(pos - 1).getId() == R.id.voice_iv);

	}

	// 删除图片
	private void removeImageView(int delpos) {
		// When text boxes sit on both sides of the media, the shorter one is merged into the
		// longer and the emptied box is removed with the media. For example, "abc" then "de"
		// becomes "abcde" in the first box. With pos 4 and media at 3, boxes 2 and 4 merge into
		// box 2, which is why pos drops by 2 before renumbering.
		boolean combine;// 是否合并ed
		int delIndex = -1;// 哪个edtext删除
		int delpre = delpos - 1;
		int delaft = delpos + 1;

		// 如果两边都是edittext
		combine = (delpre >= 0 && content_ll.getChildAt(delaft) != null) && content_ll.getChildAt(delpre) != null && content_ll.getChildAt(delpre).getId() == R.id.ed && content_ll.getChildAt(delaft) != null
				&& content_ll.getChildAt(delaft).getId() == R.id.ed;

		if (combine) {
			MyEd ed_sec = (MyEd) content_ll.getChildAt(delaft);
			MyEd ed_fir = (MyEd) content_ll.getChildAt(delpre);
			if (ed_fir.getText().length() >= ed_sec.getText().length()) {// 删remove_ed_sec，
				// 在spannable尾部插入ed_sec

				// 插入到ed_fir
				ed_fir.getText().append(ed_sec.getText());
				delIndex = delaft;

			} else// ed_sec.getText().length()>ed_fir.getText().length()

			{
				// 在spannable头部插入ed_fir
				ed_sec.getText().insert(0, ed_fir.getText());
				delIndex = delpre;

			}

		}

		View deliv = null;
		MyEd edt = null;

		if (content_ll.getChildAt(delpos).getId() == R.id.image_iv || content_ll.getChildAt(pos - 1).getId() == R.id.voice_iv) {
			deliv = content_ll.getChildAt(delpos);
		}

		if (content_ll.getChildAt(delpre).getId() == R.id.ed) {
			edt = (MyEd) content_ll.getChildAt(delIndex);
		}

		if (deliv != null) {
			deliv.setOnClickListener(null);
			content_ll.removeView(deliv);

		}

		if (edt != null) {
			edt.setListener(null);
			edt.setOnTouchListener(null);
			content_ll.removeView(edt);
			if (edt == ed) {
				ed = (MyEd) content_ll.getChildAt(delpre);
			}
		}

		pos = pos - 2;
		refreshViewIndexTag();
	}

	private List<HtmlDecollatorItem> list;

	// 目标：在容器中添加图片，文本
	private void addContent() {
		// Pads the item list so it starts and ends with text, then inflates one child per item.
		// For example, a lone picture becomes empty text, picture and empty text at indexes 0, 1
		// and 2. Media children get the arrow-separated tag and a download task that receives that
		// tag and the container.
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View v;
		if (list == null || list.isEmpty()) {
			return;
		}

		// 要保证img标签之间有<p>标签
		if (list.get(0).getType() != HtmlDecollatorItem.DecollatorItemType.TXT) {
			list.add(0, new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.TXT, "<p>", null));
		}
		if (list.get(list.size() - 1).getType() != HtmlDecollatorItem.DecollatorItemType.TXT) {
			list.add(new HtmlDecollatorItem(HtmlDecollatorItem.DecollatorItemType.TXT, "<p>", null));
		}

		for (int i = 0; i < list.size(); i++) {
			// 如果是文本

			if (list.get(i).getType() == HtmlDecollatorItem.DecollatorItemType.TXT) {
				v = inflater.inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_text, content_ll, false);
				((MyEd) v).setOnTouchListener(this);
				((MyEd) v).setListener(this);
				// Non-empty text loses the two trailing newlines that Html.fromHtml leaves after a
				// paragraph.
				if (list.get(i).getSpannedstr().length() > 0) {
					list.get(i).setSpannedstr( (Spanned) list.get(i).getSpannedstr().subSequence(0, list.get(i).getSpannedstr().length() - 2));// 去掉\n
				}
				Log.e("tag", "-----text=" + list.get(i).getSpannedstr().toString());
				((MyEd) v).setHint("点击右下“蓝色按钮”开始编辑");
				((MyEd) v).setText(list.get(i).getSpannedstr());

			}
			// 如果是图片
			else if (list.get(i).getType() == HtmlDecollatorItem.DecollatorItemType.PIC) {

				v = inflater.inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_image, content_ll, false);
				String tag = list.get(i).getHtmltext() + "↑" + i;// ↑ 表示 ViewGroup 中此图片在第几个位子
				v.setTag(tag);
				new com.gu.appapplication.htmlcontent.test.DownLoadPicTask(list.get(i).getMediaurl(), tag, content_ll).execute();

			} else {
				v = inflater.inflate(R.layout.kanghubang_html_edit_layout_last_test_listitem_voice, content_ll, false);
				String tag = list.get(i).getHtmltext() + "↑" + i;// ↑ 表示 ViewGroup 中此图片在第几个位子
				v.setTag(tag);
				new DownLoadVoiceTask(list.get(i).getMediaurl(), tag, content_ll).execute();
				v.setOnClickListener(this);
			}

			v.setTag(R.id.msg_tag, i);
			content_ll.addView(v);

		}

	}

	/**
	 * TimerTask that plays the playback-finished sound from the timer thread; its cancel only
	 * delegates to TimerTask.
	 */
	class PlayFinVoiceTask extends TimerTask {

		@Override
		public void run() {
			MusicPlayerManager mpm = MusicPlayerManager.getInstance();
			mpm.playFinishVoice(getApplicationContext());

		}

		@Override
		public boolean cancel() {
			return super.cancel();
		}
	}

	// 获取第一个ed
	private MyEd getFirstEd() {
		// Returns null when content_ll holds no text box.
		Log.d("tag", "---------child count=" + content_ll.getChildCount());
		for (int i = 0; i < content_ll.getChildCount(); i++) {

			if (content_ll.getChildAt(i).getId() == R.id.ed) {
				return (MyEd) content_ll.getChildAt(i);
			}

		}
		return null;
	}

	// 设置所有ed是否可编辑
	private void setAllEdFocusable(boolean ifFocus) {
		// Switches focusability and, with it, the hint, so the hint tells the user whether to type
		// or to open the menu first.
		for (int i = 0; i < content_ll.getChildCount(); i++) {
			if (content_ll.getChildAt(i).getId() == R.id.ed) {
				content_ll.getChildAt(i).setFocusable(ifFocus);
				content_ll.getChildAt(i).setFocusableInTouchMode(ifFocus);
				if (ifFocus) {
					((EditText) content_ll.getChildAt(i)).setHint("点“这里”！输入新内容！");
				} else {
					((EditText) content_ll.getChildAt(i)).setHint("点击右下“蓝色按钮”开始编辑");
				}
			}
		}
	}

}
