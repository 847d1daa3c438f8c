package com.sollario.photos.pinchzoom;

/**
 * Told when a drag on a zoomed image has reached its left or right edge, so the container can take
 * over the swipe.
 */
public interface EdgeTouchListener {
	void edgeReached(boolean leftEdge);
}
