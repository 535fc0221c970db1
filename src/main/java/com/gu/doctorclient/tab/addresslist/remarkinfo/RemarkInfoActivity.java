/*
 * Edits a contact's remark name, phone and free-text remark, and shows the contact's tags.
 * onCreate wires the three EditTexts, then GetRemarkInfoTask fetches the current values;
 * onGetRemarkInfoSuccess parses them into bean and fills the fields and the tag view. Every edit
 * runs notifyChanged, which compares each field with bean and enables save only when one differs;
 * saving sends only the differing fields through SaveRemarkInfoTask. Tags are edited in
 * PersonalTagManagerNewActivity and come back as a "↑"-separated string kept in tagstr, which is
 * handed on to this screen's caller when leaving through performFinish or a successful save.
 * Leaving with unsaved edits opens a confirm dialog whose buttons route back into onClick.
 */
package com.gu.doctorclient.tab.addresslist.remarkinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.TagData;
import com.gu.appapplication.jsonbean.RemarkInfoJsonBean;
import com.gu.appapplication.jsonbean.TagItemJsonBean;
import com.gu.appapplication.view.TagGroup;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.PersonalTagManagerNewActivity;
import com.gu.doctorclient.tab.addresslist.task.GetRemarkInfoTask;
import com.gu.doctorclient.tab.addresslist.task.SaveRemarkInfoTask;

import java.util.ArrayList;
import java.util.List;

public class RemarkInfoActivity extends Activity implements View.OnClickListener,
        GetRemarkInfoTask.GetRemarkInfoDelegator, SaveRemarkInfoTask.SaveRemarkInfoDelegator {

    /**
     * Budget for the remark counter: shown value is 400 minus the text length, floored at 0, so
     * 120 characters show 280 and 410 show 0.
     */
    private static final int DETAILMAXNUM = 400;
    private static final int REMARK_TAG_REQUEST = 1;
    private EditText detail_ed;
    private LinearLayout detail_ll;
    private TextView detail_num_tv;
    private EditText tell_ed;
    private LinearLayout tell_ll;
    private LinearLayout remark_ll;
    private TagGroup his_tag;
    private ImageView remark_name_clear_iv;
    private EditText remark_name_ed;
    private ImageView tell_clear_iv;
    private ImageView arrow_back;
    private TextView save_tv;
    /**
     * Tag chips shown in his_tag, refilled either from the server reply or from the tag editor's
     * result.
     */
    ArrayList<TagData> tagdata;

    /**
     * True while any field differs from bean; decides whether leaving asks for confirmation first.
     */
    private boolean changed = false;
    private Dialog confirmDialog;

    private Dialog loadingDialog;

    /**
     * Snapshot from the server; null until the fetch succeeds, and while null every NotEqual check
     * returns false, so save stays disabled.
     */
    private RemarkInfoJsonBean bean;
    private String personid;
    private AddresslistDataUpdater updater;
    /**
     * Set only after the tag editor returns a result; passed back to this screen's caller as
     * "newtagstr".
     */
    private String tagstr = null;
    private TextView tag_empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_info_activity_layout);
        updater = new AddresslistDataUpdater(getApplicationContext());
        // A missing extra becomes "", so the tasks and intents below always get a non-null id.
        personid = getIntent().getStringExtra("personid") == null ? "" : getIntent().getStringExtra("personid");

        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        save_tv = (TextView) findViewById(R.id.save_tv);
        save_tv.setOnClickListener(this);
        // Save starts disabled; notifyChanged enables it once a field differs.
        save_tv.setClickable(false);
        detail_ll = (LinearLayout) findViewById(R.id.detail_ll);
        detail_num_tv = (TextView) findViewById(R.id.detail_num_tv);
        detail_ed = (EditText) findViewById(R.id.detail_ed);
        detail_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The container background level switches between 1 on focus and 0 without it,
                    // for each of the three fields.
                    detail_ll.getBackground().setLevel(1);
                } else {
                    detail_ll.getBackground().setLevel(0);
                }
            }
        });
        detail_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChanged();
                // Counter updates after each change; it only displays the remainder.
                detail_num_tv.setText(String.valueOf((DETAILMAXNUM - s.length()) > 0 ? (DETAILMAXNUM - s.length()) : 0));
            }
        });
        tell_ll = (LinearLayout) findViewById(R.id.tell_ll);
        tell_clear_iv = (ImageView) findViewById(R.id.tell_clear_iv);
        tell_clear_iv.setOnClickListener(this);
        tell_ed = (EditText) findViewById(R.id.tell_ed);
        tell_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tell_ll.getBackground().setLevel(1);
                    // The clear icon appears on focus only when there is text to clear.
                    if (tell_ed.getText().length() != 0) {
                        tell_clear_iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    tell_ll.getBackground().setLevel(0);
                    tell_clear_iv.setVisibility(View.INVISIBLE);
                }
            }
        });

        tell_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                notifyChanged();
                if (s.length() != 0) {
                    tell_clear_iv.setVisibility(View.VISIBLE);
                } else {
                    tell_clear_iv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        remark_ll = (LinearLayout) findViewById(R.id.remark_ll);
        // Focus is given to the remark container, so the edit fields do not hold it when the
        // screen opens.
        remark_ll.requestFocus();
        remark_name_ed = (EditText) findViewById(R.id.remark_name_ed);
        remark_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    remark_ll.getBackground().setLevel(1);
                    if (remark_name_ed.getText().length() != 0) {
                        remark_name_clear_iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    remark_ll.getBackground().setLevel(0);
                    remark_name_clear_iv.setVisibility(View.INVISIBLE);
                }
            }
        });
        remark_name_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                notifyChanged();
                if (s.length() != 0) {
                    remark_name_clear_iv.setVisibility(View.VISIBLE);
                } else {
                    remark_name_clear_iv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The listeners above reach this icon only when they fire, by which time it has been
        // assigned here.
        remark_name_clear_iv = (ImageView) findViewById(R.id.remark_name_clear_iv);
        remark_name_clear_iv.setOnClickListener(this);
        tagdata = new ArrayList<TagData>();
        tag_empty_tv = (TextView) findViewById(R.id.tag_empty_tv);
        tag_empty_tv.setOnClickListener(this);
        his_tag = (TagGroup) findViewById(R.id.his_tag);
        his_tag.setOnClickListener(this);
        his_tag.setLookmode(true);
        // Its result arrives in onGetRemarkInfoSuccess or onGetRemarkInfoFail.
        new GetRemarkInfoTask(getApplicationContext(), personid, this).execute();
    }

    /**
     * A null or empty list shows the placeholder text instead of the tag group; tapping either one
     * opens the tag editor.
     */
    private void updateTagView() {
        if (tagdata == null || tagdata.isEmpty()) {
            tag_empty_tv.setVisibility(View.VISIBLE);
            his_tag.setVisibility(View.GONE);
            return;
        }
        tag_empty_tv.setVisibility(View.GONE);
        his_tag.setVisibility(View.VISIBLE);
        his_tag.setTags(tagdata);
    }

    private void updateRemarkName() {
        // A null server value leaves the field empty. setText fires the text watchers, but bean is
        // already set, so notifyChanged sees no difference and save stays off.
        if (bean.getList().getRemarkName() != null) {
            remark_name_ed.setText(bean.getList().getRemarkName());
        }
    }

    private void updatePhone() {
        if (bean.getList().getPhone() != null) {
            tell_ed.setText(bean.getList().getPhone());
        }
    }

    private void updateRemark() {
        if (bean.getList().getRemark() != null) {
            detail_ed.setText(bean.getList().getRemark());
        }
    }

    /**
     * An empty or missing label list returns early and leaves tagdata as it was, which is empty on
     * first load.
     */
    private void makeTagDatalist() {
        List<TagItemJsonBean> list = bean.getPersonlabel();
        if (list == null || list.isEmpty()) {
            return;
        }
        if (tagdata != null) {
            tagdata.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            tagdata.add(new TagData(list.get(i).getLabelName(), true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the chip views and the tag list when the screen is destroyed.
        if (his_tag != null) {
            his_tag.removeAllViews();
        }
        if (tagdata != null) {
            tagdata.clear();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.his_tag) {
            Intent intent = new Intent(getApplicationContext(), PersonalTagManagerNewActivity.class);
            intent.putExtra("personid", personid);
            // The result comes back in onActivityResult under REMARK_TAG_REQUEST.
            startActivityForResult(intent, REMARK_TAG_REQUEST);
        } else if (v.getId() == R.id.tag_empty_tv) {
            Intent intent = new Intent(getApplicationContext(), PersonalTagManagerNewActivity.class);
            intent.putExtra("personid", personid);
            startActivityForResult(intent, REMARK_TAG_REQUEST);
        } else if (v.getId() == R.id.remark_name_clear_iv) {
            remark_name_ed.getText().clear();
            remark_name_clear_iv.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.tell_clear_iv) {
            tell_ed.getText().clear();
            tell_clear_iv.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.arrow_back) {
            performFinish();
        } else if (v.getId() == R.id.confirm_update_tv) {
            // The confirm and cancel ids are handled here because the confirm dialog was built
            // with this activity as its listener. Confirm saves; cancel discards the edits and
            // finishes without setting a result.
            confirmDialog.dismiss();
            doUpdate();
        } else if (v.getId() == R.id.cancel_update_tv) {
            confirmDialog.dismiss();
            finish();
        } else if (v.getId() == R.id.save_tv) {
            doUpdate();
        }
    }

    private void doUpdate() {
        if (loadingDialog == null) {
            loadingDialog = DialogController.createLoadingDialogHorizontal(this, "保存中...", null);
        }
        loadingDialog.show();
        // Each unchanged field is sent as null; e.g. with only the phone edited the call gets
        // (null, null, newPhone).
        new SaveRemarkInfoTask(getApplicationContext(),
                               remarkNameNotEqual() ? remark_name_ed.getText().toString() : null,
                               remarkNotEqual() ? detail_ed.getText().toString() : null,
                               telNotEqual() ? tell_ed.getText().toString() : null, personid, this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries "newtagstr" replaces the shown tags.
        if (requestCode == REMARK_TAG_REQUEST && resultCode == RESULT_OK && data.getStringExtra("newtagstr") != null) {
            tagstr = data.getStringExtra("newtagstr");

            // For example, "a↑b" gives ["a","b"]; an empty string splits into [""], which is
            // treated as no tags.
            String[] tags = tagstr.split("↑");
            if (tags.length == 1 && tags[0].equals("")) {
                his_tag.setVisibility(View.GONE);
                tag_empty_tv.setVisibility(View.VISIBLE);
                return;
            }
            his_tag.setVisibility(View.VISIBLE);
            tag_empty_tv.setVisibility(View.GONE);
            tagdata.clear();
            for (int i = 0; i < tags.length; i++) {
                tagdata.add(new TagData(tags[i], true));
            }
            his_tag.setTags(tagdata);
        }
    }

    @Override
    public void onBackPressed() {
        performFinish();
    }

    private void performFinish() {
        // With edits pending, the reused confirm dialog decides; otherwise any new tag string is
        // returned and the screen closes.
        if (changed) {
            if (confirmDialog == null) {
                confirmDialog = DialogController.createUpdateTagDialog(this, this, null);
            }
            confirmDialog.show();
        } else {
            if (tagstr != null) {
                Intent data = new Intent();
                data.putExtra("newtagstr", tagstr);//标签
                setResult(RESULT_OK, data);
            }
            finish();
            
        }
    }

    /**
     * 检查有没变化
     */
    private void notifyChanged() {
        Log.d("tag","-----------one time!!");
        // Runs on every text change in any of the three fields.
        if (contentNotEqual()) {//改
            changed = true;
            save_tv.getBackground().setLevel(1);
            save_tv.setClickable(true);
            Log.e("tag", "notifyChanged true");
        } else {//没改
            changed = false;
            save_tv.getBackground().setLevel(0);
            save_tv.setClickable(false);
            Log.e("tag", "notifyChanged false");
        }
    }

    private boolean contentNotEqual() {
        return remarkNameNotEqual() || telNotEqual() || remarkNotEqual();
    }

    private boolean remarkNameNotEqual() {
        // A null server value counts as "", so an untouched empty field is not seen as a change.
        return bean == null ? false : !remark_name_ed.getText().toString().equals(bean.getList().getRemarkName() == null ? "" : bean.getList().getRemarkName());
    }

    private boolean remarkNotEqual() {
        return bean == null ? false : !detail_ed.getText().toString().equals(bean.getList().getRemark() == null ? "" : bean.getList().getRemark());
    }

    private boolean telNotEqual() {
        return bean == null ? false : !tell_ed.getText().toString().equals(bean.getList().getPhone() == null ? "" : bean.getList().getPhone());
    }

    @Override
    public void onGetRemarkInfoSuccess(String result) {
        // A response containing "status":false counts as a server error; any other text is parsed
        // as RemarkInfoJsonBean.
        if (result.indexOf("\"status\":false") != -1) {
            Log.e("tag", result);
            Toast.makeText(getApplicationContext(), "服务端错误", Toast.LENGTH_SHORT).show();
        } else {
            Gson gson = new Gson();
            this.bean = gson.fromJson(result, RemarkInfoJsonBean.class);
            if(bean!=null){
                makeTagDatalist();
                updateTagView();
                updateRemark();
                updatePhone();
                updateRemarkName();
            }
        }
    }

    @Override
    public void onGetRemarkInfoFail() {
        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveRemarkInfoSuccess(String result) {
        Log.e("tag", result);
        loadingDialog.dismiss();
        // bean still holds the old values, so this tells whether the saved name differed. Only
        // then are the local contact list, the application flag and the timestamp updated.
        if(remarkNameNotEqual()){
            updater.updateRemarkName(DataManager.getInstance().getCookieId(getApplicationContext()), personid, remark_name_ed.getText().toString());
            ((AppApplication) getApplication()).setRemarkNameChanged(true);
            updateTimeStamp(result);
        }
        Intent data = new Intent();
        if(tagstr!=null){
            data.putExtra("newtagstr", tagstr);
        }
        // An empty remark name is returned as "↑" rather than as an empty string.
        data.putExtra("groupname", remark_name_ed.getText().length()==0 ?"↑":remark_name_ed.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTimeStamp(String result) {
        // Stored only when StringUtil.needUpdate agrees and the message taken from the result is
        // non-empty.
        if (StringUtil.needUpdate(getApplicationContext(), result)) {
            String timestamp = HttpController.getMessage(result);
            if (timestamp.equals("") || timestamp.equals("")) {
                Log.e("tag", "不存储 timestamp");
            } else {
                Log.e("tag", "不相等，存储 timestamp=" + timestamp);
                DataManager.getInstance().saveTimestamp(getApplicationContext(), timestamp);
            }
        }
    }

    @Override
    public void onSaveRemarkInfoFail() {
        // On failure the screen stays open with the edits kept, so saving can be tried again.
        loadingDialog.dismiss();
        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
    }

}
