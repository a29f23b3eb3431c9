/*
 * Lists the banner's change-over effects, from none through rotations, fades and slides to a
 * random pick.
 */
package com.huawei.juad.android.anim;

/**
 * The banner's change-over animations (see JuAdView.setAnimationMode).
 */
public enum AnimationType {
    ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA, ROTATE_VERTICAL_AXIS, TRANSLATE_LEFT, TRANSLATE_RIGHT, RANDOM
}
