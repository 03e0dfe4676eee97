/*
 * Shows a list of channels, one row per map, with the text from "title" and an icon loaded from
 * the "logo" URL. Each getView call inflates a new row and calls loadImg, which starts its own
 * thread. That thread finds the image in the file cache or downloads it, scales it to 250 dp
 * square and saves it. The thread then posts the bitmap, paired with its ImageView, to handler,
 * which sets it on the Looper thread that built the adapter.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 *频道数据加载适配器
 */
public class ChannelAdapter  extends BaseAdapter{
	
    static {
    	// Runs once when the class is first loaded, so the cache directory exists before any
    	// loadImg thread looks up or saves a file in it.
    	DirectoryBuilder.buildDirectory("/imagecache/");
	}
    private LayoutInflater mInflater;
    private List<HashMap<String, Object>> mData;
    Context context;
    /**
     * The message code that loadImg sends and handler matches.
     */
    final int channelIcon=1;
    
    public ChannelAdapter(Context context, List<HashMap<String, Object>> mData) {
     super();
     this.context = context;
     this.mData = mData;
     mInflater = (LayoutInflater) context
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	return mData.size();
    }

    @Override
    public Object getItem(int position) {
     // Returns the position itself, not the row's map.
     return position;
    }

    @Override
    public long getItemId(int position) {
     return position;
    }

    @Override
    public View getView(int position, View convertViews, ViewGroup parent) {
    	// The recycled view is ignored, so every call inflates a new row and starts a new image
    	// thread.
    	View convertView=null;
			try {
				convertView = mInflater.inflate(R.layout.channel_item, null);
				TextView titleView = (TextView) convertView.findViewById(R.id.title);
			
				ImageView iconView =(ImageView)convertView.findViewById(R.id.ivChannelIcon);
				//获取数据
				Map<String, Object> curMap = mData.get(position);
				titleView.setText((String)curMap.get("title"));
				String logoUrl= (String) curMap.get("logo");
				loadImg(iconView,logoUrl);
				
			} catch (Exception e) {
				// If inflation itself threw, convertView is still null and null is returned.
				e.printStackTrace();
			}
   
     return convertView;
    }
    
    /**
	 * 加载图片的url地址
	 */
	public void loadImg(final ImageView imgView,final String Photo){

		// A null or blank URL leaves the icon as the layout inflated it.
		if (Common.isBlank(Photo))return;
		
		Thread t=new Thread(){
			public void run(){
				// Cache key is the MD5 of the URL without its extension, plus the extension; for
				// "a/b.png" that is md5("a/b") + ".png". A URL without a dot has no extension: the
				// whole URL is its name.
				String endName= Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1) ;
				String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
				String md5Str=MD5.getMD5Str(imgName);
				String md5Name=md5Str+"."+endName;
				
				// A blank result means the image is not cached yet.
				String fileName=DirectoryBuilder.findImgByName(md5Name);
				//图片已存在
				Bitmap bm = null;
				if (!Common.isBlank(fileName)){	
					bm = Common.getSDBitmap(fileName,context); 
				}else{
					// If the download fails the thread ends here and nothing is posted, so the
					// icon keeps its layout image.
					Bitmap httpBitmap = Common.getHttpBitmap(Photo);
					if (httpBitmap==null) return;
					
					Bitmap scaledBmp=httpBitmap;
					
					//设置缩放尺寸
					scaledBmp = Bitmap.createScaledBitmap(scaledBmp, Common.dip2px(context, 250),Common.dip2px(context, 250), true);
					
					  //保存
					bm=scaledBmp;
					// Saved under the same md5Name, so the next call for this URL reads the cached
					// file instead of downloading.
					DirectoryBuilder.saveFileByName(scaledBmp, md5Name);
				}
				

				if (bm!=null){
					// One entry per message pairs the target view with its bitmap, so handler
					// knows which row to update.
					HashMap<ImageView,Bitmap> map=new HashMap<ImageView,Bitmap>();
					map.put(imgView,bm);
					Message bmpMsg = handler.obtainMessage(channelIcon,map);
					handler.sendMessage(bmpMsg);
				}
			}
		};
		t.start();
 }

 /**
  * A Handler built without a Looper binds to the Looper of the constructing thread, so the adapter
  * must be created on a Looper thread, normally the UI thread, where views may be changed.
  */
 Handler handler = new Handler(){
    	   public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			switch(msg.what){
 				case channelIcon:
 					HashMap<ImageView,Bitmap> map=( HashMap<ImageView,Bitmap>)msg.obj;
 					for (Iterator<?> itr = map.entrySet().iterator(); itr.hasNext(); ) {
 						Entry<ImageView, Bitmap> entry = (Entry<ImageView, Bitmap>)itr.next();
 						ImageView imgView = entry.getKey();
 						Bitmap bitmap=entry.getValue();
 						imgView.setImageBitmap(bitmap);
 						// Requests a redraw of the view after its bitmap changes.
 						imgView.postInvalidate();
 					}
 					break;
 			}
    	   };
    };
}
