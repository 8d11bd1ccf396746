/*
 * Downloads up to two images, a main one and a thumbnail, off the UI thread and hands them to a
 * listener on the UI thread. Callers set the URLs and listener through the chaining setters. They
 * then call loadBitmapsAsync to receive bitmaps, or loadAndSaveAsync to receive paths of copies
 * saved to storage. Both go through downloadBitmap, which scales down large images, and an empty
 * URL leaves its slot null.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * Bitmap图本地化下载
 */
public class ShareImageLoader {
	/**
	 * Only one pair is filled per call: bitmaps from loadBitmapsAsync, pathnames from
	 * loadAndSaveAsync. The other pair is always null.
	 */
	public interface ImageLoadListener {
		public void onLoaded(Bitmap shareBitmap, Bitmap thumbBitmap,
				String sharePathname, String thumbPathname);
	}

	private String imageUrl;
	private String thumbUrl;
	private ImageLoadListener listener;

	public ShareImageLoader setUrls(String imageUrl, String thumbUrl) {
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		return this;
	}

	public ShareImageLoader setListener(ImageLoadListener listener) {
		this.listener = listener;
		return this;
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	private String fileExtension(String url) {
		String path = Uri.parse(url).getPath();
		int index = path == null ? -1 : path.lastIndexOf('.');
		String ext = index == -1 ? "" : path.substring(index + 1).toLowerCase();
		if ("jpg".equals(ext) || "jpeg".equals(ext)) {
			return "." + ext;
		}
		return ".png";
	}

	/**
	 * Opens a fresh connection on each call, so a second decode downloads the image again. The
	 * stream is closed even when decoding throws.
	 */
	private Bitmap decodeUrl(URL url, BitmapFactory.Options options) throws IOException {
		InputStream in = url.openConnection().getInputStream();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void loadAndSaveAsync() {
		AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				Bitmap[] bitmaps = new Bitmap[2];
				if (!TextUtils.isEmpty(imageUrl)) {
					bitmaps[0] = downloadBitmap(imageUrl);
				}
				if (!TextUtils.isEmpty(thumbUrl)) {
					bitmaps[1] = downloadBitmap(thumbUrl);
				}
				String[] paths = new String[2];
				// Files go under the external storage root when it is mounted, otherwise under the
				// data directory. Both filenames are fixed, so each run replaces the files from
				// the previous run.
				String s = (isExternalStorageMounted() ? (Environment
						.getExternalStorageDirectory().getAbsolutePath() + File.separator)
						: (Environment.getDataDirectory().getAbsolutePath() + File.separator));
				// Each save has its own try, so a failure on the main image still lets the
				// thumbnail be saved; a failed save leaves its path null.
				try {
					if (bitmaps[0] != null) {
						// The file extension is taken from the URL path; png is used unless the
						// path names jpg or jpeg.
						String filename = "360sdk_share_icon"
								+ fileExtension(imageUrl);

						if (saveBitmap(s, filename, bitmaps[0])) {
							paths[0] = s + filename;
						}
					}
				} catch (Exception e) {
				}
				try {
					if (bitmaps[1] != null) {
						String filename = "360sdk_share_img"
								+ fileExtension(thumbUrl);

						if (saveBitmap(s, filename, bitmaps[1])) {
							paths[1] = s + filename;
						}
					}
				} catch (Exception e) {
				}
				return paths;
			}

			@Override
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				// result[0] is the main image path and result[1] the thumbnail path. Either is
				// null when its URL was empty or its download or save failed.
				if (listener != null) {
					listener.onLoaded(null, null, result[0], result[1]);
				}
			}

		};

		task.execute();
	}

	public void loadBitmapsAsync() {
		AsyncTask<Void, Void, Bitmap[]> task = new AsyncTask<Void, Void, Bitmap[]>() {
			@Override
			protected Bitmap[] doInBackground(Void... params) {
				Bitmap[] result = new Bitmap[2];
				if (!TextUtils.isEmpty(imageUrl)) {
					result[0] = downloadBitmap(imageUrl);
				}
				if (!TextUtils.isEmpty(thumbUrl)) {
					result[1] = downloadBitmap(thumbUrl);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Bitmap[] result) {
				super.onPostExecute(result);
				if (listener != null) {
					listener.onLoaded(result[0], result[1], null, null);
				}
			}
		};

		task.execute();
	}

	/*
	 * 保存图片
	 */
	private boolean saveBitmap(String dirPath, String filename, Bitmap bitmap) {
		// Creates the directory if needed and deletes any existing file first. The format follows
		// the filename's extension: png at quality 100, jpg or jpeg at 75. Any other extension
		// compresses nothing and returns false.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dirPath + filename);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);

			boolean isSucess = false;
			if (filename != null && !"".equals(filename)) {
				int index = filename.lastIndexOf(".");
				if (index != -1 && (index + 1 < filename.length())) {
					String format = filename.substring(index + 1).toLowerCase();
					if ("png".equals(format)) {
						isSucess = bitmap.compress(Bitmap.CompressFormat.PNG,
								100, out);
					} else if ("jpg".equals(format) || "jpeg".equals(format)) {
						isSucess = bitmap.compress(Bitmap.CompressFormat.JPEG,
								75, out);
					}
				}
			}
			return isSucess;
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 下载图片
	 */
	private Bitmap downloadBitmap(String uri) {
		// Decodes once at full size. If the bitmap exceeds 4000*1024 = 4,096,000 bytes, it is
		// fetched again with inSampleSize = bytes / 4,096,000; a 12,000,000-byte bitmap gives 2,
		// halving each side. Any failure, including a null first decode, returns null.
		Bitmap bitmap = null;
		try {
			URL localURL = new URL(uri);
			bitmap = decodeUrl(localURL, null);
			int allocationByteCount = bitmap.getByteCount();
			if (allocationByteCount > 4000 * 1024) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = allocationByteCount / (4000 * 1024);
				options.inJustDecodeBounds = false;
				bitmap = decodeUrl(localURL, options);
			}
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
