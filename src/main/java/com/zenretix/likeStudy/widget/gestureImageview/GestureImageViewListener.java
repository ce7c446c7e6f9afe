package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * Receives position, zoom and touch-movement updates as floats.
 */
public interface GestureImageViewListener {
	/**
	 * 更新位置
	 * @param aX 
	 * @param aY
	 */
    public void onPosition(float aX, float aY);

	/**
	 * 更新缩放比例
	 * @param aZoom
	 */
    public void onScale(float aZoom);

	/**
	 * 触摸时的回调
	 * @param deltaX
	 * @param deltaY
	 */
    public void onTouch(float deltaX, float deltaY);
}
