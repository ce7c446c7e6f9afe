package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * 移动动画
 */
public interface MoveAnimationListener {
	/**
	 * 用于更新移动位置
	 * @param x
	 * @param y
	 */
    public void onMove(float x, float y);
}
