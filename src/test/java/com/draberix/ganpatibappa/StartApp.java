package com.draberix.ganpatibappa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: runs the app under Robolectric, its host here, against the picture
 * server's replacement on stubs/pictures, prints what the screen shows and saves it as
 * target/start.png. The README's start command runs it; the tests' command does not.
 */
public class StartApp extends ServedApp {

    @Test
    public void start() throws Exception {
        serve(PICTURES);
        Activity activity = launch();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // 3 s of clock take in the grid's rebuild at 2.5 s and the offline warning's delay.
        run(3000);
        // This waits until every cell on screen has its thumbnail. With no cells it holds at once.
        runUntil(() -> thumbnails(grid) == grid.getChildCount());
        // A little more clock runs before the screen is read.
        run(300);

        System.out.println("grid: " + grid.getAdapter().getCount() + " cells, " + grid.getChildCount()
                + " on screen, " + thumbnails(grid) + " thumbnails loaded");
        System.out.println("ad bar: " + (activity.findViewById(R.id.ad_bar).getVisibility() == View.VISIBLE
                ? "shown" : "gone"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());

        View root = activity.getWindow().getDecorView();
        // 360x640 dp at xhdpi's 2x density gives 720x1280 pixels, as the @Config qualifiers set.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream fails if the target folder does not exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + root.getWidth() + "x" + root.getHeight() + ", saved to target/start.png");
    }

    /** Cells whose thumbnail has replaced the loading placeholder. */
    static int thumbnails(GridView grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable()
                    .getClass().getSimpleName().equals("PicassoDrawable"))
                loaded++;
        return loaded;
    }
}
