package com.opera.core.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * A comparator that compare two size object.
 */
final class SizeComparator implements Comparator {
	/** The owner of the comparator. */
	final CameraPreview owner;

	/**
	 * Constructor.
	 */
	SizeComparator(CameraPreview owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Object a, Object b) {
		final Camera.Size sizeA = (Camera.Size)a;
		final Camera.Size sizeB = (Camera.Size)b;
		// Orders ascending by pixel area. Sizes with equal area compare as equal and keep their
		// order under Collections.sort.
		return (sizeA.width * sizeA.height) - (sizeB.width * sizeB.height);
	}
}
