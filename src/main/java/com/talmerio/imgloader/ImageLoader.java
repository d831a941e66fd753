package com.talmerio.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a stub drawable in an ImageView at once, then the picture downloaded from a URL, scaled
 * down to about the asked width.
 */
public class ImageLoader {

	/** The URL each view last asked for; a recycled row drops the picture of its earlier one. */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, int stubResId, ImageView imageView, int width) {
		// Recorded before the task starts, so a later call for the same view overrides this URL
		// before any download can finish.
		wanted.put(imageView, url);
		imageView.setImageResource(stubResId);
		new LoadTask(url, imageView, width).execute();
	}

	private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;
		private final int width;

		LoadTask(String url, ImageView imageView, int width) {
			this.url = url;
			this.imageView = imageView;
			this.width = width;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null && width > 0 && bitmap.getWidth() > width) {
						// Height keeps the aspect ratio, with integer division rounding down. For
						// example, 320×200 asked at 160 gives 160×100. Pictures only shrink, and a
						// width of 0 or less keeps the decoded size.
						bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
					}
					return bitmap;
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A failed download yields null, so the stub set in DisplayImage stays.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Only the URL last asked for this view may replace the stub.
			if (bitmap != null && url.equals(wanted.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
