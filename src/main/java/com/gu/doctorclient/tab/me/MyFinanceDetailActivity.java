/*
 * Shows a paged list of account balance entries. onCreate asks for page 1 through
 * GetBalanceDetailTask, which fills the shared list and reports back through onGetBalanceDetailSuc
 * or onGetBalanceDetailFai. The list footer works as both a status line and a "load more" button,
 * and tapping it requests the page held in pagerindex. The loading flag stops a second request
 * while one is running, and pagerindex moves on only after a page that added entries.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.GetBalanceDetailTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：财务详情界面
 */
public class MyFinanceDetailActivity extends Activity implements GetBalanceDetailTask.GetBalanceDetailTaskDelegator,View.OnClickListener,AdapterView.OnItemClickListener {
    private ImageView arrow_back;//返回键
    private ListView lv;
    private LinearLayout tail_ll;//列表尾部
    private TextView tail_tv;
    private ProgressBar pb;
    private MyFinanceDetailAdapter adapter;
    private List<BalanceDetailJsonBean> list;//账户明细
    /**
     * Page number for the next request. It starts at 1 and grows by one only when a reply adds at
     * least one entry.
     */
    private int pagerindex;
    /**
     * True from the moment a request starts until either callback runs, so footer taps in between
     * are ignored.
     */
    private boolean loading;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_detail_layout);
        // The same list instance goes to the adapter and to every task, so entries a task appends
        // appear once notifyDataSetChanged runs.
        list = new ArrayList<BalanceDetailJsonBean>();
        initView();
        pagerindex = 1;
        // Set before the first request so that a footer tap before its reply does not start a
        // duplicate request.
        loading = true;
        new GetBalanceDetailTask(getApplicationContext(),pagerindex,list,this).execute();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the list lets onGetBalanceDetailSuc see that the screen is gone and return
        // early.
        list.clear();
        list = null;
    }

    /**
     *初始化View 
     */
    private void initView(){
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.finance_detail_lv);
        lv.setOnItemClickListener(this);
        // The footer is added before setAdapter and sits after all entries, so its row position
        // equals list.size(); onItemClick relies on this.
        tail_ll = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_detail_listview_item_tail, null,false);
        tail_tv = (TextView) tail_ll.findViewById(R.id.finance_detail_lv_tail_tv);
        pb = (ProgressBar) tail_ll.findViewById(R.id.balance_detail_tail_progressBar);
        pb.setVisibility(View.VISIBLE);
        tail_tv.setText("获取中...");
        lv.addFooterView(tail_ll);
        adapter = new MyFinanceDetailAdapter(getApplicationContext(),list);
        lv.setAdapter(adapter);
    }
    
    /**
     * 获取账户明细成功的回调
     * @param addnum 成功获取的财务明细条数
     */
    @Override
    public void onGetBalanceDetailSuc(int addnum)
    {
        if(list == null){
            return;
        }
        pb.setVisibility(View.GONE);
        // An empty list after a successful reply means the account has no entries at all, so
        // nothing is refreshed.
        if(list.isEmpty()){
            tail_tv.setText(list.size()+"无条财务信息");
        }else{  
            // For example, a first reply with 10 entries moves pagerindex from 1 to 2, so the next
            // tap asks for page 2. A reply with 0 entries leaves the page number unchanged.
            if(addnum != 0){
                pagerindex++;
                tail_tv.setText("添加了"+addnum+"条财务信息（点击获取更多）");
                adapter.notifyDataSetChanged();
            }else if(addnum == 0){
                tail_tv.setText("没有更多的条财务信息了");
            }
        }
        loading = false;
    }

    /**
     * 获取账户明细失败的回调
     */
    @Override
    public void onGetBalanceDetailFai()
    {
        loading = false;
        pb.setVisibility(View.GONE);
        tail_tv.setText("获取失败");
    }

    /**
     * 响应返回键按钮的点击事件
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.arrow_back){
            finish();
        }
    }
    
    /**
     * 响应ListView的item的点击事件
     * 如果是在尾部，且未处于获取列表状态，则发起获取下一组数据的请求 
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Rows 0 to size-1 are entries, so a position equal to size is the footer. The tap is
        // dropped while a request is outstanding.
        if(position == list.size() && !loading )
        {
            System.out.println("MyFinanceDetailActivity.onClick()");
            loading = true;
            pb.setVisibility(View.VISIBLE);
            tail_tv.setText("获取中...");
            new GetBalanceDetailTask(getApplicationContext(),pagerindex,list,this).execute();
        }
    }
}
