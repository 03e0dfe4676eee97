/*
 * Feeds a Gallery with an endless loop over a list of notice maps: getCount reports
 * Integer.MAX_VALUE and each position wraps by the modulo of the list size. Bitmaps come from the
 * imagesCache map of the ToplineActivity passed as context, keyed by the "hotLogo" URL. On a miss,
 * a placeholder is shown and a LoadImageTask reads the image from the file cache or the network.
 * It stores the result in imagesCache and sends message 0, so mHandler calls notifyDataSetChanged
 * and the gallery binds again. Each new view keeps its bitmap in its tag. loadImg and handler form
 * a separate thread-based path that sets a bitmap directly on a given ImageView.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.ToplineActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 图片转圈加载  适配器
 */
public class ImageAdapter extends BaseAdapter {
    static {
    	// Runs once at class load, so the cache directory exists before any lookup or save.
    	DirectoryBuilder.buildDirectory("/imagecache/");
	}
    private List<String> imageUrls;
    private Context context;
    private List<HashMap<String, Object>> mData;
    final int noticeIcon=1;
    /**
     * Lets the anonymous mHandler reach this adapter to call notifyDataSetChanged.
     */
    private ImageAdapter self;
	public ImageAdapter(List<HashMap<String, Object>> data, Context context) {
		this.mData=data;
		this.context=context;
		this.self=this;
	}

    public int getCount() {
        // Lets the Gallery scroll with no end. Every position is taken modulo the list size, so an
        // empty list makes getItem and getView throw ArithmeticException.
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        // With 3 items, position 7 maps to index 7 % 3 = 1.
        return mData.get(position%mData.size());
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
       Map<String, Object> curMap = mData.get(position%mData.size());
       Bitmap image;
        // Only a new view looks up its bitmap. A recycled view shows the bitmap stored in its tag,
        // set here or by LoadImageTask.onPostExecute.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
            Gallery.LayoutParams params = new Gallery.LayoutParams(
            		Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
            convertView.setLayoutParams(params);
            
            // The context must be a ToplineActivity, or this cast throws.
            image = ((ToplineActivity)context).imagesCache.get((String) curMap.get("hotLogo"));
            if(image==null){
            	// Until the download finishes, a placeholder from the same cache is shown and a
            	// background task is started, unless one already failed for this URL (its null
            	// entry): the refresh after a failure would start the next one, without end.
            	image=((ToplineActivity)context).imagesCache.get("background_non_load");
            	if(!((ToplineActivity)context).imagesCache.containsKey((String) curMap.get("hotLogo"))){
            		LoadImageTask task = new LoadImageTask(convertView);
            		task.execute((String) curMap.get("hotLogo"));
            	}
            }
            // The tag carries the bitmap for later reuse of this view. LoadImageTask replaces it
            // when its load completes.
            convertView.setTag(image);
        }else{
        	 image=(Bitmap)convertView.getTag();
        }
        TextView textView = (TextView) convertView.findViewById(R.id.gallery_text);
        textView.setText((String) curMap.get("noticeTitle"));
        textView.setBackgroundColor(Color.DKGRAY); 
        // Alpha 200 of 255 makes the dark gray title strip partly transparent over the image.
        textView.getBackground().setAlpha(200);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
        imageView.setImageBitmap(image);
        // FIT_XY stretches the bitmap to fill the view without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
        textView.setText((String) curMap.get("noticeTitle"));
        ((ToplineActivity)context).changePointView(position%mData.size());
        
        return convertView;
    }
    
    
    /**
     * Loads one image URL off the UI thread. It caches the result, including a null one, in
     * imagesCache and triggers a refresh; its result also becomes the tag of the view it was
     * created for.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private View resultView;

        LoadImageTask(View resultView) {
            this.resultView = resultView;
        }
  
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread after doInBackground and stores the bitmap, which may be null,
            // as the view's tag.
            resultView.setTag(bitmap);
        }
        @Override
        protected Bitmap doInBackground(String... params) {
        	Bitmap image = null;
        	try{
        		String Photo = params[0];
				// A path without a dot has no extension: the whole path is its name.
				String endName= Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1) ;
				String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
				String md5Str=MD5.getMD5Str(imgName);
				// For "img/a.png" the name is md5("img/a") + ".png"; for "logo" it is md5("logo")
				// + ".", ending with a dot.
				String md5Name=md5Str+"."+endName;
				String fileName=DirectoryBuilder.findImgByName(md5Name);
				//图片已存在
				Bitmap bm = null;
				if (!Common.isBlank(fileName)){	
					bm = Common.getSDBitmapEx(fileName,context); 
				}else{
					Bitmap httpBitmap = Common.getHttpBitmap(Photo);
					if (httpBitmap!=null) {
						Bitmap scaledBmp=httpBitmap;
						//设置缩放尺寸
						scaledBmp = Bitmap.createScaledBitmap(scaledBmp, Common.dip2px(context, 180),Common.dip2px(context, 180), true);
						 //保存
						bm=scaledBmp;
						DirectoryBuilder.saveFileByName(scaledBmp, md5Name);
					}
				}
			
				// image stays null after a failed download. Putting the null still makes
				// containsKey true for this URL, which is what getView checks before starting
				// another task.
				image=bm;
	        	((ToplineActivity)context).imagesCache.put(params[0], image);
        	
        		Message m = new Message();
        		m.what = 0;
        		// Sent from the background thread; mHandler handles it on the Looper thread that
        		// built the adapter, where notifyDataSetChanged may run.
        		mHandler.sendMessage(m);
        	}catch(Exception e){
        		// An exception before the send leaves the cache unchanged and sends no refresh;
        		// the method then returns whatever image was set, usually null.
        		e.printStackTrace();
        	}
        	return image;
        }
    }
    
    /**
     * Message 0 is the only code handled; any exception thrown while refreshing is caught and
     * dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	try{
	            switch (msg.what) {
	            case 0:
	                self.notifyDataSetChanged(); 
	                break;
	            }
	            super.handleMessage(msg);
        	}catch(Exception e){
        	}
        }
    };
    
    /**
	 * 加载图片的url地址
	 */
	public void loadImg(final ImageView imgView,final String Photo){

		// A null or blank URL starts no thread and leaves imgView unchanged.
		if (Common.isBlank(Photo))return;
		
		Thread t=new Thread(){
			public void run(){
				// Same cache naming as LoadImageTask: MD5 of the URL without extension, plus the
				// extension (none for a path without a dot).
				String endName= Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1) ;
				// Same cache naming as LoadImageTask, so both paths share cached files for the
				// same URL.
				String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
				String md5Str=MD5.getMD5Str(imgName);
				String md5Name=md5Str+"."+endName;
				
				String fileName=DirectoryBuilder.findImgByName(md5Name);
				//图片已存在
				Bitmap bm = null;
				if (!Common.isBlank(fileName)){	
					bm = Common.getSDBitmapEx(fileName,context); 
				}else{
					Bitmap httpBitmap = Common.getHttpBitmap(Photo);
					// A failed download ends the thread with no message, so imgView keeps its
					// current image.
					if (httpBitmap==null) return;
					
					Bitmap scaledBmp=httpBitmap;
					
					//设置缩放尺寸
					scaledBmp = Bitmap.createScaledBitmap(scaledBmp, Common.dip2px(context, 180),Common.dip2px(context, 180), true);
					
					  //保存
					bm=scaledBmp;
					// Saved under md5Name so later loads of this URL find the file.
					DirectoryBuilder.saveFileByName(scaledBmp, md5Name);
				}
				

				if (bm!=null){
					HashMap<ImageView,Bitmap> map=new HashMap<ImageView,Bitmap>();
					map.put(imgView,bm);
					// The map pairs the target view with the bitmap; handler sets it on the Looper
					// thread that built the adapter.
					Message bmpMsg = handler.obtainMessage(noticeIcon,map);
					handler.sendMessage(bmpMsg);
				}
			}
		};
		t.start();
 }

 /**
  * Bound to the Looper of the thread that constructs the adapter; it handles only the noticeIcon
  * messages that loadImg sends.
  */
 Handler handler = new Handler(){
    	   public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			switch(msg.what){
 				case noticeIcon:
 					HashMap<ImageView,Bitmap> map=( HashMap<ImageView,Bitmap>)msg.obj;
 					for (Iterator<?> itr = map.entrySet().iterator(); itr.hasNext(); ) {
 						Entry<ImageView, Bitmap> entry = (Entry<ImageView, Bitmap>)itr.next();
 						ImageView imgView = entry.getKey();
 						Bitmap bitmap=entry.getValue();
 						imgView.setImageBitmap(bitmap);
 						imgView.postInvalidate();
 					}
 					break;
 			}
    	   };
    };
}
