/*
 * Shows saved entries in a grid, each as a name and an icon. The icon is chosen from the
 * iscomplete flag of the entry's first note. The drawable's level is then switched between 1 and 0
 * to show whether the entry is chosen.
 */
package com.gu.doctorclient.kanghubang.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.data.kanghubang.KanghubangNoteData;
import com.gu.doctorclient.R;

import java.util.List;

public class SavedAdapter extends BaseAdapter{
    private List<SavedAdapterItem> list;
    private ViewTag tag;
    private LayoutInflater inflater;

    public SavedAdapter(Context context,List<SavedAdapterItem> list) {
        this.inflater= LayoutInflater.from(context);
        this.list=list;
    }

    @Override
    public int getCount() {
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
        if(convertView==null){
            // Views are inflated only when none is recycled, and the holder is stored as the
            // view's tag so later binds skip findViewById.
            convertView=inflater.inflate(R.layout.kanghubang_savedata_bottom_dialog_layout_gv_item,parent,false);
            tag = new ViewTag();
            tag.savename_tv= (TextView) convertView.findViewById(R.id.savename_tv);
            tag.saved_item_iv= (ImageView) convertView.findViewById(R.id.saved_item_iv);
            convertView.setTag(tag);
        }
        tag = (ViewTag) convertView.getTag();
        tag.savename_tv.setText(list.get(position).getSavename());
        // Only the first element of the entry's list is read, so each entry must hold at least one
        // note. iscomplete equal to 1 shows the section icon, and any other value shows the
        // sentence icon.
        if(list.get(position).getList().get(0).getIscomplete()==1)
            tag.saved_item_iv.setImageResource(R.drawable.save_section_item);
        else
            tag.saved_item_iv.setImageResource(R.drawable.save_sentense_item);
        // The level is set on every bind, after the image is set, so a recycled view never keeps
        // the previous entry's selection; level 1 marks a chosen entry and 0 an unchosen one.
        if(list.get(position).isChoose()){
            tag.saved_item_iv.getDrawable().setLevel(1);
        }else
            tag.saved_item_iv.getDrawable().setLevel(0);
        return convertView;
    }

    class ViewTag{
        private TextView savename_tv;
        private ImageView saved_item_iv;
    }
}
