package torrotro.combustible;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import torrotro.combustible.activities.ActivityLogin;

/**
 * The start command (README): the stand-in server, then the launcher activity in Robolectric
 * pointed at it, its first screen drawn into target/start.png. Run with
 * {@code mvn -B test -Dtest=StartApp}; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty("combustible.server", server.start());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "torrotro.combustible.firebaseinitprovider");
        try {
            // visible() attaches the window so the decor view is measured and laid out; with a
            // width or height of 0, createBitmap would throw.
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().visible().get();
            // Runs the work posted during setup so the drawing shows the settled first screen.
            shadowOf(Looper.getMainLooper()).idle();
            View root = login.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Stand-in server at " + server.baseAddress() + "; first screen in " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
