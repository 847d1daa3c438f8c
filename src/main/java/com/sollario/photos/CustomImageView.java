package com.sollario.photos;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.sollario.photos.pinchzoom.EdgeTouchListener;

/**
 * A NormalImageView that, once setZoomable has been called, zooms with a pinch (up to 4x) and pans
 * with a drag while zoomed. Zooming starts from the matrix of the current scale type, and the
 * view returns to that scale type when zoomed back out or given a new image.
 */
public class CustomImageView extends NormalImageView {

	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;
	private EdgeTouchListener edgeListener;
	private Matrix matrix = new Matrix();
	private ScaleType baseScaleType;
	private float scale = 1f;
	private boolean dragging = false;
	private float lastX, lastY;

	public CustomImageView(Context context, DrawableManager drawMan, LoadingListener lListener) {
		super(context, drawMan, lListener);
	}

	public void setEdgeListener(EdgeTouchListener edgeListener) {
		this.edgeListener = edgeListener;
	}

	public void setZoomable() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getDrawable() == null) {
					return false;
				}
				if (scale == 1f) {
					matrix.set(getImageMatrix());
					baseScaleType = getScaleType();
					setScaleType(ScaleType.MATRIX);
				}
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				if (scale <= 1.01f) {
					resetZoom();
				} else {
					matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleDetector == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			if (dragging && scale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			dragging = true;
			lastX = event.getX();
			lastY = event.getY();
		} else if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			dragging = false;
		}
		// While zoomed the drag belongs to the image, not to a pager around it.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (scaleDetector != null && scale != 1f) {
			resetZoom();
		}
		super.setImageDrawable(drawable);
	}

	private void resetZoom() {
		scale = 1f;
		matrix.reset();
		if (baseScaleType != null) {
			setScaleType(baseScaleType);
		}
	}

	/**
	 * Keeps the image over the view (or centred where it is smaller), and tells the edge listener
	 * when a drag has been stopped at the left or right edge.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = clampShift(bounds.left, bounds.right, getWidth());
		float dy = clampShift(bounds.top, bounds.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		if (dx != 0 && dragging && edgeListener != null) {
			edgeListener.edgeReached(dx < 0);
		}
	}

	private float clampShift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
