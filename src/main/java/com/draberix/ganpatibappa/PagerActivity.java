/*
 * Shows a swipeable gallery of remote images, starting at the page given by the launching intent,
 * with buttons to save the shown image under the public Pictures directory or pass it to another
 * app through a "Set As" chooser. The pager's listener keeps `current` in step with the visible
 * page. Both background tasks read `current` to build the local file path and the remote URL. They
 * share the `pDialog` and `path` fields, and SetWallpaper's onPostExecute builds its intent from
 * the `path` its doInBackground stored. CheckDownload dims the download button while the current
 * page's file already exists, and the banner area stays hidden until `handler` gets a message.
 */
package com.draberix.ganpatibappa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PagerActivity extends Activity implements View.OnClickListener {

	ViewPager pager;
	LinearLayout bottomLinear;
	Button download, setWallpaper;

	private ProgressDialog pDialog;

	String path;

	JR jr = JR.getInstance();

	Handler handler;

	FrameLayout adBar;

	/**
	 * Index of the visible page: first taken from the INDEX extra, then updated on every page
	 * selection and read by CheckDownload and both tasks.
	 */
	int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_screen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InitIds();
		adapter = new PAdapter();
		pager.setAdapter(adapter);

		// The launching intent must carry extras; getInt falls back to 0 when INDEX is absent.
		Bundle ex = getIntent().getExtras();
		current = ex.getInt("INDEX");

		// The listener is registered only after this jump, so it does not fire for the first page;
		// that is why CheckDownload is called directly on the next line.
		pager.setCurrentItem(current);

		CheckDownload();

		InitBannerAd();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
				CheckDownload();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	PAdapter adapter;

	/**
	 * Re-enables the button first, then disables it at half opacity if the file exists. The path
	 * must match the one the tasks write, Pictures/<directory>/<name>, or the button state will
	 * not follow what was saved. Any exception leaves the button enabled.
	 */
	void CheckDownload() {
		download.setEnabled(true);
		ViewHelper.setAlpha(download, 1.0f);

		try {
			// This local `path` shadows the field, so the field keeps whatever a task last stored.
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)
					+ File.separator
					+ jr.IMAGE_DIRECTORY_NAME + File.separator + jr.getName(current);

			File download = new File(path);
			if (download.exists()) {
				this.download.setEnabled(false);
				ViewHelper.setAlpha(this.download, 0.5f);
			}
		} catch (Exception e) {

		}
	}

	private void InitIds() {
		pager = (ViewPager) this.findViewById(R.id.pager);
		adBar = (FrameLayout) this.findViewById(R.id.ad_bar);

		bottomLinear = (LinearLayout) this.findViewById(R.id.bottom_linear);
		download = (Button) this.findViewById(R.id.download);
		setWallpaper = (Button) this.findViewById(R.id.set_wallpaper);

		download.setTextSize(TypedValue.COMPLEX_UNIT_PX, jr.getSize(28f));
		setWallpaper.setTextSize(TypedValue.COMPLEX_UNIT_PX, jr.getSize(28f));

		download.setTypeface(jr.font);
		setWallpaper.setTypeface(jr.font);

		designScreen();

		download.setOnClickListener(this);
		setWallpaper.setOnClickListener(this);
	}

	private void designScreen() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomLinear.getLayoutParams();
		// Sizes scale from a 720x1280 reference. Multiplying before dividing keeps integer
		// precision: on a 1080x1920 screen the margin is 45*1920/1280 = 67 (67.5 truncated) and
		// each button is 450 by 105.
		lp.bottomMargin = 45 * jr.Height / 1280;
		bottomLinear.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) download.getLayoutParams();
		lp1.width = 300 * jr.Width / 720;
		lp1.height = 70 * jr.Height / 1280;

		lp1 = (LinearLayout.LayoutParams) setWallpaper.getLayoutParams();
		lp1.width = 300 * jr.Width / 720;
		lp1.height = 70 * jr.Height / 1280;
		lp1.leftMargin = 25 * jr.Width / 720;

	}

	/**
	 * One page per entry in jr.imageData; pages are built when the pager asks for them and removed
	 * when it discards them.
	 */
	private class PAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return jr.imageData.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View mView = getLayoutInflater().inflate(R.layout.image_list_item,
					container, false);

			assert mView != null;
			FrameLayout mainFrame = (FrameLayout) mView
					.findViewById(R.id.main_frame);

			ImageView image = (ImageView) mView.findViewById(R.id.image);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			mainFrame.setLayoutParams(lp);

			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// All four margins use the height ratio, so the gap is equal on every side, e.g.
			// 7*1920/1280 = 10 px.
			lp1.topMargin = 7 * jr.Height / 1280;
			lp1.bottomMargin = 7 * jr.Height / 1280;
			lp1.leftMargin = 7 * jr.Height / 1280;
			lp1.rightMargin = 7 * jr.Height / 1280;
			image.setLayoutParams(lp1);

			image.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Picasso loads in the background and shows the loading drawable until the image
			// arrives; both callbacks are empty, so a failed load just leaves the placeholder.
			Picasso.with(getApplicationContext()).load(jr.getUrl(position, false)).placeholder(R.drawable.loading)
			.into(image, new Callback() {

				@Override
				public void onSuccess() {
		
				}

				@Override
				public void onError() {
		
				}
			});

			// The same view is added and returned, so isViewFromObject's equality check pairs it
			// with this page and destroyItem can remove it.
			container.addView(mView, 0);
			return mView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	@Override
	public void onClick(View v) {

		// Only downloading checks the network. SetWallpaper reuses an existing file without
		// fetching; if the file is missing and there is no connection, its copy fails and it shows
		// its failure toast.
		if (v == download) {
			if (jr.isNetworkAvaliable(this))
				new Download().execute();
			else
				NoInternet();

		} else if (v == setWallpaper) {
			new SetWallpaper().execute();
		}
	}

	private void NoInternet() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Attention");
		alertDialog
				.setMessage("You are not connected with Internet, Please check your Internet.");

		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Fetches the current image into the Pictures folder with a horizontal progress bar, asks the
	 * media scanner to index it, then reports the result and refreshes the button.
	 */
	private class Download extends AsyncTask<String, String, String> {

		boolean isDone = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDone = false;
			pDialog = new ProgressDialog(PagerActivity.this);
			pDialog.setMessage("Downloading Image...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				
				File fileRoot = new File(file, jr.IMAGE_DIRECTORY_NAME);
				// Creates the app folder, with any missing parents, on first use.
				if(!fileRoot.exists()) fileRoot.mkdirs();
				
				String path = fileRoot.getPath();
				path = path + File.separator + jr.getName(current);
				
				File filename = new File(path);
				PagerActivity.this.path = filename.getAbsolutePath();
				
				// An existing file is not fetched again, but the task still counts as done and
				// still triggers the scan.
				if (!filename.exists()) {

					URL url = new URL(jr.getUrl(current,false));
					URLConnection conexion = url.openConnection();
					conexion.connect();

					// Percent is total*100/length in long arithmetic so the product cannot
					// overflow int: with a 250000-byte image, after 125000 bytes it is
					// 12500000/250000 = 50.
					int lenghtOfFile = conexion.getContentLength();

					// openStream opens its own connection for the bytes; `conexion` only supplies
					// the length.
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(PagerActivity.this.path);

					byte data[] = new byte[1024];

					long total = 0;

					try {
						while ((count = input.read(data)) != -1) {
							total += count;
							// Progress travels as a string and is parsed back to an int in
							// onProgressUpdate.
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							output.write(data, 0, count);
						}

						output.flush();
					} catch (Exception e) {
						// A part left behind would count as downloaded on the next try.
						filename.delete();
						throw e;
					} finally {
						output.close();
						input.close();
					}
				}
				// Set only after the copy finishes or the file was already there; the scan below
				// has its own catch, so a scan failure does not undo success.
				isDone = true;

				try {
					
					// From KitKat on, only the new file is scanned; older versions get a mounted
					// broadcast for the whole external storage root.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
					        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					        Uri contentUri = Uri.fromFile(filename); 
					        intent.setData(contentUri);
					        sendBroadcast(intent);
					}
					else
					{
					    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Resets the bar so the next dialog does not start from the last value.
			pDialog.setProgress(0);
			pDialog.dismiss();

			if (isDone) {
				Toast.makeText(PagerActivity.this, "Image Downloaded Succesfully",
						Toast.LENGTH_SHORT).show();
				// Rechecking now finds the file and disables the download button.
				CheckDownload();
			} else
				Toast.makeText(PagerActivity.this,
						"There is some problem to Download Image", Toast.LENGTH_SHORT)
						.show();
		}

	}

	/**
	 * Makes sure the current image is on disk, fetching it the same way as Download but under a
	 * plain wait dialog without progress display and without a media scan, then opens a "Set As"
	 * chooser for it.
	 */
	private class SetWallpaper extends AsyncTask<String, String, String> {

		boolean isDone = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDone = false;
			pDialog = new ProgressDialog(PagerActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

				File fileRoot = new File(file, jr.IMAGE_DIRECTORY_NAME);
				if(!fileRoot.exists()) fileRoot.mkdirs();

				File filename = new File(fileRoot.getPath() + File.separator + jr.getName(current));
				// Stored in the field because onPostExecute builds the intent from it.
				path = filename.getAbsolutePath();

				if (!filename.exists()) {

					URL url = new URL(jr.getUrl(current,false));
					URLConnection conexion = url.openConnection();
					conexion.connect();

					int lenghtOfFile = conexion.getContentLength();

					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(path);

					byte data[] = new byte[1024];

					long total = 0;

					int count;
					try {
						while ((count = input.read(data)) != -1) {
							total += count;
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							output.write(data, 0, count);
						}

						output.flush();
					} catch (Exception e) {
						// A part left behind would be taken for the whole picture on the next try.
						filename.delete();
						throw e;
					} finally {
						output.close();
						input.close();
					}
				}
				isDone = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			pDialog.dismiss();
			if (isDone) {
				String imagePath = PagerActivity.this.path;

				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				// The type comes from the text after the last dot, e.g. "a.jpg" gives "jpg", which
				// maps to image/jpeg; a name without a dot passes the whole path instead.
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(
								imagePath.substring(imagePath.lastIndexOf('.') + 1));
				Uri uri = Uri.parse("file:///" + PagerActivity.this.path);
				intent.setDataAndType(uri, mimeType);
				intent.putExtra("mimeType", mimeType);
				// Lets the chosen app read the file behind the URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, "Set As"));
			} else
				Toast.makeText(PagerActivity.this,
						"There is some problem to set Wallpaper",
						Toast.LENGTH_SHORT).show();
		}
	}

	private void InitBannerAd() {
		// The area stays collapsed until an ad loads, so a failed load takes no space.
		adBar.setVisibility(View.GONE);
		// the banner listener posts 123 once an ad has loaded
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 123) {
					adBar.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run as well; it does
				// nothing here.
				return false;
			}
		});

		// Must come after `handler` is created, because the listener built inside LoadBannerAd is
		// handed this handler.
		LoadBannerAd(adBar);
	}
	
	private void LoadBannerAd(FrameLayout banner) {
		AdView adview = new AdView(this);
		adview.setAdUnitId(getResources().getString(R.string.banner_id));
		adview.setAdSize(AdSize.SMART_BANNER);
		
		// The listener gets the handler so it can post to the main thread, where the callback
		// above shows the banner area.
		adview.setAdListener(new BannerAdListener(this, handler));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		
		banner.addView(adview, lp);
		// Loading starts only after the view is attached to the banner frame.
		adview.loadAd(new AdRequest.Builder().build());
	}

}
