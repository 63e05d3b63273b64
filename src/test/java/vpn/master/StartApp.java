/*
 * A launcher written as a test: it asserts nothing, so it passes whenever each step completes, and
 * what it leaves behind is the console lines and the image file. NATIVE graphics mode gives real
 * drawing, so the bitmap holds actual pixels.
 */
package vpn.master;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;

import pro.vpn_master.fast_free.hotspot_shield.R;
import server.StubApiServer;

/**
 * The app's start here: runs the stub API server on the app's API port, starts MainActivity under
 * Robolectric, waits for the server list, then prints what the screen shows and draws it to
 * target/screen.png. Run it with the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String api = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // The stub is never stopped; it lasts only as long as the test JVM.
        StubApiServer.start(URI.create(api).getPort(), Paths.get("stubs/servers.json"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.waitFor(() -> activity.serverProgressBar.getVisibility() == View.GONE);
        // The dialog is opened so the list gets built, then the looper idles to let it lay out.
        activity.showServersDialog();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("API server: " + api);
        System.out.println("Layout: " + (activity.connectButton.getVisibility() == View.VISIBLE ? "disconnected, connect button" : "connected"));
        System.out.println("Selected server: " + (activity.selectedServer == null ? "none" : activity.countryText.getText()));
        System.out.println("Server list (" + activity.servers.size() + " entries):");
        activity.servers.forEach(server -> System.out.println("  " + (server.isAd() ? "[ad slot]"
                : server.getCountryName() + " " + server.getIp() + (server.isPremium() ? " VIP" : ""))));
        // Hidden again so the picture shows the main screen.
        activity.hideServersDialog();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ must already exist, or FileOutputStream throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/screen.png");
    }
}
