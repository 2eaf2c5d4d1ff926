/*
 * Shows a full-screen popup that lists the user's family circles and reports row picks and header
 * taps to one ListItemChoiceCircleClick callback. initFamilyCircleWindow must run first, because
 * it inflates and binds every view that the other methods use. The callback must be set before any
 * tap, since the handlers call it without a null check. GetMyFamilyCircleList then fills or
 * refreshes the list from a server JSON reply. A row tap passes the circle's id and name to the
 * callback and closes the popup.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.adapter.MyFamilyCircleAdapter;
import net.tortavia.app.myinterface.ListItemChoiceCircleClick;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyFamilyCirclePopupWindow extends PopupWindow {

	private Context mContext;
	private RelativeLayout choiceUser;
	private ImageView ivLeftMenu;
	private ImageView iv_headpic;
	private TextView tv_head_name;
	private ListView lv_familycircles;
	
	private int fs_id;
	
	private ListItemChoiceCircleClick choiceCircleClick;
	private MyFamilyCircleAdapter myFamilyCircleAdapter;
	
	public MyFamilyCirclePopupWindow(Context context){
		this.mContext = context;
	}

	public void setOnChoiceCircleClick(ListItemChoiceCircleClick choiceCircleClick){
		this.choiceCircleClick = choiceCircleClick;
	}
	
	/**
	 * 设置左侧按钮
	 */
	public void setIvLeftMenu(int imgid){
		// ivLeftMenu is null until initFamilyCircleWindow has run, so call that first.
		ivLeftMenu.setImageResource(imgid);
	}
	
	public void setIv_headpic(int imgid){
		iv_headpic.setImageResource(imgid);
	}
	
	public void initFamilyCircleWindow(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_familycircle_layout, null);
		choiceUser = (RelativeLayout)view.findViewById(R.id.choiceUser);
		ivLeftMenu = (ImageView)view.findViewById(R.id.ivLeftMenu);
		iv_headpic = (ImageView)view.findViewById(R.id.iv_headpic);
		tv_head_name = (TextView)view.findViewById(R.id.tv_head_name);
		lv_familycircles = (ListView)view.findViewById(R.id.lv_familycircle);
		lv_familycircles.setOnItemClickListener(new FamilyCircleItemClickListener(this));
		choiceUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument tells the callback which control was tapped: 0 for the
				// header row, 1 for the left icon and 2 for the head picture.
				choiceCircleClick.onOperatMenu(v, 0);
			}
		});
		ivLeftMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiceCircleClick.onOperatMenu(v, 1);
			}
		});
		iv_headpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiceCircleClick.onOperatMenu(v, 2);
			}
		});
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		//设置进入退出动画效果
		this.setAnimationStyle(R.style.TopAnimation);
		
		// A zero-alpha ColorDrawable keeps the popup transparent while still giving it a non-null
		// background.
		ColorDrawable dw = new ColorDrawable(0x00);
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Returns without change unless result is non-null and its "type" is true. The fs_id
	 * parameter, not the field, picks the selected row, and a statu below 1 appends an extra
	 * entry. For fs_id 5, statu 0 and circles with ids 3 and 5, the list holds three rows: the
	 * second is selected and the third is the new-circle entry with id -1.
	 */
	public void GetMyFamilyCircleList(JSONObject result,int fs_id,int statu){
		if(null!=result&&result.optBoolean("type", false)){
			try {
				JSONArray jsonArray = result.getJSONArray("familycircleArr");
				ArrayList<MyFamilyInfo> arrayList = new ArrayList<MyFamilyInfo>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject isObject = jsonArray.getJSONObject(i);
					MyFamilyInfo myFamilyInfo = new MyFamilyInfo();
					myFamilyInfo.setFamily_addId(isObject.optString("fs_addid"));
					myFamilyInfo.setFamily_fsName(isObject.optString("fs_name"));
					myFamilyInfo.setFamily_faId(isObject.optInt("fs_id"));
					myFamilyInfo.setSelectFlag(false);
					if(fs_id == isObject.optInt("fs_id")){
						myFamilyInfo.setSelectFlag(true);
					}else{
						myFamilyInfo.setSelectFlag(false);
					}
					arrayList.add(myFamilyInfo);
				}
				if(statu<1){
					MyFamilyInfo myFamilyInfo = new MyFamilyInfo();
					myFamilyInfo.setFamily_fsName("创建新圈");
					myFamilyInfo.setFamily_faId(-1);
					myFamilyInfo.setSelectFlag(false);
					arrayList.add(myFamilyInfo);
				}
				// The first successful call builds the adapter, and later calls only swap its
				// list, so the ListView keeps a single adapter.
				if(myFamilyCircleAdapter==null){
					myFamilyCircleAdapter = new MyFamilyCircleAdapter(mContext, arrayList);
					lv_familycircles.setAdapter(myFamilyCircleAdapter);
				}else{
					myFamilyCircleAdapter.setArrayList(arrayList);
					myFamilyCircleAdapter.notifyDataSetChanged();
				}
				MyUtils.setListViewHeightBasedOnChildren(lv_familycircles);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class FamilyCircleItemClickListener implements AdapterView.OnItemClickListener {
		
		private PopupWindow pop;

		public FamilyCircleItemClickListener(PopupWindow pop) {
			super();
			this.pop = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/** 处理Popupwindow的点击事件 **/
			if(null!=myFamilyCircleAdapter&&myFamilyCircleAdapter.getCount()>0){
				MyFamilyInfo myFamilyInfo = (MyFamilyInfo)myFamilyCircleAdapter.getItem(position);
				if(myFamilyInfo!=null){
					// Tapping the new-circle entry passes id -1 with its label, so the callback
					// receives -1 for it.
					choiceCircleClick.onChoiceCircleClic(view, myFamilyInfo.getFamily_faId(),myFamilyInfo.getFamily_fsName());
				}
			}
			pop.dismiss();
		}

	};
	
	public void setFs_id(int fs_id) {
		this.fs_id = fs_id;
	}
}
