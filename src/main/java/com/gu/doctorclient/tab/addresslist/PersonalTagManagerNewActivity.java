/*
 * Loads a person's tags from the server, lets the user change which tags the person has, and saves
 * the new set back. onCreate shows a loading layout and starts FindTagByPersonTask; its success
 * callback fills frienddata (the person's tags) and alldata (every tag, checked when the person
 * has it) through setData, then init switches to the editing layout and binds both TagGroups.
 * Clicks in all_tag_group and appends or deletes in friend_tag_group keep both lists in step and
 * call setChanged, which enables saving. Save, back and the arrow go through doUpdate or
 * doConfirmUpdate, which send the joined tag names with UpdateTagNewTask and finish with RESULT_OK
 * and that string, or with RESULT_CANCELED.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.TagData;
import com.gu.appapplication.jsonbean.TagItemJsonBean;
import com.gu.appapplication.view.TagGroup;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.FindTagByPersonTask;
import com.gu.doctorclient.tab.addresslist.task.UpdateTagNewTask;

import java.util.ArrayList;

public class PersonalTagManagerNewActivity extends Activity implements View.OnClickListener,
		FindTagByPersonTask.FindTagByPersonDelegator, UpdateTagNewTask.UpdateTagNewTaskDelegator,
		TagGroup.OnTagClickListener, TagGroup.OnTagChangeListener
{
	RelativeLayout top;
	private ImageView arrow_back;
	private TextView save_tv, tag_num_tv;
	private LinearLayout loading_ll;
	private TagGroup friend_tag_group, all_tag_group;

	private String personid;
	/**
	 * Set only by setChanged; when it is false, back, arrow and save all finish with
	 * RESULT_CANCELED and make no network call.
	 */
	private boolean tagChanged = false;
	/**
	 * Tags the person currently has. The list is created only in onFindTagByPersonSuccess, so it
	 * stays null until the find task succeeds.
	 */
	ArrayList<TagData> frienddata;
	String[] gridtest = new String[] { "感冒", "发烧", "感冒1", "门诊患者", "网络患者" };
	String[] listtest = new String[] { "感冒", "发烧", "感冒1", "门诊患者", "网络患者", "感冒2", "发烧3",
			"感冒3", "门诊患者2", "网络患者3" };

	ArrayList<TagItemJsonBean> list1, list2;

	/**
	 * Every available tag, in server order; an entry is checked while a tag of the same name is in
	 * frienddata.
	 */
	ArrayList<TagData> alldata;
	/**
	 * Background of the save button; setChanged switches it to level 1 at the same moment the
	 * button becomes clickable.
	 */
	private LevelListDrawable ld;
	private Dialog loadingDialog, confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initKeyboard();
		// The loading layout stays until the find task answers; the editing layout is set only in
		// init.
		setContentView(R.layout.loading_layout);
		loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
		personid = getIntent().getStringExtra("personid");
		// The tag lists are filled asynchronously through onFindTagByPersonSuccess or
		// onFindTagByPersonFail.
		new FindTagByPersonTask(getApplicationContext(), personid, this).execute();
	}

	private void initKeyboard()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onBackPressed()
	{
		// The hardware back key takes the same path as arrow_back, so unsaved changes raise the
		// confirm dialog instead of being dropped.
		doConfirmUpdate();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (frienddata != null)
		{
			frienddata.clear();
		}
		if (alldata != null)
		{
			alldata.clear();
		}
	}

	private void init()
	{
		// Must run after setData, because it reads alldata.size() for the count label and hands
		// both lists to the TagGroups.
		setContentView(R.layout.personal_tag_manage_new_layout);
		tag_num_tv = (TextView) findViewById(R.id.tag_num_tv);
		tag_num_tv.setText(alldata.size() + "个标签");
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		// Saving stays disabled until setChanged runs.
		save_tv.setClickable(false);
		ld = (LevelListDrawable) save_tv.getBackground();
		top = (RelativeLayout) findViewById(R.id.top);
		friend_tag_group = (TagGroup) findViewById(R.id.friend_tag_group);
		friend_tag_group.setTags(frienddata);
		friend_tag_group.setOnTagChangeListener(this);
		all_tag_group = (TagGroup) findViewById(R.id.all_tag_group);
		all_tag_group.setOnTagClickListener(this);
		all_tag_group.setTags(alldata);
	}

	/**
	 * list1 holds all tags and list2 the person's tags. A person's tag is matched to list1 by id,
	 * and the alldata entry at that same index is checked, which works because alldata is built in
	 * list1 order. Example: list1 ids [5, 7, 9] and list2 ids [7] check alldata[1].
	 */
	private void setData(String result)
	{
		list1 = new ArrayList<TagItemJsonBean>();
		list2 = new ArrayList<TagItemJsonBean>();
		boolean flag = JSONController.parseFindTagByPersonJsonList(result, list1, list2);
		if (flag)
		{
			for (int i = 0; i < list1.size(); i++)
			{
				alldata.add(new TagData(list1.get(i).getLabelName(), false));
			}
			for (int i = 0; i < list2.size(); i++)
			{
				frienddata.add(new TagData(list2.get(i).getLabelName(), true));
				// 将alldata中该元素设为true
				long id = list2.get(i).getId();
				for (int j = 0; j < list1.size(); j++)
				{
					if (id == list1.get(j).getId())
					{
						alldata.get(j).setIschecked(true);
						Log.e("test", "标记已添加！" + alldata.get(j).getTagName());
						break;
					}
				}
			}

		} else
		{
			// On a parse failure both lists stay empty; init still runs and shows 0 tags.
			System.out.println("解析失败");
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.save_tv)
		{
			doUpdate();
		} else if (v.getId() == R.id.arrow_back)
		{
			doConfirmUpdate();
		} else if (v.getId() == R.id.confirm_update_tv)
		{
			confirmDialog.dismiss();
			doUpdate();
		} else if (v.getId() == R.id.cancel_update_tv)
		{
			confirmDialog.dismiss();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void doConfirmUpdate()
	{
		if (tagChanged)
		{
			friend_tag_group.submitTag();
			confirmDialog = DialogController.createUpdateTagDialog(PersonalTagManagerNewActivity.this,
					PersonalTagManagerNewActivity.this, null);
			confirmDialog.show();

		} else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void doUpdate()
	{
		// Without changes, nothing is sent and the screen closes as cancelled.
		if (tagChanged)
		{
			friend_tag_group.submitTag();
			loadingDialog = DialogController.createLoadingDialogHorizontal(
					PersonalTagManagerNewActivity.this, "标签提交中", null);
			loadingDialog.show();
			// The loading dialog shown above is dismissed in both update callbacks.
			new UpdateTagNewTask(PersonalTagManagerNewActivity.this, personid, makeUpdateStr(),
					PersonalTagManagerNewActivity.this).execute();
		} else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Joins the names in frienddata, each followed by the ↑ character; for example, tags "a" and
	 * "b" give "a↑b↑", and an empty list gives "".
	 */
	private String makeUpdateStr()
	{
		String str = "";
		for (int i = 0; i < frienddata.size(); i++)
		{
			str = str + frienddata.get(i).getTagName() + "↑";
		}
		return str;
	}

	@Override
	public void onFindTagByPersonSuccess(String result)
	{
		System.out.println("result=" + result);
		// Both lists are created here before setData fills them; init depends on them being
		// non-null.
		frienddata = new ArrayList<TagData>();
		alldata = new ArrayList<TagData>();
		setData(result);
		init();
	}

	@Override
	public void onFindTagByPersonFail()
	{
		System.out.println("onFindTagByPersonFail");
		// Only the loading indicator is hidden; the editing layout is never shown, and back still
		// finishes, because tagChanged is false.
		loading_ll.setVisibility(View.GONE);
	}

	/**
	 * isAdd adds the tag when it is missing from frienddata and removes it when it is present; in
	 * any other case nothing is marked changed. clickDo still copies isAdd onto the matching
	 * alldata entry.
	 */
	@Override
	public void onTagClick(String tag, boolean isAdd)
	{
		if (!friendDataContainKey(tag) && isAdd)
		{
			frienddata.add(new TagData(tag, true));
			friend_tag_group.setTags(frienddata);
			setChanged();
		} else if (friendDataContainKey(tag) && !isAdd)
		{
			friendDataRemoveKey(tag);
			friend_tag_group.setTags(frienddata);
			setChanged();
		}
		clickDo(tag, isAdd);
	}

	private void setChanged()
	{
		tagChanged = true;
		ld.setLevel(1);
		save_tv.setClickable(true);
	}

	/**
	 * Linear scan by exact name, so a duplicate name is reported as present.
	 */
	private boolean friendDataContainKey(String tagName)
	{
		boolean b = false;
		for (int i = 0; i < frienddata.size(); i++)
		{
			if (frienddata.get(i).getTagName().equals(tagName))
			{
				b = true;
				break;
			}
		}
		return b;
	}

	private void appendDo(String tagName)
	{
		for (int i = 0; i < alldata.size(); i++)
		{
			if (alldata.get(i).getTagName().equals(tagName))
			{
				alldata.get(i).setIschecked(true);
				all_tag_group.setTags(alldata);
				break;
			}
		}
	}

	private void deleteDo(String tagName)
	{
		for (int i = 0; i < alldata.size(); i++)
		{
			if (alldata.get(i).getTagName().equals(tagName))
			{
				alldata.get(i).setIschecked(false);
				all_tag_group.setTags(alldata);
				break;
			}
		}
	}

	private void clickDo(String tagName, boolean isadd)
	{
		for (int i = 0; i < alldata.size(); i++)
		{
			if (alldata.get(i).getTagName().equals(tagName))
			{
				alldata.get(i).setIschecked(isadd);
				all_tag_group.setTags(alldata);
				break;
			}
		}
	}

	/**
	 * Removes only the first entry with that name.
	 */
	private void friendDataRemoveKey(String tagName)
	{
		for (int i = 0; i < frienddata.size(); i++)
		{
			if (frienddata.get(i).getTagName().equals(tagName))
			{
				frienddata.remove(i);
				break;
			}
		}
	}

	/**
	 * A tag typed into the friend group is added to frienddata; appendDo checks the alldata entry
	 * only if one has the same name, so new names do not appear in all_tag_group.
	 */
	@Override
	public void onAppend(TagGroup tagGroup, String tag)
	{
		Log.e("tag", "append tagname=" + tag);
		frienddata.add(new TagData(tag, true));
		friend_tag_group.setTags(frienddata);
		setChanged();
		appendDo(tag);
	}

	@Override
	public void onDelete(TagGroup tagGroup, String tag)
	{
		Log.e("tag", "delete tagname=" + tag);

		friendDataRemoveKey(tag);
		friend_tag_group.setTags(frienddata);
		setChanged();
		deleteDo(tag);
	}

	/**
	 * The first text edit already enables saving, before any tag is committed.
	 */
	@Override
	public void onTextChange()
	{
		if (!tagChanged)
		{
			setChanged();
		}
	}

	@Override
	public void onUpdateTagNewSuccess(String result)
	{
		// The response body is checked by HttpController.checkStatus; both outcomes dismiss the
		// dialog and finish.
		if (HttpController.checkStatus(result))
		{
			loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_LONG).show();
			Intent data = new Intent();
			// The returned string is rebuilt from frienddata in the same format that was sent.
			data.putExtra("newtagstr", makeUpdateStr());
			setResult(RESULT_OK, data);
			finish();
		} else
		{
			loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), "服务器问题，标签修改失败", Toast.LENGTH_LONG).show();
			Log.e("tag", "失败结果=" + result);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onUpdateTagNewFail()
	{
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "网络问题，标签修改失败", Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

}
