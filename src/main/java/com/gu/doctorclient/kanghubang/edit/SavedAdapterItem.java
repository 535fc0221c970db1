package com.gu.doctorclient.kanghubang.edit;

import com.gu.appapplication.data.kanghubang.KanghubangNoteData;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of saved notes sharing a save name, shown as one cell of the saved-notes grid.
 */
public class SavedAdapterItem {
	private String savename;
	private List<KanghubangNoteData> list = new ArrayList<KanghubangNoteData>();
	private boolean choose;

	public SavedAdapterItem(KanghubangNoteData first) {
		savename = first.getSavename();
		list.add(first);
	}

	public String getSavename() {
		return savename;
	}

	public List<KanghubangNoteData> getList() {
		return list;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public void clear() {
		list.clear();
	}
}
