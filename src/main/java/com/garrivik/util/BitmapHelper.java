package com.garrivik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Down-sampled decoding of local pictures: thumbnails for previews, and a size- and weight-limited
 * copy for a new avatar. Both return null when the file is missing or not an image.
 */
public class BitmapHelper {

	/** Longest side a thumbnail needs. */
	private static final int THUMB_SIZE = 240;

	/**
	 * Target box of getimage in px, width by height.
	 */
	private static final int IMAGE_WIDTH = 480;
	private static final int IMAGE_HEIGHT = 800;
	private static final int IMAGE_MAX_BYTES = 100 * 1024;

	/** Thumbnail of a local picture, decoded with a power-of-two sample size. */
	public static Bitmap getScaleBitmap(String path) {
		int[] size = readSize(path);
		if (size == null) {
			return null;
		}
		int sample = 1;
		// Halves while both sides stay at least 240 after halving: 1000x800 gives sample 2
		// (500x400), as 4 would make the height 200.
		while (size[0] / (sample * 2) >= THUMB_SIZE && size[1] / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		return decode(path, sample);
	}

	/**
	 * Picture fitted into about 480x800 and recompressed as JPEG to about 100 KB at most.
	 */
	public static Bitmap getimage(String path) {
		int[] size = readSize(path);
		if (size == null) {
			return null;
		}
		// Rounded-up ratio, so the result fits the box: 1000x1000 gives max(3, 2) = 3.
		int sample = Math.max(1, Math.max((size[0] + IMAGE_WIDTH - 1) / IMAGE_WIDTH,
				(size[1] + IMAGE_HEIGHT - 1) / IMAGE_HEIGHT));
		Bitmap bitmap = decode(path, sample);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps 100, 90 ... 10; at 10 the loop stops even if still over 100 KB.
		while (baos.size() > IMAGE_MAX_BYTES && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Bitmap compressed = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
		// If the JPEG cannot be decoded again, the down-sampled bitmap is returned as is.
		return compressed != null ? compressed : bitmap;
	}

	/** Width and height of the image file, or null when it is missing or not an image. */
	private static int[] readSize(String path) {
		if (Common.isBlank(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A file that is not an image leaves no positive size.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		return new int[] { opts.outWidth, opts.outHeight };
	}

	private static Bitmap decode(String path, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
