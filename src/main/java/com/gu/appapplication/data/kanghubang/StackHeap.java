/*
 * Keeps Items in an ArrayList used as a stack, with the last element as the top. It can push, pop,
 * peek at the top and bottom, and search down from the top for the nearest Item of lower level.
 */
package com.gu.appapplication.data.kanghubang;

import java.util.ArrayList;
import java.util.List;

public class StackHeap {
	private List<Item> list = new ArrayList<Item>();
	
	public StackHeap() {
		
	}
	
	public Item getTop() {
		if(list != null && !list.isEmpty()) {
			return list.get(list.size() - 1);
		}
		return null;
	}
	
	public Item pop(){
		if(list != null && !list.isEmpty()) { 
			return list.remove(list.size() - 1);
		}
		return null;
	}
	
	/**
	 * Pops while the top Item's level is at least childlevel, so the stack must hold an Item with
	 * a smaller level.
	 */
	public void popUntilLevel(int childlevel) {
		while(getTop().getLevel() >= childlevel) {
			pop();
		}
	}
	
	public void put(Item item) {
		list.add(item);
	}
	
	public void clear() {
		list.clear();
		list = null;
	}
	
	/**
	 * @return 从栈顶到栈底找到的第一个level比孩子小的Item
	 */
	public Item getParent(int childlevel) {
		Item item = null;
		
		// With levels 0, 1 and 2 from bottom to top and childlevel 2, this returns the level-1
		// Item; with no lower level it returns null.
		for(int i = list.size() - 1; i >= 0; i--) { //list.size()-1为栈顶，0为栈底
			if( list.get(i).getLevel() < childlevel ) {
				item = list.get(i);
				break;
			}
		}
		return item;
	}
	
	public Item getBottom() {
		if(list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}
}
