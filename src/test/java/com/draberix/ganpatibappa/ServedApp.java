package com.draberix.ganpatibappa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import example.wallpapers.PictureServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app as the start command runs it: JR from the manifest, the picture server's replacement behind the proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServedApp {

    /**
     * This path is relative, so the tests must run from the project root.
     */
    static final File PICTURES = new File("stubs/pictures");

    final JR app = (JR) RuntimeEnvironment.getApplication();

    PictureServer server;

    void serve(File folder) throws IOException {
        serve(new PictureServer(folder));
    }

    void serve(PictureServer server) {
        // Only one server runs at a time. The old one is stopped before the proxy points
        // elsewhere.
        stopServer();
        this.server = server;
        // HttpURLConnection reads these properties, so every http request, whatever its host, goes
        // to the local server, which goes by path only.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Mobile and Wi-Fi, the networks JR asks for, disconnected. */
    void goOffline() {
        ConnectivityManager connec = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI.
        for (int type = 0; type < 2; type++)
            shadowOf(connec).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Starts the manifest's launcher activity. */
    Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest, so the tests follow whichever activity it launches.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /** Runs the main looper's clock by ms, giving the app's threads real time as it goes. */
    static void run(int ms) throws InterruptedException {
        // The clock runs in 50 ms steps with 10 ms of real sleep each: run(3000) is 60 steps,
        // about 600 ms of real time. Any ms from 1 to 50 runs one full step.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until done holds, for at most 30 s of its clock. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // This gives up silently; the caller's next assert reports the failure.
        for (int t = 0; t < 30000 && !done.getAsBoolean(); t += 50)
            run(50);
    }

    /** Whether image shows the picture of that path under the served folder. */
    static boolean shows(ImageView image, String path) {
        byte[] picture = read(new File(PICTURES, path));
        // Only the top-left pixel is compared, so two pictures alike there count as the same.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0)
                == BitmapFactory.decodeByteArray(picture, 0, picture.length).getPixel(0, 0);
    }

    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // AssertionError is unchecked, so lambdas and tests can read without a throws clause.
            throw new AssertionError(e);
        }
    }
}
