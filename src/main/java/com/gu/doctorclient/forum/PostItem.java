package com.gu.doctorclient.forum;

import com.gu.appapplication.jsonbean.PostTopicJsonBean;

/**
 * One post of the forum lists (home and search), read from JSON by Gson: the same post as a person's topic.
 */
public class PostItem extends PostTopicJsonBean {
}
