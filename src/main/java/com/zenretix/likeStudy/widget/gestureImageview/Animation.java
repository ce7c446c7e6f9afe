package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * 这里定义处理动画更新的方法
 */
public interface Animation {
    
	/**
	 * 更新传入的修饰view的动画状态
	 * @param view 修饰的view
	 * @param deltaTime 经过的时间（毫秒）
	 * @return 动画是否继续
	 */
    public boolean update(GestureImageView view, long deltaTime);
}
