package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * dx and dy are the distance for one frame, not absolute positions.
 */
public interface FlingAnimationListener {
	/**
	 * 
	 * @param dx 运动距离x
	 * @param dy 运动距离y
	 */
    public void onMove(float dx, float dy);

	/**
	 * fling动画结束
	 */
    public void onComplete();
}
