/*
 * Holds the endpoint URLs used by the forum tasks. Several are base paths to which the tasks
 * append "/" and an id and, for paged lists, "?pageIndex=" and a page number.
 */
package com.gu.doctorclient.forum.task;

public class Constants {
	
	public final static String GET_FORUM_INDEX_DATA_BY_PAGER_URL="http://app.forum.example/bbs/topic/list/false/0";
	public final static String SEARCH_FORUM_BY_PAGER_URL="http://app.forum.example/bbs/topic/list/true";
	public final static String GET_FORUM_DETAIL_DATA_INIT_URL="http://app.forum.example/bbs/topic";
	/**
	 * GetForumrReplyByPagerTask builds base + "/" + id + "?pageIndex=" + n; for example, topic 7
	 * and page 2 give base/7?pageIndex=2.
	 */
	public final static String GET_FORUM_DETAIL_ADD_URL="http://app.forum.example/bbs/topic/page";
	public static final String FORUM_UPLOAD_URL = "http://app.forum.example/bbs/upload";
	public final static String GET_FORUM_PERSON_REPLY_COUNT_URL="http://app.forum.example/my/bbs/count";
	public final static String POST_FORUM_URL="http://app.forum.example/bbs/addTopic";
	public final static String REPLY_FORUM_URL="http://app.forum.example/bbs/reply/add";
	public final static String GET_MY_TOPIC_FORUM_URL="http://app.forum.example/bbs/my/topic";
	public final static String GET_MY_REPLY_FORUM_URL="http://app.forum.example/bbs/my/reply";

}
