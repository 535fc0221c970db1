/*
 * Shows a tree of Item nodes as a flat, editable ListView and lets the user store single entries
 * or whole sections in a local database under the user's cookie id. On creation it loads the saved
 * notes into savelist, groups them by save name into savedAdapterDataList, and posts a message
 * whose handler parses an XML string into item, flattens it into viewItems and binds
 * ContentListAdapter. A tap on a row records its index in clickpos, and the later menu actions
 * (insert child, insert sibling, delete, save) all use it as their target. A save goes through a
 * name dialog whose confirm button branches on saveNoteType, and a successful save sets
 * mSectionNoteChanged so the bottom saved-notes dialog rebuilds its groups the next time it opens.
 * That dialog keeps its selection in savedItemClickPos, which its dismiss listener resets to -1.
 */
package com.gu.doctorclient.kanghubang.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.VibrateController;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.ViewDataController;
import com.gu.appapplication.data.kanghubang.Item;
import com.gu.appapplication.data.kanghubang.KanghubangNoteData;
import com.gu.appapplication.data.kanghubang.KanghubangNoteDataUtil;
import com.gu.appapplication.data.kanghubang.StackHeap;
import com.gu.appapplication.data.kanghubang.ViewItem;
import com.gu.doctorclient.R;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the item-click listener for all four context-menu fragments and as the click listener
 * for its own views and dialogs. Each callback branches on which menu fragment is currently added,
 * or on the clicked view's id.
 */
public class ContentEditActivity extends
		FragmentActivity implements OnMenuItemClickListener, View.OnClickListener {
	private ViewDataController parser;// 解析工具类
	/**
	 * Root of the tree. viewItems is its flattened form, and the ListView shows viewItems.
	 */
	private Item item;// 原始数据
	private List<ViewItem> viewItems;// 展示数据
	private ImageView arrow_back;
	private ImageView btn_add;
	private FragmentManager fragmentManager;
	private DialogFragment mContentDialogFragment;
	private DialogFragment mTopMenuDialogFragment;
	private DialogFragment mAddMenuDialogFragment;
	private DialogFragment mTitleMenuDialogFragment;
	private ContentListAdapter adapter;
	private ListView lv;
	/**
	 * Index into viewItems of the row last tapped, and -1 until a row is tapped. Index 0 is the
	 * title row, which gets the title menu instead of the content menu. Because the ListView has a
	 * header, viewItems index n is shown at ListView position n + 1.
	 */
	private int clickpos = -1;// 锁定一个数据位置

	/**
	 * Sample XML tree that the handler parses on startup. Its tag names are rewritten to the fully
	 * qualified Item class before deserialising.
	 */
	private static String teststr = "<Item><type>1</type><text>\u624b\u672f\u540e\u5e94\u6ce8\u610f\u7684\u95ee\u9898</text><items><Item><type>1</type><text>\u6ce8\u610f2.1</text><items><Item><type>1</type><text>\u65e9\u7761</text></Item><Item><type>1</type><text>\u65e9\u8d77\uff0c\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0\uff0c\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0\u6ce8\u610f\u996e\u98df\u4e3a\u4ec0xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx</text></Item></items></Item><Item><text>\u6ce8\u610f2.4</text><type>1</type></Item><Item><type>2</type><text>\u6ce8\u610f2.5</text><url>http://www.sample-host.example</url></Item><Item><url>http://www.sample-host.example/a.mp3</url><type>2</type></Item><Item><url>http://www.sample-host.example/a.xml</url><type>2</type></Item></items></Item>";
	private static String str = "<com.gu.doctorclient.kanghubang.edit.Item><type>1</type><text>\"你好\"</text></com.gu.doctorclient.kanghubang.edit.Item>";
	/**
	 * Tags passed to show() and checked with findFragmentByTag, so a menu is not shown a second
	 * time while it is still attached. The content menu uses EDITMENUTAG.
	 */
	private static final String TOPMENUTAG = "TOPMENUTAG";
	private static final String ADDMENUTAG = "ADDMENUTAG";
	private static final String TITLEMENUTAG = "TITLEMENUTAG";

	private static final String EDITMENUTAG = "EDITMENUTAG";

	private LinearLayout content_ll;

	private String uid;
	/**
	 * Both name dialogs come from the same factory with this activity as listener. saveNoteType
	 * decides which one confirm and cancel treat as the active one.
	 */
	private Dialog setKanghubangNoteNameDialog;
	private Dialog setKanghubangNotesNameDialog;
	/**
	 * Set by content-menu position 5 or 6 just before its dialog shows, and read on confirm. With
	 * 0, confirm saves nothing and shows the failure toast.
	 */
	private int saveNoteType = 0;// 1: single text, 2: multiple text
	/**
	 * Every saved note for uid as read from the database. It is cleared and re-queried after each
	 * successful save.
	 */
	List<KanghubangNoteData> savelist;
	private AlertDialog savedDialog;// 查看保存的记录的dialog
	private SavedDialogDismissListener savedDialogDismissListener;
	private SavedDialogClickListener savedDialoglistener;
	private GridView savesectiongv;// 批量数据，分段显示。
	private SavedAdapter savedAdapter;
	/**
	 * Dirty flag: set after a save, consumed by showSectionSavedDialog to rebuild the groups once.
	 */
	private boolean mSectionNoteChanged = false;
	/**
	 * savelist grouped by save name, one SavedAdapterItem per distinct name, in order of first
	 * appearance.
	 */
	private List<SavedAdapterItem> savedAdapterDataList;
	private SavedItemClick savedItemClick;
	/**
	 * Index into savedAdapterDataList of the group chosen in the grid, and -1 when none is chosen.
	 */
	private int savedItemClickPos = -1;
	private TextView look_saveddata_tv;
	private TextView use_saveddata_tv;
	private TextView choose_saved_name_tv;
	private Dialog lookSavedDataDialog;// 查看分段数据

	/**
	 * Handles the message sent at the end of onCreate. msg.what is not checked, so any message
	 * re-parses teststr and replaces the list and adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// replaceAll is case-sensitive, so "<Item>" becomes the qualified class tag while the
			// lowercase "<items>" tags are left alone. The word has no regex metacharacters.
			String replacestr = teststr.replaceAll("Item",
					"com.gu.appapplication.data.kanghubang.Item");
			Log.e("tag", replacestr);

			item = (Item) ViewDataController.toBean(replacestr);

			viewItems = new ArrayList<ViewItem>();
			// Fills viewItems from the tree. From here on, edits go to viewItems and reach the
			// screen through adapter.notifyDataSetChanged().
			parser.makeList(viewItems, item, 0);

			parser.printList(viewItems);
			// The activity is the third argument. onClick expects pen and content_ll views to
			// carry their viewItems index as a tag keyed by their own id.
			adapter = new ContentListAdapter(getApplicationContext(),
					viewItems, ContentEditActivity.this);
			lv.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kanghubang_content_edit_layout);

		// uid keys every database query and insert below.
		uid = DataManager.getInstance().getCookieId(getApplicationContext());
		// Order matters: loadSavedAdapterDataList iterates savelist, which is created and filled
		// here.
		loadKanghubangSaveNote();
		loadSavedAdapterDataList();

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		btn_add = (ImageView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv);

		// Inflated with lv as parent but not attached, so layout params resolve. The header then
		// takes ListView position 0.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.kanghubang_content_listview_header_layout, lv, false);
		lv.addHeaderView(ll);

		// parser must exist before the message is handled. The handler runs after onCreate
		// returns, when lv is already set.
		parser = new ViewDataController();
		handler.sendEmptyMessage(1);

		fragmentManager = getSupportFragmentManager();
		initMenuFragment();
	}

	/**
	 * Builds the four menu fragments with the same action-bar height. Taps outside a menu do not
	 * close it, so back press and the arrow button handle dismissal.
	 */
	private void initMenuFragment() {
		MenuParams menuParams = new MenuParams();
		menuParams.setActionBarSize((int) getResources().getDimension(
				R.dimen.top_height_resourceproject));
		menuParams.setMenuObjects(getContentMenuObjects());
		menuParams.setClosableOutside(false);
		mContentDialogFragment = ContextMenuDialogFragment.newInstance(
				menuParams);

		MenuParams topMenuParams = new MenuParams();
		topMenuParams.setActionBarSize((int) getResources().getDimension(
				R.dimen.top_height_resourceproject));
		topMenuParams.setMenuObjects(getTopMenuObjects());
		topMenuParams.setClosableOutside(false);
		mTopMenuDialogFragment = ContextMenuDialogFragment
				.newInstance(topMenuParams);

		MenuParams addMenuParams = new MenuParams();
		addMenuParams.setActionBarSize((int) getResources().getDimension(
				R.dimen.top_height_resourceproject));
		addMenuParams.setMenuObjects(getAddMenuObjects());
		addMenuParams.setClosableOutside(false);
		mAddMenuDialogFragment = ContextMenuDialogFragment
				.newInstance(addMenuParams);

		MenuParams titleMenuParams = new MenuParams();
		titleMenuParams.setActionBarSize((int) getResources().getDimension(
				R.dimen.top_height_resourceproject));
		titleMenuParams.setMenuObjects(getTitleMenuObjects());
		titleMenuParams.setClosableOutside(false);
		mTitleMenuDialogFragment = ContextMenuDialogFragment
				.newInstance(titleMenuParams);
	}

	/**
	 * Entry 0 is the close icon. onMenuItemClick relies on positions 1–7 matching this add order,
	 * so inserting an entry shifts every later branch.
	 */
	private List<MenuObject> getContentMenuObjects() {
		// 内容菜单
		// positon=1 编辑记录
		// position=2 新建一个子记录
		// position=3 新建一个同级记录
		// position=4 删除记录
		// position=5 存储记录
		// position=6 存储片段
		// position=7 从备份中选择

		List<MenuObject> menuObjects = new ArrayList<MenuObject>();

		MenuObject close = new MenuObject();
		close.setResource(R.drawable.icn_close);

		MenuObject block = new MenuObject("编辑记录内容");
		block.setResource(R.drawable.icn_5);

		MenuObject send = new MenuObject("新建一条子记录");
		send.setResource(R.drawable.icn_1);

		MenuObject like = new MenuObject("新建一条同级记录");
		like.setResource(R.drawable.icn_2);

		MenuObject addFr = new MenuObject("删除记录");
		addFr.setResource(R.drawable.icn_3);

		MenuObject addFav = new MenuObject("存储该条记录");
		addFav.setResource(R.drawable.icn_4);

		MenuObject addFavs = new MenuObject("存储该段记录");
		addFavs.setResource(R.drawable.icn_4);

		MenuObject addhistory = new MenuObject("从\"我的备份\"中选择");
		addhistory.setResource(R.drawable.icn_2);

		menuObjects.add(close);
		menuObjects.add(block);
		menuObjects.add(send);
		menuObjects.add(like);
		menuObjects.add(addFr);
		menuObjects.add(addFav);
		menuObjects.add(addFavs);
		menuObjects.add(addhistory);
		return menuObjects;
	}

	/**
	 * Close at 0, then positions 1–3. The icons are supplied as a resource, a Bitmap and a
	 * BitmapDrawable respectively.
	 */
	private List<MenuObject> getTopMenuObjects() {
		// 顶部菜单
		// position=1 发送
		// position=2 获取其他模板
		// position==3 存储原始模板
		List<MenuObject> menuObjects = new ArrayList<MenuObject>();

		MenuObject close = new MenuObject();
		close.setResource(R.drawable.icn_close);

		MenuObject send = new MenuObject("发送");
		send.setResource(R.drawable.icn_1);

		MenuObject like = new MenuObject("获取其他模板");
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.icn_2);
		like.setBitmap(b);

		MenuObject addFr = new MenuObject("存储原始模板");
		BitmapDrawable bd = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.icn_3));
		addFr.setDrawable(bd);

		menuObjects.add(close);
		menuObjects.add(send);
		menuObjects.add(like);
		menuObjects.add(addFr);
		return menuObjects;
	}

	/**
	 * Close at 0, then insert entries at positions 1–4.
	 */
	private List<MenuObject> getAddMenuObjects() {
		// 插入菜单
		// position=1 图片
		// position=2 语音
		// position=3 表格
		// position=4 文字添加
		List<MenuObject> menuObjects = new ArrayList<MenuObject>();

		MenuObject close = new MenuObject();
		close.setResource(R.drawable.icn_close);

		MenuObject send = new MenuObject("插入一张图片");
		send.setResource(R.drawable.icn_1);

		MenuObject like = new MenuObject("插入一条语音记录");
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.icn_2);
		like.setBitmap(b);

		MenuObject addFr = new MenuObject("插入一条表格记录");
		BitmapDrawable bd = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.icn_3));
		addFr.setDrawable(bd);

		MenuObject addNor = new MenuObject("插入一条文字记录");
		BitmapDrawable bdd = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.icn_3));
		addNor.setDrawable(bdd);

		menuObjects.add(close);
		menuObjects.add(send);
		menuObjects.add(like);
		menuObjects.add(addFr);
		menuObjects.add(addNor);
		return menuObjects;
	}

	/**
	 * Close at 0 and the single rename entry at 1.
	 */
	private List<MenuObject> getTitleMenuObjects() {
		// 标题编辑
		// position=1 修改标题

		List<MenuObject> menuObjects = new ArrayList<MenuObject>();

		MenuObject close = new MenuObject();
		close.setResource(R.drawable.icn_close);

		MenuObject send = new MenuObject("修改标题");
		send.setResource(R.drawable.icn_1);

		menuObjects.add(close);
		menuObjects.add(send);

		return menuObjects;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each group's inner list is emptied before the outer list, then the tree and its flat
		// list are released.
		clearSavedListData();
		savelist.clear();
		parser.clearList(item);
		viewItems.clear();
	}

	/**
	 * Dismisses the first attached menu, checking content, top, add and title in that order. The
	 * activity finishes only when none is attached.
	 */
	@Override
	public void onBackPressed() {
		Log.e("tag", "ON BACK PRESSED");
		if (isMenuShow()) {
			mContentDialogFragment.dismiss();
			return;
		}

		if (isTopMenuShow()) {
			mTopMenuDialogFragment.dismiss();
			return;
		}

		if (isAddMenuShow()) {
			mAddMenuDialogFragment.dismiss();
			return;
		}

		if (isTitleMenuShow()) {
			mTitleMenuDialogFragment.dismiss();
			return;
		}

		finish();
	}

	/**
	 * isAdded() stands for "currently shown", since show() adds the fragment to the manager.
	 */
	public boolean isTopMenuShow() {
		return mTopMenuDialogFragment != null
				&& mTopMenuDialogFragment.isAdded();
	}

	public boolean isMenuShow() {
		return mContentDialogFragment != null
				&& mContentDialogFragment.isAdded();
	}

	public boolean isAddMenuShow() {
		return mAddMenuDialogFragment != null
				&& mAddMenuDialogFragment.isAdded();
	}

	public boolean isTitleMenuShow() {
		return mTitleMenuDialogFragment != null
				&& mTitleMenuDialogFragment.isAdded();
	}

	/**
	 * One callback serves all four menus, so the branch comes from whichever fragment is attached,
	 * with the content menu checked first.
	 */
	@Override
	public void onMenuItemClick(View clickedView, int position) {
		if (isMenuShow()) {
			if (position == 1) {
				Toast.makeText(getApplicationContext(), "编辑", Toast.LENGTH_LONG)
						.show();
			} else if (position == 2) {
				// The edit runs 500 ms later on the list's queue, so clickpos is read when it
				// runs, not when the menu item was tapped.
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Returns the viewItems index of the new row, or -1. The scroll adds 1 for
						// the header: a new row at index 5 sits at ListView position 6.
						int addpos = parser.insertViewItemListChild(viewItems,
								clickpos);
						adapter.notifyDataSetChanged();

						if (addpos != -1) {
							lv.smoothScrollToPosition(addpos + 1);
						}
					}
				}, 500);

			} else if (position == 3) {
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						int addpos = parser.insertViewItemBrother(viewItems,
								clickpos);

						adapter.notifyDataSetChanged();

						if (addpos != -1) {
							lv.smoothScrollToPosition(addpos + 1);
						}
					}
				}, 500);

			} else if (position == 4) {
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						parser.deleteViewItemfromPos(viewItems, clickpos);
						adapter.notifyDataSetChanged();
					}
				}, 500);

			} else if (position == 5) {
				// 存储单条短片
				saveNoteType = 1;
				// Created lazily on first use and reused afterwards. onClick clears its text field
				// after each confirm.
				if (setKanghubangNoteNameDialog == null) {
					setKanghubangNoteNameDialog = DialogController
							.createSetKanghubangNoteNameDialog(this, this, null);
				}
				setKanghubangNoteNameDialog.show();

			} else if (position == 6) {
				// 存储一段短片
				saveNoteType = 2;
				if (setKanghubangNotesNameDialog == null) {
					setKanghubangNotesNameDialog = DialogController
							.createSetKanghubangNoteNameDialog(this, this, null);
				}
				setKanghubangNotesNameDialog.show();

			} else if (position == 7) {
				// 显示保存的记录
				showSectionSavedDialog();

			}
		} else if (isTopMenuShow()) {
			// Positions 1–3 of the top menu only show a toast naming the position.
			if (position == 1) {
				Toast.makeText(getApplicationContext(), "position==1",
						Toast.LENGTH_LONG).show();
			} else if (position == 2) {
				Toast.makeText(getApplicationContext(), "position==2",
						Toast.LENGTH_LONG).show();
			} else if (position == 3) {
				Toast.makeText(getApplicationContext(), "position==3",
						Toast.LENGTH_LONG).show();
			}
		} else if (isAddMenuShow()) {

		} else if (isTitleMenuShow()) {

		}
	}

	@Override
	public void onClick(View v) {
		// Closes the content or top menu first. If neither is attached it finishes, without
		// checking the add or title menus.
		if (v.getId() == R.id.arrow_back) {
			if (isMenuShow()) {
				mContentDialogFragment.dismiss();
				return;
			}

			if (isTopMenuShow()) {
				mTopMenuDialogFragment.dismiss();
				return;
			} else {
				finish();
				return;
			}
		} else if (v.getId() == R.id.btn_add) {
			if (fragmentManager.findFragmentByTag(TOPMENUTAG) == null) {
				// if the DialogFragment is not attached to window, show it.
				mTopMenuDialogFragment.show(fragmentManager, TOPMENUTAG);
			}
		} else if (v.getId() == R.id.pen) {
			// The id-keyed tag holds the row's Integer index, and the plain tag holds the row's
			// LinearLayout.
			clickpos = (Integer) v.getTag(v.getId());
			if (fragmentManager.findFragmentByTag(ADDMENUTAG) == null) {
				// if the DialogFragment is not attached to window, show it.
				mAddMenuDialogFragment.show(fragmentManager, ADDMENUTAG);
			}

			content_ll = (LinearLayout) v.getTag();
		} else if (v.getId() == R.id.content_ll) {
			
			// The two checks are mutually exclusive: index 0 opens the title menu, any other index
			// opens the content menu.
			clickpos = (Integer) v.getTag(v.getId());
			if (clickpos != 0
					&& fragmentManager.findFragmentByTag(EDITMENUTAG) == null) {
				// if the DialogFragment is not attached to window, show it.
				mContentDialogFragment.show(fragmentManager, EDITMENUTAG);
			}

			if (clickpos == 0
					&& fragmentManager.findFragmentByTag(TITLEMENUTAG) == null) {
				// if the DialogFragment is not attached to window, show it.
				mTitleMenuDialogFragment.show(fragmentManager, TITLEMENUTAG);
			}

			content_ll = (LinearLayout) v;
		}else if (v.getId() == R.id.set_note_name_confirm_tv) {
			// The dialog's EditText is carried as the confirm button's tag. An empty name shows a
			// toast and keeps the dialog open.
			EditText ed = (EditText) v.getTag();
			String savename = ed.getText().toString();
			if (savename == null || savename.equals("")) {
				Toast.makeText(getApplicationContext(), "记录名不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}

			boolean result = false;

			if (saveNoteType == 1) {
				if (setKanghubangNoteNameDialog != null) {
					setKanghubangNoteNameDialog.dismiss();
					result = addOneToDatabase(savename);
				}
			} else if (saveNoteType == 2) {
				if (setKanghubangNotesNameDialog != null) {
					setKanghubangNotesNameDialog.dismiss();
					result = addSectionToDatabase(savename);
				}
			}

			// Clears the field so the reused dialog opens empty next time.
			ed.setText("");
			if (result) {
				// Marks the groups stale and re-reads savelist so the new note appears, then logs
				// the saved rows.
				mSectionNoteChanged = true;
				refreshKanghubangSaveNote();
				print();
				Toast.makeText(getApplicationContext(), "保存记录成功",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "保存记录失败",
						Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == R.id.set_note_name_cancel_tv) {
			// Both are dismissed because either may be the one showing. Dismissing a dialog that
			// is not showing does nothing.
			if (setKanghubangNoteNameDialog != null) {
				setKanghubangNoteNameDialog.dismiss();
			}
			if (setKanghubangNotesNameDialog != null) {
				setKanghubangNotesNameDialog.dismiss();
			}
		}
	}

	/**
	 * Round-trips the flat list: it rebuilds item from viewItems using the StackHeap, prints the
	 * XML form, then empties viewItems and rebuilds it from the new tree after one second.
	 */
	private void test() {
		StackHeap stack = new StackHeap();
		parser.clearList(item);
		item = parser.viewItemListMakeItem(stack, viewItems);

		stack.clear();

		System.out.println("解析后数据=" + parser.toXmlStr(item));

		viewItems.clear();

		adapter.notifyDataSetChanged();

		lv.postDelayed(new Runnable() {

			@Override
			public void run() {
				parser.makeList(viewItems, item, 0);
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	/**
	 * 从某一个位置开始往下存储分段内容
	 */
	private boolean addSectionToDatabase(String savename) {
		// Collects the section that starts at clickpos into sectionlist, turns it into note rows
		// under savename, and inserts them in one call. Both temporary lists are emptied before
		// the database result is returned.
		List<ViewItem> sectionlist = new ArrayList<ViewItem>();
		List<KanghubangNoteData> klist = new ArrayList<KanghubangNoteData>();
		parser.makeSectionViewItemfromPos(viewItems, sectionlist, clickpos);

		Log.e("tag", "段落数据条数=" + sectionlist.size());

		KanghubangNoteDataUtil.makeSectionNotesList(uid, savename, sectionlist,
				klist);

		boolean result = false;

		if (klist != null) {
			result = DataBaseUtil.addKanghuBangNotes(getApplicationContext(),
					uid, klist);
		}
		sectionlist.clear();
		klist.clear();

		return result;
	}

	/**
	 * 存储当前选中的这条文字记录
	 */
	private boolean addOneToDatabase(String savename) {

		// clickpos must be a valid viewItems index, which a row tap sets before the content menu
		// opens. Only that row's text is stored.
		return DataBaseUtil
				.addKanghuBangNote(getApplicationContext(), uid,
						KanghubangNoteDataUtil.makeTextNoteBean(uid, savename,
								viewItems.get(clickpos).getText(), 0, 1, 1));
	}

	/**
	 * Logs each saved note. If the reload after an insert found nothing, it logs an error instead.
	 */
	private void print() {
		if (savelist != null && !savelist.isEmpty()) {
			for (int i = 0; i < savelist.size(); i++) {
				KanghubangNoteDataUtil.print(savelist.get(i));
			}
		} else {
			Log.e("tag", "插入数据后，查询数据库失败！");
		}

	}

	/**
	 * The query appends to savelist without clearing it, so callers that reload must clear first,
	 * as refreshKanghubangSaveNote does.
	 */
	private void loadKanghubangSaveNote() {
		if (savelist == null) {
			savelist = new ArrayList<KanghubangNoteData>();
		}
		DataBaseUtil.queryKanghubangNoteList(getApplicationContext(), uid,
				savelist);
	}

	private void refreshKanghubangSaveNote() {
		if (savelist != null) {
			savelist.clear();
		}

		loadKanghubangSaveNote();
	}

	/*----------------------------------显示保存的记录--------------------------------------------------*/
	/**
	 * show the section saved view
	 */
	private void showSectionSavedDialog() {

		if (savedDialog == null) {
			savedDialog = new AlertDialog.Builder(this).create();
		}

		savedDialog.show();

		if (savedDialogDismissListener == null) {
			savedDialogDismissListener = new SavedDialogDismissListener();
		}

		savedDialog.setOnDismissListener(savedDialogDismissListener);

		Window window = savedDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.kanghubang_savedata_bottom_dialog_layout);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		window.setWindowAnimations(R.style.DialogAnimBottom);

		savesectiongv = (GridView) window
				.findViewById(R.id.saved_section_gv);

		// Rebuilds the groups only after a save, then clears the flag.
		if (mSectionNoteChanged) {
			refreshSavedAdapterDataList();
			mSectionNoteChanged = false;
		}

		// The adapter keeps the same list object that the refresh clears and refills in place, so
		// notifyDataSetChanged is enough to show new groups.
		if (savedAdapter == null) {
			savedAdapter = new SavedAdapter(getApplicationContext(),
					savedAdapterDataList);
		}

		savesectiongv.setAdapter(savedAdapter);

		if (savedItemClick == null) {
			savedItemClick = new SavedItemClick();
		}

		savesectiongv.setOnItemClickListener(savedItemClick);

		savedAdapter.notifyDataSetChanged();

		ImageView close_iv = (ImageView) window.findViewById(R.id.close_iv);

		if (savedDialoglistener == null) {
			savedDialoglistener = new SavedDialogClickListener();
		}
		close_iv.setOnClickListener(savedDialoglistener);

		look_saveddata_tv = (TextView) window
				.findViewById(R.id.look_saveddata_tv);
		look_saveddata_tv.setOnClickListener(savedDialoglistener);

		use_saveddata_tv = (TextView) window
				.findViewById(R.id.use_saveddata_tv);
		use_saveddata_tv.setOnClickListener(savedDialoglistener);

		// Kept in a field so the item click and the dismiss listener can update the chosen-name
		// label.
		choose_saved_name_tv = (TextView) window
				.findViewById(R.id.choose_saved_name_tv);
	}

	/**
	 * 查看段落的dialog 显示内容
	 * 
	 * @param text
	 */
	private void setLookSavedDataDialogText(String text) {
		// Does nothing until the look dialog has been created.
		if (lookSavedDataDialog != null) {
			TextView tv = (TextView) lookSavedDataDialog
					.findViewById(R.id.look_content_tv);
			tv.setText(text);
		}
	}

	/**
	 * 将查询到的分段内容添加到一条记录中
	 */
	private String parseSavedDataToString() {

		// Joins the texts of the selected group, each prefixed by two tabs and followed by three
		// newlines. Texts "a" and "b" give "\t\ta\n\n\n\t\tb\n\n\n". Returns null when no group is
		// chosen.
		if (savedItemClickPos == -1) {
			return null;
		}
		String str = "";
		List<KanghubangNoteData> list = savedAdapterDataList
				.get(savedItemClickPos).getList();

		for (int i = 0; i < list.size(); i++) {
			str += "\t\t" + list.get(i).getText() + "\n\n\n";
		}
		return str;
	}

	/**
	 * 清空 savedAdapterDataList 中的数据
	 */
	private void clearSavedListData() {
		Log.e("tag", "clear section data!!");
		// Empties each group's own list first, then drops the groups.
		if (savedAdapterDataList != null && !savedAdapterDataList.isEmpty()) {
			for (SavedAdapterItem item : savedAdapterDataList) {
				item.clear();
			}
			savedAdapterDataList.clear();
		}
	}

	/**
	 * 清空再加载 savedAdapterDataList 的数据..
	 */
	private void refreshSavedAdapterDataList() {
		// Depends on savelist already holding the current database rows.
		clearSavedListData();
		loadSavedAdapterDataList();
	}

	/**
	 * 按存储名将保存的记录分组加载
	 */
	private void loadSavedAdapterDataList() {

		// Linear search over the existing groups for each note. Names A, B, A give two groups: A
		// with two notes and B with one.
		if (savedAdapterDataList == null) {
			savedAdapterDataList = new ArrayList<SavedAdapterItem>();
		}
		for (int i = 0; i < savelist.size(); i++) {
			KanghubangNoteData item = savelist.get(i);
			boolean has = false;
			for (SavedAdapterItem section : savedAdapterDataList) {
				if (section.getSavename().equals(item.getSavename())) {
					has = true;
					section.getList().add(item);
					break;
				}
			}
			if (!has) // 尚未插入到列表中
			{
				savedAdapterDataList.add(new SavedAdapterItem(item));
			}
		}
	}

	/**
	 * Level 1 means a group is chosen: both buttons get that background level and white text. Any
	 * other level gives gray text.
	 */
	private void setBtnBackGroud(int level) {
		use_saveddata_tv.getBackground().setLevel(level);
		look_saveddata_tv.getBackground().setLevel(level);
		if (level == 1) {
			use_saveddata_tv
					.setTextColor(getResources().getColor(R.color.white));
			look_saveddata_tv
					.setTextColor(getResources().getColor(R.color.white));
		} else {
			use_saveddata_tv.setTextColor(getResources().getColor(
					R.color.gray_500));
			look_saveddata_tv.setTextColor(getResources().getColor(
					R.color.gray_500));
		}
	}

	/*-------------------- 私有类----------------------------------------------*/

	/**
	 * 点击段落item的监听
	 */
	class SavedItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions map straight to savedAdapterDataList indices, since the grid has no
			// header. Exactly one group ends up marked as chosen.
			savedItemClickPos = position;
			for (int i = 0; i < savedAdapterDataList.size(); i++) {
				if (i == position) {
					savedAdapterDataList.get(i).setChoose(true);
				} else {
					savedAdapterDataList.get(i).setChoose(false);
				}
			}
			savedAdapter.notifyDataSetChanged();
			choose_saved_name_tv.setText(savedAdapterDataList.get(position)
					.getSavename());
			// Enables the button look, then animates both buttons and vibrates as feedback for the
			// selection.
			setBtnBackGroud(1);
			AnimationController.addAnimation(use_saveddata_tv);
			AnimationController.addAnimation(look_saveddata_tv);
			playVibare();
		}
	}

	private void playVibare() {
		VibrateController.getInstance(getApplicationContext()).playVibrate();
	}

	/**
	 * Handles the saved dialog's close, use and look buttons. It is also passed to the look
	 * dialog, so that dialog's close button lands here.
	 */
	class SavedDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.close_iv) {
				// cancel() also triggers the dismiss listener, which resets the selection.
				savedDialog.cancel();
			} else if (v.getId() == R.id.use_saveddata_tv) {

				if (savedItemClickPos == -1) {
					Toast.makeText(getApplicationContext(), "请先选择一条备份记录",
							Toast.LENGTH_LONG).show();
				} else {
					// savedItemClickPos is zero-based, so one is added to report the first group as 1.
					Toast.makeText(
							getApplicationContext(),
							"使用第" + (savedItemClickPos + 1) + "条记录",
							Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == R.id.look_saveddata_tv) {
				if (savedItemClickPos == -1) {
					Toast.makeText(getApplicationContext(), "请先选择一条备份记录",
							Toast.LENGTH_LONG).show();
				} else {
					// Created lazily. Its text is refreshed from the chosen group on every show.
					if (lookSavedDataDialog == null) {
						lookSavedDataDialog = DialogController
								.createLookSavedDataDialog(
										ContentEditActivity.this, this);
					}
					lookSavedDataDialog.show();
					setLookSavedDataDialogText(parseSavedDataToString());
				}

			} else if (v.getId() == R.id.look_close_tv) {
				// Clears the text before dismissing, so a later look does not briefly show the
				// previous group.
				setLookSavedDataDialogText(null);
				lookSavedDataDialog.dismiss();
			}
		}

	}

	class SavedDialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs on every dismissal, including cancel from close_iv. It unmarks every group,
			// resets savedItemClickPos to -1, restores the gray buttons and puts back the
			// placeholder name.
			Log.e("tag", "DIALOG DISMISS!!!");
			for (int i = 0; i < savedAdapterDataList.size(); i++) {
				savedAdapterDataList.get(i).setChoose(false);
			}
			savedItemClickPos = -1;
			setBtnBackGroud(0);
			choose_saved_name_tv.setText("无");
		}
	}
}
