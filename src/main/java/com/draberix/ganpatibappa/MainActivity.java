/*
 * Shows a grid of wallpaper thumbnails under a banner ad and opens PagerActivity at the tapped
 * position. On create it finds the views and sets up the ad and its handler. When online and the
 * day of month has changed, it fetches the image count in the background. setAdapter then fills
 * JR's shared id list with shuffled ids from 1 to the count and attaches or refreshes the grid. A
 * task posted for 2500 ms later warns when offline and builds the grid either way.
 */
package com.draberix.ganpatibappa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MainActivity extends Activity {

    FrameLayout adBar;

    GridAdapter gridAdapter;

    GridView gridView;

    String GET_URL = "http://www.wallpapers.example/sgn/s_v1.php";

    JR jr = JR.getInstance();

    JSONParser jsonParser = new JSONParser();

    Handler handler;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        InitIds();
        // Must run before the delayed post below, since it creates handler.
        InitBannerAd();

        checkData();

        // After 2500 ms, warns if offline and then builds the grid regardless, so cells appear
        // with the saved or default total even without a connection.
        handler.postDelayed(new Runnable() {

            @Override
            public void run () {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run () {

                        if (!jr.isNetworkAvaliable(MainActivity.this))
                            NoInternet();

                        setAdapter();
                    }
                });
            }
        }, 2500);
    }

    private void NoInternet () {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Attention");

        alertDialog.setMessage("You are not connected with Internet, Please check your Internet.");

        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void InitIds () {
        adBar = (FrameLayout) findViewById(R.id.ad_bar);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    private void checkData () {

        // Offline starts do nothing here; the delayed task in onCreate still builds the grid.
        if (jr.isNetworkAvaliable(getApplicationContext())) {
            int day = Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH);

            // Only the day of month is compared: a stored 15 triggers a fetch on the 16th, but not
            // on the 15th of the next month.
            if (day != jr.getDate()) {
                jr.setDate(day);
                new getNewImage().execute();
            }

            // Runs at once with the stored total; the fetch calls setAdapter again when it
            // finishes, and the list is rebuilt only if the total changed.
            setAdapter();
        }
    }

    /**
     * Ids run from 1 to total and are shuffled on the screen's first call, and again only when
     * the total changes, so a pager opened from the grid keeps reading the ids it was opened with.
     */
    private void setAdapter () {
        if (gridAdapter == null || jr.imageData.size() != jr.getTotal()) {
            jr.imageData.clear();
            for (int i = 0; i < jr.getTotal(); i++) {
                jr.imageData.add((i + 1));
            }

            Collections.shuffle(jr.imageData);
        }

        // The first call creates and attaches the adapter; later calls only refresh it, since
        // getCount reads the list size directly.
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter();
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void InitBannerAd () {

        // Hidden until the listener reports a loaded ad.
        adBar.setVisibility(View.GONE);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage (Message msg) {

                // 123 is the code BannerAdListener sends after onAdLoaded, and other messages are
                // ignored. Returning false also lets the Handler's own handleMessage run.
                if (msg.what == 123) {
                    adBar.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        // Called after handler is assigned, because the listener is given the handler here and
        // keeps it.
        LoadBannerAd(adBar);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Drops the pending 2500 ms task and any queued ad message so neither touches the views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private class GridAdapter extends BaseAdapter {

        public GridAdapter(){}

        @Override
        public int getCount () {
            // Uses imageData.size(), not the stored total: a new total is saved in the background
            // before setAdapter rebuilds the list.
            return jr.imageData.size();
        }

        @Override
        public Object getItem (int position) {
            return position;
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        @Override
        public View getView (final int position, View convertView, ViewGroup container) {

            GridHolder holder = null;
            View mView = convertView;

            // Only new views are set up; recycled ones reuse the holder stored in their tag.
            if (mView == null) {
                mView = getLayoutInflater().inflate(R.layout.image_list_item, container, false);
                holder = new GridHolder();

                holder.mainFrame = (FrameLayout) mView.findViewById(R.id.main_frame);
                holder.image = (ImageView) mView.findViewById(R.id.image);

                // Cells are square and half the stored width, 360 by 360 with the default Width of
                // 720.
                int width = jr.Width / 2;
                FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(width, width,
                        Gravity.CENTER);
                holder.mainFrame.setLayoutParams(fm);

                FrameLayout.LayoutParams fm1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                holder.image.setLayoutParams(fm1);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                mView.setTag(holder);
            } else {
                holder = (GridHolder) mView.getTag();
            }

            // The thumbnail URL comes from the id at this position; the loading drawable shows
            // until Picasso finishes, and both callbacks are empty.
            Picasso.with(getApplicationContext())
                    .load(jr.getUrl(position, true))
                    .placeholder(R.drawable.loading).into(holder.image, new Callback() {

                @Override
                public void onSuccess () {

                }

                @Override
                public void onError () {

                }
            });

            // Set on every call because a recycled view may now stand for a different position;
            // the pager gets the position, not the image id.
            mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick (View v) {

                    Intent intent = new Intent(getApplicationContext(), PagerActivity.class);
                    intent.putExtra("INDEX", position);
                    startActivity(intent);

                }
            });

            return mView;
        }

        class GridHolder {
            FrameLayout mainFrame;

            ImageView image;
        }
    }

    private class getNewImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground (String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // An empty parameter list sends a plain GET; the reply must be JSON with an
                // integer field c holding the image count.
                String json = jsonParser.makeHttpRequest(GET_URL, "GET", params);

                JSONObject jsonObject = new JSONObject(json);

                int total = jsonObject.getInt("c");

                // Saved from the background thread; any failure above is caught and printed,
                // leaving the old total in place.
                jr.setTotal(total);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute (String result) {
            super.onPostExecute(result);

            // Runs on the main thread after the background work, so the grid can be rebuilt with
            // the new total here.
            setAdapter();
        }
    }

    private void LoadBannerAd (FrameLayout banner) {

        // The ad view is added to adBar and starts loading right away; the bar stays hidden until
        // the listener's message arrives.
        AdView adview = new AdView(this);
        adview.setAdUnitId(getResources().getString(R.string.banner_id));
        adview.setAdSize(AdSize.SMART_BANNER);
        adview.setAdListener(new BannerAdListener(this, handler));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        banner.addView(adview, params);

        AdRequest request = new AdRequest.Builder().build();
        adview.loadAd(request);
    }
}
