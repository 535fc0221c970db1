/*
 * Shows one field record's diagnosis entries as editable rows and saves them through
 * UpdateFieldTask. onCreate loads two parallel resource arrays of disease names and codes, reads
 * the record from the intent and builds one row per comma-separated entry. The add control appends
 * empty rows whose AutoCompleteTextView suggests matches from those arrays. Each row carries an
 * integer tag equal to its adapter's index, which is how a picked suggestion finds its row again.
 * The mode label shows or hides the remove icons, and save joins the rows' text, shows a loading
 * dialog and returns the saved bean to the caller when the task reports.
 */
package com.gu.doctorclient.patient.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.patient.information.task.UpdateFieldTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FieldDiagnosisActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, UpdateFieldTask.UpdateFieldTaskDelegator {
    /**
     * Parallel arrays reloaded on every onCreate: index i of disease_name pairs with index i of
     * disease_code, and getCodeStr and the filter both rely on that pairing and on equal lengths.
     */
    public static String[] disease_name;
    public static String[] disease_code;
    private TextView mode_tv, save_tv;
    /**
     * Starts as READABLE; rows built while EDITABLE show their remove icon at once.
     */
    private Mode currentMode;
    private ImageView arrow_back;
    private ScrollView sv;
    private LinearLayout add_item_ll, sv_content_ll;
    private LayoutInflater inflater;
    /**
     * Next row tag and adapter index, only ever incremented, so a removed row's tag is never
     * reused by a later row.
     */
    private int viewIndex = 0;
    private FieldJsonBean data;
    private Handler handler;
    /**
     * Created on the first save and reused for later saves.
     */
    private Dialog loadingDia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.field_diagnosis_activity_layout);
        disease_name = getResources().getStringArray(R.array.disease_name);
        disease_code = getResources().getStringArray(R.array.disease_code);

        currentMode = Mode.READABLE;
        // May be null when the intent has no "data" extra; initItemView then builds no rows.
        data = (FieldJsonBean) getIntent().getSerializableExtra("data");

        save_tv = (TextView) findViewById(R.id.save_tv);
        save_tv.setOnClickListener(this);

        mode_tv = (TextView) findViewById(R.id.mode_tv);
        mode_tv.setOnClickListener(this);

        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);

        add_item_ll = (LinearLayout) findViewById(R.id.add_item_ll);
        add_item_ll.setOnClickListener(this);

        sv = (ScrollView) findViewById(R.id.sv);
        sv_content_ll = (LinearLayout) findViewById(R.id.sv_content_ll);
        inflater = LayoutInflater.from(getApplicationContext());
        initItemView(data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every row, and with them the adapters attached to their text fields.
        if (sv_content_ll != null) {
            sv_content_ll.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arrow_back) {
            finish();
        } else if (v.getId() == R.id.add_item_ll) {//添加诊断项
            addItemView();
            // The scroll is delayed by 500 ms so that it runs after the new row has been laid out
            // and the bottom includes it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e("tag", "postDelayed Runnable!");
                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 500);
        } else if (v.getId() == R.id.remove_iv) {//删除诊断项RelativeLayout
            ((AutoAdapter) (((AutoCompleteTextView) ((View) v.getParent()).findViewById(R.id.a_ed)).getAdapter())).clear();
            sv_content_ll.removeView((View) (v.getParent()));
        } else if (v.getId() == R.id.mode_tv) {
            // The label text doubles as the mode flag: the edit label switches to cancel and
            // EDITABLE, anything else switches back to edit and READABLE.
            if (((TextView) v).getText().equals("编辑")) {
                ((TextView) v).setText("取消");
                currentMode = Mode.EDITABLE;
            } else {
                ((TextView) v).setText("编辑");
                currentMode = Mode.READABLE;
            }
            changeMode(currentMode);
        } else if (v.getId() == R.id.save_tv) {
            if (loadingDia == null)
                loadingDia = DialogController.createLoadingDialogHorizontal(this, "保存中,请稍后...", null);
            loadingDia.show();
            // makeSaveStr can return null when every row is empty; the task's callbacks below
            // dismiss the dialog.
            UpdateFieldTask updatetask = new UpdateFieldTask(getApplicationContext(), String.valueOf(data.getId()), null, makeSaveStr(), null, this);
            updatetask.execute();
        }
    }

    private void addItemView() {
        View view = inflater.inflate(R.layout.field_diagnosis_item, sv_content_ll, false);
        ImageView remove_iv = (ImageView) view.findViewById(R.id.remove_iv);
        remove_iv.setOnClickListener(this);
        // New rows show the remove icon only while editing; otherwise the layout's own visibility
        // applies.
        if (currentMode == Mode.EDITABLE)
            view.findViewById(R.id.remove_iv).setVisibility(View.VISIBLE);
        // The Integer tag matches the adapter's addIndex, so onItemClick can find this row with
        // findViewWithTag.
        view.setTag(viewIndex);
        AutoCompleteTextView autotext = (AutoCompleteTextView) view.findViewById(R.id.a_ed);
        AutoAdapter adapter = new AutoAdapter(viewIndex++);
        autotext.setAdapter(adapter);
        autotext.setThreshold(1);
        autotext.setOnItemClickListener(this);
        // Inserting at childCount - 1 keeps the current last child at the bottom; with no children
        // the index is -1, which appends.
        sv_content_ll.addView(view, sv_content_ll.getChildCount() - 1);
    }

    /**
     * Builds one row per comma-separated entry of the record's content, e.g. "A,B" gives two rows,
     * each with its text filled and its code looked up by exact name match.
     */
    private void initItemView(FieldJsonBean data) {
        if (data == null || data.getContent() == null)
            return;
        String[] strs = data.getContent().split(",");
        for (int i = 0; i < strs.length; i++) {
            View view = inflater.inflate(R.layout.field_diagnosis_item, sv_content_ll, false);
            TextView code_tv = (TextView) view.findViewById(R.id.code_tv);
            code_tv.setText(getCodeStr(strs[i]));
            ImageView remove_iv = (ImageView) view.findViewById(R.id.remove_iv);
            remove_iv.setOnClickListener(this);
            if (currentMode == Mode.EDITABLE)
                view.findViewById(R.id.remove_iv).setVisibility(View.VISIBLE);
            view.setTag(viewIndex);
            AutoCompleteTextView autotext = (AutoCompleteTextView) view.findViewById(R.id.a_ed);
            AutoAdapter adapter = new AutoAdapter(viewIndex++);
            autotext.setAdapter(adapter);
            autotext.setThreshold(1);
            autotext.setOnItemClickListener(this);
            autotext.setText(strs[i]);
            // Saved rows cannot take focus, so their text is not edited by typing.
            autotext.setFocusable(false);

            sv_content_ll.addView(view, sv_content_ll.getChildCount() - 1);
        }
    }

    /**
     * Linear search for an exact, case-sensitive name; returns null when no name matches, leaving
     * the code view without text.
     */
    private String getCodeStr(String content) {
        for (int i = 0; i < disease_name.length; i++) {
            if (disease_name[i].equals(content))
                return disease_code[i];
        }
        return null;
    }

    /**
     * Joins the non-empty text of every row with a trailing comma, e.g. rows "A", "" and "B" give
     * "A,B,"; no rows or only empty rows give null.
     */
    private String makeSaveStr() {
        String code_str = "";
        AutoCompleteTextView tmp_t;
        String tmp;
        for (int i = 0; i < sv_content_ll.getChildCount(); i++) {
            // Only RelativeLayout children are treated as rows; other children of the list are
            // skipped.
            if (sv_content_ll.getChildAt(i) instanceof RelativeLayout) {
                tmp_t = (AutoCompleteTextView) sv_content_ll.getChildAt(i).findViewById(R.id.a_ed);
                tmp = tmp_t.getText().toString();
                if (!tmp.equals(""))
                    code_str += tmp + ",";
            }
        }
        if (code_str.equals(",") || code_str.equals(""))
            code_str = null;
        return code_str;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's current suggestion list, the one last published by its
        // filter.
        String code = ((AutoAdapter) parent.getAdapter()).getCodeName(position);
        String name = (String) ((AutoAdapter) parent.getAdapter()).getItem(position);
        Log.e("tag", "-----click item name=" + code);

        // The adapter's index is the tag of its own row, so the picked code and name go to that
        // row; the text field is hidden and the name shown in result_ed.
        int addindex = ((AutoAdapter) parent.getAdapter()).getAddIndex();
        ((TextView) sv_content_ll.findViewWithTag(addindex).findViewById(R.id.code_tv)).setText(code);
        ((AutoCompleteTextView) sv_content_ll.findViewWithTag(addindex).findViewById(R.id.a_ed)).setVisibility(View.GONE);
        ((TextView) sv_content_ll.findViewWithTag(addindex).findViewById(R.id.result_ed)).setVisibility(View.VISIBLE);
        ((TextView) sv_content_ll.findViewWithTag(addindex).findViewById(R.id.result_ed)).setText(name);

    }

    /**
     * Suggestion source for one row's text field, tied to that row by addIndex; its list starts
     * empty and is replaced by each non-empty filter result.
     */
    class AutoAdapter extends BaseAdapter implements Filterable {
        private ArrayFilter mFilter;
        private List<Item> autoCompleteData;
        private LayoutInflater inflater;
        private int addIndex;
        /**
         * Lowercased text of the last filter run that found matches, used to highlight it in
         * names.
         */
        private String constraintStr = null;
        private int keyWordIndex;

        public AutoAdapter(int index) {
            addIndex = index;
            autoCompleteData = new ArrayList<Item>();
            inflater = LayoutInflater.from(getApplicationContext());
        }

        public int getAddIndex() {
            return addIndex;
        }

        @Override
        public int getCount() {
            return autoCompleteData == null ? 0 : autoCompleteData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name string, so the text field receives the name when a suggestion is
            // picked.
            return autoCompleteData.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; callers look items up by position instead.
            return 0;
        }

        public String getCodeName(int position) {
            return autoCompleteData.get(position).getCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.complete_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.tv1)).setText(autoCompleteData.get(position).getCode());
            // Highlights the first occurrence of the stored constraint in the name, e.g. name
            // "abcde" with "cd" colours chars 2 to 4; indexOf is case-sensitive against the
            // lowercased constraint, so a match differing only in case is shown plain.
            if (constraintStr == null) {
                ((TextView) convertView.findViewById(R.id.tv2)).setText(autoCompleteData.get(position).getName());
            } else if ((keyWordIndex = autoCompleteData.get(position).getName().indexOf(constraintStr)) != -1) {
                SpannableString sp = new SpannableString(autoCompleteData.get(position).getName());
                sp.setSpan(new ForegroundColorSpan(Color.MAGENTA), keyWordIndex, keyWordIndex + constraintStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) convertView.findViewById(R.id.tv2)).setText(sp);
            } else {
                ((TextView) convertView.findViewById(R.id.tv2)).setText(autoCompleteData.get(position).getName());
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // One filter instance per adapter, created on first request.
            if (mFilter == null)
                mFilter = new ArrayFilter();
            return mFilter;
        }

        /**
         * Empties the list in place so the adapter reports a count of zero.
         */
        public void clear() {
            if (autoCompleteData != null)
                autoCompleteData.clear();
        }

        private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // Filtering runs off the UI thread; an empty prefix leaves values null and count
                // 0.
                if (!TextUtils.isEmpty(prefix)) {
                    List<Item> newData = new ArrayList<Item>();
                    for (int i = 0; i < disease_code.length; i++) {
                        // A code starting with the prefix or a name containing it, both compared
                        // lowercased, adds that pair; the else-if adds each index at most once,
                        // e.g. "j" adds every code starting with j or J and every name containing
                        // j or J.
                        if (disease_code[i].toLowerCase(Locale.getDefault()).startsWith(prefix.toString().toLowerCase(Locale.getDefault()))) {
                            newData.add(new Item(disease_code[i], disease_name[i]));
                        } else if (disease_name[i].toLowerCase(Locale.getDefault()).contains(prefix.toString().toLowerCase(Locale.getDefault()))) {
                            newData.add(new Item(disease_code[i], disease_name[i]));
                        }
                    }
                    results.values = newData;
                    results.count = newData.size();

                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no new values the previous suggestions are kept.
                if (results.values != null)
                    autoCompleteData = (List<Item>) results.values;
                // Matches refresh the list; zero matches invalidate it, and the stored constraint
                // keeps its old value.
                if (results.count > 0) {
                    Log.e("tag", "publishResults constraint=" + constraint.toString());
                    constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
                    notifyDataSetChanged();
                } else
                    notifyDataSetInvalidated();
            }
        }
    }

    /**
     * A code and name pair for one suggestion.
     */
    class Item {
        private String code;
        private String name;

        public Item(String c, String n) {
            code = c;
            name = n;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Decides whether rows show their remove icon.
     */
    enum Mode {
        EDITABLE, READABLE
    }

    /**
     * Shows or hides the remove icon on every RelativeLayout row according to the mode.
     */
    private void changeMode(Mode mode) {
        for (int i = 0; i < sv_content_ll.getChildCount(); i++) {
            if (sv_content_ll.getChildAt(i) instanceof RelativeLayout) {
                if (mode.equals(Mode.EDITABLE)) {
                    (sv_content_ll.getChildAt(i)).findViewById(R.id.remove_iv).setVisibility(View.VISIBLE);
                } else {
                    (sv_content_ll.getChildAt(i)).findViewById(R.id.remove_iv).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onUpdateFieldSuc(FieldJsonBean resultbean) {
        // A non-null bean goes back to the caller under "data" with RESULT_OK; null gives
        // RESULT_CANCELED and a toast, and the screen closes either way.
        loadingDia.dismiss();
        if (resultbean != null) {
            Intent data = new Intent();
            data.putExtra("data", resultbean);
            setResult(RESULT_OK, data);
            Log.e("tag", "bean != null--------------------");
        } else {
            setResult(RESULT_CANCELED);
            Toast.makeText(getApplicationContext(), "服务端错误,新建失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onUpdateFieldFai(String errorstr) {
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
    }
}
