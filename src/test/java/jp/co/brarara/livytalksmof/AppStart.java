package jp.co.brarara.livytalksmof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as its host: the application comes from the
 * manifest, the launcher activity gets the launcher intent, and the main looper runs while the app
 * talks to the stand-in servers (start them first, see README). Then it prints the texts that the
 * screen shows and writes a PNG of it. Not a test: it runs only when named,
 * {@code mvn -q test -Dtest=AppStart}; {@code -Dstart.seconds} (default 15) and
 * {@code -Dstart.png} (default target/app-start.png) change how long it runs and where the PNG goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest. It is null if no activity is a launcher,
        // and the next line then throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        // Integer.getInteger reads the system property, so the default 15 gives 15000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 15);
        // Runs for the whole time even if the screen has settled, because nothing here can tell
        // when the servers stop answering.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen shows: " + AppTestBase.texts(screen));
        // Uses the size from the last layout. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png);
    }
}
