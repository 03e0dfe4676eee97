/*
 * Static helpers for files on external storage and in the app's private files area. They locate
 * files by name, read them into byte arrays, write streams and bitmaps, delete files and trees,
 * build nested directories and format sizes. getSDCardFile and the methods built on it resolve
 * baseDir through getSDCardDir, which creates that directory when missing, so even read and delete
 * calls can create folders. The stream-writing overloads end in saveFile(InputStream,
 * OutputStream), which copies and closes both streams. ROOT is set once when the class loads and
 * is read only by buildDirectory.
 */
package com.garrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件助手类
 */
public class FileHelper {
    /**
     * 文件后缀类
     */
    public static final class SUFFIX {
        /**
         * Compared with the lowercased result of getSuffix in the bitmap savers to pick the
         * encoder.
         */
        public static final String PNG = ".png";
        public static final String JPEG = ".jpeg";
        public static final String JPG = ".jpg";
    }

    /**
     * 返回png的压缩率
     */
    public static int PRESS_NUM = 50;
    /**
     * Ends with "/" so buildDirectory can append a subpath straight after it.
     */
    private static String ROOT = null;

    // SD卡已挂载时在其根目录下创建应用目录
    static {
        ROOT = null;
        // When storage is not mounted, ROOT stays null and buildDirectory returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qizong/";
            File file = new File(ROOT);
            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

    /**
     * 得到格式
     * <p/>
     * 
     * @param file
     * @return
     */
    public static String getFileFormat(String file) {
        if (Common.isBlank(file))
            return "";
        int point = file.lastIndexOf('.');
        // For "photo.png" the last dot is at 5 and "png" is returned; with no dot, lastIndexOf
        // gives -1 and the whole name comes back.
        return file.substring(point + 1);
    }

    /**
     * 得到文件
     * <p/>
     * 
     * @param baseDir
     * @param filename
     * @return
     */
    public static File getSDCardFile(String baseDir, String filename) {

        // Scans the top level of the directory for an exact name match; returns null when nothing
        // matches or when listFiles gives null.
        File dirFile = getSDCardDir(baseDir);
        File[] fArray = dirFile.listFiles();
        if (null != fArray) {
            for (int i = 0; i < fArray.length; i++) {
                File fi = fArray[i];
                String fileName = fi.getName();
                if (fileName.equals(filename)) {
                    return fi;
                }
            }
        }
        return null;
    }

    /**
     * 得到文件目录
     * <p/>
     * 
     * @param baseDir
     * @return
     */
    public static File getSDCardDir(String baseDir) {
        // mkdirs also creates missing parents; the File is returned whether or not creation
        // succeeded.
        File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + baseDir);
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
        return imgFile;
    }

    public static void initImgDir(String dirPath) {
        File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirPath);
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
    }

    /**
     * 任意目录和任意文件下的文件名
     * <p/>
     * 
     * @param baseDir
     * @param url
     * @return
     */
    public static String getSDCardImageNameFile(String baseDir, String url) {
        // Builds the path without checking that the file exists, using the last segment after '/'.
        // For baseDir "img" and url "a/b/c.png", the result is the external storage path followed
        // by "/img/c.png".
        return new File(Environment.getExternalStorageDirectory(), baseDir).getPath() + "/"
                + FileHelper.getDownfileName(url);
    }

    public static Bitmap getBitmapByUrl(String baseDir, String url) {
        String path = FileHelper.getSDCardImageNameFile(baseDir, url);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null either way.
        if (!Common.isBlank(path))
            return BitmapFactory.decodeFile(path);
        return null;
    }

    /**
     * ex: when getSDCardFile(baseDir",2345.png");
     * <p/>
     * 
     * @param baseDir
     * @param name
     * @return
     */
    public static Bitmap getBitmapByName(String baseDir, String name) {
        File imgFile = getSDCardFile(baseDir, name);
        if (imgFile != null)
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        return null;
    }

    /**
     * For PNG, a lossless format, Android ignores the quality value, so PRESS_NUM has no effect
     * here.
     */
    public static byte[] resBitmap(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, PRESS_NUM, baos);
        return baos.toByteArray();
    }

    /**
     * 工程project下的/data/data/目录下的指定文件
     * <p/>
     * 
     * @param filename
     * @return
     */
    public static File getDataFile(Context mContext, String filename) {
        // Looks only at the top level of the app's internal files directory and returns null when
        // no name matches.
        File file = new File(mContext.getFilesDir().getPath());
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            for (File f : fs) {
                if (f.getName().equals(filename))
                    return f;
            }
        }
        return null;
    }

    /**
     * Empty files count as absent, as do directories and null.
     */
    public static boolean isExists(File file) {
        boolean b = false;
        if (file != null && file.exists() && !file.isDirectory() && file.length() != 0)
            b = true;
        return b;
    }

    /**
     * 根据流保存一个文件
     * <p/>
     * 
     * @param is = InputStream
     * @param os = OutputStream
     * @return
     * @throws IOException
     */
    public static boolean saveFile(InputStream is, OutputStream os) throws IOException {
        // Copies until the end of the stream. Both streams are closed here, so callers must not
        // reuse them.
        byte[] data = new byte[4096];
        int len;
        // read returns -1 at the end, and each pass writes only the len bytes that read filled.
        // The method always returns true, with failures arriving as IOException.
        while ((len = is.read(data)) != -1)
            os.write(data, 0, len);
        is.close();
        os.close();
        return true;
    }

    /**
     * 打开一个流
     * <p/>
     * 
     * @param is = InputStream
     * @return
     * @throws IOException
     */
    public static byte[] openFile(InputStream is) throws IOException {
        // The buffer is sized by available() and filled with a single read call before the stream
        // is closed.
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return buffer;
    }

    /**
     * 打开一个文件
     * <p/>
     * 
     * @param context
     * @param filename
     * @return
     * @throws IOException
     */
    public static byte[] openFile(Context context, String filename) throws IOException {
        // Reads from the app's private files area; a missing file raises FileNotFoundException, an
        // IOException.
        FileInputStream is = context.openFileInput(filename);
        return openFile(is);
    }

    /**
     * 
     * @param context
     * @param filename
     * @param is
     * @return
     * @throws IOException
     */
    public static boolean saveFile(Context context, String filename, InputStream is)
            throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        return saveFile(is, fos);
    }

    /**
     * 得到/data/data路徑
     * <p/>
     * 
     * @param context
     * @return
     */
    public static File getApkFilePath(Context context) {
        File file = null;
        try {
            // Only builds the path and never checks that it exists; a null context throws inside
            // the try and leaves the result null.
            file = new File("/data/data/" + context.getPackageName());
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * 得到文件的大小
     * <p/>
     * 
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        // A missing path gives 0.
        long size = 0;
        File file = new File(filePath);
        if (file != null && file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * The threshold is 1024 K: 1536 bytes gives "1.5K" and 2097152 bytes gives "2M". The pattern
     * keeps at most two decimals and drops trailing zeros. Zero or negative sizes give "0" with no
     * unit.
     */
    public static String getFileFormatSize(long size) {
        String mSize = "0";
        if (size <= 0) {
            return mSize;
        } else {
            DecimalFormat df = new DecimalFormat("##.##");
            float temp = (float) size / 1024;
            if (temp >= 1024) {
                mSize = df.format(temp / 1024) + "M";
            } else {
                mSize = df.format(temp) + "K";
            }
        }
        return mSize;
    }

    /**
     * Always kilobytes with no switch to M, so 1536 gives "1.5K" and 2097152 gives "2048K".
     */
    public static String getFileKB(long size) {
        DecimalFormat df = new DecimalFormat("##.##");
        float temp = (float) size / 1024;
        String str = df.format(temp);
        return str + "K";
    }

    /**
     * 打开一个文件
     * <p/>
     * 
     * @param baseDir
     * @param fileName
     * @return
     * @throws IOException
     */
    public static byte[] openFile(String baseDir, String fileName) throws IOException {
        // When no file of that name is in the external-storage directory, falls back to baseDir
        // taken as a path on its own; if that is missing too, FileInputStream throws
        // FileNotFoundException.
        File file = FileHelper.getSDCardFile(baseDir, fileName);
        if (file == null) {
            file = new File(baseDir, fileName);
        }
        FileInputStream is = new FileInputStream(file);
        return openFile(is);
    }

    /**
     * sd卡上嵌入一个文件
     * <p/>
     * 
     * @param baseDir
     * @param fileName
     * @param is
     * @return
     * @throws IOException
     */
    public static boolean saveFile(String baseDir, String fileName, InputStream is)
            throws IOException {
        // Writes over the existing file when found, otherwise into the named directory, which
        // getSDCardDir creates if needed; FileOutputStream truncates existing content.
        File file = FileHelper.getSDCardFile(baseDir, fileName);
        String fileAboPath = null;
        OutputStream outStream = null;

        if (file == null) {
            File imgFile = getSDCardDir(baseDir);
            fileAboPath = imgFile.getAbsolutePath() + File.separator + fileName;
        } else {
            fileAboPath = file.getAbsolutePath();
        }
        outStream = new FileOutputStream(fileAboPath);
        return saveFile(is, outStream);
    }

    /**
     * 将bitmap嵌入图片并在相应的目录下
     * <p/>
     * 
     * bm --Bitmap baseDir --root url --网络
     */
    public static void saveFile(Bitmap bm, String baseDir, String url) {
        try {
            // The name is the part of url after the last '/'; file errors are caught here and end
            // the method without any result for the caller.
            String fileName = getDownfileName(url);
            File file = getSDCardFile(baseDir, fileName);
            String fileAboPath = null;
            OutputStream outStream = null;
            if (file == null) {
                File imgFile = getSDCardDir(baseDir);
                fileAboPath = imgFile.getAbsolutePath() + File.separator + fileName;
            } else {
                fileAboPath = file.getAbsolutePath();
            }
            outStream = new FileOutputStream(fileAboPath);
            // getSuffix returns "" for names without a short extension, and lowercasing lets
            // "A.JPG" match ".jpg" for JPEG. A name like "a.gif" falls to PNG.
            String suffix = getSuffix(fileName).toLowerCase();
            if (suffix.equals(SUFFIX.JPEG) || suffix.equals(SUFFIX.JPG)) {
                bm.compress(Bitmap.CompressFormat.JPEG, PRESS_NUM, outStream);
            } else {
                bm.compress(Bitmap.CompressFormat.PNG, PRESS_NUM, outStream);
            }
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * 将bitmap嵌入图片并在相应的目录下
     * <p/>
     * 
     * bm --Bitmap baseDir --root url --name
     */
    public static void saveFileByName(Bitmap bm, String baseDir, String fileName) {
        // Same steps as saveFile(Bitmap, String, String), but takes the file name directly and
        // prints the stack trace on failure.
        try {

            File file = getSDCardFile(baseDir, fileName);
            String fileAboPath = null;
            OutputStream outStream = null;

            if (file == null) {
                File imgFile = getSDCardDir(baseDir);
                fileAboPath = imgFile.getAbsolutePath() + File.separator + fileName;
            } else {
                fileAboPath = file.getAbsolutePath();
            }
            outStream = new FileOutputStream(fileAboPath);

            String suffix = getSuffix(fileName).toLowerCase();
            if (suffix.equals(SUFFIX.JPEG) || suffix.equals(SUFFIX.JPG)) {
                bm.compress(Bitmap.CompressFormat.JPEG, PRESS_NUM, outStream);
            } else {
                bm.compress(Bitmap.CompressFormat.PNG, PRESS_NUM, outStream);
            }

            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getDownfileName(String fileUrl) {
        // "a/b/c.png" gives "c.png"; a string with no '/' is returned whole.
        return fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
    }

    /**
     * 删除指定路径的文件
     * <p/>
     * 
     * @param baseDir
     * @param filename
     * @return
     */
    public static boolean removeFile(String baseDir, String filename) {
        // Only deletes a file found by exact name in the external-storage directory; returns
        // File.delete's result, or false when not found.
        File file = FileHelper.getSDCardFile(baseDir, filename);
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除指定路径下的文件
     * <p/>
     * 
     * @param dir
     * @param filter
     */
    public static void removeFiles(String dir, FileFilter filter) {
        // getSDCardDir never returns null, so the check always passes; a null filter lists every
        // entry, and each match is removed with its contents.
        File file = getSDCardDir(dir);
        if (file != null) {
            File[] files = file.listFiles(filter);
            if (files != null && files.length != 0) {
                for (File f : files) {
                    removeDir(f);
                }
            }
        }
    }

    /**
     * Deletes a file, or a directory after everything in it.
     */
    public static void removeDir(File file) {
        // Children are deleted first because File.delete does not remove a directory that still
        // has entries.
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            for (File f : fs) {
                if (f.exists()) {
                    removeDir(f);
                }
            }
        }
        file.delete();
    }

    public static String getSuffix(String filename) {
        try {
            // "a.png" gives ".png" and "a.tar.gz" gives ".gz". A name without a dot makes
            // substring(-1) throw, and null throws too, both caught to return "". Extensions of
            // four or more letters, such as ".webp", also give "".
            int beginIndex = filename.lastIndexOf(".");
            String s = filename.substring(beginIndex);
            s = s.trim();
            int length = s.length();
            return (length > 0 && length < 5) ? s : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 删除指定路径下的所有文件
     * <p/>
     * 
     * @param baseDir
     */
    public static void delDirFiles(String baseDir) {
        // Deletes files at every depth but leaves the directory itself and all subdirectories in
        // place.
        File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + baseDir);
        if (imgFile.exists()) {
            delFileByDir(imgFile);
        }
    }

    /**
     * 删除指定路径下的所有文件
     * <p/>
     * 
     * @param fileDir
     */
    public static void delFileByDir(File fileDir) {
        // listFiles returns null for a path that is not a directory, so nothing happens then.
        File[] fArray = fileDir.listFiles();

        if (fArray != null) {
            for (int i = 0; i < fArray.length; i++) {
                File fi = fArray[i];
                if (fi.isDirectory()) {
                    delFileByDir(fi);
                } else {
                    fi.delete();
                }
            }
        }
    }

    public static String buildDirectory(String path) {

        // Null when external storage was not mounted at class load.
        if (ROOT == null)
            return null;

        // path must start with '/': "/img/a" becomes ROOT + "img/a". An empty path makes
        // substring(1) throw StringIndexOutOfBoundsException.
        String subPath = path.substring(1);
        File file = new File(ROOT + subPath);
        if (!file.exists())
            createDirectory(ROOT, path);
        return ROOT + subPath;
    }

    /**
     * 
     * 逐级生成目录
     * <p/>
     * 
     * @param root
     * @param path
     */
    private static void createDirectory(String root, String path) {
        // For "/img/a" the split gives ["", "img", "a"], so element 0 from the leading slash is
        // skipped and root + "img/" is made. The rest, "/a/", is passed back with that directory
        // as root, creating ".../img/a/". Its remainder "/" has length 1 and stops the recursion.
        // A path without the leading slash would skip its first name.
        String[] ss = path.split("/");
        if (ss.length > 1) {
            String dir = root + ss[1] + "/";
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdir();
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i < ss.length; i++) {
                sb.append('/');
                sb.append(ss[i]);
            }
            sb.append('/');
            if (sb.toString().length() > 1) {
                createDirectory(dir, sb.toString());
            }
        }
    }
}
