/*
 * Shows the order list. onCreate binds the list to an inner adapter over datalist, shows a loading
 * dialog and starts GetOrderTask with that same list. The task fills datalist and calls
 * onGetOrderSuc or onGetOrderFai, and each of these dismisses the dialog. On success with a
 * non-zero count the list is shown and refreshed, otherwise it is hidden. Each row shows the order
 * number, creation time, name, a status text mapped from a one-letter code by getStatus, and an
 * end-time line hidden when no end time is set.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.OrderJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.GetOrderTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的订单界面
 *
 */
public class MyOrderActivity extends Activity implements View.OnClickListener,GetOrderTask.GetOrderTaskDelegator{
    private ImageView arrow_back;
    private ListView order_lv;
    /**
     * Created in onCreate, then dismissed by both task callbacks and again in onDestroy.
     */
    private Dialog loadingDia;//加载中对话框
    private RelativeLayout top;
    private Adapter adapter;
    /**
     * The same instance is read by the adapter and filled by GetOrderTask.
     */
    private List<OrderJsonBean> datalist;//订单列表
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_layout);
        top = (RelativeLayout) findViewById(R.id.top);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        order_lv = (ListView) findViewById(R.id.order_lv);
        
        datalist = new ArrayList<OrderJsonBean>();
        adapter = new Adapter();
        order_lv.setAdapter(adapter);
        loadingDia = DialogController.createLoadingDialogHorizontal(this, "加载中", top);
        // Shown before the task starts so it covers the whole request until a callback dismisses
        // it.
        loadingDia.show();
        new GetOrderTask(getApplicationContext(),datalist,this).execute();
    }
    
    @Override
    protected void onDestroy() {
        loadingDia.dismiss();
        super.onDestroy();
        datalist.clear();
        // With datalist null, the adapter's getCount reports zero instead of reading a cleared
        // list.
        datalist = null;
    }
    
    @Override
    public void onGetOrderSuc(int getnum) {
        loadingDia.dismiss();
        // getnum is the count the task reports. Zero hides the list view instead of showing an
        // empty one.
        if(getnum != 0){
            order_lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            order_lv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetOrderFai() {
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
    }
    
    // 按钮点击响应
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.arrow_back){
            finish();
        }
    }

    /**
     * The inner class reads the activity's datalist field directly, so it always sees what the
     * task has appended.
     */
    class Adapter extends BaseAdapter{
        private LayoutInflater inflater;
        public Adapter(){
            inflater = LayoutInflater.from(getApplicationContext());
        }
        @Override
        public int getCount()
        {
            return datalist == null?0:datalist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when no recycled view is offered. tv and ll are scratch
            // fields that carry each looked-up view into the holder.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.myorder_item_layout, parent, false);
                tag = new ViewTag();
                tv = (TextView) convertView.findViewById(R.id.order_num_tv);
                tag.order_num_tv = tv;
                tv = (TextView) convertView.findViewById(R.id.order_start_time_tv);
                tag.order_start_time_tv = tv;
                tv = (TextView) convertView.findViewById(R.id.order_name_tv);
                tag.order_name_tv = tv;
                tv = (TextView) convertView.findViewById(R.id.order_status_tv);
                tag.order_status_tv = tv;
                tv = (TextView) convertView.findViewById(R.id.order_time_tv);
                tag.order_time_tv = tv;
                ll = (LinearLayout) convertView.findViewById(R.id.order_time_ll);
                tag.order_time_ll = ll;
                convertView.setTag(tag);
            }
            tag = (ViewTag) convertView.getTag();
            tag.order_num_tv.setText(datalist.get(position).getOrderno());
            tag.order_start_time_tv.setText(datalist.get(position).getCreated());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state. A null end time hides the whole end-time line.
            if(datalist.get(position).getEndTime() == null){
                tag.order_time_ll.setVisibility(View.GONE);
            }else{
                tag.order_time_ll.setVisibility(View.VISIBLE);
                tag.order_time_tv.setText(datalist.get(position).getEndTime());
            }
            tag.order_name_tv.setText(datalist.get(position).getRealName());
            tag.order_status_tv.setText(getStatus(datalist.get(position).getStatus()));
            return convertView;
        }
        
        private ViewTag tag;
        private TextView tv;
        private LinearLayout ll;
        class ViewTag{
            private LinearLayout order_time_ll;
            private TextView order_num_tv;
            private TextView order_start_time_tv;
            private TextView order_time_tv;
            private TextView order_name_tv;
            private TextView order_status_tv;
        } 
    }
    
    /**
     * Maps status codes to display text: A is unpaid, B is paid, C is cancelled and O is
     * completed. Any other code gives an empty string.
     */
    private String getStatus(String status){
        return status.equals("A")?"未支付":(
                status.equals("B")?"已付款":(
                status.equals("C")?"取消订单":(
                status.equals("O")?"已完成":""
                )));
    }
}
