/*
 * Reverses a list of AVIMMessage in place by swapping mirrored positions from both ends toward the
 * middle.
 */
package com.gu.appapplication.controller;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

public class ListUtil {

	public static void reverseList(List<AVIMMessage> list) {
		int num = list.size();
		for (int i = 0; i < num / 2; i++) {
			AVIMMessage tmpmsg = list.get(num - 1 - i);
			list.set(num - 1 - i, list.get(i));
			list.set(i, tmpmsg);
		}
	}
}
