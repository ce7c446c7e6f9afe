/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library
 * (baoyz), which no registry serves: SwipeMenuListView asks it to fill the menu of each row view
 * type once, when a row of that type is first made.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
