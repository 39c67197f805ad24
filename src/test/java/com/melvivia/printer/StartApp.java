/*
 * Robolectric test that resolves the launcher activity through the package manager, builds it, and
 * runs the main looper until it is idle. It then passes the window's decor view to the recursive
 * print helper and draws the same view into a bitmap. Both outputs go to the console or a file;
 * the test asserts nothing.
 */
package com.melvivia.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher would (Robolectric is its host here): resolves the MAIN/LAUNCHER
 * activity, starts it, prints its view tree with the texts on screen and writes a screenshot to
 * the build directory's start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match and throws IndexOutOfBoundsException if no activity in the package
        // declares MAIN/LAUNCHER.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and the first layout, so the
        // decor view has a size by the time it is drawn below.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs any messages still posted to the main thread, so work the activity queued during
        // startup shows in the printed tree and the picture.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName());
        print(root, "");
        // The bitmap takes the measured size of the decor view. createBitmap throws if either side
        // is zero, which would happen if layout had not run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory. The target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        String png = System.getProperty("user.dir") + "/target/start.png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth-first walk that prints one line per visible view, indented two spaces per level. An
     * invisible or gone view is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0x7f000000 are looked up by name. Lower ids, and views without an id,
        // print with no name and never reach getResourceEntryName.
        String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Any TextView subclass, such as a Button or EditText, also gets its current text in
        // quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
