/*
 * Builds fresh 700 ms change-over animations for the ad views. There are slides measured in
 * fractions of the parent, alpha fades, and 3D turns through Rotate3dAnimation2. Callers get new
 * instances every time, so one animation is never shared between views. randomPair returns an in
 * and out pair for one change-over.
 */
package com.selrafen;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

final class AnimationFactory
{
	private static final int DURATION = 700;
	/**
	 * One generator is shared by every call; java.util.Random is thread-safe.
	 */
	private static final Random random = new Random();

	/**
	 * Values are fractions of the parent's size. A value of 1 is a whole parent width or height,
	 * so going from 1 to 0 slides the view in from one edge.
	 */
	private static Animation push(float fromX, float toX, float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY,
				Animation.RELATIVE_TO_PARENT, toY);
		a.setDuration(DURATION);
		return a;
	}

	/**
	 * Both members of a pair move in the same direction. leftPushIn enters from the right edge
	 * while leftPushOut leaves past the left edge, so the ads travel together.
	 */
	static Animation leftPushIn() { return push(1f, 0f, 0f, 0f); }
	static Animation leftPushOut() { return push(0f, -1f, 0f, 0f); }
	static Animation rightPushIn() { return push(-1f, 0f, 0f, 0f); }
	static Animation rightPushOut() { return push(0f, 1f, 0f, 0f); }
	static Animation topPushIn() { return push(0f, 0f, 1f, 0f); }
	static Animation topPushOut() { return push(0f, 0f, 0f, -1f); }
	static Animation bottomPushIn() { return push(0f, 0f, -1f, 0f); }
	static Animation bottomPushOut() { return push(0f, 0f, 0f, 1f); }

	static Animation fadeIn() {
		Animation a = new AlphaAnimation(0f, 1f);
		a.setDuration(DURATION);
		return a;
	}

	static Animation fadeOut() {
		Animation a = new AlphaAnimation(1f, 0f);
		a.setDuration(DURATION);
		return a;
	}

	static Animation rotate3dIn(float centerX, float centerY) {
		// The in turn goes from edge-on (-90) to flat, and the out turn goes from flat to edge-on
		// (90). Played together, the old ad turns away as the new one turns in.
		Animation a = new Rotate3dAnimation2(-90f, 0f, centerX, centerY);
		a.setDuration(DURATION);
		return a;
	}

	static Animation rotate3dOut(float centerX, float centerY) {
		Animation a = new Rotate3dAnimation2(0f, 90f, centerX, centerY);
		a.setDuration(DURATION);
		return a;
	}

	// one of the push or fade pairs, [0] in and [1] out
	static Animation[] randomPair() {
		// nextInt(5) gives 0 to 4, and only 4 reaches the default, so each of the five pairs has
		// the same chance.
		switch (random.nextInt(5)) {
		case 0: return new Animation[] { leftPushIn(), leftPushOut() };
		case 1: return new Animation[] { rightPushIn(), rightPushOut() };
		case 2: return new Animation[] { topPushIn(), topPushOut() };
		case 3: return new Animation[] { bottomPushIn(), bottomPushOut() };
		default: return new Animation[] { fadeIn(), fadeOut() };
		}
	}
}
