/*
 * Screen showing one forum post, its replies and a reply composer. Pull-to-refresh runs
 * GetForumDetailDataTask for the post id from the Intent, load-more runs GetForumrReplyByPagerTask
 * for the next page into the same post object, and ForumReplyTask sends a reply. Each task calls
 * back through the delegator methods here, which stop the refresh animation, re-enable the write
 * buttons and notify DetailPostAdapter. pageIndex tracks the next reply page, and replyNum counts
 * replies sent so it can be returned as the activity result. Keyboard show and hide go through a
 * Handler, and flings on the list toggle the bottom reply bar.
 */
package com.gu.doctorclient.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.ForumReplyTask;
import com.gu.doctorclient.forum.task.GetForumDetailDataTask;
import com.gu.doctorclient.forum.task.GetForumrReplyByPagerTask;

/**
 * 论坛详情界面
 */
public class ForumDetailActivity extends Activity implements GetForumDetailDataTask.GetForumDetailDataDelegator, GetForumrReplyByPagerTask.GetForumrReplyByPagerDelegator, View.OnClickListener, ForumReplyTask.ForumReplyTaskDelegator, GestureDetector.OnGestureListener {

    private String id;
    private ImageView arrow_back;
    private TextView show_write_dialog_tv;
    private TextView write_reply_top_tv;
    private LinearLayout reply_bottom_ll;
    private Dialog loadingDia;
    /**
     * Page number the next load-more requests. It is reset on each full refresh and advanced after
     * each page that returns replies.
     */
    private int pageIndex;
    private DialogDismissListener dismissListener;
    private GestureDetector detector;
    private MaterialRefreshLayout refresh;
    private GestrueDetectorRecyclerView recyclerview;
    private DetailPostAdapter adapter;
    private PostDetailJsonItem data;
    private EditText reply_ed;
    private TextView reply_btn;
    private Dialog replyDialog;
    private InputMethodManager inputMethodManager;

    /**
     * Incremented once per successful reply. selfFinish returns it to the caller only when it is
     * non-zero.
     */
    private int replyNum = 0;
    // 处理弹出键盘
    private static final int SHOW_KEYBOARD_IN_WRITE_REPLY_DIALOG = 1;
    private static final int HIDE_KEYBOARD_IN_WRITE_REPLY_DIALOG = 2;

    /**
     * Keyboard changes are posted as messages so they run on the main thread after the dialog is
     * shown or dismissed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_KEYBOARD_IN_WRITE_REPLY_DIALOG) {
                Log.e("tag", "show keyboard!!!");
                openKeyboard();
            } else if (msg.what == HIDE_KEYBOARD_IN_WRITE_REPLY_DIALOG) {
                closeKeyboard();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id makes both refresh and load-more skip starting any task.
        id = getIntent().getStringExtra("id");
        pageIndex = 1;
        setContentView(R.layout.forum_detail_layout);

        detector = new GestureDetector(getApplicationContext(), this);
        dismissListener = new DialogDismissListener();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        write_reply_top_tv = (TextView) findViewById(R.id.write_reply_top_tv);
        write_reply_top_tv.setOnClickListener(this);

        reply_bottom_ll = (LinearLayout) findViewById(R.id.reply_bottom_ll);
        reply_bottom_ll.setVisibility(View.GONE);

        initKeyboard();
        initWriteDialog();

        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        show_write_dialog_tv = (TextView) findViewById(R.id.show_write_dialog_tv);
        show_write_dialog_tv.setOnClickListener(this);
        recyclerview = (GestrueDetectorRecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setDetector(detector);
        refresh = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // 设置初始值
        data = new PostDetailJsonItem();

        // The adapter and this activity share this same object. The pager task later appends to
        // it, which is why notifyDataSetChanged alone is enough after a load-more.
        adapter = new DetailPostAdapter(getApplicationContext(), true, data, this, recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerview.setAdapter(adapter);
        // 刚进入界面的时候自动刷新一下
        refresh.autoRefresh();
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // 下拉刷新
                if (id != null) {
                    // The write buttons stay disabled until a success or failure callback for this
                    // task re-enables them.
                    show_write_dialog_tv.setClickable(false);
                    write_reply_top_tv.setClickable(false);
                    GetForumDetailDataTask mGetForumDetailDataTask = new GetForumDetailDataTask(ForumDetailActivity.this.getApplicationContext(), id, ForumDetailActivity.this);
                    mGetForumDetailDataTask.execute();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (id != null) {
                    show_write_dialog_tv.setClickable(false);
                    write_reply_top_tv.setClickable(false);
                    // Receives the current shared post object so it can add the fetched page's
                    // replies to its reply list.
                    GetForumrReplyByPagerTask mTask = new GetForumrReplyByPagerTask(ForumDetailActivity.this.getApplicationContext(), data, id, pageIndex, ForumDetailActivity.this);
                    mTask.execute();
                }
            }

            @Override
            public void onfinish() {
                super.onfinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearData();
    }

    private void clearData() {
        if (this.data != null && this.data.getReplyList() != null && !this.data.getReplyList().isEmpty()) {
            this.data.getReplyList().clear();
            this.data.setReplyList(null);
        }
    }

    @Override
    public void onGetForumDetailDataSuc(PostDetailJsonItem data) {
        // 关闭刷新动画
        refresh.finishRefresh();
        show_write_dialog_tv.setClickable(true);
        write_reply_top_tv.setClickable(true);
        // The adapter clears the previous object's replies before it swaps. Since that object is
        // also this.data, the old list is emptied before the field is replaced.
        adapter.updateNewData(data);
        this.data = data;
        adapter.notifyDataSetChanged();
        // Paging restarts after a refresh. If the refresh already returned replies, the next
        // load-more asks for page 2.
        pageIndex = 1;
        if (data.getReplyList() != null && !data.getReplyList().isEmpty()) {
            pageIndex++;
        }
    }

    @Override
    public void onGetForumDetailDataFai(String errorStr) {
        refresh.finishRefresh();
        show_write_dialog_tv.setClickable(true);
        write_reply_top_tv.setClickable(true);
        Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetForumDetailDataByPagerSuc(final int addnum) {
        refresh.finishRefreshLoadMore();
        show_write_dialog_tv.setClickable(true);
        write_reply_top_tv.setClickable(true);
        // 设置数据
        if (addnum > 0) {
            pageIndex++;
            adapter.notifyDataSetChanged();
            // 设置滚动到当前页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the first newly added reply. Example: the list now holds 25
                    // replies after 5 were added, so 25 - 1 - 5 = 19, plus 3 gives position 22,
                    // which is reply index 20.
                    int currentBottomIndex = ForumDetailActivity.this.data.getReplyList().size() - 1 - addnum;
                    recyclerview.smoothScrollToPosition(currentBottomIndex + 3);
                }
            });
        } else if (addnum == 0) {
            // A negative addnum falls through with no toast and no page change.
            Toast.makeText(getApplicationContext(), "没有更多回复了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetForumDetailDataByPagerFai() {
        refresh.finishRefreshLoadMore();
        show_write_dialog_tv.setClickable(true);
        write_reply_top_tv.setClickable(true);
        Toast.makeText(getApplicationContext(), "刷新失败", Toast.LENGTH_SHORT).show();
    }

    private void showWriteDialog() {
        initWriteDialog();
        replyDialog.show();
        // The keyboard request is sent 200 ms after the dialog is shown, through the handler,
        // rather than directly.
        handler.postDelayed(new Runnable() {
            public void run() {
                ForumDetailActivity.this.handler.sendEmptyMessage(SHOW_KEYBOARD_IN_WRITE_REPLY_DIALOG);
            }
        }, 200);
    }

    // 初始化回复对话框
    private void initWriteDialog() {
        // The dialog is built once and reused. Later calls only show it again, keeping the same
        // EditText and listeners.
        if (replyDialog == null) {
            replyDialog = DialogController.createWriteForumReplyDialog(this, this, null);
            replyDialog.setOnDismissListener(dismissListener);
            reply_ed = (EditText) replyDialog.findViewById(R.id.reply_ed);
            reply_btn = (TextView) replyDialog.findViewById(R.id.reply_btn);
            reply_ed.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button background must be a LevelListDrawable. Level 0 is the empty,
                    // disabled state and level 1 is the enabled state.
                    LevelListDrawable d = (LevelListDrawable) reply_btn.getBackground();
                    if (s.length() == 0) {
                        d.setLevel(0);
                        reply_btn.setClickable(false);
                    } else {
                        // The level check makes the scale animation play only on the change from
                        // empty to non-empty, not on every keystroke.
                        if (d.getLevel() == 0) {
                            d.setLevel(1);
                            reply_btn.setClickable(true);
                            AnimationController.addScaleAnimation(reply_btn);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.show_write_dialog_tv) {
            showWriteDialog();
        } else if (v.getId() == R.id.reply_btn) {
            // The text is read before the field is cleared, and dismissing the dialog then
            // triggers the keyboard hide through DialogDismissListener.
            final String replytext = reply_ed.getText().toString();
            reply_ed.getText().clear();
            if (replyDialog != null) {
                replyDialog.dismiss();
            }
            Log.i("tag", "---replytext=" + replytext);
            // The loading dialog is created lazily once and then reused for later replies. It is
            // closed in both reply callbacks.
            if (loadingDia == null) {
                loadingDia = DialogController.createLoadingDialogHorizontal(ForumDetailActivity.this, "回复中...", null);
            }
            loadingDia.show();
            // 发送
            ForumReplyTask mTask = new ForumReplyTask(getApplicationContext(), id, replytext, this);
            mTask.execute();
        } else if (v.getId() == R.id.arrow_back) {
            selfFinish();
        } else if (v.getId() == R.id.person_layoutripple) {
            // The tag is the author's user id string set by the adapter. Without it, the click
            // does nothing.
            Object obj = v.getTag();
            if (obj == null) {
                return;
            } else {
                Intent intent = new Intent(getApplicationContext(), MyForumActivity.class);
                intent.putExtra("personid", (String) obj);
                // CLEAR_TOP lets an existing MyForumActivity instance in the task be reused,
                // dropping the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.write_reply_top_tv) {
            showWriteDialog();
        }
    }

    private void selfFinish() {
        // The caller gets the post id and the number of replies sent only when at least one reply
        // succeeded. Otherwise it gets RESULT_CANCELED.
        if (replyNum != 0) {
            Intent data = new Intent();
            data.putExtra("id", id);
            data.putExtra("replyNum", replyNum);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        this.finish();
    }


    @Override
    public void onBackPressed() {
        selfFinish();
    }

    class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal, whether from sending or cancelling, hides the keyboard.
            ForumDetailActivity.this.handler.sendEmptyMessage(HIDE_KEYBOARD_IN_WRITE_REPLY_DIALOG);
        }
    }

    private void initKeyboard() {
        // 避免自动弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // 发送回复成功之后更新
    @Override
    public void onForumReplySuc() {
        if (loadingDia != null) {
            loadingDia.dismiss();
        }
        // Reloads the whole post so the new reply appears. This also resets pageIndex in
        // onGetForumDetailDataSuc.
        refresh.autoRefresh();
        Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
        replyNum++;
    }

    @Override
    public void onForumReplyFail(String errorstr) {
        if (loadingDia != null) {
            loadingDia.dismiss();
        }
        Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
    }

    //弹出键盘
    public void openKeyboard() {
        System.out.println("open force!");
        // Toggles rather than forces the keyboard, so calling it while the keyboard is already
        // open would close it.
        inputMethodManager.toggleSoftInputFromWindow(reply_ed.getWindowToken(), 0, 0);
    }

    //关闭键盘
    public void closeKeyboard() {
        Log.i("tag", "--------------closeKeyboard-----------");
        // Uses the token of a view in the activity's window instead of the dialog's EditText.
        inputMethodManager.hideSoftInputFromWindow(show_write_dialog_tv.getWindowToken(), 0);
    }

    // GestureDetector.OnGestureListener

    @Override
    public boolean onDown(MotionEvent e) {
        // Every gesture callback returns false, so touches are never consumed here and the list
        // still scrolls normally.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 向下滑动时隐藏底部回复栏，向上滑动时显示并播放上移动画
        if (velocityY > 0 && bottomVisable()) {
            reply_bottom_ll.setVisibility(View.GONE);
        } else if (velocityY < 0 && !bottomVisable()) {
            reply_bottom_ll.setVisibility(View.VISIBLE);
            if (reply_bottom_ll.getAnimation() != null) {
                reply_bottom_ll.getAnimation().cancel();
            }
            AnimationController.addRecyclerViewBottomMoveUpAnimation(reply_bottom_ll);
        }
        return false;
    }

    /**
     * Reports whether the bottom reply bar is currently shown, so onFling only changes it when its
     * state actually differs.
     */
    private boolean bottomVisable() {
        return reply_bottom_ll.getVisibility() == View.VISIBLE;
    }
}
