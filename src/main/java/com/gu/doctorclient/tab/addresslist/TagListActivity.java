/*
 * Shows the user's tags with their member counts and routes each tag action. startLoading runs
 * GetTagGroupTask; on success the JSON is parsed into beanlist and copied into listdata, the
 * GroupItem rows the adapter draws. Tapping a row stores that GroupItem in the application object
 * and opens AddressListActivity. Long-pressing records pos_longclick and opens a menu whose
 * rename, edit-members and delete entries act on listdata at that position. The add-tag and
 * edit-members screens are started for a result, and a RESULT_OK return reloads the tags; delete
 * and rename finish this screen after a failure or a status true reply.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.jsonbean.TagGroupItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ChangeTagNameTask;
import com.gu.doctorclient.tab.addresslist.task.DeleteTagTask;
import com.gu.doctorclient.tab.addresslist.task.GetTagGroupTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表页面
 */
public class TagListActivity extends Activity implements GetTagGroupTask.GetTagGroupTaskDelegator, View.OnClickListener, DeleteTagTask.DeleteTagTaskDelegator, ChangeTagNameTask.ChangeTagNameTaskDelegator{

	private ListView lv;
	private TextView add_tag;
	/**
	 * The rows the adapter shows, rebuilt from beanlist on each successful load.
	 */
	private ArrayList<GroupItem> listdata;
	private ArrayList<TagGroupItemJsonBean> beanlist;
	private Dialog loadingDialog;
	private GroupAdapter adapter;
	private ImageView arrow_back;
	private RelativeLayout top;
	private Dialog menu;
	private AppApplication application;
	/**
	 * Reused buffer of the long-pressed tag's member ids, filled by makeGroupPersonIds and passed
	 * to TagEditPersonsActivity.
	 */
	private ArrayList<String> ids;
	private Dialog changNameDialog;
	/**
	 * Set on each long press and read by every menu and rename-dialog action.
	 */
	private int pos_longclick = 0;
	private List<AddressListItemJsonBean> mSourceBeanlist;//  数据源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_group_layout);
		application = (AppApplication)getApplication();
		
		mSourceBeanlist = DataManager.getInstance().getUserQueue();
		
		top = (RelativeLayout)findViewById(R.id.top);
		lv = (ListView)findViewById(R.id.tag_group_lv);
		add_tag = (TextView)findViewById(R.id.add_tag);
		add_tag.setOnClickListener(this);
		listdata = new ArrayList<GroupItem>();
		adapter = new GroupAdapter(listdata);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new GroupItemClickListener());
		lv.setOnItemLongClickListener(new GroupItemLongClickListener());
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		// Registered before the first load so an empty result shows the no-tag layout.
		setEmptyListViewShowContent();
		startLoading();
	}
	
	/**
     * 设置在空空间中显示的内容
     */
    private void setEmptyListViewShowContent() {
        LinearLayout ll = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.no_tag_result_layout, top, false);
        ll.setVisibility(View.GONE);
        ((ViewGroup)lv.getParent()).addView(ll);
        lv.setEmptyView(ll);
    }
    
	private void startLoading() {
		GetTagGroupTask task = new GetTagGroupTask(getApplicationContext(), this);
		task.execute();
		// This dialog is kept and shown again by the delete and rename handlers, so startLoading
		// must have run before them; onCreate ensures it.
		loadingDialog = DialogController.createLoadingDialogHorizontal(this, "标签获取中", top);
		loadingDialog.show();
	}
	
	/**
	 * 标签获取成功
	 */
	@Override
	public void onGetTagGroupSuccess(String result) {
		loadingDialog.dismiss();
		System.out.println("result="+result);
		// beanlist is reused across reloads and only created on the first one.
		if(beanlist != null){
			beanlist.clear();
		}else{
			beanlist = new ArrayList<TagGroupItemJsonBean>();
		}
		// On a false result listdata keeps its previous rows and only the toast is shown.
		boolean flag = JSONController.parseTagGroupList(result, beanlist);
		if(flag){//如果解析成功
			// listClear also empties and nulls the member list of each old row before dropping the
			// rows.
			listClear();
			for (int i = 0; i < beanlist.size(); i++) {
				// Positions in listdata match beanlist one to one. pos_longclick indexes listdata, the
				// rows shown, which a failed reload leaves as they were: editing, delete and rename
				// all take the tag from it.
				listdata.add(new GroupItem(String.valueOf(beanlist.get(i).getLabelid()), beanlist.get(i).getLabelName(), beanlist.get(i).getFriendForm()));
			}
			adapter.notifyDataSetChanged();
		}else{//解析失败
			Toast.makeText(getApplicationContext(),"解析失败",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetTagGroupFail() {
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(),"获取失败",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			finish();
		}else if(v.getId() == R.id.add_tag){
			Intent it = new Intent(getApplicationContext(),TagNewChoosePersonActivity.class);
			// Both started screens use request code 1; onActivityResult only checks the result
			// code.
			startActivityForResult(it,1);
		}else if(v.getId() == R.id.edit){//编辑标签名
			menu.dismiss();
			changNameDialog = DialogController.createChangeTagNameDialog(this,this,top);
			changNameDialog.show();
		}else if(v.getId() == R.id.add_delete_person){//增删人员
			menu.dismiss();
			Intent it = new Intent(getApplicationContext(),TagEditPersonsActivity.class);
			// Must run before the ids are put in the intent, since it fills ids for the
			// long-pressed tag.
			makeGroupPersonIds();
			
			it.putExtra("tagid", listdata.get(pos_longclick).getTagId());
			it.putStringArrayListExtra("ids", ids);
			startActivityForResult(it, 1);
		}else if(v.getId() == R.id.delete){//删除标签
			menu.dismiss();
			DeleteTagTask task = new DeleteTagTask(getApplicationContext(),listdata.get(pos_longclick).getTagId(),this);
			task.execute();
			loadingDialog.show();
		}else if (v.getId() == R.id.confirm_tv) {//修改标签名确定键
			// The confirm view's tag is read as the EditText holding the new name.
			EditText ed = (EditText)v.getTag();
			changNameDialog.dismiss();
			// The name is sent exactly as typed, with no check for an empty value.
			ChangeTagNameTask task = new ChangeTagNameTask(getApplicationContext(),listdata.get(pos_longclick).getTagId(),ed.getText().toString(),this);
			task.execute();
			loadingDialog.show();
		}else if (v.getId() == R.id.cancel_tv) {//修改标签名取消键
			changNameDialog.dismiss();
		}
	}
	
	/**
	 * 创建该组的成员id集合
	 */
	private void makeGroupPersonIds(){
		// Rebuilds ids from the tag's members in their list order, replacing the previous tag's
		// ids.
		List<AddressListItemJsonBean> list = listdata.get(pos_longclick).getList();
		if(ids == null){
			ids = new ArrayList<String>();
		}
		if(!ids.isEmpty()){
			ids.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.get(i).getId());
		}
	}



	/**
	 * 标签列表item点击事件监听器
	 *
	 */
	class GroupItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			application.setOneGroupData(listdata.get(position));
			Intent it = new Intent(getApplicationContext(),AddressListActivity.class);
			startActivity(it);
			
		}
		
	}
	
	/**
	 * 标签列表item长点击事件监听器
	 */
	class GroupItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
			pos_longclick = position;
			menu = DialogController.createTagGroupMenuDialog(TagListActivity.this,TagListActivity.this,top);
			menu.show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
		
	}




	class GroupAdapter extends BaseAdapter{

		List<GroupItem> list;
		LayoutInflater inflater;
		/**
		 * A single holder field shared by all rows; getView reloads it from each row's view tag
		 * before use.
		 */
		Tag tag;

		public GroupAdapter(List<GroupItem> list){
			super();
			this.list = list;
			inflater = LayoutInflater.from(getApplicationContext());
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; getView reads rows straight from the list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.tag_group_list_item, parent,false);
				tag = new Tag();
				tag.name_tv = (TextView)convertView.findViewById(R.id.tag_name_tv);
				tag.person_num_tv = (TextView)convertView.findViewById(R.id.tag_person_num_tv);
				convertView.setTag(tag);
			}
			//奇偶行交替设置背景
			if(position%2 == 0){
				convertView.setBackgroundResource(R.drawable.pressed_bg_c2);
			}else{
				convertView.setBackgroundResource(R.drawable.pressed_bg_c3);
			}
			
			tag = (Tag)convertView.getTag();
			
			tag.name_tv.setText(list.get(position).getTagName());
			// Shows the number of members in the tag.
			tag.person_num_tv.setText(String.valueOf(list.get(position).getList().size()));
			return convertView;
			
		}
		
		class Tag{
			TextView name_tv;
			TextView person_num_tv;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSourceBeanlist = null;
		listClear();
		beanClear();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that returns RESULT_OK triggers a full reload of the tags.
        if(resultCode == Activity.RESULT_OK){
             startLoading();
            
        }
    }
    
    private void listClear(){
    	if(listdata != null && !listdata.isEmpty()){
    		for (int i = 0; i < listdata.size(); i++) {
				// Empty or null member lists are left as they are; only non-empty ones are cleared
				// and detached.
				if(listdata.get(i).getList()!=null && !listdata.get(i).getList().isEmpty()){
					listdata.get(i).getList().clear();
					listdata.get(i).setList(null);
				}
			}
    		listdata.clear();
    	}
    }
    private void beanClear() {
    	if(beanlist != null && !beanlist.isEmpty()){
    		for (int i = 0; i < beanlist.size(); i++) {
    			// Also clears each bean's member list, the same list object passed into that row's
    			// GroupItem.
    			if(beanlist.get(i).getFriendForm()!=null){
    				beanlist.get(i).getFriendForm().clear();
    			}
			}
    		beanlist.clear();
    		beanlist = null;
    	}
		
	}


	@Override
	public void onDeleteTagSuccess(String result) {
		loadingDialog.dismiss();
		System.out.println("result="+result);
		// A reply without status true only closes the dialog and leaves the screen open.
		if(result.indexOf("\"status\":true")!=-1){
			finish();
		}
	}



	@Override
	public void onDeleteTagNameFail() {
		loadingDialog.dismiss();
		// A failed delete also closes this screen, not only a successful one.
		finish();
	}


	//---------------------修改标签名称------------------------
	@Override
	public void onChangeTagNameSuccess(String result) {
		loadingDialog.dismiss();
		System.out.println("result="+result);
		if(result.indexOf("\"status\":true")!=-1){
			finish();
		}

	}



	@Override
	public void onChangeTagNameFail() {
		loadingDialog.dismiss();
		finish();
	}
}
