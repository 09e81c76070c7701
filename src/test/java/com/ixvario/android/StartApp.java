/*
 * Launches the main activity against the test server with the player service running, and waits
 * until the first new-book slot has both its title and its cover. It then draws the whole window
 * into a PNG and walks the view tree, printing each visible non-empty text. The fixed qualifiers
 * give the window a known size, and native graphics mode makes the drawing produce real pixels.
 */
package com.ixvario.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvario.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the launcher activity as a user would, with the stand-in
 * server, saves target/screenshot.png and prints the texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The player is started as the system would start it, so the screen is captured with the
		// service already running.
		startPlayer();
		// The screenshot is taken only once both the text and the drawable of the first new-book
		// slot are set, so the cover is not caught blank.
		waitFor(() -> ((TextView) main.findViewById(R.id.bookcity_xinshu_tv_1)).getText().length() > 0
				&& ((ImageView) main.findViewById(R.id.bookcity_xinshu_iv_1)).getDrawable() != null);
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix: 360dp by
		// 640dp at xhdpi's factor of two gives 720 by 1280 pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png\nTexts on the screen:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped with its whole subtree, so texts inside a hidden
		// container are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
