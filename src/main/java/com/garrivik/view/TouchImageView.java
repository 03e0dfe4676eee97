/*
 * Shows a picture fitted to the view and lets it be pinched larger and dragged. One matrix holds
 * both the fit and the zoom: fitImage resets it whenever the drawable or the view size changes.
 * saveScale is the zoom relative to the fitted size, so the drawn scale is fitScale × saveScale.
 * Each event goes first to the scale detector and then to the drag switch. Every change ends in
 * keepInside, which clamps the position and updates onLeftSide/onRightSide for the pager.
 */
package com.garrivik.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that fits the view and can be pinched larger (up to 3x) and dragged while larger. It
 * tells ImageShowViewPager when the pager may take the gesture: when not zoomed, or when the
 * picture already touches the edge being dragged past (onLeftSide / onRightSide).
 */
public class TouchImageView extends ImageView {
	/**
	 * The scale detector sets ZOOM, ACTION_DOWN sets DRAG, and lifting a finger or cancelling sets
	 * NONE.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	public boolean onLeftSide = false;
	public boolean onRightSide = false;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private int mode = NONE;
	// 相对适配大小的放大倍数
	private float saveScale = MIN_SCALE;
	private float fitScale = 1f;
	private float fitWidth, fitHeight;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mode = ZOOM;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the zoom and then recomputes the factor actually applied. Example:
				// saveScale 2.5 × 1.5 = 3.75, clamped to 3, so the factor becomes 3 / 2.5 = 1.2.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
				factor = newScale / saveScale;
				saveScale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	/**
	 * The pager may scroll when the picture is at its fitted size and no pinch is going on.
	 */
	public boolean pagerCanScroll() {
		return mode != ZOOM && saveScale <= MIN_SCALE;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// 图片按比例缩放到控件内并居中
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// setImageDrawable can run from ImageView's constructor before this class's fields are
		// initialised, which is why matrix may still be null here.
		if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		// Example: a 1080×1920 view and a 2000×1000 bitmap give min(0.54, 1.92) = 0.54, drawn
		// 1080×540 and moved down by 690.
		fitScale = Math.min((float) viewWidth / bmWidth, (float) viewHeight / bmHeight);
		fitWidth = bmWidth * fitScale;
		fitHeight = bmHeight * fitScale;
		saveScale = MIN_SCALE;
		matrix.reset();
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
		// The fitted picture lies fully inside the view, so both edges count as reached.
		onLeftSide = true;
		onRightSide = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first, so onScaleBegin can set ZOOM before the switch reads mode.
		scaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(curr);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging only moves a zoomed picture; after one finger of a pinch lifts, mode stays
			// NONE until a new touch starts.
			if (mode == DRAG && saveScale > MIN_SCALE) {
				matrix.postTranslate(curr.x - last.x, curr.y - last.y);
				keepInside();
				last.set(curr);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// Consumes every event so that the whole gesture stays with this view.
		return true;
	}

	/**
	 * Keeps the enlarged picture covering the view (centred where it is smaller than the view),
	 * then notes which edges it touches.
	 */
	private void keepInside() {
		float[] m = new float[9];
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];
		// The size is taken from fitWidth × saveScale rather than read back from the matrix.
		float width = fitWidth * saveScale;
		float height = fitHeight * saveScale;
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float dx = 0, dy = 0;
		if (width <= viewWidth) {
			// Example: view width 1080, picture width 1620, transX 100 goes to the branch below,
			// which gives dx = -100, flush left.
			dx = (viewWidth - width) / 2 - transX;
		} else if (transX > 0) {
			dx = -transX;
		} else if (transX + width < viewWidth) {
			dx = viewWidth - (transX + width);
		}
		if (height <= viewHeight) {
			dy = (viewHeight - height) / 2 - transY;
		} else if (transY > 0) {
			dy = -transY;
		} else if (transY + height < viewHeight) {
			dy = viewHeight - (transY + height);
		}
		matrix.postTranslate(dx, dy);
		transX += dx;
		// One pixel of tolerance absorbs float rounding when the picture sits exactly at an edge.
		onLeftSide = transX >= -1;
		onRightSide = transX + width <= viewWidth + 1;
		setImageMatrix(matrix);
	}
}
