/*
 * Draws the view's picture as a circle. onDraw fills an outer ring and then an inner ring with
 * plain colour, and each ring takes the border thickness off the radius. It then fills the radius
 * that is left with the picture through a BitmapShader whose matrix centre-crops it. toBitmap
 * turns any drawable into a bitmap for that shader. One shared Paint draws both rings and picture,
 * so setColorFilter passing the filter to it tints them alike.
 */
package com.zenretix.likeStudy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenretix.likeStudy.R;

/**
 * ImageView drawn as a circle, centre-cropped, with up to two border rings: border_outside_color
 * on the outside and border_inside_color inside it, each border_thickness wide. A colour left at 0
 * draws no ring.
 */
public class RoundImageView extends ImageView {

	// R.attr ids in ascending order, as obtainStyledAttributes needs
	private static final int[] ATTRS = { R.attr.border_thickness, R.attr.border_inside_color, R.attr.border_outside_color };

	/**
	 * These are read only from XML attributes. The one-argument constructor leaves thickness and
	 * both colours at 0, so it draws no rings.
	 */
	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		borderThickness = a.getDimensionPixelSize(0, 0);
		insideColor = a.getColor(1, 0);
		outsideColor = a.getColor(2, 0);
		a.recycle();
	}

	/** The view's colour filter (a grey head, say) applies to the circle drawn here too. */
	@Override
	public void setColorFilter(ColorFilter cf) {
		super.setColorFilter(cf);
		paint.setColorFilter(cf);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		// The same Paint still holds the picture shader from the previous draw. Clearing it first
		// makes the rings draw in their plain colour.
		paint.setShader(null);
		if (borderThickness > 0 && outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (borderThickness > 0 && insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		// Example: a 100-pixel view with thickness 30 and both colours set starts at radius 50 and
		// ends at 50 - 30 - 30 = -10, so only the rings are drawn.
		if (radius <= 0) {
			return;
		}
		// 居中裁剪：短边缩放到直径
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Example: a 200x100 bitmap in a 100x100 view with radius 50 gets scale 1. It is shifted
		// by 50 - 100 = -50 in x and 50 - 50 = 0 in y, so its middle 100x100 square sits under the
		// circle.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, such as a colour drawable, is rendered at the view's
		// size. A non-bitmap drawable gets a new bitmap on every draw.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
