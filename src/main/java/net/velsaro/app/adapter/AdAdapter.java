/*
 * Fills a list view with ad rows, each holding one NetworkImageView whose picture Volley fetches.
 * The constructor builds one ImageLoader over the app-wide request queue and a shared LRU bitmap
 * cache. getView then inflates a row or recycles one, finds the image view through the ViewHolder
 * tag, and points it at a URL built from the AdBean at that position.
 */
package net.velsaro.app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.tortavia.app.MySingleton;
import net.tortavia.app.ui.util.LruImageCache;
import net.velsaro.app.bean.AdBean;

import yx.nianjia.com.cn.R;

public class AdAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private ArrayList<AdBean> adArray;
	private Activity mContext;
	private static String image_path = "https://app.vendor.example//upload//201506//17//14-46-04_6864_550.png";

	public AdAdapter(ArrayList<AdBean> adArray, final Activity context) {
		this.adArray = adArray;
		this.mContext=context;
		// All adapter instances share one request queue, and the bitmap cache from
		// instance() is shared by all loaders that use it.
		MySingleton.getInstance(context);
		// getInstance is called with this context before the static queue getter is used, and its
		// return value is not kept.
		queue = MySingleton.getRequestQueue();
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
		mInflater = context.getLayoutInflater();
		
	}

	@Override
	public int getCount() {
		return this.adArray.size();
	}

	@Override
	public Object getItem(int position) {
		return adArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id follows the slot and not the ad when the list
		// contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The image URL is the fixed host base plus the stored path without its first character,
		// so "/upload/a.png" becomes base + "upload/a.png". An empty path makes substring(1, 0)
		// throw.
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_ad, null);
			viewHolder.networkImageView = (NetworkImageView) convertView
					.findViewById(R.id.niv_myview);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder from setTag, so findViewById runs only
			// once for each inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
			// the stored image path starts with a leading separator that is dropped here
			viewHolder.networkImageView
					.setImageUrl(
						"http://ad.vendor.example/"
						+ adArray.get(position).getImgURL().substring(1, adArray.get(position).getImgURL().length()),imageLoader);
	
		

		return convertView;

	}

	class ViewHolder {
		NetworkImageView networkImageView;
	}
	@SuppressLint("NewApi")
	class MyImageCache implements ImageLoader.ImageCache {
		 
	    private LruCache<String, Bitmap> mCache;
	 
	    /**
	     * android.util.LruCache exists only from API 12 on, so the constructor is marked for that
	     * level.
	     */
	    @TargetApi(12)
		@SuppressLint("NewApi")
		public MyImageCache() {
	        // sizeOf reports bytes, so this limit means 5 MiB of pixel data and not 5 million
	        // entries. For example, a 100×100 ARGB_8888 bitmap counts 400 row bytes × 100 =
	        // 40,000.
	        int maxSize = 5 * 1024 * 1024;
	        mCache = new LruCache<String, Bitmap>(maxSize) {
		        @Override
		        protected int sizeOf(String key, Bitmap bitmap) {
		        	return bitmap.getRowBytes() * bitmap.getHeight();
		        }	 
	        };
	    }
	 
	    @Override
	    public Bitmap getBitmap(String url) {
	    	return mCache.get(url);	
	    }
	 
	    @Override
	    public void putBitmap(String url, Bitmap bitmap) {
	    	mCache.put(url, bitmap);
	    }
	 
	}

}
