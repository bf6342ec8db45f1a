package com.android.pinchzoom;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Pan and pinch zoom on an ImageView, done by PhotoView.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}

	/**
	 * Drops the user's zoom and pan, back to the fitted image.
	 */
	public void resetMatrix() {
		setDisplayMatrix(new Matrix());
	}
}
