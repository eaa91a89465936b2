/*
 * Shows a swipeable gallery of images whose URLs come from the intent's "ImgArray" string array.
 * The adapter inflates one page per URL and starts a thread that downloads and decodes that image.
 * The thread then posts back to the UI thread, which hides the page's loading view and shows
 * either the bitmap or the error view. A text indicator shows "current/total" and is updated on
 * every page selection.
 */
package com.example.imagepreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priraria.HackyViewPager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import yys.dlpp.R;

/**
 * 多媒体浏览：左右翻页查看 ImgArray 中各地址的图片，图片在分线程中下载
 */
public class ImagePagerActivity extends Activity {
	private HackyViewPager g_pager;
	private TextView g_indicator;
	private String[] g_urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// The launching intent must carry extras holding an "ImgArray" string array. Both the page
		// count and the indicator read its length.
		g_urls = getIntent().getExtras().getStringArray("ImgArray");
		g_pager = (HackyViewPager) findViewById(R.id.pager);
		g_indicator = (TextView) findViewById(R.id.indicator);
		g_pager.setAdapter(new ImagePagerAdapter());
		g_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		showIndicator(0);
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so the first of five pages shows "1/5".
		g_indicator.setText((position + 1) + "/" + g_urls.length);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return g_urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, which is why instantiateItem returns the inflated
			// view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_pager_item, container, false);
			container.addView(page);
			// Every instantiation starts a new download with no cache, so a page that is
			// re-created after destroyItem downloads its image again.
			new Thread(new ImageLoading(page, g_urls[position])).start();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 分线程下载一张图片，完成后回到主线程显示；失败时显示“图片加载失败”
	 */
	class ImageLoading implements Runnable {
		private View page;
		private String url;

		public ImageLoading(View _page, String _url) {
			page = _page;
			url = _url;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				Log.e("dlpp", "ERROR in ImagePagerActivity:" + e.toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						Log.e("dlpp", "ERROR in ImagePagerActivity:" + e.toString());
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The bitmap is copied into a final local so that the anonymous Runnable below can
			// capture it.
			final Bitmap image = bitmap;
			// Views may only be changed on the UI thread, hence the post. It also runs after a
			// failed download, so the loading view is hidden in every case.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page.findViewById(R.id.loading).setVisibility(View.GONE);
					// A null image means that either an exception was caught above or decodeStream
					// could not decode the data.
					if (image != null) {
						((ImageView) page.findViewById(R.id.image)).setImageBitmap(image);
					} else {
						page.findViewById(R.id.image_error).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
