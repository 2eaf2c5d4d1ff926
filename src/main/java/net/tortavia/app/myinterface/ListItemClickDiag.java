/*
 * Click callbacks for list rows: two pass the view and a position, and onCLickDeviceDecuce also
 * passes two further ints, a category flag and a ChildBean.
 */
package net.tortavia.app.myinterface;

import android.view.View;

import net.velsaro.app.bean.ChildBean;

public interface ListItemClickDiag {
	
	public void  onClickDiag(View view,int postions);
	
	public void  onClickDeviceDiag(View view,int postions);
	/***
	 * 设备故障弹出诊断
	 * @param view
	 * @param flag 类别
	 */
	public void onCLickDeviceDecuce(View view,int papent,int childf,int flag,ChildBean childs);

}
