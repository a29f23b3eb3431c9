/*
 * Uses the same frame computation as Rotate3dAnimation, but the camera turns about the Y axis, so
 * the view swings sideways instead of tipping.
 */
package com.huawei.juad.android.anim;

import android.graphics.Camera;

/**
 * Rotate3dAnimation about the vertical (Y) axis.
 */
public class Rotate3dAnimationVert extends Rotate3dAnimation {
    public Rotate3dAnimationVert(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
            boolean reverse) {
        super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }

    @Override
    void rotate(Camera camera, float degrees) {
        camera.rotateY(degrees);
    }
}
