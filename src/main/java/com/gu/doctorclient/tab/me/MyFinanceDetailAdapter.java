/*
 * Binds balance entries to rows of the finance detail list. getView reuses a recycled row's child
 * views through ViewTag, then fills the icon, direction label, amount, summary, order number and
 * time from the entry at that position. isIncome separates income from withdrawal: it picks the
 * label text and a blue or orange colour. The icon also depends on a marker inside the order
 * number. The list is read live from the reference given to the constructor, so the activity's
 * additions show after notifyDataSetChanged.
 */
package com.gu.doctorclient.tab.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.doctorclient.R;

import java.util.List;

/**
 * 功能：财务详情ListView的Adapter
 */
public class MyFinanceDetailAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Shared with the activity rather than copied. getCount treats null as an empty list.
     */
    private List<BalanceDetailJsonBean> list;
    private Context context;
    private static final String CURRENCY="￥";
    
    /**
     * 构造函数
     */
    public MyFinanceDetailAdapter(Context context,List<BalanceDetailJsonBean> list){
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount(){
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position){
        // getView reads entries straight from list, so this adapter gives no object or id per row.
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    /**
     * Holder of the row being bound, reassigned from the row's tag on every getView call.
     */
    private ViewTag tag;
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A row is inflated only when no recycled view is offered. Its child views are then looked
        // up once and stored as the row's tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.finance_detail_listview_item, parent, false);
            tag = new ViewTag();
            tag.type_iv = (ImageView)convertView.findViewById(R.id.type_iv);
            tag.detail_content_tv = (TextView)convertView.findViewById(R.id.detail_content_tv);
            tag.detail_order_tv = (TextView)convertView.findViewById(R.id.detail_order_tv);
            tag.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
            tag.income_tv = (TextView)convertView.findViewById(R.id.income_tv);
            tag.amount_tv = (TextView)convertView.findViewById(R.id.amount_tv);
            convertView.setTag(tag);
        }
        tag = (ViewTag) convertView.getTag();
        this.chooseDrawable(tag.type_iv,position);
        this.changeIncomeTv(tag.income_tv,position);
        this.changeAmountTv(tag.amount_tv,position);
        tag.detail_content_tv.setText(list.get(position).getSummary());
        tag.detail_order_tv.setText(list.get(position).getOrderno());
        tag.time_tv.setText(list.get(position).getCreated());
        return convertView;
    }
    
    private void chooseDrawable(ImageView iv,int position){
        // The icon depends on the direction plus the first marker found in the order number,
        // checked in the order written. For example, an income entry whose order number contains
        // "-TC-" gets the phone income icon. Income checks "-ALPR-" last, and withdrawal checks
        // "-DRAW-" last.
        if(list.get(position).isIncome())
        {
            if(list.get(position).getOrderno().indexOf("-RD-") != -1){//收入+视频问诊
                iv.setImageResource(R.drawable.finance_video_detail_income);
            }else if(list.get(position).getOrderno().indexOf("-TC-") != -1){//收入+电话问诊
                iv.setImageResource(R.drawable.finance_phone_detail_income);
            }else if(list.get(position).getOrderno().indexOf("-ASK-") != -1){//收入+图文咨询
                iv.setImageResource(R.drawable.finance_chat_detail_income);
            }else if(list.get(position).getOrderno().indexOf("-ALPR-") != -1){//收入+充值
                iv.setImageResource(R.drawable.finance_alipay_detail_income);
            }
        }else if(!list.get(position).isIncome())
        {
            if(list.get(position).getOrderno().indexOf("-RD-") != -1){//提现+视频问诊
                iv.setImageResource(R.drawable.finance_video_detail);
            }else if(list.get(position).getOrderno().indexOf("-TC-") != -1){//提现+电话问诊
                iv.setImageResource(R.drawable.finance_phone_detail);
            }else if(list.get(position).getOrderno().indexOf("-ASK-") != -1){//提现+图文咨询
                iv.setImageResource(R.drawable.finance_chat_detail);
            }else if(list.get(position).getOrderno().indexOf("-DRAW-") != -1){//提现+提现
                iv.setImageResource(R.drawable.finance_alipay_detail);
            }
        }
    }
    
    /**
     * 设置收入或提现的文字
     * @param tv 收入或提现的TextView
     * @param position 当前的position
     */
    private void changeIncomeTv(TextView tv,int position){
        // Income shows the income label in blue, and any other entry shows the withdrawal label in
        // orange, matching the amount colour set below.
        if(list.get(position).isIncome()){
            tv.setText("收入");
            tv.setTextColor(context.getResources().getColor(R.color.finance_detail_blue));
        }else if(!list.get(position).isIncome()){
            tv.setText("提现");
            tv.setTextColor(context.getResources().getColor(R.color.finance_detail_orange));
        }
    }
    
    /**
     * 设置金额
     * @param tv 金额的TextView
     * @param position 当前的position
     */
    private void changeAmountTv(TextView tv,int position){
        if(list.get(position).isIncome()){
            tv.setTextColor(context.getResources().getColor(R.color.finance_detail_blue));
        }else if(!list.get(position).isIncome()){
            tv.setTextColor(context.getResources().getColor(R.color.finance_detail_orange));
        }
        // The currency sign follows the amount, so an amount of 50 shows as 50￥.
        tv.setText(list.get(position).getAmount()+CURRENCY);
    }
    
    /**
     * 列表项的View缓存
     */
    class ViewTag{
        ImageView type_iv;
        TextView amount_tv;
        TextView income_tv;
        TextView detail_content_tv;
        TextView detail_order_tv;
        TextView time_tv;
    }
}
