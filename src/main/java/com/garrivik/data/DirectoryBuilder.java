/*
 * Derives directories under an app folder on external storage and saves, finds and deletes bitmap
 * files in its imagecache and cfg subfolders. The static block sets ROOT only when storage is
 * mounted; without it buildDirectory returns null and every path built from that starts with the
 * text "null". Each file helper calls its directory builder first, so a subfolder is recreated
 * when missing.
 */
package com.garrivik.data;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DirectoryBuilder {

	private static String ROOT = null;

	/**
	 * Quality passed to Bitmap.compress; it affects JPEG output, and PNG is lossless and ignores
	 * it.
	 */
	public static int PRESS_NUM = 50;

	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/qizong/";
			File file = new File(ROOT);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	/**
	 * Creates one level per call: "/a/b/" splits into "", "a", "b", so this makes root + "a/" and
	 * recurses with "/b/", which makes "a/b/". For "/cache/" the remainder is just "/", length 1,
	 * so recursion stops.
	 */
	private static void createDirectory(String root, String dirSeries) {

		String[] directory = dirSeries.split("/");
		if (directory.length > 1) {
			String newRoot = root + directory[1] + "/";

			File file = new File(newRoot);
			if (!file.exists()) {
				file.mkdir();
			}

			StringBuilder dirs = new StringBuilder();
			for (int i = 2; i < directory.length; i++) {
				dirs.append('/');
				dirs.append(directory[i]);
			}
			dirs.append('/');
			String childDirectories = dirs.toString();
			if (childDirectories.length() > 1) {
				createDirectory(newRoot, dirs.toString());
			}
		}
	}

	/**
	 * The format follows the file name's suffix, with PNG for every suffix other than ".jpg" and
	 * ".jpeg"; open and write failures are printed and not rethrown.
	 */
	public static void saveFileByName(Bitmap bitmap, String fileName) {
		try {
			String filePath = initImageCacheDir()
					+ fileName;
			OutputStream stream = new FileOutputStream(filePath);
			String suffix = getSuffix(fileName).toLowerCase();
			if (suffix.equals(".jpeg") || suffix.equals(".jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, PRESS_NUM, stream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, PRESS_NUM, stream);
			}
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveCfgFileByName(Bitmap bitmap, String fileName) {
		try {
			String filePath = initCfgDir()
					+ fileName;
			OutputStream stream = new FileOutputStream(filePath);
			String suffix = getSuffix(fileName).toLowerCase();
			if (suffix.equals(".jpeg") || suffix.equals(".jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, PRESS_NUM, stream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, PRESS_NUM, stream);
			}
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the absolute path only for an existing regular file, and "" when it is missing or a
	 * directory.
	 */
	public static String findImgByName(String photoId) {
		String filePath = initImageCacheDir()
				+ photoId;
		File imgFile = new File(filePath);
		if (imgFile != null && imgFile.exists() && !imgFile.isDirectory()) {
			return imgFile.getAbsolutePath();
		}
		return "";
	}

	public static String findCfgByName(String cfg) {
		String filePath = initCfgDir()
				+ cfg;
		File imgFile = new File(filePath);
		if (imgFile != null && imgFile.exists() && !imgFile.isDirectory()) {
			return imgFile.getAbsolutePath();
		}
		return "";
	}

	/**
	 * File.delete's result is ignored, so a missing file is silently skipped.
	 */
	public static void delFileByName(String photoId) {
		String filePath = initImageCacheDir()
				+ photoId;
		File imgFile = new File(filePath);
		imgFile.delete();
	}

	public static void delCfgByName(String cfg) {
		String filePath = initCfgDir()
				+ cfg;
		File imgFile = new File(filePath);
		imgFile.delete();
	}

	private static String initImageCacheDir() {
		return DirectoryBuilder.buildDirectory("/imagecache/");
	}

	public static String initTempImgDir() {
		return DirectoryBuilder.buildDirectory("/tempimg/");
	}

	public static String initCfgDir() {
		return DirectoryBuilder.buildDirectory("/cfg/");
	}

	/**
	 * Accepts suffixes of 1 to 4 characters counting the dot, so "photo.JPG" gives ".JPG"; with no
	 * dot, substring(-1) throws and "" is returned.
	 */
	private static String getSuffix(String filename) {
		try {
			int pos = filename.lastIndexOf(".");
			String suffix = filename.substring(pos).trim();
			int length = suffix.length();
			if (length <= 0 || length >= 5)
				return "";
			return suffix;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * dirSeries must start and end with "/": "/cache/" becomes ROOT + "cache/", which is created
	 * when missing and returned with its trailing slash so file names can be appended directly.
	 */
	public static String buildDirectory(String dirSeries) {
		String pathName = null;

		if (ROOT != null) {

			String subPath = dirSeries.substring(1);
			File file = new File(ROOT + subPath);
			if (!file.exists()) {
				createDirectory(ROOT, dirSeries);
			}

			pathName = ROOT + subPath;
		}

		return pathName;
	}
}
