/*
 * Moves a view by a fling velocity that shrinks each frame. Each update converts deltaTime to
 * seconds, reports dx and dy to the listener, then scales both velocities by factor. It stops once
 * either axis drops to the threshold or below, and sends onComplete on that final frame.
 */
package com.zenretix.likeStudy.widget.gestureImageview;

/**
 * 这里定义fling手势更新状态的规则
 */
public class FlingAnimation implements Animation {

	//速度衰减因子，相当于摩擦力的大小，0是完全摩擦，1无摩擦
    private float factor = 0.95f;

    private float velocityX;//x轴速度
    private float velocityY;//y轴速度
    private float threshold = 10.0f;//速度阈值
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {

    	//换算成秒
        float seconds = deltaTime / 1000.0f;
        //计算位移
        float dx = velocityX * seconds;
        float dy = velocityY * seconds;

        //模拟摩擦力，计算下一帧运动速度
        velocityX = velocityX * factor;
        // Decay is applied once per call, not per second, e.g. 1000 becomes 950 whatever deltaTime
        // is; the moved distance uses the velocity before decay.
        velocityY = velocityY * factor;
        
        //x、y两个方向的速度都>阈值则动画继续，否则动画结束
        boolean keepGoing = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        //如果监听器不为空，则为其发送更新动画状态
        if (listener != null) {
            listener.onMove(dx, dy);
            if (!keepGoing) {
                listener.onComplete();
            }
        }

        return keepGoing;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
