/*
 * Feeds a ListView of chat messages, choosing each row's layout from the message type (text,
 * image, voice or video), the image subtype (order card, article card or plain picture) and the
 * side. A message whose sender differs from the local client id goes on the left. getView inflates
 * or reuses a row, initTag stores the row's child views in a ChatViewTag, and changeTagContent
 * fills them from the message. All three pass through the shared viewTag field, so getView must
 * set that field before the other two run. Pictures and video previews come from ImageLoader; when
 * not returned at once, callbacks find the row later by a string tag built from the file URL or
 * path plus the position. Avatars come from two bitmaps supplied by setMe and setAnother and
 * released by clear.
 */
package com.gu.chatproject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.VerticalImageSpan;
import com.gu.chatproject.R;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatViewAdapter extends BaseAdapter {
	private static final String TAG = ChatViewAdapter.class.toString();
	private LayoutInflater inflater;
	/**
	 * Id of the local client, read once in the constructor; any message whose sender differs from
	 * it is shown on the left.
	 */
	private String clientId;
	/**
	 * Held by reference, not copied; addItem and addItemNotRefresh append to it, so the caller's
	 * list grows too.
	 */
	private List<AVIMTypedMessage> list;
	
	/**
	 * Pixel size of item_height_resourceproject; it is the threshold used in
	 * isBitmapBigerThanMinLength.
	 */
	private static int ITEMWIDTH;
	
	/**
	 * me is drawn on right-hand rows and another on left-hand rows; either may be null, and then
	 * changeTagContent leaves the avatar view as it is.
	 */
	private Bitmap me,another;
	/**
	 * Holder of the row being built right now; getView assigns it before calling initTag and
	 * changeTagContent, which read and write it instead of taking it as an argument.
	 */
	private ChatViewTag viewTag;
	
	/**
	 * Click handler that initTag attaches to the voice, video, image, order and article
	 * containers; it can find the message through the tags changeTagContent sets.
	 */
	View.OnClickListener listener;
	
	/**
	 * Scratch fields used only while initTag looks up views; the lasting references for each row
	 * live in its ChatViewTag.
	 */
	private LinearLayout voice_ll;
	
	private LinearLayout order_view_ll,htmlcontent_view_ll;// 订单图片消息布局
	
	private TextView orderAmount,orderServiceType,orderAction;
	
	// HTML图文消息。
	private TextView author_tv,title_tv;
	
	RelativeLayout imagelayout;
	ProgressBar pb ;
	private TextView pbtv; //图片下载进度
	ImageView iv; //图片
	ImageView userhead;
	private TextView vtv,ctv,ttv;
	Context context;
	String name = "";
	Drawable faceDrawable;
	String []strs;
	//当前消息是否显示在左边（对方的消息）
	boolean showleft = false;
	/**
	 * Square whose side is a quarter of the screen width, computed in the constructor.
	 */
	Point p;
	
	/**
	 * List the rows live in; it is passed to ImageLoader, and the callbacks search it with
	 * findViewWithTag.
	 */
	ListView mListView;
	
	/**
	 * Subtype of an image message, stored in ChatViewTag so canReuse can tell order cards, article
	 * cards and plain pictures apart.
	 */
	private enum ImageType{
		IMG,ORDER,HTMLCONENT
	}
	
	public ChatViewAdapter(Context context,List<AVIMTypedMessage> data,ListView lv,View.OnClickListener listener) {
		inflater = LayoutInflater.from(context);
		// ITEMWIDTH is static, so every new adapter overwrites it for all instances.
		ITEMWIDTH = context.getResources().getDimensionPixelSize(R.dimen.item_height_resourceproject);
		clientId = DataManager.getInstance().getCookieId(context);
		list = data;
		this.context = context;
		this.listener = listener;
		this.mListView = lv;
		this.p = new Point();
		// getScreenSize fills p; x is then quartered and y set equal to it, so a 1080-pixel-wide
		// screen gives 270 by 270.
		DataManager.getInstance().getScreenSize(context, this.p);
		this.p.x /= 4 ;
		this.p.y = this.p.x;
	}

	public Bitmap getMe() {
		return me;
	}

	public void setMe(Bitmap me) {
		this.me = me;
		// Redraws the rows so the new avatar appears without waiting for a scroll.
		this.notifyDataSetChanged();
	}

	public Bitmap getAnother() {
		return another;
	}

	public void setAnother(Bitmap another) {
		this.another = another;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AVIMTypedMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		System.out.println("-----------------getView(), position="+position);
		// Fresh row: inflate the layout for this message, attach a new holder, then let initTag
		// find the child views.
		if (convertView == null) {
			AVIMTypedMessage entity = getItem(position);
			convertView = inflateConvertView(parent,entity);
			
			viewTag = new ChatViewTag();
			convertView.setTag(viewTag);
			initTag(convertView, position);//这个是首先填充tag的基本内容

		} else{
			
			viewTag = (ChatViewTag) convertView.getTag();
			// A recycled row is kept only when canReuse finds the same type, side and image
			// subtype; otherwise the old holder object moves onto a newly inflated view, and
			// initTag overwrites its fields, including type and isLeft.
			if(!canReuse(position,convertView)){
				// 不能重用：保留原来的tag，重新填充适用于该消息的VIEW
				AVIMTypedMessage entity = getItem(position);
				
				viewTag = (ChatViewTag) convertView.getTag();
				// The old view's tag is cleared before the holder moves, so the discarded view no
				// longer points at it. If the recycled view had no holder, viewTag is null here
				// and initTag creates one.
				convertView.setTag(null);
				convertView = inflateConvertView(parent,entity);
				convertView.setTag(viewTag);
				initTag(convertView, position);
			}
		}
		// Runs for every row, new or reused, because a reused view still shows the previous
		// message's content.
		changeTagContent(position);
		return convertView;
	}

	/**
	 * 显示内容
	 * @param position
	 */
	private void changeTagContent(int position) {
		// Chooses which avatar bitmap is applied at the end of this method.
		showleft = isLeftMsg(position);
		
		switch (getItemType(position)) {
			case -3: // 语音消息
				// 文本格式为：文件名↑时长
				strs = ((AVIMAudioMessage)getItem(position)).getText().split("↑");
				String durationStr = strs.length > 1 ? strs[1] : "";
				viewTag.setVoiceDurationContent(durationStr);
				// initTag created the VoiceViewTag on the voice container; filling it here lets
				// the click handler read the file name and duration of the message now shown.
				VoiceViewTag voicetag =(VoiceViewTag) viewTag.getVoiceLayout().getTag();
				voicetag.setDuration(strs.length > 1 ? StringUtil.parseDurationStrToLong(durationStr) : 0);
				voicetag.setFileName(new File(strs[0]).getName());
				break;		
			case -4: { // 视频消息
				// The msg_tag slot carries the message for the click handler. The plain tag is the
				// key AdapterVideoCallBack searches for: the local video path followed by the
				// position.
				viewTag.getImageLayout().setTag(R.id.msg_tag,(AVIMVideoMessage)getItem(position));
				viewTag.getImageLayout().setTag(getVideoFilePath(position)+position);
				
				ImageView iv = viewTag.getIv();
				// A placeholder is set first so a reused row never shows the previous message's
				// picture while the preview loads.
				iv.setImageResource(R.drawable.no_pic_gray_bg_resourceproject);
				
				// A non-null, unrecycled result is shown at once; otherwise the picture arrives
				// later through AdapterVideoCallBack.
				Bitmap bm = ImageLoader.getInstance().loadVideoPreviewPic(this.mListView, (AVIMVideoMessage)getItem(position), position, new AdapterVideoCallBack());
				if(bm != null && !bm.isRecycled()){
					iv.setImageBitmap(bm);
				}
				break;
			}
			case -2: // 图片消息
				// Image messages split by their imagetype attribute into an order card, an article
				// card or a plain picture.
				if(isOrder(position)){
					//订单类型的消息
					viewTag.getOrderAmount().setText(getOrderAmount(position)+"元");
					viewTag.getOrderAction().setText(getOrderAction(position));
					viewTag.getOrderServiceType().setText(getOrderServiceType(position));
					viewTag.getOrder_view_ll().setTag(R.id.msg_tag,(AVIMImageMessage)getItem(position));
				} else if(isHtmlContentMsg(position)){
					//图文类型的消息
					viewTag.getAuthor_tv().setText("作者："+getAuthor(position));
					viewTag.getTitle_tv().setText(getTitle(position));
					// The article card's msg_tag holds the content id string from the khbId
					// attribute, not the message itself.
					viewTag.getHtmlcontent_view_ll().setTag(R.id.msg_tag,getHtmlContentId(position));
				} else{
					// Received pictures are keyed by the remote file URL and fetched by
					// loadSmallImageAndWriteFile; sent pictures are keyed by the local path and
					// read by loadSendImageFromLocal.
					if(showleft){
						viewTag.getImageLayout().setTag(R.id.msg_tag,(AVIMImageMessage)getItem(position));
						// Key example: URL u at position 5 gives the layout tag u5, the progress
						// bar tag u5_pb and the percentage text tag u5_pbtv, so each can be found
						// again with findViewWithTag.
						viewTag.getImageLayout().setTag((getImageFileurl(position)+position));
						ImageView iv = viewTag.getIv();
						iv.setImageResource(R.drawable.no_pic_gray_bg_resourceproject);
						viewTag.getPb().setTag((getImageFileurl(position)+position)+"_pb");
						viewTag.getDegreeTv().setTag((getImageFileurl(position)+position)+"_pbtv");
						Bitmap bm1 = ImageLoader.getInstance().loadSmallImageAndWriteFile(this.mListView, (AVIMImageMessage)getItem(position), position, new AdapterImageCallBack());
						// When the bitmap is available at once, the progress bar and percentage
						// text are hidden here; otherwise AdapterImageCallBack hides them when it
						// finds the row.
						if(bm1 != null&& !bm1.isRecycled()){
							viewTag.getPb().setVisibility(View.INVISIBLE);
							viewTag.getDegreeTv().setVisibility(View.INVISIBLE);
							iv.setImageBitmap(bm1);
						}
					}else {
						viewTag.getImageLayout().setTag(R.id.msg_tag,(AVIMImageMessage)getItem(position));
						viewTag.getImageLayout().setTag(getImageFilePath(position)+position);
						ImageView iv = viewTag.getIv();
						iv.setImageResource(R.drawable.no_pic_gray_bg_resourceproject);
						viewTag.getPb().setTag(getImageFilePath(position)+position+"_pb");
						viewTag.getDegreeTv().setTag((getImageFilePath(position)+position)+"_pbtv");
						Bitmap bm1 = ImageLoader.getInstance().loadSendImageFromLocal(this.mListView, (AVIMImageMessage)getItem(position), position, new AdapterImageCallBack());
						if(bm1 != null&& !bm1.isRecycled()){
							viewTag.getPb().setVisibility(View.INVISIBLE);
							viewTag.getDegreeTv().setVisibility(View.INVISIBLE);
							iv.setImageBitmap(bm1);
						}
					}
				}
				break;
			case -1: // 文本消息
				// setMsgcontent turns face tokens in the text into inline images.
				viewTag.setMsgcontent(((AVIMTextMessage)getItem(position)).getText());
				break;
		}
		
		if(!showleft){
			
			if(me!=null){
				//从缓存里面获取需要的头像。
				viewTag.getUserhead().setImageBitmap(me);
			}
		}else{
			if(another!=null){
				//从缓存里面重新填充头像。
				viewTag.getUserhead().setImageBitmap(another);
			}
		}
		
		// An empty display string from TimeConvertUtil hides the time line; otherwise the
		// formatted time is shown.
		if(TimeConvertUtil.getShowTimeStr(getItem(position).getTimestamp(),true).equals("") ){
			viewTag.timeTv.setVisibility(View.GONE);
		}else{
			viewTag.setTime(TimeConvertUtil.getShowTimeStr(this.getItem(position).getTimestamp(), true));
			viewTag.timeTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化标签
	 * @param convertView
	 * @param position
	 */
	private void initTag(View convertView,int position) {
		// Reads type and side from the message, stores them in the holder for canReuse, and caches
		// the views changeTagContent will fill for that type.
		int type = getItemType(position);
		boolean isleft = isLeftMsg(position);
		// Creates and attaches a holder when getView found none on a recycled view.
		if(viewTag==null){
			viewTag = new ChatViewTag();
			convertView.setTag(viewTag);
		}
		
		viewTag.isLeft = isleft;
		switch (type) {
		case -3: // 语音消息
			viewTag.setType(-3);
			
			vtv = (TextView)convertView.findViewById(R.id.radio_time);
			voice_ll = (LinearLayout)convertView.findViewById(R.id.ll_radiocontent);
			VoiceViewTag voicetag=new VoiceViewTag();
			// Each voice container gets its own VoiceViewTag, filled per message in
			// changeTagContent.
			voice_ll.setTag(voicetag);
			voice_ll.setOnClickListener(listener);
			viewTag.setVoiceDurationTv(vtv);
			viewTag.setVoiceLayout(voice_ll);
			break;
		case -4: // 视频消息
			viewTag.setType(-4);
			// The video container is stored as the holder's image layout, so changeTagContent and
			// AdapterVideoCallBack treat it like a picture container.
			imagelayout = (RelativeLayout)convertView.findViewById(R.id.video_chatcontent);
			iv = (ImageView)convertView.findViewById(R.id.show_pic_image_iv);
			
			viewTag.setIv(iv);
			viewTag.setImageLayout(imagelayout);
			imagelayout.setOnClickListener(listener);
			break;
		case -2: // 图片消息
			viewTag.setType(-2);
			// The subtype chosen here must match the layout inflateConvertView picked; both test
			// the same attributes of the same message.
			if(isOrder(position)){
				//图片消息是订单消息
				viewTag.imageType = ImageType.ORDER;
				
				order_view_ll = (LinearLayout)convertView.findViewById(R.id.order_view_ll);
				orderAction = (TextView)convertView.findViewById(R.id.order_action_tv);
				orderAmount = (TextView)convertView.findViewById(R.id.orderamount_tv);
				orderServiceType =(TextView)convertView.findViewById(R.id.orderservicetype_tv);
				 
				viewTag.setOrderAction(orderAction);
				viewTag.setOrderAmount(orderAmount);
				viewTag.setOrderServiceType(orderServiceType);
				viewTag.setOrder_view_ll(order_view_ll);
				order_view_ll.setOnClickListener(listener);
			}else{
				if(isHtmlContentMsg(position)){
					//图片消息是图文消息
					viewTag.imageType = ImageType.HTMLCONENT;
					htmlcontent_view_ll = (LinearLayout)convertView.findViewById(R.id.htmlcontent_view_ll);
					author_tv = (TextView)convertView.findViewById(R.id.author_tv);
					title_tv= (TextView)convertView.findViewById(R.id.title_tv);
					
					viewTag.setAuthor_tv(author_tv);
					viewTag.setTitle_tv(title_tv);
					viewTag.setHtmlcontent_view_ll(htmlcontent_view_ll);
					htmlcontent_view_ll.setOnClickListener(listener);
				}else{
					// Only plain pictures have a progress bar and percentage text; order and
					// article cards store neither.
					viewTag.imageType = ImageType.IMG;
					imagelayout = (RelativeLayout)convertView.findViewById(R.id.iv_chatcontent);
					iv = (ImageView)convertView.findViewById(R.id.show_pic_image_iv);
					pb = (ProgressBar)convertView.findViewById(R.id.iv_pb);
					pbtv = (TextView)convertView.findViewById(R.id.pg_degree);
					
					viewTag.setDegreeTv(pbtv);
					viewTag.setPb(pb);
					
					viewTag.setIv(iv);
					viewTag.setImageLayout(imagelayout);
					imagelayout.setOnClickListener(listener);
				}
				
			}                 
			break;
		case -1: // 文本消息
			viewTag.setType(-1);
			ctv = (TextView)convertView.findViewById(R.id.tv_chatcontent);
			viewTag.setContentTv(ctv);
			break;
		}
		
		// Time and avatar views are looked up for every message type.
		ttv = (TextView)convertView.findViewById(R.id.tv_sendtime);
		viewTag.setTimeTv(ttv);
		userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		viewTag.setUserhead(userhead);
	}
	
	/**
	 * Appends and redraws at once. addItemNotRefresh only appends, and the caller then calls
	 * refreshView, for example after adding several messages.
	 */
	public void addItem(AVIMTypedMessage item){
		list.add(item);
		refreshView();
	}
	
	public void addItemNotRefresh(AVIMTypedMessage item){
		list.add(item);
	}
	
	public void refreshView(){
		this.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 填充视图
	 * @param parent
	 * @param entity
	 * @return
	 */
	private View inflateConvertView(ViewGroup parent,AVIMTypedMessage entity) {
		// The layout is picked from side and message type: text, voice, video, or one of three
		// image subtypes, each with a left and a right variant.
		boolean isLeft  = isLeftMsg(entity);
		View view =null;
		switch (entity.getMessageType()) {
		case -3: // 语音消息
			view = isLeft ? inflateView(R.layout.chatting_item_msg_voice_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_voice_right_chatproject,parent);
			break;
		case -2: // 图片消息
				if(isOrder(entity)){
					//订单类型的消息
					view = isLeft ? inflateView(R.layout.chatting_item_msg_order_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_order_right_chatproject,parent);
				}else{
					if(isHtmlContentMsg(entity)){
						//如果是图文消息
						view = isLeft ? inflateView(R.layout.chatting_item_msg_htmlcontent_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_htmlcontent_right_chatproject,parent);
					}else{
						view = isLeft ? inflateView(R.layout.chatting_item_msg_image_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_image_right_chatproject,parent);
					}
				}
			break;
		case -1: // 文本消息
			view = isLeft ? inflateView(R.layout.chatting_item_msg_text_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_text_right_chatproject,parent);
			break;
		case -4: // 视频消息
			view = isLeft ? inflateView(R.layout.chatting_item_msg_video_left_chatproject,parent) : inflateView(R.layout.chatting_item_msg_video_right_chatproject,parent);
			break;

		default:
			break;
		}
		return view;
	}
	
	/**
	 * True when the imagetype attribute exists and its text equals the order marker. The cast
	 * requires an image message, which is why every caller checks for type -2 first.
	 */
	private boolean isOrder(AVIMTypedMessage entity){
		AVIMImageMessage msg = (AVIMImageMessage)entity;
		return msg.getAttrs().get("imagetype")!=null&&msg.getAttrs().get("imagetype").toString().equals("订单");
	}
	
	/**
	 * The same test with the article marker; like isOrder, it needs an image message.
	 */
	public boolean isHtmlContentMsg(AVIMTypedMessage entity){
		AVIMImageMessage msg = (AVIMImageMessage)entity;
		return msg.getAttrs().get("imagetype")!=null&&msg.getAttrs().get("imagetype").toString().equals("康护帮内容");
	}
	
	/**
	 * Position-based versions of the two tests above, reading the message from the list.
	 */
	private boolean isOrder(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("imagetype")!=null&&msg.getAttrs().get("imagetype").toString().equals("订单");
	}
	
	public boolean isHtmlContentMsg(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("imagetype")!=null&&msg.getAttrs().get("imagetype").toString().equals("康护帮内容");
	}

	private View inflateView(int resource,ViewGroup parent) {
		// attachToRoot is false, so the ListView adds the row itself; parent is still used to
		// resolve layout parameters.
		return inflater.inflate(resource, parent,false);
	}
	
	/**
	 *  判断 消息列表是不是为空
	 */
	private boolean isDataEmpty() {
		return list.isEmpty();
	}
	
	/**
	 * 判断convertView能否重用
	 * 先比较数据类型，再比较数据的左右位置。
	 */
	private boolean canReuse(int position,View convertview) {
		boolean result = false;
		ChatViewTag tag = (ChatViewTag)convertview.getTag();
		if(tag==null){
			Log.e(TAG, "tag==null,不可重用");
			return false;
		}else{
			//数据类型。
			if(getItemType(position)==tag.getType() && isSameSide(position,tag)){
				//图片消息只在以下情况重用：
				//		1 图文 对 图文
				//		2 订单对订单
				if(getItemType(position)==-2){
					// && binds tighter than ||, so this reads as (order and ORDER) or (article and
					// HTMLCONENT). A plain picture never matches, so plain image rows are always
					// inflated again.
					if(isOrder(position)&&tag.imageType==ImageType.ORDER||(isHtmlContentMsg(position)&&tag.imageType==ImageType.HTMLCONENT )){
						result = true;
						Log.e(TAG, "可重用");
					}else{
						Log.e(TAG, "不可重用");
					}
					
				}else{
					result = true;	
					Log.e(TAG, "可重用");
				}
			}else{
				Log.e(TAG, "不可重用");
			}
		}
		return result;
	}
	
	/**
	 * 获取数据的类型
	 * @param position
	 * @return
	 */
	private int getItemType(int position) {
		// Returns 0 for an empty list, a value that matches none of the message type cases.
		int type = 0;
		if(!isDataEmpty()){
			type =list.get(position).getMessageType();        
		}
		
		return type;
	}
	
	/**
	 * Same side means both right or both left; with an empty list it reports false.
	 */
	private boolean isSameSide(int position,ChatViewTag tag) {
		boolean result = false;
		if(!isDataEmpty()){
			if(allRight(position,tag)){
				return true;
			}
			if(allLeft(position,tag)){
				return true;
			}
		}
		return result;
	}

	private boolean allRight(int position, ChatViewTag tag) {
		boolean result =!isLeftMsg(position)&& !tag.isLeft;
		return result;
	}

	private boolean allLeft(int position, ChatViewTag tag) {
		return isLeftMsg(position) && tag.isLeft;
	}
	
	private boolean isLeftMsg(int position){
		// A message with no sender is treated as the local user's and drawn on the right.
		return getItem(position).getFrom() !=null && !getItem(position).getFrom().equals(clientId);
	}
	
	private boolean isLeftMsg(AVIMTypedMessage entity){
		return entity.getFrom() != null && !entity.getFrom().equals(clientId);
	}
	
	private Drawable getDrawableByName(String faceName){
		// Builds a resource name like package:drawable/fac12 and resolves it; getIdentifier
		// returns 0 when no such drawable exists, which becomes null here.
		int id = context.getResources().getIdentifier(context.getPackageName()+":drawable/fac"+faceName, null, null);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	public void clear() {
		// Recycles both avatars and sets the fields to null, so changeTagContent stops applying
		// them until setMe or setAnother supplies new bitmaps.
		if(me!=null&&!me.isRecycled()){
			me.recycle();
			me=null;
		}
		if(another!=null&&!another.isRecycled()){
			another.recycle();
			another=null;
		}
	}
	
	/**
	 * This reader and the five after it return an empty string when the attribute key is absent.
	 */
	private String getAuthor(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("author")==null?"":msg.getAttrs().get("author").toString();
	}
	
	private String getTitle(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("khbTitle")==null?"":msg.getAttrs().get("khbTitle").toString();
	}
	
	private String getHtmlContentId(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("khbId")==null?"":msg.getAttrs().get("khbId").toString();
	}
	
	private String getOrderAmount(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("orderAmount")==null?"":msg.getAttrs().get("orderAmount").toString();
	}
	
	private String getOrderServiceType(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("orderServiceType")==null?"":msg.getAttrs().get("orderServiceType").toString();
	}
	
	/**
	 * Three cases. A received non-system order says the service was bought from you. A received
	 * system order shows a fixed success text for client type P; for other types it shows the
	 * buyer's nickname (empty when absent) followed by the service type. Any message from the
	 * local user shows a fixed success text.
	 */
	private String getOrderAction(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		String serviceType = msg.getAttrs().get("orderServiceType")==null?"":msg.getAttrs().get("orderServiceType").toString();
		String result = "";
		if(isLeftMsg(position)&&!MessageUtil.isSystemOrderMessage(msg)){//不是系统消息
			result = "购买了您的"+serviceType;
		}else if(isLeftMsg(position)&&MessageUtil.isSystemOrderMessage(msg)){
			// 根据当前的客户端类型决定是显示什么样的。
			String clientType = DataManager.getInstance().getClientType(context);
			if(clientType.equals("P")){
				result = "您的购买已成功";
			}else{
				String buyerName = MessageUtil.getOrderBuyerNickName(msg);
				if(buyerName == null){
					buyerName = "";
				}
				result = buyerName+"购买了"+serviceType;
			}
		}else{
			result = "购买成功";	
		}
		
		return result;
	}
	
	/**
	 * These readers call toString directly, so the attribute must be present in attrs.
	 */
	private String getOrderContent(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("ordercontent").toString();
	}
	
	private String getOrderTitle(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("ordertitle").toString();
	}

	private String getOrderTime(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("ordertime").toString();
	}
	
	private String getOrderPicurl(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("orderpicurl").toString();
	}
	
	private String getOrderUrl(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getAttrs().get("orderurl").toString();
	}
	
	/**
	 * Remote URL of a received picture; it also prefixes that row's tags.
	 */
	private String getImageFileurl(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		return msg.getFileUrl();
	}
	
	private String getImageFilePath(int position){
		AVIMImageMessage msg = (AVIMImageMessage)getItem(position);
		
		// Local path of a sent picture: the picture directory, a separator and the message text as
		// the file name, so directory d and text a.jpg give d/a.jpg.
		return DataManager.getInstance().getPicPath()+File.separator+msg.getText();
	}
	
	/**
	 * Same rule for videos, using the video directory.
	 */
	private String getVideoFilePath(int position){
		AVIMVideoMessage msg = (AVIMVideoMessage)getItem(position);
		return DataManager.getInstance().getVideoPath()+File.separator+msg.getText();
	}
	
	private boolean isBitmapBigerThanMinLength(Bitmap bitmap){
		System.out.println("bimap width="+bitmap.getWidth()+",height="+bitmap.getHeight());
		System.out.println("item_height_resourceproject width="+context.getResources().getDimensionPixelSize(R.dimen.item_height_resourceproject));
		// True only when both sides are strictly larger than ITEMWIDTH; a side equal to it does
		// not count.
		return bitmap.getWidth()>ITEMWIDTH && bitmap.getHeight()>ITEMWIDTH;
	}
	
	/**
	 * Per-row holder kept as the view tag. It records the row's type, side and image subtype for
	 * canReuse, and it caches the child views initTag found, so changeTagContent never searches
	 * the view tree.
	 */
	class ChatViewTag{
		private ImageType imageType;
		//下面是图片消息的内容
		private TextView orderAmount,orderServiceType,orderAction;
		private LinearLayout order_view_ll,htmlcontent_view_ll;
		private TextView author_tv,title_tv;                      
		private TextView timeTv;
		private TextView contentTv;
		private RelativeLayout imageLayout;
		private LinearLayout voiceLayout;
		private TextView voiceDurationTv;
		private TextView degreeTv;
		private ImageView iv;
		private ProgressBar pb;
		private ImageView userhead;
		private int type;
		private boolean isLeft;
		public LinearLayout getHtmlcontent_view_ll() {
			return htmlcontent_view_ll;
		}

		public void setHtmlcontent_view_ll(LinearLayout htmlcontent_view_ll) {
			this.htmlcontent_view_ll = htmlcontent_view_ll;
		}
		
		public TextView getAuthor_tv() {
			return author_tv;
		}

		public void setAuthor_tv(TextView author_tv) {
			this.author_tv = author_tv;
		}

		public TextView getTitle_tv() {
			return title_tv;
		}

		public void setTitle_tv(TextView title_tv) {
			this.title_tv = title_tv;
		}

		public ImageType getImageType() {
			return imageType;
		}

		public void setImageType(ImageType imageType) {
			this.imageType = imageType;
		}

		public LinearLayout getOrder_view_ll() {
			return order_view_ll;
		}

		public void setOrder_view_ll(LinearLayout order_view_ll) {
			this.order_view_ll = order_view_ll;
		}

		public TextView getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(TextView orderAmount) {
			this.orderAmount = orderAmount;
		}

		public TextView getOrderServiceType() {
			return orderServiceType;
		}

		public void setOrderServiceType(TextView orderServiceType) {
			this.orderServiceType = orderServiceType;
		}

		public TextView getOrderAction() {
			return orderAction;
		}

		public void setOrderAction(TextView orderAction) {
			this.orderAction = orderAction;
		}

		public ImageView getUserhead() {
			return userhead;
		}

		public void setUserhead(ImageView userhead) {
			this.userhead = userhead;
		}

		public TextView getDegreeTv() {
			return degreeTv;
		}

		public void setDegreeTv(TextView tv) {
			this.degreeTv = tv;
		}

		public RelativeLayout getImageLayout() {
			return imageLayout;
		}

		public void setImageLayout(RelativeLayout imageLayout) {
			this.imageLayout = imageLayout;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}

		public ProgressBar getPb() {
			return pb;
		}

		public void setPb(ProgressBar pb) {
			this.pb = pb;
		}

		public LinearLayout getVoiceLayout() {
			return voiceLayout;
		}

		public void setVoiceLayout(LinearLayout voiceLayout) {
			this.voiceLayout = voiceLayout;
		}

		public TextView getVoiceDurationTv() {
			return voiceDurationTv;
		}

		public void setVoiceDurationTv(TextView voiceDurationTv) {
			this.voiceDurationTv = voiceDurationTv;
		}
		
		public void setVoiceDurationContent(String duration) {
			this.voiceDurationTv.setText(duration);
		}


		public TextView getTimeTv() {
			return timeTv;
		}

		public void setTimeTv(TextView timeTv) {
			this.timeTv = timeTv;
		}

		public TextView getContentTv() {
			return contentTv;
		}

		public void setContentTv(TextView contentTv) {
			this.contentTv = contentTv;
		}

		/**
		 * Returns the displayed text; after setMsgcontent it still contains the raw face tokens
		 * beneath their image spans.
		 */
		public String getMsgcontent() {
			return contentTv.getText().toString();
		}
		
		/**
		 * 设置文本内容，把形如 [facNN]&} 的表情标记替换为表情图片
		 */
		public void setMsgcontent(String content) {
			// Matches [fac, one or two digits, then ]&}, for example [fac12]&}.
			String flag = "\\[fac[0-9]{1,2}\\]\\&\\}";
			Pattern p = Pattern.compile(flag);
			Matcher m = p.matcher(content);
			boolean find = true;
			SpannableStringBuilder builder = null;
			while(m.find()){
				
				if(find){
					// The builder is created on the first match, so text without tokens is set as
					// a plain string.
					builder = new SpannableStringBuilder(content);
					find = false;
				}
				
				// Skips the 4-character [fac prefix and the 3-character ]&} suffix: for [fac12]&}
				// at index 0, start+4 is 4 and end-3 is 6, giving 12.
				name = content.substring(m.start()+4, m.end()-3);
				// Digits that name no existing drawable leave the token as plain text.
				faceDrawable = getDrawableByName(name);
				if(faceDrawable == null){
					continue;
				}
				// Each face is drawn as a square of chat_face_width, and its span covers the whole
				// token so the image replaces the token text on screen.
				faceDrawable.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.chat_face_width), (int)context.getResources().getDimension(R.dimen.chat_face_width));
				VerticalImageSpan span = new VerticalImageSpan(faceDrawable);
				builder.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(!find){
				this.contentTv.setText(builder);
			}else{
				this.contentTv.setText(content);
			}
		}

		public void setUserName(String name) {
			this.voiceDurationTv.setText(name);
		}

		public void setTime(String time) {
			this.timeTv.setText(time);
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		
	}
	
	/**
	 * Click data for a voice row: changeTagContent sets the file name and duration, and the click
	 * listener can read them from the voice container's tag.
	 */
	public class VoiceViewTag{
		private long duration;
		private String filename;
		
		public VoiceViewTag(){
			
		}
		public VoiceViewTag(long duration, String filename){
			this.duration= duration;
			this.filename= filename;
		}
		public long getDuration() {
			return duration;
		}
		public void setDuration(long duration) {
			this.duration = duration;
		}
		public String getFileName() {
			return filename;
		}
		public void setFileName(String filename) {
			this.filename = filename;
		}
	}
	
	/**
	 * Called by ImageLoader when a picture is ready. The row may have scrolled away or been
	 * reused, so it is looked up by tag, and nothing is drawn when it is absent.
	 */
	class AdapterImageCallBack implements ImageLoader.ImageCallBack{

		@Override
		public void onImageLoader(ListView lv,Bitmap bitmap, String keyprefix,int position) {
			// The lookup finds the row only when keyprefix equals the URL or path changeTagContent
			// used for that row and the position is the same.
			RelativeLayout rl = (RelativeLayout)lv.findViewWithTag(keyprefix+position);
			
			if(rl != null){
				ImageView iv = (ImageView) rl.findViewById(R.id.show_pic_image_iv);
				ProgressBar pb = (ProgressBar) rl.findViewById(R.id.iv_pb);
				// The progress views are hidden even when no usable bitmap arrives.
				pb.setVisibility(View.INVISIBLE);
				TextView tv = (TextView) rl.findViewById(R.id.pg_degree);
				tv.setVisibility(View.INVISIBLE);
				if(iv != null&& bitmap != null&&!bitmap.isRecycled()){
					iv.setImageBitmap(bitmap);
				}
			}else{
				System.out.println("---------------没有通过tag找到view2");
			}
		}
		
	}
	
	/**
	 * Video preview counterpart: the same tag lookup, but video rows have no progress views to
	 * hide.
	 */
	class AdapterVideoCallBack implements ImageLoader.ImageCallBack{

		@Override
		public void onImageLoader(ListView lv,Bitmap bitmap, String keyprefix,int position) {
			RelativeLayout rl = (RelativeLayout)lv.findViewWithTag(keyprefix+position);
			
			if(rl != null){
				ImageView iv = (ImageView) rl.findViewById(R.id.show_pic_image_iv);
				if(iv != null&& bitmap != null&&!bitmap.isRecycled()){
					iv.setImageBitmap(bitmap);
				}
			}else{
				System.out.println("---------------没有通过tag找到view2");
			}
		}
		
	}
	
}
