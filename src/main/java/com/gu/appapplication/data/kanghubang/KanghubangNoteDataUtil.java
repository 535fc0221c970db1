/*
 * Builds KanghubangNoteData beans and prints them for debugging. makeTextNoteBean creates one text
 * note from values the caller gives. makeSectionNotesList turns a list of ViewItems into notes, in
 * order, and appends them to a list the caller supplies. Both stamp the creation time from the
 * current clock through TimeConvertUtil.
 */
package com.gu.appapplication.data.kanghubang;

import com.gu.appapplication.controller.TimeConvertUtil;

import java.util.List;

public class KanghubangNoteDataUtil {
	
	/**
	 * The type is always "1" here, while position, level and completion state come from the caller
	 * unchanged.
	 */
	public static KanghubangNoteData makeTextNoteBean(String uid, String savename, 
			String text, int position, int level, int iscomplete) {
		KanghubangNoteData bean = new KanghubangNoteData();
		bean.setType(String.valueOf(1));
		bean.setText(text);
		bean.setUid(uid);
		// The time is taken when the bean is built, not when it is saved.
		bean.setCreatetime(TimeConvertUtil.getKanghubangNoteShowTime(System.currentTimeMillis()));
		bean.setSavename(savename);
		bean.setPosition(position);
		bean.setLevel(level);
		bean.setIscomplete(iscomplete);
		return bean;
	}
	
	/**
	 * Returns false and adds nothing when the source is null or empty or the target is null;
	 * otherwise it appends without clearing klist and returns true.
	 */
	public static boolean makeSectionNotesList(String uid, String savename, List<ViewItem> list, List<KanghubangNoteData> klist) {
		if(list == null || list.isEmpty() || klist == null) {
			return false;
		}
		
		for(int i = 0; i < list.size(); i++) {
			ViewItem viewitem = list.get(i);
			KanghubangNoteData bean = new KanghubangNoteData();
			bean.setType(String.valueOf(viewitem.getType()));
			bean.setText(viewitem.getText());
			bean.setUid(uid);
			bean.setCreatetime(TimeConvertUtil.getKanghubangNoteShowTime(System.currentTimeMillis()));
			bean.setSavename(savename);
			// Position is the index in the source list, so three items get 0, 1 and 2 even if
			// klist already held entries.
			bean.setPosition(i);
			bean.setLevel(viewitem.getLevel());
			// Every note built from a section starts as not complete.
			bean.setIscomplete(0);
			klist.add(bean);
		}
		
		return true;
	}
	
	public static void print(KanghubangNoteData bean) {
		System.out.println("-------");
		System.out.println("id=" + bean.getId());
		System.out.println("uid=" + bean.getUid());
		System.out.println("text=" + bean.getText());
		System.out.println("createtime=" + bean.getCreatetime());
		System.out.println("type=" + bean.getType());
		System.out.println("filename=" + bean.getFilename());
		System.out.println("url=" + bean.getUrl());
		System.out.println("savename=" + bean.getSavename());
		System.out.println("position=" + bean.getPosition());
		System.out.println("level=" + bean.getLevel());
		System.out.println("iscomplete=" + bean.getIscomplete());
		System.out.println("-------");
	}

}
