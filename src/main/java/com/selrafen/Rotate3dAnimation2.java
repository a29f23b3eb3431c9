/*
 * Animation that rotates a view about the vertical axis through (centerX, centerY), moving the
 * angle linearly from fromDegrees to toDegrees. Angles within 14 degrees of ±90 snap to exactly
 * ±90, showing the view edge-on.
 */
package com.selrafen;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation2 extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;
    private Camera camera;

    public Rotate3dAnimation2(float fromDegrees, float toDegrees,
	    float centerX, float centerY) {
	this.fromDegrees = fromDegrees;
	this.toDegrees = toDegrees;
	this.centerX = centerX;
	this.centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
	final float fromDegrees = this.fromDegrees;
	// Linear interpolation: from 0 to 90 at time 0.5 gives 45.
	float degrees = fromDegrees + (toDegrees - fromDegrees)
		* interpolatedTime;

	final float centerX = this.centerX;
	final float centerY = this.centerY;
	final Camera camera = this.camera;

	final Matrix matrix = t.getMatrix();

	// Snapped angles skip the depth translation that the normal branch uses.
	if (degrees <= -76.0f) {
	    degrees = -90.0f;
	    camera.save();
	    camera.rotateY(degrees);
	    camera.getMatrix(matrix);
	    camera.restore();
	} else if (degrees >= 76.0f) {
	    degrees = 90.0f;
	    camera.save();
	    camera.rotateY(degrees);
	    camera.getMatrix(matrix);
	    camera.restore();
	} else {
	    camera.save();
	    // Pushing the camera out by centerX along z, rotating, and pulling back places the
	    // rotation axis at that depth rather than at the view plane.
	    camera.translate(0.0f, 0.0f, centerX);
	    camera.rotateY(degrees);
	    camera.translate(0.0f, 0.0f, -centerX);
	    camera.getMatrix(matrix);
	    camera.restore();
	}

	// The pre- and post-translation move the pivot from the view's origin to (centerX, centerY).
	matrix.preTranslate(-centerX, -centerY);
	matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
	    int parentHeight) {
	super.initialize(width, height, parentWidth, parentHeight);
	// The camera is created only here, so applyTransformation depends on initialize having run
	// first.
	camera = new Camera();
    }
}
