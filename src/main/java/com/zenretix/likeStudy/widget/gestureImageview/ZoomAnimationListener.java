package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * 缩放动画
 */
public interface ZoomAnimationListener {

	/**
	 * 用于更新缩放比例，焦点位置
	 * @param zoom
	 * @param focusX
	 * @param focusY
	 */
    public void onZoom(float zoom, float focusX, float focusY);

    /**
     * 缩放完成
     */
    public void onComplete();
}
