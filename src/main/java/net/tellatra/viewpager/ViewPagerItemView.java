/*
 * Shows one pager image inside a FrameLayout whose inflated layout supplies a single ImageView.
 * The image source is chosen by the PagerImage type: type 1 goes through DrawableLoader with the
 * image path, type 2 loads a bitmap through BitmapUtils using the bitmap id as a string, and any
 * other type uses a drawable resource. setData stores the image, displays it and attaches a click
 * behaviour picked by the click action. recycle clears the view's drawable, and reload displays
 * the stored image again, so setData has to run before reload.
 */
package net.tellatra.viewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Calendar;

import net.velsaro.app.common.BitmapUtils;

import yx.nianjia.com.cn.R;

public class ViewPagerItemView extends FrameLayout {

	private Context mContext;
	private ImageView mAlbumImageView;
	/**
	 * Set by setData and read by reload and the click listeners; before setData it is null, so
	 * reload throws inside its try and only prints the stack trace.
	 */
	PagerImage myImage;
    int oldIndex=0;
    long nowtimee=0;
    /**
     * Time of the previous click on the image in milliseconds; starting at 0 means the first click
     * is never taken as a double click.
     */
    private long lasttime = 0;
  /**
   * 连击  
   */
  static final int DOUBLE_CLICK_TIME_SPACE = 300; //双击时间间隔
  Calendar cld = null;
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
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and then added as this layout's only child, so the ImageView
		// is found in it before it is attached.
		View infoView = mInflater.inflate(R.layout.viewpager_itemview, null);

		mAlbumImageView = (ImageView) infoView.findViewById(R.id.album_imgview);
		addView(infoView);
	}
	
    public void recycle(){
    	
    	mAlbumImageView.setImageDrawable(null);

    }

	public void reload(){
		
		try {

			String path= myImage.getPath();
			
			// Types 1 and 2 are tested first; every other type value, including 0, falls through
			// to the drawable resource.
			if(myImage.getType()==1){
				
				DrawableLoader loader = new DrawableLoader(mContext);
				Drawable drawable = loader.load(path, mAlbumImageView,
						new DrawableLoader.ImageCallback() {
							@Override
							public void loaded(final Drawable drawable) {
								
	
							}
						});

				// The view shows whatever load returns at once; the callback passed to load takes
				// no action.
				mAlbumImageView.setImageDrawable(drawable);
				
			}else if(myImage.getType()==2){

				Bitmap m=BitmapUtils.loadBitmap(String.valueOf(myImage.getBitmapId()));		
				mAlbumImageView.setImageBitmap(m);
			}
			else {
				mAlbumImageView.setImageResource( myImage.getDrawableRes());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		
	}
	
	/**
	 * thisindex is kept in oldIndex only when it is not 0. Any exception from loading or from the
	 * PagerImage getters is caught and printed, leaving the view as it was.
	 */
	public void setData(PagerImage image,int thisindex){
		
		myImage=image;
    	try {

    		String path= myImage.getPath();
    		if(myImage.getType()==1){
    			
    			DrawableLoader loader = new DrawableLoader(mContext);
				Drawable drawable = loader.load(path, mAlbumImageView,
						new DrawableLoader.ImageCallback() {
							@Override
							public void loaded(final Drawable drawable) {
								
	
							}
						});

				mAlbumImageView.setImageDrawable(drawable);
				
				
    		}else if(myImage.getType()==2){

    			Bitmap m=BitmapUtils.loadBitmap(String.valueOf(myImage.getBitmapId()));		
    			mAlbumImageView.setImageBitmap(m);

    		}
			else {

				mAlbumImageView.setImageResource( myImage.getDrawableRes());
				

			}
			
			if(myImage.getClickAction()==3){

				mAlbumImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						cld=Calendar.getInstance();
						
						long time = cld.getTimeInMillis();										

				        // A click within 300 ms of the previous one counts as a double click and
				        // resizes the image view to a square.
				        if (time - lasttime < DOUBLE_CLICK_TIME_SPACE) {

				              //双击
						     
						        int w=v.getLayoutParams().width;
						        

						        // The width is doubled and compared with this layout's width: with
						        // w = 100 and a layout 150 wide, 200 is too large so the view
						        // becomes 100 by 100; in a layout 250 wide it becomes 200 by 200.
						        int ww =(int) (w*2); 
				        	
						        if(ww >getWidth()){
						        	v.getLayoutParams().width=w;
						        	v.getLayoutParams().height=w;
						        }else{
						        	v.getLayoutParams().width=ww;
						        	v.getLayoutParams().height=ww;	
						        }

						        v.requestLayout();
				        }
					
						// lasttime is updated on every click, so three fast clicks give two double
						// clicks, the second measured from the second click.
						lasttime=time;
				        return;						
					}
				});	
				
			}
			
			if(myImage.getClickAction()==2){
				
				mAlbumImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Click action 2 treats getClickDo as a URI and opens it with ACTION_VIEW
						// through the stored context.
						Uri url = Uri.parse(myImage.getClickDo()); 
						Intent intent=new Intent(Intent.ACTION_VIEW, url);
						mContext.startActivity(intent);
					
					}
				});	
				
			}
			
	
			
			if(myImage.getClickAction()==1){
				mAlbumImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Click action 1 passes getClickDo to ImgPopAct under its PIC_URL extra.
						Intent intent=new Intent(mContext,ImgPopAct.class);
						intent.putExtra(ImgPopAct.PIC_URL, myImage.getClickDo());
					     mContext.startActivity(intent);
			
					}
				});
				
			}
    		
			if(thisindex!=0){
				oldIndex=thisindex;
			}			

		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
	}
    
    


}
