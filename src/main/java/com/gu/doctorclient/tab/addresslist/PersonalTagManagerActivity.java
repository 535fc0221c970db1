/*
 * Loads one person's tags and lets the user edit them before saving them back to the server.
 * onCreate shows a loading layout and starts FindTagByPersonTask for the "personid" extra; the
 * success callback parses the reply into two lists and only then builds the real layout through
 * init(). listdata backs a checkbox ListView and griddata backs a GridView of selected tags, and
 * the two are kept in step by tag id. Checking a row adds a grid tag, unchecking or deleting
 * removes it, and renaming updates both lists. Save sends griddata as one string, and a new name
 * goes to AddNewTagTask.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.TagItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.AddNewTagTask;
import com.gu.doctorclient.tab.addresslist.task.AddNewTagTask.AddNewTagTaskDelegator;
import com.gu.doctorclient.tab.addresslist.task.FindTagByPersonTask;
import com.gu.doctorclient.tab.addresslist.task.FindTagByPersonTask.FindTagByPersonDelegator;
import com.gu.doctorclient.tab.addresslist.task.UpdateTagTask;
import com.gu.doctorclient.tab.addresslist.task.UpdateTagTask.UpdateTagTaskDelegator;

import java.util.ArrayList;
import java.util.List;

public class PersonalTagManagerActivity extends Activity implements OnClickListener,
	AddNewTagTaskDelegator,FindTagByPersonDelegator,UpdateTagTaskDelegator
{
	//初始测试数据
	String[] gridtest = {"感冒","发烧","感冒1","门诊患者","网络患者"};
	String[] listtest = {"感冒","发烧","感冒1","门诊患者","网络患者","感冒2","发烧3","感冒3","门诊患者2","网络患者3"};
	
	/**
	 * Index into griddata of the grid tag last tapped; TagClickListener sets it, and the delete
	 * branch and editNameNotify read it later, so it must still point at the same tag when the
	 * menu or rename dialog is confirmed.
	 */
	int gPos = 0;		//griddata的索引，点击gridView的中梯体时获取信息

	TextView tag_empty_tv,tag_list_empty_tv;
	ImageView arrow_back;
	TextView save_tv;
	GridView gv;
	ListView lv;
	EditText add_tag_ed;
	TextView confirm_add_iv;
	/**
	 * The adapters hold these exact list objects, so after init() the lists must be changed in
	 * place and followed by notifyDataSetChanged; assigning new lists would leave the views
	 * showing the old ones.
	 */
	ArrayList<TagItem> griddata,listdata;
	GridViewAdapter gridAdapter;
	ListViewAdapter listAdapter;
	RelativeLayout top;
	Dialog loadingDialog;
	Dialog tagmenu;
	Dialog editTagDialog;
	
	private LinearLayout loading_ll,no_result_ll;	//loading框
	
	private String personid;
	
	ArrayList<TagItemJsonBean> listTagBeans,gridTagBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the loading layout exists at this point, so the views assigned in init() stay null
		// until the tag fetch succeeds.
		super.onCreate(savedInstanceState);
		initKeyboard();
		setContentView(R.layout.loading_layout);
		
		loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
		no_result_ll = (LinearLayout) findViewById(R.id.no_result_ll);
		
		personid = getIntent().getStringExtra("personid");
		
		// The reply comes back through onFindTagByPersonSuccess or onFindTagByPersonFail on this
		// activity.
		new FindTagByPersonTask(getApplicationContext(), personid, this).execute();
	}

	//解决layout1fram能自动弹出软键盘的问题
	private void initKeyboard() {
		// STATE_HIDDEN keeps the keyboard closed when the screen opens, and ADJUST_RESIZE shrinks
		// the window when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//初始化数据
	private void initData()
	{
		griddata = new ArrayList<TagItem>();
		listdata = new ArrayList<TagItem>();
		
		showIfGridEmptyView();
		showIfListEmpty();
	}
	
	//初始化视图
	private void init()
	{
		// Replaces the loading layout, so every findViewById below must run after this call.
		setContentView(R.layout.personal_tag_manage_layout);
		
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		
		tag_list_empty_tv = (TextView) findViewById(R.id.tag_list_empty_tv);
		tag_empty_tv = (TextView) findViewById(R.id.tag_empty_tv);

		confirm_add_iv = (TextView) findViewById(R.id.confirm_add_new_iv);
		confirm_add_iv.setOnClickListener(this);
		add_tag_ed = (EditText) findViewById(R.id.add_tag_ed);
		add_tag_ed.addTextChangedListener(new EdWatcher());

		top = (RelativeLayout) findViewById(R.id.top);
		gv = (GridView) findViewById(R.id.tag_gv);
		lv = (ListView) findViewById(R.id.rightListView_lv);
		
		// Both adapters wrap the same griddata/listdata objects that setData filled.
		gridAdapter = new GridViewAdapter(getApplicationContext(),griddata);
		listAdapter = new ListViewAdapter(getApplicationContext(),listdata);
		gv.setAdapter(gridAdapter);
		lv.setAdapter(listAdapter);
		
		showIfGridEmptyView();
		showIfListEmpty();
	}
	
	//左标签列表为空时显示的提示
	private void showIfListEmpty()
	{
		// Only shows the hint and never hides it; hiding is done by goneIfGridEmptyView for the
		// grid.
		if(listdata.isEmpty())
		{
			tag_list_empty_tv.setVisibility(View.VISIBLE);
		}
	}
	
	//右上标签列表为空时显示的提示
	private void showIfGridEmptyView()
	{
		if(griddata.isEmpty())
		{
			tag_empty_tv.setVisibility(View.VISIBLE);
		}
	}
	
	//右上列表 有元素出现时 提示隐藏
	private void goneIfGridEmptyView()
	{
		if(!griddata.isEmpty())
		{
			tag_empty_tv.setVisibility(View.GONE);
		}
	}
	
	//监听新增标签框发生变化
	class EdWatcher implements TextWatcher
	{
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The add button is visible only while the box has text; typing "a" shows it, and
			// clearing the box hides it again.
			if(add_tag_ed.getText().toString() != null && !add_tag_ed.getText().toString().equals(""))
			{
				confirm_add_iv.setVisibility(View.VISIBLE);
			}
			else
			{
				confirm_add_iv.setVisibility(View.INVISIBLE);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}
	
	//监听各种按钮的点击
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.confirm_add_new_iv)
		{
			// The checks run in order: non-empty name, fewer than 12 selected tags (11 passes, 12
			// is rejected), and no grid tag with the same name. Only then is the request sent.
			if(add_tag_ed.getText().toString() != null && !add_tag_ed.getText().toString().equals(""))
			{
				if(griddata.size() < 12)
				{
					if(canAdd(add_tag_ed.getText().toString()))
					{
						//往服务器发送新建标签请求
						loadingDialog = DialogController.createLoadingDialogHorizontal(this, "新增标签中...", top);
						loadingDialog.show();
						new AddNewTagTask(getApplicationContext(), add_tag_ed.getText().toString(), personid, this).execute();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "存在同名标签", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "您最多可以创建12个标签", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "标签名不能为空", Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.save_tv)
		{
			//往服务器提交修改的标签
			loadingDialog = DialogController.createLoadingDialogHorizontal(this, "提交中", top);
			loadingDialog.show();
			//组装选中的标签，往服务器提交
			StringBuffer labels = new StringBuffer();
			// Builds "id&name," for each selected tag; ids 3 and 7 named A and B give "3&A,7&B,"
			// with a trailing comma, and an empty grid gives "".
			for(int i=0;i<griddata.size();i++)
			{
				labels.append(griddata.get(i).getId());
				labels.append("&");
				labels.append(griddata.get(i).getTagName());
				labels.append(",");
			}
			System.out.println("--------------labels="+labels.toString());
			new UpdateTagTask(getApplicationContext(), personid, labels.toString(), this).execute();
		}
		else if(v.getId() == R.id.confirm_tv)
		{
			// The confirm button's tag must hold the rename dialog's EditText, or this cast
			// throws.
			EditText ed = (EditText) v.getTag();
			editTagDialog.dismiss();
			editNameNotify(ed.getText().toString());
		}
		else if(v.getId() == R.id.cancel_tv)
		{
			editTagDialog.dismiss();
		}
		else if(v.getId() == R.id.arrow_back)
		{
			finish();
		}
	}
	
	/**
	 * 编辑名字随即的改变
	 * @param name
	 */
	private void editNameNotify(String name)
	{
		// The rename is local only: the grid tag at gPos changes, then the first list row with the
		// same id. The server sees it only when the user saves.
		griddata.get(gPos).setTagName(name);
		gridAdapter.notifyDataSetChanged();
		String id = griddata.get(gPos).getId();
		for(int i=0;i < listdata.size();i++)
		{
			if(listdata.get(i).getId().equals(id))
			{
				listdata.get(i).setTagName(name);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 检查是否有同名标签，是false否true
	 * @param tagname
	 * @return
	 */
	private boolean canAdd(String tagname)
	{
		// Exact, case-sensitive comparison against the selected grid tags only, not against
		// listdata.
		for(TagItem item : griddata)
		{
			if(item.getTagName().equals(tagname))
			{
				return false;
			}
		}
		return true;
	}
	
	//删除已选中标签，将列表数据的多选框选择去除
	private void setListDataUnchecked(String id)
	{
		// Unchecks every list row with this id and redraws only if at least one matched.
		boolean changed = false;
		for(TagItem item : listdata)
		{
			if(id.equals(item.getId()))
			{
				item.setChecked(false);
				changed = true;
			}
		}
		if(changed)
		{
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除已选中的标签
	 * @param id
	 */
	private void deleteUserTag(String id)
	{
		boolean changed = false;
		// Removes matching grid tags by index and refreshes the grid and its empty hint only when
		// something was removed.
		for(int i = 0;i < griddata.size();i++)
		{
			if(id.equals(griddata.get(i).getId()))
			{
				griddata.remove(i);
				changed = true;
			}
		}
		if(changed)
		{
			gridAdapter.notifyDataSetChanged();
			showIfGridEmptyView();
		}
	}
	
	//点击列表多选框的获取数据
	private void listDataChange(boolean isadd,int position)
	{
		// Adding puts a new TagItem copy into griddata rather than sharing the row's object, so
		// later edits must be matched by id. The copy takes the row's flag before the caller flips
		// it.
		TagItem item = listdata.get(position);
		if(isadd)
		{
			griddata.add(new TagItem(item.getId(),item.getTagName(),item.isChecked()));	//gridView改编的对应改变。
			gridAdapter.notifyDataSetChanged();
			goneIfGridEmptyView();
		}
		else
		{
			deleteUserTag(item.getId());
		}
	}
	
	/**
	 * 左边竖向列表对应的adapter
	 *
	 */
	class ListViewAdapter extends BaseAdapter {

		class ViewTag {
			TextView tv;
			CheckBox cb;
		}

		private List<TagItem> data;
		LayoutInflater inflater;
		/**
		 * One holder field for the whole adapter, reassigned from the row's tag on every getView
		 * call.
		 */
		ViewTag tag;

		public ListViewAdapter(Context mctx, List<TagItem> data) {
			this.data = data;
			inflater = LayoutInflater.from(mctx);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null and id 0; the row listeners read listdata directly and do not use
			// these.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only newly inflated rows get a listener; recycled rows keep theirs, which finds its
			// row through the position stored on the checkbox.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.personal_tag_listview_item, parent, false);
				tag = new ViewTag();
				tag.tv = (TextView) convertView.findViewById(R.id.right_tag_name_tv);
				tag.cb = (CheckBox) convertView.findViewById(R.id.choose_tag_rd_btn);
				CheckboxOnclickListener cb = new CheckboxOnclickListener();
				tag.cb.setOnClickListener(cb);
				convertView.setTag(tag);
			}

			tag = (ViewTag) convertView.getTag();
			tag.tv.setText(data.get(position).tagName);
			// Rebinding stores the current position so a recycled checkbox reports the right row.
			tag.cb.setTag(position);
			// The checkbox state is set from the model on every bind so a recycled row does not
			// keep an older row's state; selected rows use gray_900 text and others gray_500.
			if(data.get(position).isChecked())
			{
				tag.tv.setTextColor(getResources().getColor(R.color.gray_900));
				tag.cb.setChecked(true);
			}
			else
			{
				tag.tv.setTextColor(getResources().getColor(R.color.gray_500));
				tag.cb.setChecked(false);
			}
			return convertView;
		}

		class CheckboxOnclickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				int i = (Integer)v.getTag();
				if(v.getTag() == null)
				{
					System.out.println("get tag = null");
				}
				else
				{
					System.out.println("tag index="+i);
				}
				// The model's flag, not the CheckBox's own toggled state, decides the action.
				// Checked rows are removed from the grid and unchecked rows are added, then the
				// flag is flipped and the list redrawn so the box matches.
				if(listdata.get(i).isChecked())
				{
					listDataChange(false, i);
					listdata.get(i).setChecked(false);
					listAdapter.notifyDataSetChanged();
					System.out.println("is checked!");
				}
				else
				{
					listDataChange(true, i);
					listdata.get(i).setChecked(true);
					listAdapter.notifyDataSetChanged();
					System.out.println("not checked!");
				}
			}
		}
	}

	/**
	 * 适配gridView的adapter
	 */
	class GridViewAdapter extends BaseAdapter {

		private List<TagItem> data;

		private ViewTag tag;

		class ViewTag {
			TextView name_tv;
		}

		private LayoutInflater inflater;

		public GridViewAdapter(Context mctx, List<TagItem> data) {
			this.data = data;
			inflater = LayoutInflater.from(mctx);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.personal_tag_gridview_item, parent, false);
				tag = new ViewTag();
				tag.name_tv = (TextView) convertView.findViewById(R.id.tag_name_tv);
				TagClickListener listener = new TagClickListener();
				tag.name_tv.setOnClickListener(listener);
				convertView.setTag(tag);
			}

			tag = (ViewTag) convertView.getTag();
			tag.name_tv.setText(data.get(position).tagName);
			// Position stored on the text view so the shared TagClickListener knows which grid tag
			// was tapped.
			tag.name_tv.setTag(position);
			tag.name_tv.getBackground().setLevel(1);

			return convertView;
		}

		//右上列表命名标签的标签的监听
		class TagClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				// The same listener serves the grid text and the menu dialog's edit and delete
				// views, because it is passed to createTagMenuDialog; view ids tell them apart.
				if(v.getId() == R.id.tag_name_tv)
				{
					gPos = (Integer)v.getTag();
					tagmenu = DialogController.createTagMenuDialog(PersonalTagManagerActivity.this, this, top);
					tagmenu.show();
				}
				else if (v.getId() == R.id.edit)
				{
					tagmenu.dismiss();
					// The activity is passed as the listener, so the dialog's confirm_tv and
					// cancel_tv clicks reach the activity's onClick.
					editTagDialog = DialogController.createChangeTagNameDialog(PersonalTagManagerActivity.this, PersonalTagManagerActivity.this, top);
					editTagDialog.show();
				}
				else if(v.getId() == R.id.delete)
				{
					tagmenu.dismiss();
					// Deletes the tag at gPos from the grid, then unchecks the list row with the
					// same id; the server is told only on save.
					TagItem item = griddata.remove(gPos);
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					GridViewAdapter.this.notifyDataSetChanged();
					showIfGridEmptyView();
					setListDataUnchecked(item.getId());
				}
			}
		}
	}
	
	/**
	 * 可选择多选框标签的对象
	 *
	 */
	private class TagItem
	{
		/**
		 * Holds the bean's id converted with String.valueOf, and it is the key used to match grid
		 * tags to list rows.
		 */
		private String id;
		private String tagName;
		private boolean checked;
		
		public TagItem(String id, String tagName, boolean checked) {
			super();
			this.id = id;
			this.tagName = tagName;
			this.checked = checked;
		}
		
		
		public String getId()
		{
			return id;
		}


		public void setId(String id)
		{
			this.id = id;
		}


		public String getTagName() {
			return tagName;
		}
		public void setTagName(String tagName) {
			this.tagName = tagName;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	@Override
	public void onAddNewTagSuccess(String result) {
		System.out.println("result="+result);
		loadingDialog.dismiss();
		// Success is a plain substring test, so a reply written as "status": true, with a space,
		// counts as failure. On success the screen closes without adding the tag locally.
		if(result.indexOf("\"status\":true") != -1)
		{
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "新增标签失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAddNewTagFail() {
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "新增标签失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFindTagByPersonSuccess(String result) {
		System.out.println("result="+result);
		// Fresh lists are made before parsing; init() then builds the adapters on them.
		griddata = new ArrayList<TagItem>();
		listdata = new ArrayList<TagItem>();
		setData(result);
		init();
	}
	
	private void setData(String result)
	{
		listTagBeans = new ArrayList<TagItemJsonBean>();
		gridTagBeans = new ArrayList<TagItemJsonBean>();
		// If parsing fails the lists stay empty, but init() still runs and shows the empty hints.
		boolean flag = JSONController.parseFindTagByPersonJsonList(result,listTagBeans,gridTagBeans);
		if(flag)
		{
			//左边标签信息集合 listdata 的id连接函数
			for(int i = 0;i < listTagBeans.size();i++)
			{
				// Every row starts unchecked; the loop below checks the ones that are already
				// selected.
				listdata.add(new TagItem(String.valueOf(listTagBeans.get(i).getId()), listTagBeans.get(i).getLabelName(), false));
			}
			//右上标签信息集合 griddata 的id连接函数
			/**
			 * 遍历相应的左边list
			 * 找到id相等后，改变左边list的checked
			 */
			for(int i = 0;i < gridTagBeans.size();i++)
			{
				// Each selected tag goes into the grid, and the first list row with the same id is
				// checked. With list ids 1, 2, 3 and selected id 2, only row 2 is checked, and a
				// selected id with no list row still appears in the grid.
				String id = String.valueOf(gridTagBeans.get(i).getId());
				griddata.add(new TagItem(id, gridTagBeans.get(i).getLabelName(), true));
				for(int j=0;j<listdata.size();j++)
				{
					if(id.equals(listdata.get(j).getId()))
					{
						listdata.get(j).setChecked(true);
						break;
					}
				}
				
			}
		}
		else
		{
			System.out.println("解析失败");
		}
	}
	

	@Override
	public void onFindTagByPersonFail() {
		System.out.println("onFindTagByPersonFail");
		
		// On failure the loading layout stays and only its spinner is swapped for the no-result
		// view; init() never runs.
		loading_ll.setVisibility(View.GONE);
		no_result_ll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUpdateTagSuccess(String result) {
		System.out.println("result="+result);
		// The loading dialog is always dismissed; the screen is closed only when the response
		// contains "status":true.
		loadingDialog.dismiss();
		if(result.indexOf("\"status\":true") != -1)
		{
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	//服务器提交标签失败调到该方法
	public void onUpdateTagFail() {
		// A failed submit dismisses the dialog and closes the screen with no message, unlike a
		// reply without "status":true, which keeps the screen open.
		loadingDialog.dismiss();
		finish();
	}
}
