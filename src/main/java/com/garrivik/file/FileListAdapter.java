/*
 * Supplies one row view per FileTextField for the picker's ListView: the name as text and an icon
 * from ParsedDir.getFileTypeID on the full path. It shows the list setItems last gave it, so
 * setItems must come before the ListView asks for the count.
 */
package com.garrivik.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.wangxing.R;

import java.io.File;
import java.util.ArrayList;

/** utility class for delivering the view for a directory entry */
public class FileListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FileTextField> mItems;
    /**
     * Holds the view getView last returned; each call overwrites it.
     */
    private View mNewView;

    public void setItems(ArrayList<FileTextField> aValue) {
        mItems = aValue;
    }
    
    public FileListAdapter(Context aContext) {
        mContext = aContext;
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }
    
    @Override
    public FileTextField getItem(int i) {
        return mItems.get(i);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when the ListView offers no recycled view.
            mNewView = LayoutInflater.from(mContext).inflate(R.layout.filetextfiled,parent,false);
        } else {
            mNewView = convertView;
        }
        FileTextField ft = getItem(i);
        TextView t = (TextView) mNewView.findViewById(R.id.textView1);
        t.setText(ft.filename);
        ImageView iv = (ImageView) mNewView.findViewById(R.id.imageView1);
            // The "..." row's path is the parent folder, so it gets the folder icon.
            iv.setImageResource(ParsedDir.getFileTypeID(new File(ft.fullpath)));
            iv.setVisibility(View.VISIBLE);
        return mNewView;
    }
    
}
