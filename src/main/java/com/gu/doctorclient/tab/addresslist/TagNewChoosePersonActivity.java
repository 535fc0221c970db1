/*
 * Builds a screen where the user names a new tag and ticks contacts to put in it, then submits
 * both through AddNewTagTask. On creation, the user queue from DataManager is wrapped into
 * SortModel rows. Each row gets a group letter from the pinyin of its display name, and the rows
 * are sorted with PinyinComparator and handed to SortChoosePersonAdapter. mSortedDateList is the
 * one list that the adapter, the checkbox clicks and the submit step all index into. The SideBar
 * jumps the list to a group; it is hidden when there are fewer than six rows, or while the height
 * reported by SizeChangeFramlayout says the keyboard is up. The task reports back through
 * onAddNewTagSuccess or onAddNewTagFail, and each of them closes the loading dialog shown at
 * submit.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.appapplication.view.SizeChangeFramlayout;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.AddNewTagTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加新标签
 * 加上号码字母搜索选择号码
 */
public class TagNewChoosePersonActivity extends Activity implements View.OnClickListener,
        AddNewTagTask.AddNewTagTaskDelegator, SizeChangeListener {

    /**
     * Row count below which the alphabet side bar is hidden; it is checked both after loading and
     * when the keyboard closes.
     */
    private static final int MINSIDERBARSHOWNUM=6;
    private ImageView arrow_back;
    private RelativeLayout top;
    private TextView confirm_add_person;
    private EditText add_tag_ed;
    private SideBar sideBar;
    private TextView dialog;
    private SortChoosePersonAdapter adapter;
    private SizeChangeFramlayout fl;
    private ListView sortListView;
    /*排序所需*/
    private CharacterParser characterParser;
    /**
     * Sorted rows shared with the adapter; a checkbox tag holds its index in this list, so this
     * order must match what the adapter shows.
     */
    private LinkedList<SortModel> mSortedDateList;
    private List<AddressListItemJsonBean> mSourceBeanlist;
    private PinyinComparator pinyinComparator;
    /*加载中对话框*/
    private Dialog loadingDialog;
    /**
     * The first height change, from the initial layout, is ignored in onHeightChange through this
     * flag.
     */
    private boolean firsttime = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_choose_person_layout);
        initKeyboard();
        initViews();
    }

    /**
     * 软键盘属性初始化
     */
    private void initKeyboard() {
        // The keyboard starts hidden and the window resizes when it opens, which is what makes fl
        // report height changes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        confirm_add_person = (TextView) findViewById(R.id.confirm_add_person);
        confirm_add_person.setOnClickListener(this);
        fl = (SizeChangeFramlayout) findViewById(R.id.fl);
        fl.setSizeChangeListener(this);
        add_tag_ed = (EditText) findViewById(R.id.add_tag_ed);
        top = (RelativeLayout) findViewById(R.id.top);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position;
                if (s.equals("顶")) {
                    position = 0;
                } else if (s.equals("底")) {
                    // On an empty list this gives -1, which the check below skips.
                    position = adapter.getCount() - 1;
                } else {
                    // Returns -1 when no row has that letter, and then the list is not moved.
                    position = adapter.getPositionForSection(s.charAt(0));
                }
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.address_listview);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 这里从disp list取
                Toast.makeText(getApplicationContext(), ((SortModel) adapter.getItem(position)).getBean().getDisplayName(), Toast.LENGTH_SHORT).show();
            }
        });
        mSortedDateList = new LinkedList<SortModel>();
        mSourceBeanlist = DataManager.getInstance().getUserQueue();
        // The adapter gets this activity as its click listener; onClick expects checkbox clicks to
        // come with id person_add_cb and an Integer tag.
        adapter = new SortChoosePersonAdapter(getApplicationContext(), mSortedDateList,sortListView,this);
        sortListView.setAdapter(adapter);
        refreshData(mSourceBeanlist);
    }

    /**
     * 根据最新的beanlist调整listview
     * @param beanlist
     */
    private void refreshData(List<AddressListItemJsonBean> beanlist) {
        // Clears and refills in place, so the adapter keeps working on the same list object.
        if (mSortedDateList != null) {
            mSortedDateList.clear();
        }
        filledDataList(mSortedDateList, beanlist);
        Collections.sort(mSortedDateList, pinyinComparator);
        adapter.updateListView(mSortedDateList);
        adjustSiderBarVisible();
    }

    private void adjustSiderBarVisible(){
        // For example, five contacts hide the bar and six show it.
        if (mSortedDateList.size() < MINSIDERBARSHOWNUM) {
            sideBar.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 把beanlist填充进datalist，并按拼音首字母设置分组字母
     * @param beanlist
     */
    private void filledDataList(List<SortModel> datalist, List<AddressListItemJsonBean> beanlist) {
        // If either list is null, datalist stays as the caller left it, which after the clear in
        // refreshData means empty.
        if (datalist == null || beanlist == null) {
            return;
        }
        for (int i = 0; i < beanlist.size(); i++) {
            // Every row starts unchecked, so a refresh drops any earlier selection.
            SortModel sortModel = new SortModel();
            sortModel.setChecked(false);
            sortModel.setBean(beanlist.get(i));
            String pinyin = characterParser.getSelling(beanlist.get(i).getDisplayName());
            // Grouping uses the first pinyin character, upper-cased. Anything outside A-Z goes
            // under "其他", and so does an empty name.
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
            // For example, pinyin starting with "z" gives "Z", while a name whose pinyin starts
            // with a digit falls to the other branch.
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("其他");
            }
            datalist.add(sortModel);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.person_add_cb){
            CheckBox cb=(CheckBox)v;
            // The tag is the row index set by the adapter; the click flips that row's checked flag
            // and redraws the list.
            int pos=(Integer)cb.getTag();
            System.out.println("checkbox position="+pos);
            if(mSortedDateList.get(pos).isChecked()){
                System.out.println("取消添加");
                mSortedDateList.get(pos).setChecked(false);
            }else{
                System.out.println("添加");
                mSortedDateList.get(pos).setChecked(true);
            }
            adapter.notifyDataSetChanged();
        }else if(v.getId()==R.id.confirm_add_person){
           
            // An empty tag name stops submission with a toast; a name of only spaces still passes.
            if(add_tag_ed.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), "请输入先输入标签名称", Toast.LENGTH_SHORT).show();
            }else{
                if(hasAdded()){
                    StringBuffer sb = new StringBuffer("");
                    // Joins the checked ids with a trailing comma, e.g. ids 12 and 40 checked give
                    // "12,40,".
                    for(int i=0;i<mSortedDateList.size();i++){
                        if(mSortedDateList.get(i).isChecked()){
                            sb.append(mSortedDateList.get(i).getBean().getId()+",");
                        }
                    }
                    System.out.println("结果 idstr="+sb.toString());
                    if(!sb.equals("")){
                        new AddNewTagTask(getApplicationContext(),add_tag_ed.getText().toString(),sb.toString(),this).execute();
                        loadingDialog=DialogController.createLoadingDialogHorizontal(this, "提交中", top);
                        loadingDialog.show();
                    }
                    return ;
                }else{
                    // With nothing ticked, the tag is still created, with an empty id string.
                    AddNewTagTask task = new AddNewTagTask(getApplicationContext(), add_tag_ed.getText().toString(),"", this);
                    task.execute();
                    loadingDialog=DialogController.createLoadingDialogHorizontal(this, "提交中", top);
                    loadingDialog.show();
                }
            }
        }else if(v.getId()==R.id.arrow_back){
            finish();
        }
    }
    private boolean hasAdded(){
        for(int i=0;i<mSortedDateList.size();i++){
            if(mSortedDateList.get(i).isChecked()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAddNewTagSuccess(String result) {
        System.out.println("result="+result);
        loadingDialog.dismiss();
        // Success is judged by finding "status":true in the raw response text; otherwise only the
        // dialog closes and the screen stays open with no message.
        if(result.indexOf("\"status\":true")!=-1){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onAddNewTagFail() {
        loadingDialog.dismiss();
        Toast.makeText(getApplicationContext(), "新增标签失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHeightChange(int size) {
      // size is the height change from fl: -200 or less is handled as the keyboard closing, 200 or
      // more as it opening, and anything in between is ignored.
      if (firsttime) {
          firsttime = false;
      }else{
          if (size <= -200) {
              System.out.println("键盘关闭!");
              // Shown again only if the row count still meets MINSIDERBARSHOWNUM, matching
              // adjustSiderBarVisible.
              if (mSortedDateList != null && mSortedDateList.size() >= MINSIDERBARSHOWNUM) {
                  sideBar.setVisibility(View.VISIBLE);
              }
          } else if (size >= 200) {
              System.out.println("键盘弹出!");
              // INVISIBLE rather than GONE keeps the bar's space in the layout.
              sideBar.setVisibility(View.INVISIBLE);
          }
      }
        
    }

}
