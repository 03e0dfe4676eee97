/*
 * A file picker that lists folders and recognised files, starting at external storage, lets the
 * user walk into folders and returns the chosen file's path to the calling activity. doSelect
 * reads a folder through parseDir, which sorts entries with this class's compare. It then rebuilds
 * mDirectoryEntries, the same list object the FileListAdapter shows. A click on a folder row
 * repeats that cycle; a click on a file ends the activity with the path.
 */
package com.garrivik.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrivik.wangxing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** display a list of files */
public class FileActivity extends Activity implements View.OnClickListener, Comparator<File> {
    /**
     * Rows currently shown, each with dir 1 for a folder, including the "..." parent row, or 0 for
     * a file.
     */
    private ArrayList<FileTextField> mDirectoryEntries;
    private FileListAdapter mAdapter;
    private ListView mListView;
    private View mBackView;
    

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.filelist);
        
        // The list must exist before doSelect fills it, and it is filled before the adapter is
        // built so the first folder shows at once.
        mDirectoryEntries = new ArrayList<FileTextField>();
        
        doSelect(Environment.getExternalStorageDirectory().getAbsolutePath());
        
        mBackView = findViewById(R.id.filelist_back);
        mBackView.setOnClickListener(this);
        
        mListView = (ListView) this.findViewById(R.id.listView1);
        mListView.setBackgroundResource(android.R.color.background_light);
        
        mAdapter = new FileListAdapter(this);
        mAdapter.setItems(mDirectoryEntries);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(position);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return doItemLongClick(position);
            }
        });
    }
    
    /**
     * Returning false leaves the long click unhandled, so it does nothing.
     */
    private boolean doItemLongClick(int position) {
        return false;
    }

	private void doItemClick(int position) {
        FileTextField ft = mDirectoryEntries.get(position);
        if (ft.dir==1) {
            // Setting the adapter again makes the ListView redraw from the refilled list; if the
            // folder can't be read, the old rows stay.
            if (doSelect(ft.fullpath)) {
                mAdapter.setItems(mDirectoryEntries);
                mListView.setAdapter(mAdapter);
            }
        } else {
            // a file was picked: hand its path back to the caller
            String resultString=ft.fullpath;
		    Intent result = new Intent();
			result.putExtra("url", resultString);
			// The path goes back under the extra "url" with result code 1.
			setResult(1, result);
			finish();
            
        }
    }

	/**
	 * Orders by fileType code first: folders (0), then .xlsx (4), .xls (5), .txt (6), other known
	 * types (10) and unknown files (666). Ties are broken by case-sensitive String.compareTo on
	 * the name.
	 */
	@Override
	public int compare(File object1, File object2) {
        int t1 = ParsedDir.fileType(object1);
        int t2 = ParsedDir.fileType(object2);
        if (t1 != t2) {
            return t1 - t2;
        }
        else {
            return object1.getName().compareTo(object2.getName());
        }
    }

    // fills mDirectoryEntries with the entries of aPath, led by a "..." entry for the
    // parent folder; returns false and shows a toast if the folder can't be read
    private boolean doSelect(String aPath) {
        ParsedDir r;
        try {
            File f;
            f = new File(aPath);
            r = parseDir(f);
            if (r != null) {
                mDirectoryEntries.clear();
                final File[] fz = r.filez;
                final int dirs = r.dirs;
                final int files = r.files;
                // Each child path is aPath plus '/' plus its name, so plen marks where the name
                // starts. For example, "/sdcard/Download" gives 16+1=17, and
                // "/sdcard/Download/a.txt".substring(17) is "a.txt". At "/" no extra character is
                // added.
                int plen = f.toString().length();
                if (f.toString().compareTo("/") != 0) {
                	FileTextField field = new FileTextField();
                	field.filename = "...";
                	// The parent is everything before the last '/'. "/sdcard/Download" gives
                	// "/sdcard", while "/sdcard" has its slash at index 0 and so maps to "/".
                	int idx = aPath.lastIndexOf("/");      	
                	if(idx>0)
                	{
                		field.fullpath = aPath.substring(0, idx);
                	}
                	else
                	{
                		field.fullpath = "/";
                	}
                	field.dir=1;
                	mDirectoryEntries.add(field);
                    plen += 1;  // extra char for the '/'
                }
                for (int i=0; i < dirs + files; i++) {
                	String s = fz[i].toString().substring(plen); // strip off common path
                	
                	// parseDir puts the dirs folders first, so the index alone tells folders from
                	// files. Hidden folders are skipped, but files are kept whatever their hidden
                	// flag.
                	if (i < dirs) {
                		if(!fz[i].isHidden())
                		{
                			FileTextField field = new FileTextField();
                			field.filename = s;
                			field.fullpath = fz[i].toString();
                			field.dir = 1;
                			mDirectoryEntries.add(field);
                		}
                    } else {
                    	FileTextField field = new FileTextField();
                		field.filename = s;
                		field.fullpath = fz[i].toString();
                		field.dir = 0;
                		mDirectoryEntries.add(field);
                    }
                }
                return true;
            } else { 
            	Toast.makeText(FileActivity.this, "无法进入该文件夹",
						500).show();
                return false;
            }
        } catch (Exception e) {	
        	Toast.makeText(FileActivity.this, "无法进入该文件夹",
					500).show();
        }
        return false;
    }
    
    /**
     * Counts folders and recognised files. Because compare sorts unknown files (code 666) after
     * every counted type, the first dirs + files sorted entries are exactly those, and only they
     * are copied into filez.
     */
    private ParsedDir parseDir(File fpath) {
        File[] fz;
        int dirs=0, files=0;
        
        fz = fpath.listFiles();
        Arrays.sort(fz, this);
        for (int i=0; i < fz.length; i++) {
            switch (ParsedDir.fileType(fz[i])) {
                case 0:
                    dirs++;
                    break;

                case 4:
                case 5:
                case 6:
                case 7:

                case 8:
                case 9:
                case 10:
                    files++;
                    break;

                default:
                    break;
            }
        }
        
        ParsedDir r = new ParsedDir();    
        r.dirs = dirs;
        r.files = files;
        r.filez = new File[dirs + files];
        for (int i=0; i < dirs + files; i++) {
            r.filez[i] = fz[i];
        }
        return r;
    }
	

	@Override
	public void onClick(View v) {
		// The back view closes the picker without setting a result.
		if(v.getId()==mBackView.getId())
		{
			finish();
		}
	}
}
