/*
 * Shows a flat list of ViewItem entries as an outline. Level-0 items use a title row layout, and
 * deeper items use an editable row that is indented by its level. Each row's viewTag records which
 * layout it has, so getView can tell whether a recycled view fits the item and inflate a new one
 * when it doesn't. Clicks on the content area and on the pen icon all go to the single listener
 * passed in, which can read the row position from keyed view tags.
 */
package com.gu.doctorclient.kanghubang.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gu.appapplication.data.kanghubang.ViewItem;
import com.gu.doctorclient.R;

import java.util.List;

public class ContentListAdapter extends BaseAdapter{
    private List<ViewItem> list;
    private Context context;
    /**
     * Scratch holder for the row being bound; both inflate helpers overwrite it as a side effect.
     */
    private viewTag tag;
    private LayoutInflater inflater;
    private View.OnClickListener listener;

    public ContentListAdapter(Context context, List<ViewItem> list, View.OnClickListener listener) {
        this.context=context;
        this.list=list;
        this.listener=listener;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return list==null?0:list.size();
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
        // A new view's layout is first picked by position alone, with a title only at position 0;
        // the level checks below correct that choice.
        if(convertView==null){
            if(position!=0)
                convertView=inflateContentView(parent);
            else
                convertView=inflateTileView(parent);
        }
        // Both inflate helpers set a viewTag, so every view reaching this line has one.
        tag= (viewTag) convertView.getTag();
        // There are four cases. A level-0 item on a title view is reused. A level-0 item on a
        // content view gets a fresh title view. A deeper item on a title view gets a fresh content
        // view. Otherwise the content view is reused.
        if(list.get(position).getLevel()==0&&tag.isTile)
            updateTitleView(tag,position);
        else if(list.get(position).getLevel()==0&&!tag.isTile){
            convertView=inflateTileView(parent);
            tag= (viewTag) convertView.getTag();
            updateTitleView(tag,position);
        }
        else if (list.get(position).getLevel()!=0&&tag.isTile){
            convertView=inflateContentView(parent);
            tag= (viewTag) convertView.getTag();
            updateContentView(tag,position);
        }else{
            updateContentView(tag,position);
        }
        return convertView;
    }

    private View inflateTileView(ViewGroup parent) {
        View convertView;
        convertView=inflater.inflate(R.layout.kanghubang_content_title_layout, parent, false);
        tag=new viewTag();
        tag.content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
        tag.content_tv= (TextView) convertView.findViewById(R.id.content_tv);
        tag.isTile=true;
        convertView.setTag(tag);
        return convertView;
    }

    private View inflateContentView(ViewGroup parent) {
        View convertView;
        convertView=inflater.inflate(R.layout.kanghubang_content_edit_layout_listitem, parent, false);
        tag = new viewTag();
        tag.dot_ll= (LinearLayout) convertView.findViewById(R.id.dot_ll);
        tag.content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
        tag.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
        tag.pen = (ImageView) convertView.findViewById(R.id.pen);
        tag.isTile=false;
        convertView.setTag(tag);
        return convertView;
    }

    private void updateTitleView(viewTag tag,int position){
        tag.content_tv.setText(list.get(position).getText());
        tag.content_ll.setOnClickListener(listener);
        // The position is stored under the view's own id as the key, so the listener can call
        // getTag(id) to find which item was clicked.
        tag.content_ll.setTag(tag.content_ll.getId(),position);
    }

    private void updateContentView(viewTag tag,int position){
        // Type 1 shows the item's text and any other type shows its URL; either one shows as empty
        // text when it is null.
        if(list.get(position).getType()==1)
            tag.content_tv.setText(list.get(position).getText()==null?"":list.get(position).getText());
        else
            tag.content_tv.setText(list.get(position).getUrl()==null?"":list.get(position).getUrl());
        tag.content_ll.setOnClickListener(listener);
        tag.content_ll.setTag(tag.content_ll.getId(),position);
        tag.pen.setOnClickListener(listener);
        // The pen's plain tag points to the row's content_ll and its keyed tag holds the position,
        // so the listener can reach both from the pen.
        tag.pen.setTag(tag.content_ll);
        tag.pen.setTag(tag.pen.getId(),position);
        // Left padding grows by 30 pixels per level after the first: level 1 gives 0 and level 3
        // gives 60. Top and bottom padding come from a shared dimension resource.
        tag.dot_ll.setPadding((list.get(position).getLevel() - 1) * 30, context.getResources().getDimensionPixelSize(R.dimen.write_sms_textsize_t2), 0, context.getResources().getDimensionPixelSize(R.dimen.write_sms_textsize_t2));
    }

    class viewTag{
        private LinearLayout content_ll;
        private TextView content_tv;
        private ImageView pen;
        private LinearLayout dot_ll;
        /**
         * True for the title layout. Title tags never have pen or dot_ll set, so those fields stay
         * null in them.
         */
        private boolean isTile;
    }
}
