/*
 * Checks the wallpaper pager's download and set-wallpaper buttons against the PictureServer: the
 * files saved under the public Pictures folder, the media-scan broadcast, the toasts, and the
 * button state as pages change. Each test opens the pager at an index into the id list set up
 * before it. Failures are produced with an id the server lacks, with a server that breaks off
 * midway, and with the networks disconnected.
 */
package com.draberix.ganpatibappa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.sun.net.httpserver.HttpExchange;

import example.wallpapers.PictureServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PagerActivityTest extends ServedApp {

    final JR jr = JR.getInstance();

    /**
     * Runs before each test. Index i maps to the i-th id: index 1 is id 2, index 2 is id 7, index
     * 3 is id 1 and index 6 is id 3.
     */
    @Before
    public void serveGrid() throws Exception {
        serve(PICTURES);
        // The grid as MainActivity leaves it: id 7 is not on the server.
        jr.imageData.clear();
        jr.imageData.addAll(Arrays.asList(5, 2, 7, 1, 4, 6, 3));
        jr.setTotal(7);
    }

    Activity open(int index) {
        return Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("INDEX", index)).setup().get();
    }

    /**
     * The location where the app is expected to save picture id, here as image_<id>.jpg.
     */
    static File saved(int id) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ganpati Ganesh HD Wallpapers/image_" + id + ".jpg");
    }

    @Test
    public void downloadSavesThePictureAndDisablesTheButton() throws Exception {
        Activity pager = open(1);
        final Button download = (Button) pager.findViewById(R.id.download);
        assertTrue(download.isEnabled());

        download.performClick();
        // The progress dialog appears as soon as the button is clicked, before the download
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        runUntil(() -> !download.isEnabled());
        assertEquals("Image Downloaded Succesfully", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(read(new File(PICTURES, "imgs/2.jpg")), read(saved(2)));
        // An alpha of 0.5 goes with the disabled state, and 1 with the enabled one.
        assertEquals(0.5f, download.getAlpha(), 0f);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved(2)), scan.getData());

        // Swiping updates the button; a picture already saved disables it when its page shows.
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(download.isEnabled());
        assertEquals(1f, download.getAlpha(), 0f);
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        assertFalse(download.isEnabled());
        // A newly opened pager at index 1 starts disabled because id 2's file already exists.
        assertFalse(open(1).findViewById(R.id.download).isEnabled());
    }

    @Test
    public void setWallpaperOffersTheSavedPicture() throws Exception {
        final Activity pager = open(3);
        pager.findViewById(R.id.set_wallpaper).performClick();
        // The chooser is started only after the download completes, so the test waits for it.
        runUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set As", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        // The attached data must point to the saved copy of id 1, the picture at index 3.
        assertEquals(saved(1).getAbsolutePath(), new File(attach.getData().getPath()).getAbsolutePath());
        assertArrayEquals(read(new File(PICTURES, "imgs/1.jpg")), read(saved(1)));
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        // Index 2 is id 7, which the server answers with 404.
        Activity pager = open(2);
        Button download = (Button) pager.findViewById(R.id.download);

        download.performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There is some problem to Download Image", ShadowToast.getTextOfLatestToast());
        // A failed download leaves the button enabled so the user can try again.
        assertTrue(download.isEnabled());

        pager.findViewById(R.id.set_wallpaper).performClick();
        runUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("There is some problem to set Wallpaper", ShadowToast.getTextOfLatestToast());

        // Cut short midway, neither leaves a part that a later try takes for the whole picture.
        serve(new PictureServer(PICTURES) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 makes HttpServer send the body chunked, so the client cannot tell
                // from the headers how long it should be.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(read(new File(PICTURES, "imgs/3.jpg")), 0, 1000);
                throw new IOException("cut short");
            }
        });
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(6);
        download.performClick();
        runUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("There is some problem to Download Image", ShadowToast.getTextOfLatestToast());
        pager.findViewById(R.id.set_wallpaper).performClick();
        runUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("There is some problem to set Wallpaper", ShadowToast.getTextOfLatestToast());
        serve(PICTURES);
        pager.findViewById(R.id.set_wallpaper).performClick();
        runUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        // The saved file must be the whole picture, so nothing left from the broken transfers is
        // reused as complete.
        assertArrayEquals(read(new File(PICTURES, "imgs/3.jpg")), read(saved(3)));

        goOffline();
        download.performClick();
        // The warning is checked without running the looper, so it must be shown during the click
        // itself.
        assertEquals("You are not connected with Internet, Please check your Internet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
