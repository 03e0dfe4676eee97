/*
 * Shows document categories as grid cells, each with a name and an icon taken from the row's map.
 * getView inflates a new cell on each call and passes the icon URL to loadImg. Its background
 * thread finds a cached copy or downloads one, then posts it to handler, which sets the image on
 * the thread that created the adapter. Icons are fetched again, on a new thread, every time a cell
 * is built.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OnlineDocAdapter extends BaseAdapter{

	Context context;
	/**
	 * Message code that loadImg posts and handler matches; handler ignores any other code.
	 */
	final int cateIcon = 1;
	private ArrayList<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	
	static {
        // Asks DirectoryBuilder, once when the class loads, to build "/imagecache/" before any
        // instance loads an icon.
        DirectoryBuilder.buildDirectory("/imagecache/");
    }
	
	public OnlineDocAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		// The passed-in cell is never reused. If inflating fails, null is returned; a failure
		// after that returns a partly filled cell.
		View convertView = null;
		try{	
				convertView = mInflater.inflate(R.layout.online_doc_grid_item, null);
				ImageView cateIconView = (ImageView)convertView.findViewById(R.id.oneline_doc_item_icon);
				TextView cateNameView = (TextView)convertView.findViewById(R.id.online_doc_item_text);
			Map<String, Object> curMap = mData.get(position);
			cateNameView.setText((String)curMap.get("onlineDocuCateName"));
			// A non-String URL throws ClassCastException and is caught. A blank or missing URL
			// makes loadImg do nothing, so the icon stays as inflated.
			String iconUrl = (String)curMap.get("onlineDocuCateIconUrl");
			loadImg(cateIconView, iconUrl);
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	// Applies loaded bitmaps to their image views on the UI thread
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case cateIcon:
					// msg.obj is the one-entry view-to-bitmap map built in loadImg.
					HashMap<ImageView,Bitmap> map = (HashMap<ImageView,Bitmap>)msg.obj;
					Set<Map.Entry<ImageView,Bitmap>> sets=  map.entrySet();
					for(Map.Entry<ImageView,Bitmap> entry : sets){
						ImageView imgView = entry.getKey();
						Bitmap bitmap = entry.getValue();
						imgView.setImageBitmap(bitmap);
						imgView.postInvalidate();
					}			
					break;
			}
		}
	};
	
	/**
	 * Cache key is the MD5 of the URL without its extension, plus that extension; a URL without a
	 * "." has no extension: the whole URL is its name. On a cache miss, the image is downloaded,
	 * scaled to 130×130 pixels, and then that scaled copy is saved and shown.
	 */
	public void loadImg(final ImageView imgView,final String Photo){
		if(!Common.isBlank(Photo)){
			Thread t = new Thread(){
				@Override
				public void run(){
					String endName = Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1);
					String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
					imgName = MD5.getMD5Str(imgName);
					String md5Name = imgName+"."+endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					// A blank path from findImgByName counts as a miss. A cached file that decodes
					// to null posts nothing and is not downloaded again.
					if(!Common.isBlank(fileName)){
						bm = Common.getSDBitmap(fileName, context);
					} else{
						Bitmap bitmap = Common.getHttpBitmap(Photo);
						if(bitmap!=null){
							bm = Bitmap.createScaledBitmap(bitmap,130,130, true);
							DirectoryBuilder.saveFileByName(bm,md5Name);
						}
					}	
					if(bm!=null){
						HashMap<ImageView,Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(cateIcon, map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			
			t.start();
			
		}
	}
	
	private class ViewHolder {
		ImageView cateIconView;
		TextView cateNameView;
		
	}
	
}
