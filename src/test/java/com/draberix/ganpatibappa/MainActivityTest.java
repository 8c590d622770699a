/*
 * Runs the launcher screen under Robolectric against the PictureServer on stubs/pictures and
 * checks how the grid's cell count follows the day stored through setDate/getDate and the total
 * stored through setTotal. Each test calls serve before launching, then advances the main looper
 * with run or runUntil so background fetches and delayed work can finish. Several tests launch
 * more than once within one test, so what one launch stores is seen by the next.
 */
package com.draberix.ganpatibappa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends ServedApp {

    final JR jr = JR.getInstance();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startFetchesTheDailyCountOnceAndShowsThumbnails() throws Exception {
        serve(PICTURES);
        final GridView grid = (GridView) launch().findViewById(R.id.gridView);

        // The wait ends once six cells are laid out and the first shows its thumbnail, six being
        // the count the server derives from the pictures in stubs/pictures.
        runUntil(() -> grid.getAdapter().getCount() == 6 && grid.getChildCount() == 6
                && shows((ImageView) grid.getChildAt(0).findViewById(R.id.image),
                        "imgs/t/" + jr.imageData.get(0) + "-t.jpg"));
        assertTrue(shows((ImageView) grid.getChildAt(0).findViewById(R.id.image),
                "imgs/t/" + jr.imageData.get(0) + "-t.jpg"));
        // imageData may hold the ids in any order, so a sorted copy is compared with the expected
        // set.
        ArrayList<Integer> ids = new ArrayList<Integer>(jr.imageData);
        Collections.sort(ids);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids);

        // Same day: the stored total stands, no count is asked for.
        jr.setTotal(3);
        GridView again = (GridView) launch().findViewById(R.id.gridView);
        // Three seconds covers the grid's rebuild at 2.5 s, so the count checked below is the
        // settled one.
        run(3000);
        assertEquals(3, again.getAdapter().getCount());

        // A larger count saved in the background before the ids are rebuilt: no cell lacks its id.
        jr.setTotal(10);
        // This passes only if getView for the last position does not throw once the total is
        // larger than the ids built so far.
        again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again);
    }

    @Test
    public void badCountAnswerKeepsTheTotal() throws Exception {
        File folder = temp.getRoot();
        // The server returns this file as it stands because it exists under the /sgn/ path, so the
        // app gets a body that does not parse.
        Files.write(new File(folder, "s_v1.php").toPath(), "not json".getBytes());
        serve(folder);
        GridView grid = (GridView) launch().findViewById(R.id.gridView);
        run(3000);
        // The day is recorded even though the answer was unusable.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), jr.getDate());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(9, jr.imageData.size());

        // A 404 for the count, on a later day.
        new File(folder, "s_v1.php").delete();
        // No day of the month is 0, so the next launch sees a new day and asks for the count
        // again.
        jr.setDate(0);
        grid = (GridView) launch().findViewById(R.id.gridView);
        run(3000);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), jr.getDate());
        assertEquals(9, grid.getAdapter().getCount());
    }

    @Test
    public void offlineWarnsAfterTheDelayAndShowsTheStoredTotal() throws Exception {
        serve(PICTURES);
        jr.setTotal(4);
        goOffline();

        GridView grid = (GridView) launch().findViewById(R.id.gridView);
        // At 2 s no dialog has appeared yet; the warning arrives by 3 s.
        run(2000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        run(1000);
        assertEquals("You are not connected with Internet, Please check your Internet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(4, grid.getAdapter().getCount());
        // Offline, no fetch is made, so the day is not recorded and stays 0.
        assertEquals(0, jr.getDate());

        // Left within the delay, the screen warns no more.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // A second screen is created and destroyed before its delay runs out; the check below
        // expects it to add no dialog.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        run(3000);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerShowsOnlyOnceLoaded() throws Exception {
        serve(PICTURES);
        jr.imageData.clear();
        // Nine ids give the pager a picture at index 0 without a fetch.
        jr.imageData.addAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, PagerActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("INDEX", 0)).create().get();
            assertEquals(View.GONE, activity.findViewById(R.id.ad_bar).getVisibility());
            // The stub AdView posts onAdLoaded to the main looper, so the bar only becomes visible
            // after the looper runs.
            run(50);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_bar).getVisibility());
        }
    }

    @Test
    public void tapOpensThatWallpaperInThePager() throws Exception {
        serve(PICTURES);
        // Setting today's date and a total of 6 means this launch does not ask for the count.
        jr.setDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        jr.setTotal(6);
        Activity main = launch();
        final GridView grid = (GridView) main.findViewById(R.id.gridView);
        runUntil(() -> grid.getChildCount() == 6);

        grid.getChildAt(3).performClick();
        // The ids are copied before the pager opens so the later rebuild can be compared with
        // them.
        ArrayList<Integer> ids = new ArrayList<Integer>(jr.imageData);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("INDEX", -1));

        final ViewPager pager = (ViewPager) Robolectric.buildActivity(PagerActivity.class, started)
                .setup().get().findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        // The full picture for index 3 is imgs/<id>.jpg, where id is the fourth entry of
        // imageData.
        final String picture = "imgs/" + jr.imageData.get(3) + ".jpg";
        runUntil(() -> pagerShows(pager, picture));
        assertTrue(pagerShows(pager, picture));

        // The grid's rebuild at 2.5 s keeps the ids that the pager was opened with.
        run(3000);
        assertEquals(ids, jr.imageData);
    }

    /**
     * A ViewPager keeps neighbouring pages as children too, so every child is checked and not just
     * the first.
     */
    static boolean pagerShows(ViewPager pager, String picture) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (shows((ImageView) pager.getChildAt(i).findViewById(R.id.image), picture))
                return true;
        return false;
    }
}
