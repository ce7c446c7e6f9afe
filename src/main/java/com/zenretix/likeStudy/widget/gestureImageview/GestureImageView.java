/*
 * Shows a picture through an image matrix built from three numbers: a zoom relative to the
 * fit-to-view scale, and the offset of the picture's centre from the view's centre. Touches go to
 * the scale detector, whose pinch steps call zoomBy. While no pinch is in progress they also go to
 * the gesture detector, whose scrolls call moveBy and whose flings run a FlingAnimation through
 * animate, which calls moveBy each frame. Every change ends in applyMatrix, which clamps the
 * offsets against the current picture size and then builds the matrix. A new picture resets this
 * state, and a new view size reapplies it.
 */
package com.zenretix.likeStudy.widget.gestureImageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动、甩动的图片View
 * The picture is first fitted into the view and centred. Two fingers zoom it (1x to MAX_ZOOM, around
 * the pinch point), one finger drags it, and a fling keeps it moving through FlingAnimation. It is
 * kept covering the view where it is larger than the view, and centred where it is smaller. A
 * single tap is passed to the OnClickListener.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5.0f;

	private Matrix matrix = new Matrix();
	private float zoom = 1.0f;//相对适配大小的缩放比例
	private float offsetX = 0;//图片中心相对view中心的偏移
	private float offsetY = 0;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Only the animation held here keeps running. Setting this to null or to another animation
	 * stops the frame callback already posted for it.
	 */
	private Animation animation;//当前动画
	/**
	 * Time of the previous frame, so each update gets the milliseconds elapsed since the one
	 * before.
	 */
	private long lastFrameTime;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new finger down stops any running fling, so the picture stays under the
				// finger.
				animation = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector reports the scroll distance as old minus new position. It is
				// negated here so the picture moves with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						moveBy(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				animate(fling);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// 双指缩放时不拖动
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always consuming the event keeps the following moves and the up coming to this view.
		return true;
	}

	/**
	 * Runs the animation once per frame until its update returns false or another starts.
	 */
	private void animate(Animation anim) {
		animation = anim;
		lastFrameTime = SystemClock.uptimeMillis();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				// A frame posted for an earlier animation finds a different or null current
				// animation and stops reposting.
				if (animation != anim) {
					return;
				}
				long now = SystemClock.uptimeMillis();
				boolean keepGoing = anim.update(GestureImageView.this, now - lastFrameTime);
				lastFrameTime = now;
				if (keepGoing) {
					postOnAnimation(this);
				} else {
					animation = null;
				}
			}
		});
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newZoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * factor));
		// The factor is recomputed from the clamped zoom, so at 1x or at the 5x limit further
		// pinching neither scales nor shifts the picture.
		factor = newZoom / zoom;
		zoom = newZoom;
		// 保持焦点下的图片位置不变
		float cx = getWidth() / 2f + offsetX;
		float cy = getHeight() / 2f + offsetY;
		// The picture point under the focus stays put while the distance to the centre scales by
		// the factor. Example: in a 400-pixel-wide view with offset 0, factor 2 at focusX 100
		// moves the centre from 200 to 100 + 100*2 = 300, giving offsetX 100. applyMatrix then
		// clamps it.
		offsetX = focusX + (cx - focusX) * factor - getWidth() / 2f;
		offsetY = focusY + (cy - focusY) * factor - getHeight() / 2f;
		applyMatrix();
	}

	private void moveBy(float dx, float dy) {
		offsetX += dx;
		offsetY += dy;
		applyMatrix();
	}

	/**
	 * 新图片从适配大小、居中开始
	 */
	private void reset() {
		zoom = 1.0f;
		offsetX = 0;
		offsetY = 0;
		animation = null;
		applyMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit scale depends on the view size, so the matrix is rebuilt with the same zoom and
		// offsets.
		applyMatrix();
	}

	private void applyMatrix() {
		// called from ImageView's constructor before the fields are set
		if (matrix == null) {
			return;
		}
		Drawable drawable = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (drawable == null || vw == 0 || vh == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Example: a 1000x500 picture in a 500x500 view fits at scale 0.5 (500x250). At zoom 2 the
		// scale is 1, so it is 1000x500, maxX is 250 and maxY is 0, which keeps it vertically
		// centred.
		float scale = Math.min((float) vw / dw, (float) vh / dh) * zoom;
		float w = dw * scale;
		float h = dh * scale;
		// 图片大于view时不露出边缘，小于时居中
		float maxX = Math.max(0, (w - vw) / 2f);
		float maxY = Math.max(0, (h - vh) / 2f);
		offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
		offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
		matrix.setScale(scale, scale);
		// The translation first centres the scaled picture in the view, then adds the clamped
		// offset.
		matrix.postTranslate((vw - w) / 2f + offsetX, (vh - h) / 2f + offsetY);
		setImageMatrix(matrix);
	}
}
