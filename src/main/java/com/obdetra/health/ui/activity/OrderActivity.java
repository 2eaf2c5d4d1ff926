/*
 * Shows the user's orders as four swipeable tabs: all, pending payment, inbound and finished. Each
 * tab has a clickable label over a sliding cursor image. onCreate binds the header and the tab
 * labels once. Each onResume measures the screen into cursor stops and rebuilds the ViewPager with
 * a fresh set of four fragments. Tapping a label and swiping a page both end in onPageSelected,
 * which recolours the labels and slides the cursor. currIndex is the one piece of state shared
 * across these steps: it remembers the last selected tab for both the animation and the pager
 * rebuild.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.obdetra.health.ui.fragment.OrderAllFragment;
import com.obdetra.health.ui.fragment.OrderInboundFragment;
import com.obdetra.health.ui.fragment.OrderNopayFragment;
import com.obdetra.health.ui.fragment.OrderPayFragment;

import net.tortavia.viewpager.MyFragmentPagerAdapter;

import yx.nianjia.com.cn.R;

public class OrderActivity extends FragmentActivity{
	 private ImageView ivLeftMenu;
	 private ImageView ivBottomLine;
	 private TextView tv_head_name;
	 private TextView tv_allorder,tv_pen_payment,tv_inbound,tv_finish;
	 /**
	  * currIndex is the last selected tab, 0 to 3. It is read both to choose the cursor's start
	  * point and to reselect the same tab when the pager is rebuilt.
	  */
	 private int offset = 0;
	 private int currIndex = 0;
	 private int bottomLineWidth;
	 /**
	  * Cursor stops in pixels for tabs 1 to 3 (tab 0 is at 0), computed in InitImageView. They
	  * stay 0 until the first onResume runs.
	  */
	 private int position_one;
	 private int position_two;
	 private int position_three;
	 
	 private ViewPager vPager;
	 private ArrayList<Fragment> fragmentsList;
	 
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermain);
		
		// The label views and listeners are set up once here, but the cursor stops and pager are
		// left to onResume so they are recomputed on every return to the screen.
		InitTextView();
	}
	 
	 @Override
	protected void onResume() {
		super.onResume();
		
		// InitImageView must run before any page change, because onPageSelected builds its
		// animations from position_one to position_three.
		InitImageView();
        InitViewPager();
	}
	 
	 private void InitTextView(){
		 tv_head_name = (TextView) findViewById(R.id.tv_head_name);
		 tv_head_name.setText("我的订单");
		 
		 ivLeftMenu = (ImageView) findViewById(R.id.ivLeftMenu);
		 ImageView iv_headpic = (ImageView) findViewById(R.id.iv_headpic);

		 iv_headpic.setVisibility(View.INVISIBLE);
		 ivLeftMenu.setImageResource(R.drawable.family_back);
		 
		 tv_allorder = (TextView) findViewById(R.id.tv_allorder);
		 tv_pen_payment = (TextView) findViewById(R.id.tv_pen_payment);
		 tv_inbound = (TextView) findViewById(R.id.tv_inbound);
		 tv_finish = (TextView) findViewById(R.id.tv_finish);
		 
		 // The index given to each listener is the pager page it opens. It must match the order in
		 // which InitViewPager adds the fragments.
		 tv_allorder.setOnClickListener(new MyOnClickListener(0));
		 tv_pen_payment.setOnClickListener(new MyOnClickListener(1));
		 tv_inbound.setOnClickListener(new MyOnClickListener(2));
		 tv_finish.setOnClickListener(new MyOnClickListener(3));
		 // The left header icon is turned into a back arrow that closes this screen.
		 ivLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	 }
	 
	 private void InitImageView(){
		 ivBottomLine = (ImageView) findViewById(R.id.cursor);
		 
		 	// bottomLineWidth is read from the layout parameters, so it holds the width declared
		 	// for the cursor in the layout, not a measured width.
		 	bottomLineWidth = ivBottomLine.getLayoutParams().width;      
	        
		 	DisplayMetrics dm = new DisplayMetrics();      
	        getWindowManager().getDefaultDisplay().getMetrics(dm);         
	        int screenW = dm.widthPixels;// 获取分辨率宽度
	        
	        // The screen is split into four equal tab widths, truncated to int. For a 1080-pixel
	        // screen the stops are 270, 540 and 810.
	        position_one = (int) (screenW / 4.0);      
	        position_two = position_one * 2;
	        position_three = position_one * 3;
	 }
	 
	 private void InitViewPager(){
		 vPager = (ViewPager) findViewById(R.id.vPager);
	        // A new list and new fragment instances are created on every resume, and a new adapter
	        // replaces the previous one on the pager.
	        fragmentsList = new ArrayList<Fragment>();
	        Fragment allOrderfragment = new OrderAllFragment();
	        Fragment penPaymentFragment = OrderNopayFragment.newInstance("", null);
	        Fragment inboundFragment = OrderInboundFragment.newInstance("", null);
	        Fragment finishFragment = OrderPayFragment.newInstance("", null);
	        fragmentsList.add(allOrderfragment);
	        fragmentsList.add(penPaymentFragment);
	        fragmentsList.add(inboundFragment);
	        fragmentsList.add(finishFragment);
	        // Fragment order in the list is the page index: 0 all, 1 pending payment, 2 inbound, 3
	        // finished.
	        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
	        // The listener is attached after this call, so restoring the current tab here fires no
	        // onPageSelected and does not move the cursor.
	        vPager.setCurrentItem(currIndex, false);
	        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	 }
	 
	 /**
	  * Selects a fixed page on tap. The pager then reports the change to MyOnPageChangeListener,
	  * which moves the cursor and recolours the labels.
	  */
	 public class MyOnClickListener implements View.OnClickListener {
			private int index = 0;
			public MyOnClickListener(int position){
				index = position;
			}
			@Override
			public void onClick(View v) {
				// The one-argument setCurrentItem scrolls smoothly, so the cursor and label update
				// come from the page-change listener rather than from this click.
				vPager.setCurrentItem(index);
			}

		}
	 
	/**
	 * Only onPageSelected does work. Scroll progress is ignored, so the cursor jumps by animation
	 * once a page is selected rather than tracking the finger.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 @Override
         public void onPageScrolled(int arg0, float arg1, int arg2) {
         }
     
         @Override
         public void onPageScrollStateChanged(int arg0) {
         }
     
         @Override
         public void onPageSelected(int position) {
             Animation animation = null; 
             // The new position picks the end point, and the old currIndex picks the start point.
             // Going from tab 1 to tab 3 on a 1080-pixel screen builds TranslateAnimation(270,
             // 810, 0, 0).
             switch (position) {
             case 0:
                 if (currIndex == 1) {
                     // The x values are absolute offsets from the cursor's laid-out position, so
                     // the animation names its start stop explicitly instead of relying on where
                     // the last animation ended.
                     animation = new TranslateAnimation(position_one, 0, 0, 0);
                 } else if (currIndex == 2) {
                     animation = new TranslateAnimation(position_two, 0, 0, 0);
                 }else if ( currIndex == 3) {
                     animation = new TranslateAnimation(position_three, 0, 0, 0);
                 }
                 // Every case sets all four labels: the selected one gets order_menu_clk and the
                 // rest get order_menu.
                 tv_finish.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_inbound.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_pen_payment.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_allorder.setTextColor(getResources().getColor(R.color.order_menu_clk));
                 
                 break;
             case 1:
                 if (currIndex == 0) {
                     animation = new TranslateAnimation(0, position_one, 0, 0);
                 } else if (currIndex == 2) {
                     animation = new TranslateAnimation(position_two, position_one, 0, 0);
                 }
                 else if ( currIndex == 3) {
                     animation = new TranslateAnimation(position_three, position_one, 0, 0);
                 }
                 
                 tv_finish.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_inbound.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_allorder.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_pen_payment.setTextColor(getResources().getColor(R.color.order_menu_clk));
                 break;
             case 2:
                 if (currIndex == 0) {
                     animation = new TranslateAnimation(0, position_two, 0, 0);
                 } else if (currIndex == 1) {
                     animation = new TranslateAnimation(position_one, position_two, 0, 0);
                 }
                 else if ( currIndex == 3) {
                     animation = new TranslateAnimation(position_three, position_two, 0, 0);
                 }
                 tv_finish.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_pen_payment.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_allorder.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_inbound.setTextColor(getResources().getColor(R.color.order_menu_clk));
                 
                 break;
             case 3:
                 if (currIndex == 0) {
                     animation = new TranslateAnimation(0, position_three, 0, 0);
                 } else if (currIndex == 1) {
                     animation = new TranslateAnimation(position_one, position_three, 0, 0);
                 }
                 else if ( currIndex == 2) {
                     animation = new TranslateAnimation(position_two, position_three, 0, 0);
                 }
                 
                 tv_allorder.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_pen_payment.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_inbound.setTextColor(getResources().getColor(R.color.order_menu));
                 tv_finish.setTextColor(getResources().getColor(R.color.order_menu_clk));
                 break;
            
             }
             // currIndex must be updated only after the switch, because each case reads the
             // previous value to pick the start point.
             currIndex = position;
             // no animation when the cursor already sits on the selected tab
             if (animation != null) {
                 // An animation does not move the view's layout. Without setFillAfter the cursor
                 // would snap back to tab 0 when the 300 ms slide ends.
                 animation.setFillAfter(true);
                 animation.setDuration(300);
                 ivBottomLine.startAnimation(animation);
             }

         }

     }
}
