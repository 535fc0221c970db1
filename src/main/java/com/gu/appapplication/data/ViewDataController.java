/*
 * Converts an Item tree to and from XML with XStream, and between that tree and a flat list of
 * ViewItems in which each entry's level gives its depth. In the flat list, a subtree is an entry
 * plus the following entries of greater level. The delete, section and insert methods find where a
 * subtree ends by scanning forward to the first entry that is not deeper.
 */
package com.gu.appapplication.data;

import android.util.Log;

import com.gu.appapplication.data.kanghubang.Item;
import com.gu.appapplication.data.kanghubang.StackHeap;
import com.gu.appapplication.data.kanghubang.ViewItem;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.List;

public class ViewDataController {

	int textCounter = 0;

	public static Object toBean(String xmlStr) {
		XStream xstream = new XStream(new DomDriver());
		// Registers Item as an allowed type before fromXML builds the object.
		xstream.allowTypes(new Class[] { Item.class });
		return xstream.fromXML(xmlStr);
	}

	public String toXmlStr(Item obj) {
		XStream xstream = new XStream(new DomDriver());
		String xmlStr = xstream.toXML(obj);
		return xmlStr;
	}

	/**
	 * Pre-order walk: a root with children A and B, where A has child C, yields root, A, C, B at
	 * levels n, n+1, n+2, n+1.
	 */
	public void makeList(List<ViewItem> viewItems, Item item, int level) {
		if (item != null) {
			viewItems.add(new ViewItem(level, item));
			Log.e("tag add", "增加" + item.getText());
			if (item.getItems() != null)
				for (int i = 0; i < item.getItems().size(); i++) {
					makeList(viewItems, item.getItems().get(i), level + 1);
				}
		}
	}

	/**
	 * Children are cleared recursively first, then this item's list is emptied and set to null; a
	 * leaf returns at once.
	 */
	public void clearList(Item item) {
		if (item != null) {
			if (item.getItems() != null) {
				for (int i = 0; i < item.getItems().size(); i++) {
					clearList(item.getItems().get(i));

				}
			} else
				return;
			item.getItems().clear();
			item.setItems(null);
			Log.e("tag clear", "清空" + item.getText() + " list");

		}
	}

	public void printList(List<ViewItem> list) {
		if (list == null)
			Log.e("tag", "list=null");
		else
			for (int i = 0; i < list.size(); i++)
				Log.e("tag print",
						"----" + list.get(i).getText() + "---- level"
								+ list.get(i).getLevel() + "----");
	}

	public void addItem(Item parent, Item child) {
		if (parent.getItems() == null) {
			parent.setItems(new ArrayList<Item>());
		}
		parent.getItems().add(child);
	}

	// rebuilds the item tree from the flat, level-annotated view list
	public Item viewItemListMakeItem(StackHeap stack, List<ViewItem> list) {
		if (list == null || list.isEmpty())
			return null;
		stack.put(new Item(list.get(0)));

		for (int i = 1; i < list.size(); i++) {
			Item child = new Item(list.get(i));
			// A deeper entry becomes a child of the stack top. An equal level attaches it through
			// getParent, and a shallower level first calls popUntilLevel. Each entry is then
			// pushed so later entries can attach under it.
			if (list.get(i).getLevel() > stack.getTop().getLevel()) {
				addItem(stack.getTop(), child);
			} else if (list.get(i).getLevel() == stack.getTop().getLevel()) {
				addItem(stack.getParent(list.get(i).getLevel()), child);
			} else {
				stack.popUntilLevel(list.get(i).getLevel());
				addItem(stack.getTop(), child);
			}
			stack.put(child);
		}

		return stack.getBottom();
	}

	/**
	 * Follows first-child links level - 1 times: level 3 gives root's first child's first child,
	 * level 1 gives root, and level 0 or a missing child list gives null.
	 */
	public Item getInsertItem(Item root, int level) {
		Item item = root;
		if (level == 0)
			return null;
		level--;
		while (level-- > 0) {
			if (item.getItems() == null)
				return null;
			else if (item.getItems().get(0) == null)
				return null;
			else
				item = item.getItems().get(0);
		}

		return item;
	}

	public int deleteViewItemfromPos(List<ViewItem> list, int pos) {

		if (list == null || list.isEmpty())
			return 0;

		List<ViewItem> deletelist = new ArrayList<ViewItem>();
		// With levels [0,1,2,1] and pos 1, index 2 is deeper and index 3 stops the scan, so
		// entries 1 and 2 are removed and 2 is returned.
		int deletelevel = list.get(pos).getLevel();

		for (int i = pos + 1; i < list.size(); i++) {
			if (list.get(i).getLevel() > deletelevel)
				deletelist.add(list.get(i));
			else
				break;
		}

		deletelist.add(list.get(pos));

		for (int i = 0; i < deletelist.size(); i++) {
			list.remove(deletelist.get(i));
		}

		int size = deletelist.size();
		deletelist.clear();

		return size;

	}

	public int makeSectionViewItemfromPos(List<ViewItem> list,
			List<ViewItem> sectionlist, int pos) {

		if (list == null || list.isEmpty() || sectionlist == null)
			return 0;

		int startlevel = list.get(pos).getLevel();
		sectionlist.add(list.get(pos));
		int i = pos + 1;
		for (; i < list.size(); i++) {
			if (list.get(i).getLevel() > startlevel)
				sectionlist.add(list.get(i));
			else
				break;
		}
		// Returns the whole size of sectionlist, which is more than the number added if it was not
		// empty on entry.
		return sectionlist.size();
	}

	public int insertViewItemListChild(List<ViewItem> list, int parentItemIndex) {
		if (list == null || list.isEmpty() || list.get(parentItemIndex) == null)
			return -1;

		ViewItem parent = list.get(parentItemIndex);
		ViewItem child = new ViewItem();
		child.setText("请输入内容 " + (textCounter++));
		child.setType(1);
		child.setLevel(parent.getLevel() + 1);

		// Placing the new entry after all descendants makes it the parent's last child: levels
		// [0,1,2,1] with parent index 1 give addpos 3.
		int addpos = parentItemIndex + 1
				+ getViewtiemChildSize(list, parentItemIndex);
		list.add(addpos, child);

		return addpos;

	}

	public int insertViewItemBrother(List<ViewItem> list, int brotherItemIndex) {

		if (list == null || list.isEmpty()
				|| list.get(brotherItemIndex) == null)
			return -1;

		ViewItem brother = list.get(brotherItemIndex);
		ViewItem child = new ViewItem();
		child.setText("请输入内容 " + (textCounter++));
		child.setType(1);
		child.setLevel(brother.getLevel());

		// Counts following entries at the same or deeper level, so the new sibling lands after the
		// last sibling's subtree: levels [0,1,2,1] with index 1 give 1 + 1 + 2 = 4.
		int addpos = brotherItemIndex + 1
				+ getViewtiemBrotherAndChildSize(list, brotherItemIndex);
		
		list.add(addpos, child);
		return addpos;
	}

	public int getViewtiemChildSize(List<ViewItem> list, int parentPos) {
		int level = list.get(parentPos).getLevel();
		int num = 0;
		for (int i = parentPos+1; i < list.size(); i++) {

			if (list.get(i).getLevel() > level)
				num++;
			else
				break;
		}
		return num;
	}

	public int getViewtiemBrotherAndChildSize(List<ViewItem> list, int pos) {
		int level = list.get(pos).getLevel();
		int num = 0;
		for (int i = pos+1; i < list.size(); i++) {

			if (list.get(i).getLevel() >= level)
				num++;
			else
				break;
		}
		return num;
	}

}
