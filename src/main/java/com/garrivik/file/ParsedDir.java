/*
 * Classifies files by lowercase path suffix and holds one listed folder. fileType gives a sort and
 * filter code, getFileTypeID and getFileTypeSmallID give matching drawables, and hasKnownExt tests
 * against knownExts. FileActivity.parseDir fills filez, dirs and files with the folders first and
 * the recognised files after.
 */
package com.garrivik.file;

import com.garrivik.wangxing.R;

import java.io.File;

public class ParsedDir {
	FileTextField field = new FileTextField();
    /**
     * Sorted entries, dirs folders followed by files recognised files; the length is dirs + files.
     */
    public File[] filez;
    public int dirs, files;
    /**
     * The same twelve extensions that fileType and getFileTypeID recognise.
     */
    public static final String[] knownExts = { ".doc", ".docx",
        ".xls", ".xlsx", ".txt", ".tif",".tiff", ".gif",
        ".bmp", ".png", ".jpg", ".jpeg"
        };
    
    /**
     * The directory flag is checked before any suffix, so a folder named "x.txt" still returns 0.
     * The ".xls" test can come before ".xlsx" because "a.xlsx" does not end with ".xls".
     * FileActivity sorts by these numbers, so unknown files (666) land last.
     */
    public static int fileType(File f) {
        String s = f.toString();
        if (f.isDirectory()) {
            return 0;
        }
        else
		if(s.toLowerCase().endsWith(".xls"))
        {
        	return 5;
        }
		else
		if(s.toLowerCase().endsWith(".xlsx"))
		{
			return 4;
		}
		else
		if(s.toLowerCase().endsWith(".txt"))
		{
			return 6;
		}
		else
		if(s.toLowerCase().endsWith(".doc")||s.toLowerCase().endsWith(".docx")||s.toLowerCase().endsWith(".tif")||
				s.toLowerCase().endsWith(".tiff")||
				s.toLowerCase().endsWith(".gif")||
				s.toLowerCase().endsWith(".bmp")||
				s.toLowerCase().endsWith(".png")||
				s.toLowerCase().endsWith(".jpg")||s.toLowerCase().endsWith(".jpeg"))
		{
			return 10;
		}
		else
		{
			return 666;
		}
    }
    /**
     * Uses the same suffix tests as fileType, but each extension gets its own drawable;
     * unrecognised files fall back to the folder drawable.
     */
    public static int getFileTypeID(File f) {
        String s = f.toString();
        if (f.isDirectory()) {
            return R.drawable.folder;
        }
        else
		if(s.toLowerCase().endsWith(".xls"))
        {
        	return R.drawable.file_xls;
        }
		else
		if(s.toLowerCase().endsWith(".xlsx"))
		{
			return R.drawable.file_xlsx;
		}
		else
		if(s.toLowerCase().endsWith(".txt"))
		{
			return R.drawable.file_txt;
		}
		else
		if(s.toLowerCase().endsWith(".doc"))
		{
			return R.drawable.file_doc;
		}
		else
		if(s.toLowerCase().endsWith(".docx"))
		{
			return R.drawable.file_docx;
		}
		else
		if(s.toLowerCase().endsWith(".tif"))
		{
			return R.drawable.file_tif;
		}
		else
		if(s.toLowerCase().endsWith(".tiff"))
		{
			return R.drawable.file_tiff;
		}
		else
		if(s.toLowerCase().endsWith(".gif"))
		{
			return R.drawable.file_gif;
		}
		else
		if(s.toLowerCase().endsWith(".bmp"))
		{
			return R.drawable.file_bmp;
		}
		else
		if(s.toLowerCase().endsWith(".png"))
		{
			return R.drawable.file_png;
		}
		else
		if(s.toLowerCase().endsWith(".jpg"))
		{
			return R.drawable.file_jpg;
		}
        else
		if(s.toLowerCase().endsWith(".jpeg"))
		{
			return R.drawable.file_jpeg;
		}
		// unknown ----------
        return R.drawable.folder;
    }
    /**
     * Same mapping as getFileTypeID, but uses the blue_ drawables, with the folder drawable for
     * folders and unknown files.
     */
    public static int getFileTypeSmallID(File f) {
        String s = f.toString();
        if (f.isDirectory()) {
            return R.drawable.folder;
        }
        else
		if(s.toLowerCase().endsWith(".xls"))
        {
        	return R.drawable.blue_file_xls;
        }
		else
		if(s.toLowerCase().endsWith(".xlsx"))
		{
			return R.drawable.blue_file_xlsx;
		}
		else
		if(s.toLowerCase().endsWith(".txt"))
		{
			return R.drawable.blue_file_txt;
		}
		else
		if(s.toLowerCase().endsWith(".doc"))
		{
			return R.drawable.blue_file_doc;
		}
		else
		if(s.toLowerCase().endsWith(".docx"))
		{
			return R.drawable.blue_file_docx;
		}
		else
		if(s.toLowerCase().endsWith(".tif"))
		{
			return R.drawable.blue_file_tif;
		}
		else
		if(s.toLowerCase().endsWith(".tiff"))
		{
			return R.drawable.blue_file_tiff;
		}
		
		else
		if(s.toLowerCase().endsWith(".gif"))
		{
			return R.drawable.blue_file_gif;
		}
		else
		if(s.toLowerCase().endsWith(".bmp"))
		{
			return R.drawable.blue_file_bmp;
		}
		else
		if(s.toLowerCase().endsWith(".png"))
		{
			return R.drawable.blue_file_png;
		}
		else
		if(s.toLowerCase().endsWith(".jpg"))
		{
			return R.drawable.blue_file_jpg;
		}
        else
		if(s.toLowerCase().endsWith(".jpeg"))
		{
			return R.drawable.blue_file_jpeg;
		}
		// unknown ----------
        return R.drawable.folder;
    }
    
    /**
     * Case-insensitive suffix match on the whole string, so "A.JPG" matches ".jpg"; returns false
     * when no entry matches.
     */
    public static boolean hasKnownExt(String s) {
        for (int i=0; i < ParsedDir.knownExts.length; i++) {
            if (s.toLowerCase().endsWith(ParsedDir.knownExts[i])) {
                return true;
            }
        }
        return false;
    }
    /**
     * Tests the path string with no directory check, so a folder ending in ".txt" counts as known.
     */
    public static boolean hasKnownExt(File f) {
        return hasKnownExt(f.toString());
    }
}
