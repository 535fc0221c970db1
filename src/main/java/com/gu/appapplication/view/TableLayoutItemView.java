/*
 * Shows one cell of a visit-plan table with a type badge, a price label and an address, and
 * toggles its selection when clicked. Only the two-argument constructor runs init. init reads the
 * cell index from XML, tags the view with it, inflates table_item_layout and registers the view as
 * its own click listener. With the other constructors the child views stay null, so the plan
 * setters do nothing. A click flips selection through setSelected. When clickenable is true,
 * setSelected repaints the background and reports index and state to ClickCallback.
 */
package com.gu.appapplication.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gu.appapplication.R;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;
import com.gu.appapplication.view.label.LabelTextView;

public class TableLayoutItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Own selection flag, kept apart from View's selected state by the isSelected/setSelected
     * overrides.
     */
    private boolean selected;
    private LabelTextView text_label;
    private TextView item_type_tv;
    private TextView item_address_tv;
    /**
     * Comes from the tablelayout_index attribute, or -1 when absent; it is passed back through
     * ClickCallback.
     */
    private int index;
    private ClickCallback listener;
    /**
     * Work-type codes from the plan bean, each mapped to the label three lines below it.
     */
    private static final String TYPE_LEVEL1_C = "G";
    private static final String TYPE_LEVEL2_C = "E";
    private static final String TYPE_LEVEL3_C = "I";
    private static final String TYPE_LEVEL1 = "普通";
    private static final String TYPE_LEVEL2 = "专家";
    private static final String TYPE_LEVEL3 = "特需";
    /**
     * False by default, so clicks change nothing until setClickenable(true) is called.
     */
    private boolean clickenable;


    public TableLayoutItemView(Context context) {
        super(context);
    }

    public TableLayoutItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public TableLayoutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        Log.i("tag", "-------------INIT!!!!!!-------------");

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TableLayoutItemView);
        index = typedArray.getInt(R.styleable.TableLayoutItemView_tablelayout_index, -1);
        // The index is boxed as the tag; setIndex later changes the field but not the tag.
        setTag(index);

        // The TypedArray is released only after every needed attribute has been read.
        typedArray.recycle();

        initContentView(context);

        setOnClickListener(this);
    }


    public boolean isClickenable() {
        return clickenable;
    }

    public void setClickenable(boolean clickenable) {
        this.clickenable = clickenable;
    }


    private void initContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so addView below can apply explicit params: full width, height
        // from doc_table_item_min_height, centred.
        View view = inflater.inflate(R.layout.table_item_layout, this, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen
                .doc_table_item_min_height));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, lp);

        text_label = (LabelTextView) view.findViewById(R.id.text_label);
        item_type_tv = (TextView) view.findViewById(R.id.item_type_tv);
        item_address_tv = (TextView) view.findViewById(R.id.item_address_tv);
    }

    /**
     * Drops the callback, the click handler, the tag and two of the text views. Afterwards
     * setType, setAddress and setNoPlan skip their work, but setCost still updates text_label.
     */
    public void clear() {
        listener = null;
        setOnClickListener(null);
        setTag(null);
        item_type_tv = null;
        item_address_tv = null;
    }


    /**
     * A null bean leaves the cell unchanged; otherwise type, cost and address are each applied,
     * with null fields hidden.
     */
    public void setPlan(DoctorVisitPlanItemJsonBean bean) {
        if (bean != null) {
            setType(bean.getDoctorWorkType());
            setCost(bean.getDoctorWorkExpenses());
            setAddress(bean.getDoctorWorkAddressTitle());
        }
    }

    /**
     * Hides all three views only when both text views still exist; a later setType makes the type
     * badge visible again.
     */
    public void setNoPlan() {
        if (item_type_tv != null && item_address_tv != null) {
            item_type_tv.setVisibility(View.INVISIBLE);
            text_label.setVisibility(INVISIBLE);
            item_address_tv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * When clickenable is false the call is ignored entirely, state included. Otherwise the
     * callback fires for both selecting and deselecting.
     */
    @Override
    public void setSelected(boolean selected) {
        if (clickenable) {
            this.selected = selected;
            if (selected) {
                setBackgroundResource(R.drawable.table_item_select_bg);
                if (listener != null) {
                    listener.onClicked(index, selected);
                }
            } else {
                setBackgroundColor(getResources().getColor(R.color.white));
                if (listener != null) {
                    listener.onClicked(index, selected);
                }
            }
        }
    }


    /**
     * Deselects without checking clickenable and without calling the callback, so a cell can be
     * reset silently.
     */
    public void setNotSelectedStatus() {
        selected = false;
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Each click inverts the current flag, e.g. false to true, then true to false on the next
        // click.
        setSelected(!selected);
    }

    public TableLayoutItemView.ClickCallback getListener() {
        return listener;
    }

    public void setListener(TableLayoutItemView.ClickCallback listener) {
        this.listener = listener;
    }

    private void setAddress(String address) {
        if (item_address_tv != null) {
            if (address == null) {
                item_address_tv.setVisibility(View.INVISIBLE);

            } else {
                item_address_tv.setVisibility(View.VISIBLE);
                item_address_tv.setText(address);
            }
        }

    }

    private void setCost(String cost) {
        if (text_label != null) {
            // A null cost hides the label with empty text; "120" shows as "￥120".
            text_label.setVisibility(cost == null ? View.INVISIBLE : View.VISIBLE);
            text_label.setLabelText(cost == null ? "" : "￥" + cost);
        }
    }

    /**
     * Maps the code to a label, e.g. "E" gives 专家 and background level 1. Null or an unknown code
     * falls back to 普通. The badge is always made visible.
     */
    private void setType(String type) {
        if (item_type_tv != null) {
            item_type_tv.setVisibility(View.VISIBLE);
            String newtype;
            if (type != null && type.equals(TYPE_LEVEL1_C)) {
                newtype = TYPE_LEVEL1;

            } else if (type != null && type.equals(TYPE_LEVEL2_C)) {
                newtype = TYPE_LEVEL2;

            } else if (type != null && type.equals(TYPE_LEVEL3_C)) {
                newtype = TYPE_LEVEL3;

            } else {
                newtype = TYPE_LEVEL1;

            }
            item_type_tv.setText(newtype);
            setBackgroundBitmap(newtype);
        }

    }

    /**
     * The badge background must be a LevelListDrawable; the three labels select levels 0, 1 and 2,
     * and any other string leaves the level as it was.
     */
    private void setBackgroundBitmap(String type) {
        if (item_type_tv != null) {
            if (type != null && type.equals(TYPE_LEVEL1)) {
                LevelListDrawable ld = (LevelListDrawable) item_type_tv.getBackground();
                if (ld != null) {
                    ld.setLevel(0);

                }
            } else if (type != null && type.equals(TYPE_LEVEL2)) {
                LevelListDrawable ld = (LevelListDrawable) item_type_tv.getBackground();
                if (ld != null) {
                    ld.setLevel(1);

                }
            } else if (type != null && type.equals(TYPE_LEVEL3)) {
                LevelListDrawable ld = (LevelListDrawable) item_type_tv.getBackground();
                if (ld != null) {
                    ld.setLevel(2);

                }
            }
        }
    }

    /**
     * Receives the cell's index and its new selected state after each accepted change.
     */
    public interface ClickCallback {
        void onClicked(int index, boolean selected);
    }

}
