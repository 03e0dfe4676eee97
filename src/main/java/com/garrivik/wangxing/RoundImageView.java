/*
 * Image view that replaces ImageView's own drawing with circles centred in the view: first the
 * optional outer ring, then the optional inner ring, then the picture cut to the circle that is
 * left. The three border values are read once from XML attributes. onDraw turns any drawable into
 * a bitmap with toBitmap before using it as a shader.
 */
package com.garrivik.wangxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: draws its image cut to a circle, inside up to two rings (outside and inside
 * colour, each border_thickness wide; a ring without a colour is left out).
 */
public class RoundImageView extends ImageView {
	/**
	 * Each drawn ring takes this many pixels off the radius; a colour of 0 (fully transparent)
	 * means that ring is not drawn.
	 */
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	/**
	 * Does not call super, so the image is painted only through the circles below. Radius trace: a
	 * 100 x 80 view gives radius 40; with thickness 4 and both colours set, the outer ring fills
	 * radius 40, the inner ring radius 36, and the picture radius 32.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		// Clears any shader left on the shared paint, so the rings are filled with flat colour.
		mPaint.setShader(null);
		// 外圈、内圈边框
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
			radius -= mBorderThickness;
		}
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
			radius -= mBorderThickness;
		}
		// Rings as wide as the view or wider leave no room for the picture.
		if (radius <= 0) {
			return;
		}
		// 图片按短边缩放到圆的直径，居中裁成圆形
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the bitmap's shorter side to the circle's diameter and centres it: a 200 x 100
		// bitmap with radius 32 gets scale 0.64 and becomes 128 x 64, shifted so its centre lands
		// on (cx, cy); the excess on the longer side falls outside the circle.
		float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setShader(null);
	}

	/**
	 * Returns the drawable's own bitmap when it has one; otherwise it renders the drawable into a
	 * new ARGB bitmap.
	 */
	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 非位图（如形状）按自身大小画到位图上，没有大小时用控件大小
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
