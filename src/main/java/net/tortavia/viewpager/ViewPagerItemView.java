/*
 * Shows one MyImage as a pager page in an ImageView and attaches a click behaviour chosen from the
 * image's flags. setData must run first, because it stores the MyImage that reload and the click
 * listeners later read; it then loads the picture and picks the listener. recycle drops the shown
 * drawable, and reload loads it again from the stored entry.
 */
package net.tortavia.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdetra.health.utils.ImageUtils;

import java.util.Calendar;

import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class ViewPagerItemView extends FrameLayout {
	static final int DOUBLE_CLICK_TIME_SPACE = 300;// 双击的间隔时间, 毫秒
	private Context mContext;
	private ImageView mAlbumImageView;
	private MyImage myImage;
	/**
	 * Only replaced by a nonzero index, so a setData call with index 0 keeps the previous value.
	 */
	int oldIndex = 0;
	/**
	 * Time in ms of the first click of a pending pair; 0 means none is pending.
	 */
	private long nowtimee = 0;
	private long lasttime = 0;
	private Calendar cld= null;
	
	public ViewPagerItemView(Context context) {
		super(context);
		mContext = context;
		setupViews();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupViews();
	}

	private void setupViews(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		addView(view);
	}
	
	public void setData(MyImage imgitem,int index){
		myImage = imgitem;
		try {
			String url = myImage.getImgSmall();
			// iswai 1 loads the small URL through xUtils, 2 decodes a local file whose path is the
			// address, and any other value uses picid as a drawable resource; a null picid fails
			// on unboxing and lands in the catch below.
			if(myImage.getiswai()==1){
				x.image().bind(mAlbumImageView, url); //xUtils加载图片
			}else if(myImage.getiswai()==2){
				Bitmap bm=ImageUtils.getBitmapByPath(String.valueOf(this.myImage.getAddress()));
				mAlbumImageView.setImageBitmap(bm);
			}else{
				mAlbumImageView.setImageResource(myImage.getpicid());
			}
			// ison 3, 2 and 1 each set one listener; any other value, such as the 0 set from JSON,
			// leaves whatever listener the view already had.
			if (this.myImage.getison()==3) {
				mAlbumImageView.setOnClickListener(new ImageshuangjibigClickListener()); 
			}
			if (this.myImage.getison()==2) {
				mAlbumImageView.setOnClickListener(new ImageOnbigClickListener()); 
			}
			if (this.myImage.getison()==1) {
				mAlbumImageView.setOnClickListener(new ImageOnClickListener()); 
			}
			if(index != 0){
				oldIndex = index ;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void recycle(){
				mAlbumImageView.setImageDrawable(null);
	}
	
	public void reload(){
		try {
			String url = myImage.getImgSmall();
			if(myImage.getiswai()==1){
				x.image().bind(mAlbumImageView, url); //xUtils加载图片
			}else if(myImage.getiswai()==2){
				Bitmap bm=ImageUtils.getBitmapByPath(String.valueOf(this.myImage.getAddress()));
				mAlbumImageView.setImageBitmap(bm);
			}else{
				mAlbumImageView.setImageResource(myImage.getpicid());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ImageOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
	private class ImageOnbigClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			UIHelper.showImageZoomDialog(v.getContext(), myImage.getAddress());
		}
	}
	private class ImageshuangjibigClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The first click only records the time. A later click more than 300 ms after it opens
			// the zoom dialog on the small URL and clears the record, while a quicker one does
			// nothing and keeps the old time. With a first click at 1000 ms, a click at 1200 ms
			// does nothing and one at 1500 ms opens the dialog.
			cld=Calendar.getInstance(); 
			Util.println("nowtimee:"+nowtimee);
			if(nowtimee == 0){
				nowtimee = cld.getTimeInMillis(); 
			}else{
				if(cld.getTimeInMillis() - nowtimee > DOUBLE_CLICK_TIME_SPACE){ // 判定为非双击效果
					UIHelper.showImageZoomDialog(v.getContext(), myImage.getImgSmall());
					nowtimee = 0;
				}
			}
		}
	}
	
}
