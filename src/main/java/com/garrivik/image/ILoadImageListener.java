/*
 * Callback an ImageCache invokes, passing itself, when a load finishes.
 */
package com.garrivik.image;

public interface ILoadImageListener {
	public void loadImageEnded(Object sender);
}
