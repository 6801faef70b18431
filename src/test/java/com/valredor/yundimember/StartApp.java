/*
 * Drives the app under Robolectric the way a launcher would, then captures what it shows. The
 * MAIN/LAUNCHER intent for the package is resolved through the package manager to a class name,
 * and that class is loaded by reflection and set up. show idles, draws and lists the screen. With
 * a login value on the login screen, the activity the login starts is rebuilt from its recorded
 * intent and shown as well.
 */
package com.valredor.yundimember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valredor.yundimember.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; surefire leaves it out unless asked with -Dtest=StartApp): plays the host's
 * part only. It resolves the manifest's launcher activity, starts it, saves a PNG of the window under
 * target/screens/ and prints the texts on screen. With -Dlogin=PHONE/PASSWORD it types them into the
 * login form, taps the login button and then shows the screen the app opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.valredor.yundimember");
		// resolveActivity picks the single launcher entry; its activityInfo.name is the fully
		// qualified class that Class.forName needs.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo.name;
		// asSubclass throws ClassCastException if the resolved class is not an Activity; setup
		// runs create, start, postCreate, resume and visible in that order.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
		show(activity, "start");
		String login = System.getProperty("login");
		// The value must hold a slash: "phone/pass" splits into [0] phone and [1] password, while
		// a value without one throws ArrayIndexOutOfBoundsException at [1].
		if (login != null && activity instanceof LoginActivity) {
			((EditText) activity.findViewById(R.id.clearet_login_phone)).setText(login.split("/")[0]);
			((EditText) activity.findViewById(R.id.clearet_login_password)).setText(login.split("/")[1]);
			activity.findViewById(R.id.btn_login_submit).performClick();
			// Runs the work the click posted, so any startActivity call has been recorded before
			// it is read.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric records started activities instead of launching them; null means the
			// login opened nothing, and only the start screen is saved.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				show(Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get(), "after-login");
			}
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		// Pending layout and drawing work runs first; createBitmap rejects a width or height of 0.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view; under the configured qualifiers, 360x640 dp at xhdpi's factor
		// of 2, a full-window view gives 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; mkdirs returning false for an existing folder is
		// ignored, and a PNG of the same name is overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
		printTexts(root);
	}

	/**
	 * Depth-first, pre-order walk, so texts print in view-tree order; a view that is INVISIBLE or
	 * GONE is skipped with its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty text falls back to the hint, so an empty field prints its placeholder; when
			// both are empty or the hint is null, nothing prints.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
