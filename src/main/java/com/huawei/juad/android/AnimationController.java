/*
 * Builds a two-part transition for the ad view from an AnimationType and hands both parts to the
 * JuAdView. Each branch creates a first and a second Animation whose end and start states meet:
 * alpha 0.5, rotation 90 and 270 degrees, or translation by half the width. Both parts get the
 * shared listener and are stored on the view, and then only the first part is started. Unknown or
 * null types clear both parts, so nothing runs.
 */
package com.huawei.juad.android;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.huawei.juad.android.anim.AnimationType;
import com.huawei.juad.android.anim.Rotate3dAnimation;
import com.huawei.juad.android.anim.Rotate3dAnimationVert;

/**
 * animation control 
 *
 */
class AnimationController
{
    /**
     * Given to every animation built here, so it is notified for both the first and the second
     * part of each transition.
     */
    private Animation.AnimationListener animationListener; // listner for aminations
    /**
     * Receives both built animations and is the view the first part runs on; its size at call time
     * feeds the rotation arguments.
     */
    private JuAdView adView; // the wrapping juads view
    
    public AnimationController(JuAdView juAdsView, Animation.AnimationListener animationListener)
    {
        adView = juAdsView;
        this.animationListener = animationListener;
    }

    /**
     * start animation applyin to webview taking argument as animation type.
     */
    public void animateAndSwapWebView(AnimationType animtype)
    {
        // Types are compared by identity; a null type matches no branch and falls to the final
        // else.
        if (animtype == AnimationType.ANIMATION_ALPHA) {
            // The fade is split unevenly: 0 to 0.5 opacity over 1000 ms, then 0.5 to 1 over 500
            // ms, both decelerating.
            AlphaAnimation alphaTypeFirst = new AlphaAnimation(0.0f, 0.5f);
            AlphaAnimation alphaTypeSecond = new AlphaAnimation(0.5f, 1.0f);
            alphaTypeFirst.setDuration(1000);
            // With fill-after off, the view drops the animated state when each part ends instead
            // of holding it.
            alphaTypeFirst.setFillAfter(false);
            alphaTypeFirst.setAnimationListener(animationListener);
            alphaTypeFirst.setInterpolator(new DecelerateInterpolator());
            alphaTypeSecond.setDuration(500);
            alphaTypeSecond.setFillAfter(false);
            alphaTypeSecond.setAnimationListener(animationListener);
            alphaTypeSecond.setInterpolator(new DecelerateInterpolator());
            adView.setAnimFirstHalf(alphaTypeFirst);
            adView.setAnimSecHalf(alphaTypeSecond);
        }else if (animtype == AnimationType.ROTATE_HORIZONTAL_AXIS) {
            // Rotation arguments are half of the view's current width and height; before the view
            // is laid out getWidth and getHeight return 0, so both are 0. The first part goes from
            // 0 to 90 degrees and the second from 270 to 360.
            Rotate3dAnimation rotate3dFirstType = new Rotate3dAnimation(0, 90,
                    adView.getWidth() / 2.0f, adView.getHeight() / 2.0f, 0.0f, true);
            Rotate3dAnimation rotate3dSecondType = new Rotate3dAnimation(270, 360,
                    adView.getWidth() / 2.0f, adView.getHeight() / 2.0f, 0.0f, true);
            rotate3dFirstType.setDuration(500);
            rotate3dFirstType.setFillAfter(false);
            rotate3dFirstType.setAnimationListener(animationListener);
            // The first part accelerates into the midpoint and the second decelerates out of it,
            // so the two read as one motion.
            rotate3dFirstType.setInterpolator(new AccelerateInterpolator());
            rotate3dSecondType.setDuration(500);
            rotate3dSecondType.setFillAfter(false);
            rotate3dSecondType.setAnimationListener(animationListener);
            rotate3dSecondType.setInterpolator(new DecelerateInterpolator());
            adView.setAnimFirstHalf(rotate3dFirstType);
            adView.setAnimSecHalf(rotate3dSecondType);
        }
        else if (animtype == AnimationType.ROTATE_VERTICAL_AXIS) {
            // Same angles, halves and timing as the horizontal case, using the vertical rotation
            // class.
            Rotate3dAnimationVert rotate3dVertFirstType = new Rotate3dAnimationVert(0, 90,
                    adView.getWidth() / 2.0f, adView.getHeight() / 2.0f, 0.0f, true);
            Rotate3dAnimationVert rotate3dVertSecondType = new Rotate3dAnimationVert(270, 360,
                    adView.getWidth() / 2.0f, adView.getHeight() / 2.0f, 0.0f, true);
            rotate3dVertFirstType.setDuration(500);
            rotate3dVertFirstType.setFillAfter(false);
            rotate3dVertFirstType.setAnimationListener(animationListener);
            rotate3dVertFirstType.setInterpolator(new AccelerateInterpolator());
            rotate3dVertSecondType.setDuration(500);
            rotate3dVertSecondType.setFillAfter(false);
            rotate3dVertSecondType.setAnimationListener(animationListener);
            rotate3dVertSecondType.setInterpolator(new DecelerateInterpolator());
            adView.setAnimFirstHalf(rotate3dVertFirstType);
            adView.setAnimSecHalf(rotate3dVertSecondType);
        }
        else if (animtype == AnimationType.TRANSLATE_LEFT) {
            // X offsets are fractions of the view's own width. For a 400 px wide view the first
            // part moves from -400 px to -200 px and the second from -200 px to 0, so the view
            // slides in from the left; Y stays at 0.
            TranslateAnimation translateLeftFirstType = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, 
                    Animation.RELATIVE_TO_SELF, 
                    -0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateLeftSecondType = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, 
                    Animation.RELATIVE_TO_SELF, 
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateLeftFirstType.setDuration(500);
            translateLeftFirstType.setFillAfter(false);
            translateLeftFirstType.setAnimationListener(animationListener);
            translateLeftFirstType.setInterpolator(new AccelerateInterpolator());
            translateLeftSecondType.setDuration(500);
            translateLeftSecondType.setFillAfter(false);
            translateLeftSecondType.setAnimationListener(animationListener);
            translateLeftSecondType.setInterpolator(new DecelerateInterpolator());
            adView.setAnimFirstHalf(translateLeftFirstType);
            adView.setAnimSecHalf(translateLeftSecondType);
        }
        else if (animtype == AnimationType.TRANSLATE_RIGHT) {
            // Mirror of the left slide: X goes from +1.0 to +0.5 of the width, then from +0.5 to
            // 0, entering from the right.
            TranslateAnimation translateRightFirstType = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, 
                    Animation.RELATIVE_TO_SELF, 0.5f, 
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            TranslateAnimation translateRightSecondType = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, 
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateRightFirstType.setDuration(500);
            translateRightFirstType.setFillAfter(false);
            translateRightFirstType.setAnimationListener(animationListener);
            translateRightFirstType.setInterpolator(new AccelerateInterpolator());
            translateRightSecondType.setDuration(500);
            translateRightSecondType.setFillAfter(false);
            translateRightSecondType.setAnimationListener(animationListener);
            translateRightSecondType.setInterpolator(new DecelerateInterpolator());
            adView.setAnimFirstHalf(translateRightFirstType);
            adView.setAnimSecHalf(translateRightSecondType);
        }
        else {
            // Clearing both parts means the check below finds no first half and starts nothing.
            adView.setAnimFirstHalf(null);
            adView.setAnimSecHalf(null);
        }
        // Only the first part is started here; the second is left on adView and nothing in this
        // class starts it.
        if (null != adView.getAnimFirstHalf()) {
            adView.startAnimation(adView.getAnimFirstHalf());
        }
    }
}
