package com.zenretix.likeStudy.view;

/**
 * Which way the main screen's pager may be swiped, set by MainActivity for each tab and for each
 * fragment it shows. left allows moving to the page on the left (finger moving right), right
 * allows moving to the page on the right (finger moving left); MyNewViewPager reads both.
 */
public class SlidingView {

	public static boolean left = true;
	public static boolean right = true;
}
