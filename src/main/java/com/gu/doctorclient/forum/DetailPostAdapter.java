/*
 * Renders one forum post and its replies in a RecyclerView as up to four kinds of rows: the author
 * row at position 0, the title and content row at position 1, one row per reply from position 2
 * on, and an optional trailing footer row. getItemCount and getItemViewType both derive the row
 * layout from the current PostDetailJsonItem, so onCreateViewHolder inflates a holder per view
 * type and onBindViewHolder fills it from that same object. The post object is shared with the
 * caller. updateNewData swaps it after emptying the previous object's reply list, and the caller
 * must notify the adapter afterwards. Avatars come from the ImageLoader memory cache, or else are
 * fetched by a background task keyed by user id.
 */
package com.gu.doctorclient.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.appapplication.jsonbean.PostDetailReplyJsonItem;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;
import com.gu.widget.RichText;

/**
 * Row positions are fixed: 0 and 1 are the header rows, and reply i sits at adapter position i +
 * 2. Every method below relies on that offset of 2.
 */
public class DetailPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 第一个item 显示该帖子的基本信息
    private static final int TOP_PERSON_ITEM = 0;
    // 第二个item 显示该帖子的 内容以及最新回复图文
    private static final int TOP_CONTENT_ITEM = 1;
    // 第三个item 显示正常回复信息
    private static final int NORMAL_ITEM = 2;
    // 第四个item 显示想要增加的footer
    private static final int FOOTER_ITEM = 3;

    /**
     * Suffixes appended to server values for display, e.g. floor 7 shows as "7 楼" and a reply
     * count of 12 as "12 回复".
     */
    private static final String STR1 = " 楼";
    private static final String STR2 = " 最新回复";
    private static final String STR3 = " 发帖";
    private static final String STR4 = " 回复";
    /**
     * The same instance the caller passed in, not a copy, so changes the caller makes to its reply
     * list (such as appending a loaded page) show up here once notifyDataSetChanged is called.
     */
    private PostDetailJsonItem data;
    private boolean hasFooter;
    private View.OnClickListener clickListener;
    private LayoutInflater mLayoutInflater;
    private ImageLoader loader;
    // 当数据请求回来的时候 利用这个控件来判断加载成功的是不是当前的资源
    private RecyclerView rv;

    /**
     * hasFooter adds one extra row after the replies. The listener is attached to the author row's
     * clickable layout, and rv is handed to every avatar download task.
     */
    public DetailPostAdapter(Context context, boolean hasFooter, PostDetailJsonItem data, View.OnClickListener listener, RecyclerView rv) {
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.rv = rv;
        // 是否显示footer由调用方决定
        this.hasFooter = hasFooter;
        this.clickListener = listener;
        loader = ImageLoader.getInstance();
    }

    /**
     * The old post's reply list is cleared and nulled before the swap. If the caller still holds
     * the old object, it sees that list emptied too.
     */
    public void updateNewData(PostDetailJsonItem netData) {
        clearData();
        this.data = netData;
    }

    /**
     * Only acts when there is a non-empty reply list. A null or empty list is left untouched.
     */
    private void clearData() {
        if (this.data != null && this.data.getReplyList() != null && !this.data.getReplyList().isEmpty()) {
            this.data.getReplyList().clear();
            this.data.setReplyList(null);
        }
    }

    @Override
    public int getItemCount() {
        // A post with no id yet yields no rows at all. With an id but no replies, only the two
        // header rows are shown, and no footer.
        if (data.getId() == null) {
            return 0;
        } else {
            if (this.data.getReplyList() == null || this.data.getReplyList().size() == 0) {
                return 2;
            } else {
                // 当有数据的时候 要返回 ： 两个顶部item + 回复数量 (+ footer)
                return hasFooter ? (2 + this.data.getReplyList().size() + 1) : (2 + this.data.getReplyList().size());
            }
        }
    }

    // 此处决定了每一个item显示的内容
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            // Dispatches on the type returned by getItemViewType, so each cast below matches the
            // holder that onCreateViewHolder built for that type.
            switch (viewHolder.getItemViewType()) {
                case TOP_PERSON_ITEM:
                    TopPersonItemHolder personItemHolder = (TopPersonItemHolder) viewHolder;
                    // The badge is shown only when getIsZq() is exactly 1. Any other value hides
                    // it.
                    personItemHolder.isdoctor_top_tv.setVisibility(this.data.getIsZq() == 1 ? View.VISIBLE : View.GONE);
                    personItemHolder.nickname_tv.setText(this.data.getNickname());
                    personItemHolder.relpy_num_tv.setText(this.data.getReplycount() + STR4);
                    personItemHolder.time_tv.setText(this.data.getCreateTime() + STR3);
                    // 加载头像
                    if (this.data.getUserid() != null) {
                        // The user id string is stored as a tag on both the clickable layout (read
                        // by the click listener to open that user's page) and the avatar view
                        // (matched with the same keytag passed to loadImage).
                        long uId = this.data.getUserid();
                        personItemHolder.person_layoutripple.setTag(String.valueOf(this.data.getUserid()));
                        personItemHolder.user_iv.setTag(String.valueOf(this.data.getUserid()));
                        // The avatar path uses the user id modulo 1000 as a directory, e.g. id
                        // 123456 goes under 456 and then 123456.
                        loadImage("http://pic.forum-avatars.example/u/" + (uId % 1000) + "/" + uId + "/avatar.jpg", personItemHolder.user_iv, String.valueOf(this.data.getUserid()));
                    }
                    break;
                case TOP_CONTENT_ITEM:
                    TopContentItemHolder contentItemHolder = (TopContentItemHolder) viewHolder;
                    contentItemHolder.title_tv.setText(Html.fromHtml(this.data.getTitle()));
                    // Strips CRLF together with up to two following tabs. The longer alternatives
                    // come first so that "a\r\n\t\tb" becomes "ab" rather than leaving the tabs
                    // behind.
                    String _content = this.data.getContents() != null ? this.data.getContents().replaceAll("\\r\\n\\t\\t|\\r\\n\\t|\\r\\n", "") : "";
                    contentItemHolder.content_tv.setRichText(_content);
                    if (this.data.getReplycount() < 5) {
                        // 如果回复数小于５的话　　不显示最新回复
                        contentItemHolder.last_reply_ll.setVisibility(View.GONE);
                    } else {
                        contentItemHolder.last_reply_ll.setVisibility(View.VISIBLE);
                        // 显示最新的回复的数据
                        if (this.data.getLastReply() != null) {
                            // The latest-reply block is filled only when the reply count is at
                            // least 5 and a last reply exists. Otherwise it keeps whatever a
                            // recycled holder last showed.
                            contentItemHolder.last_reply_time_tv.setText(this.data.getLastReply().getReplyTime() + STR2);
                            contentItemHolder.last_reply_nickname_tv.setText(this.data.getLastReply().getNickname());
                            contentItemHolder.last_reply_content_tv.setText(this.data.getLastReply().getContent());
                            // 加载头像
                            long _user_id = this.data.getLastReply().getUserid();
                            // Resets the avatar to the default image first, so a recycled view
                            // does not show a previous user's picture while the download runs.
                            contentItemHolder.last_reply_user_iv.setImageResource(R.drawable.doctor);
                            contentItemHolder.last_reply_user_iv.setTag(String.valueOf(_user_id));
                            loadImage("http://pic.forum-avatars.example/u/" + (_user_id % 1000) + "/" + _user_id + "/avatar.jpg", contentItemHolder.last_reply_user_iv, String.valueOf(_user_id));
                        }
                    }
                    break;
                case NORMAL_ITEM:
                    NormalItemHolder normalItemHolder = (NormalItemHolder) viewHolder;
                    // 回复从position 2开始，位置0和1是两个顶部item
                    if (position > 1) {
                        // Converts the adapter position back to the reply index, e.g. position 2
                        // is reply 0.
                        PostDetailReplyJsonItem replyItem = this.data.getReplyList().get(position - 2);
                        if (replyItem != null) {
                            normalItemHolder.isdoctor_tv.setVisibility(this.data.getReplyList().get(position - 2).getIsExpert() == 1 ? View.VISIBLE : View.GONE);
                            // Floor numbers come from each reply's own floor field, not from its
                            // position in the list.
                            normalItemHolder.reply_floor_num_tv.setText(this.data.getReplyList().get(position - 2).getFloor() + STR1);
                            normalItemHolder.nickname_tv.setText(replyItem.getNickname());
                            normalItemHolder.reply_content_tv.setText(replyItem.getContent());
                            normalItemHolder.time_tv.setText(replyItem.getReplyTime() + STR4);
                            // 加载头像
                            if (replyItem.getUserid() != null) {
                                long uId = replyItem.getUserid();
                                normalItemHolder.user_iv.setImageResource(R.drawable.doctor);
                                normalItemHolder.user_iv.setTag(String.valueOf(uId));
                                loadImage("http://pic.forum-avatars.example/u/" + (uId % 1000) + "/" + uId + "/avatar.jpg", normalItemHolder.user_iv, String.valueOf(uId));
                            }
                        }

                    }
                    break;
                case FOOTER_ITEM:

                    break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only a footer-enabled adapter ever returns FOOTER_ITEM, and only at position size + 2,
        // just past the last reply.
        if (position == 0) {
            return TOP_PERSON_ITEM;
        } else if (position == 1) {
            return TOP_CONTENT_ITEM;
        } else if (hasFooter && this.data.getReplyList() == null) {
            return FOOTER_ITEM;
        } else if (hasFooter && this.data.getReplyList() != null) {
            // Example: 3 replies give footer position 5, while positions 2, 3 and 4 are
            // NORMAL_ITEM.
            if (position == this.data.getReplyList().size() + 2) {
                return FOOTER_ITEM;
            } else {
                return NORMAL_ITEM;
            }
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type has its own layout, and the returned holder class matches the cast used
        // for that type in onBindViewHolder.
        if (viewType == TOP_PERSON_ITEM) {
            return new TopPersonItemHolder(mLayoutInflater.inflate(R.layout.list_reply_card_post_person_item, viewGroup, false));
        } else if (viewType == TOP_CONTENT_ITEM) {
            return new TopContentItemHolder(mLayoutInflater.inflate(R.layout.list_reply_card_post_person_content_item, viewGroup, false));
        } else if (viewType == NORMAL_ITEM) {
            return new NormalItemHolder(mLayoutInflater.inflate(R.layout.list_reply_card_item, viewGroup, false));
        } else if (viewType == FOOTER_ITEM) {
            return new FooterHolder(mLayoutInflater.inflate(R.layout.recyclerview_footer_layout, viewGroup, false));
        }
        // Reached only for a type that getItemViewType never returns.
        return null;
    }

    class TopPersonItemHolder extends RecyclerView.ViewHolder {

        TextView isdoctor_top_tv;
        RelativeLayout person_layoutripple;
        ImageView user_iv;
        TextView nickname_tv;
        TextView time_tv;
        TextView relpy_num_tv;

        public TopPersonItemHolder(View itemView) {
            super(itemView);
            isdoctor_top_tv = (TextView) itemView.findViewById(R.id.isdoctor_top_tv);
            person_layoutripple = (RelativeLayout) itemView.findViewById(R.id.person_layoutripple);
            // Registered once per holder. The click handler reads the tag that onBindViewHolder
            // sets on this layout.
            person_layoutripple.setOnClickListener(DetailPostAdapter.this.clickListener);
            user_iv = (ImageView) itemView.findViewById(R.id.user_iv);
            nickname_tv = (TextView) itemView.findViewById(R.id.nickname_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            relpy_num_tv = (TextView) itemView.findViewById(R.id.relpy_num_tv);
        }
    }

    class TopContentItemHolder extends RecyclerView.ViewHolder {
        LinearLayout last_reply_ll;
        RichText content_tv;
        TextView title_tv;
        TextView last_reply_time_tv;
        TextView last_reply_nickname_tv;
        TextView last_reply_content_tv;
        ImageView last_reply_user_iv;

        public TopContentItemHolder(View itemView) {
            super(itemView);
            last_reply_ll = (LinearLayout) itemView.findViewById(R.id.last_reply_ll);
            content_tv = (RichText) itemView.findViewById(R.id.content_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            last_reply_time_tv = (TextView) itemView.findViewById(R.id.last_reply_time_tv);
            last_reply_nickname_tv = (TextView) itemView.findViewById(R.id.last_reply_nickname_tv);
            last_reply_content_tv = (TextView) itemView.findViewById(R.id.last_reply_content_tv);
            last_reply_user_iv = (ImageView) itemView.findViewById(R.id.last_reply_user_iv);
        }
    }

    class NormalItemHolder extends RecyclerView.ViewHolder {
        TextView reply_floor_num_tv;
        TextView isdoctor_tv;
        ImageView user_iv;
        TextView nickname_tv;
        TextView time_tv;
        TextView reply_content_tv;

        public NormalItemHolder(View itemView) {
            super(itemView);
            reply_floor_num_tv = (TextView) itemView.findViewById(R.id.reply_floor_num_tv);
            isdoctor_tv = (TextView) itemView.findViewById(R.id.isdoctor_tv);
            user_iv = (ImageView) itemView.findViewById(R.id.user_iv);
            nickname_tv = (TextView) itemView.findViewById(R.id.nickname_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            reply_content_tv = (TextView) itemView.findViewById(R.id.reply_content_tv);
        }
    }

    // 再加载列表的底部显示加载中....
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 设置item的图片
     *
     * @param url
     * @param iv
     * @param keytag
     */
    private void loadImage(String url, ImageView iv, String keytag) {
        // The URL is the cache key, so a cache hit sets the bitmap immediately with no task
        // started.
        Bitmap bitmap = loader.getBitmapFromMemCache(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // On a miss, the task gets the RecyclerView and the same keytag string that the caller
            // just set as the view's tag, so a result can be matched to the view still showing
            // that user.
            ListViewDownLoadDoctorPicTask mTask = new ListViewDownLoadDoctorPicTask(url, keytag, this.rv);
            mTask.execute();
        }
    }
}
