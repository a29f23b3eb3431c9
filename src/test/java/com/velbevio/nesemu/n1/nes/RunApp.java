/*
 * Runs the whole app once under Robolectric with native graphics and reports what it shows. The
 * Selrafen SDK and JuAdUtil are pointed at local servers before MainActivity is built, so the
 * activity's first requests already reach them. Real-time pauses give the SDKs' own threads time
 * to finish their network work, while idleFor advances only the main looper's clock; both kinds of
 * waiting are needed. It then prints a view tree for each ad container and draws the window into
 * target/screenshot.png.
 */
package com.velbevio.nesemu.n1.nes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.juad.android.util.JuAdUtil;
import com.selrafen.SelrafenTesting;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import standin.JuAdServer;

/**
 * The README's start, not part of the test run: the main Activity under Robolectric with the
 * stand-in servers on 127.0.0.1, printing what each ad slot holds and saving a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void start() throws Exception {
		SelrafenTesting.start();
		// JuAdServer.start returns the address that JuAdUtil.AD_SERVER_URL then points at.
		JuAdUtil.AD_SERVER_URL = JuAdServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SelrafenTesting.pause(3000);
		// a minute of the app's time: the banners rotate, and a slot whose ad did not come moves on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// A second real-time pause lets the SDK threads answer the requests that the minute of
		// looper time set off.
		SelrafenTesting.pause(3000);
		String[] slots = { "ads_game_top_layout", "ads_place_1_layout", "ads_place_2_layout", "ads_place_3_layout",
				"ads_place_4_layout", "ads_place_5_layout", "ads_place_6_layout", "ads_place_7_layout" };
		for (String slot : slots) {
			View view = activity.findViewById(activity.getResources().getIdentifier(slot, "id", activity.getPackageName()));
			System.out.println(slot + ": " + describe(view));
		}
		View root = activity.getWindow().getDecorView();
		// Measured and laid out by hand at the window's current size, so draw works on a complete
		// layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		// ARGB_8888 uses four bytes per pixel; under GraphicsMode NATIVE the canvas really
		// renders.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist, or
		// FileOutputStream throws FileNotFoundException.
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * A TextView prints its class and quoted text, a group prints its children recursively inside
	 * brackets, and anything else, or a group with no children, prints its class name alone. For
	 * example, a FrameLayout holding one TextView "MobFox" gives android.widget.FrameLayout
	 * [android.widget.TextView "MobFox"].
	 */
	private static String describe(View view) {
		String name = view.getClass().getName();
		if (view instanceof TextView)
			return name + " \"" + ((TextView) view).getText() + "\"";
		StringBuilder children = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				children.append(children.length() > 0 ? ", " : "").append(describe(((ViewGroup) view).getChildAt(i)));
		return children.length() > 0 ? name + " [" + children + "]" : name;
	}
}
