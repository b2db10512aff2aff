/*
 * Extends Gallery for the photo viewer: it hands the bar layouts to the selected TouchImageView,
 * stops a slide-show timer on touch, and turns horizontal flings into next or previous photo calls
 * on PhotoViewActivity. The setters should run before the first touch or hideBars call, because
 * both cast getSelectedView to TouchImageView and pass it the stored bars. onInterceptTouchEvent
 * refreshes the image field that onFling later reads.
 */
package com.teltario.wifihdd.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.teltario.wifihdd.PhotoViewActivity;
import com.teltario.wifihdd.Utilities.AppUtility;

import java.util.Timer;

public class CustomGallery extends Gallery{

	TouchImageView image;
	PhotoViewActivity act;
	RelativeLayout layoutTop;
	RelativeLayout layoutBottom;
	Gallery bottomGallery;
	Timer timerTaskSlideShow = null;
	MotionEvent ev;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Two overloads: this Gallery is handed to the image on tablets and the RelativeLayout
	 * overload is used otherwise, chosen by AppUtility.isTablet.
	 */
	public void setBottomBar(Gallery bottomGallery){
		this.bottomGallery = bottomGallery;
	}
	
	public void setTimerShowSlide(Timer timerTaskSlideShow){
		this.timerTaskSlideShow = timerTaskSlideShow;
	}

	public void setActivity(PhotoViewActivity act){
		this.act = act;
	}
	public void setTopBar(RelativeLayout layoutTop){
		this.layoutTop = layoutTop;
	}
	public void setBottomBar(RelativeLayout layoutBottom){
		this.layoutBottom = layoutBottom;
	}
	public void hideBars(){
		// The bars are bound again to whichever image is selected now, since the selection changes
		// as the user pages.
		image = (TouchImageView) getSelectedView();
		image.setTopBar(this.layoutTop);
		image.setMainGallery(this);
		if(AppUtility.isTablet){
			image.setBottomBar(this.bottomGallery);
		}else{
			image.setBottomBar(this.layoutBottom);
		}
		image.hideBars();
		
	}
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		image = (TouchImageView) getSelectedView();
		image.setTopBar(this.layoutTop);
		image.setMainGallery(this);
		if(AppUtility.isTablet){
			image.setBottomBar(this.bottomGallery);
		}else{
			image.setBottomBar(this.layoutBottom);
		}
		
		
		Log.i("CustomGallery", "onInterceptTouchEvent");
		// any touch stops a running slide show
		if(timerTaskSlideShow != null){
			timerTaskSlideShow.cancel();
			timerTaskSlideShow.purge();
			timerTaskSlideShow = null;
			Log.i("CustomGallery", "timerTaskSlideShow Stop");
			clearAnimation();
			image.showBars();
		}
		
		if(!image.isDraggable){
			Log.i("CustomGallery", "! isDraggable");
			this.ev = ev;
		}else{
			Log.i("CustomGallery", " isDraggable");
		}
		return super.onInterceptTouchEvent(ev);
	  }
	
	private float mdistanceX = 0;        
	// only page between photos when the current image is not zoomed in
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		try{
			Log.i("CustomGallery onFling", image.isDraggable+" : "+image.mCurrentScaleFactor+" : "+image.mScrollEnabled+" : ");
			// Pages only below scale 1.2 and above 300 px/s; for example, at scale 1.0 a leftward
			// swipe at -450 calls nextPhoto, while at scale 1.5 nothing pages.
			if (image.mCurrentScaleFactor < (1.2f)) {

				if ( e2.getX() < e1.getX() && Math.abs(velocityX)> 300 )
				{
					act.nextPhoto();
				   Log.i("CustomGallery", " left");
				}
				if ( e2.getX() > e1.getX() &&Math.abs(velocityX)> 300)
				{
					act.prePhoto();
				   Log.i("CustomGallery", " right");
				}
				
			}
		}catch(Exception e){
			// Any exception is logged, and the fling is still reported as handled.
			Log.i("CustomGallery onFling error : ",e.toString() );
		}
		// super.onFling is never called, so the Gallery's own fling scrolling is skipped and
		// paging happens only through act.
		return true;

	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		return super.onScroll(e1,e2,distanceX,distanceY);
	}
	

}
