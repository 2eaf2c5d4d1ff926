package net.tortavia.app.ui.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row callbacks sent from list item views. The TextView and ImageView arguments are passed so the
 * implementation can read or change those views directly. Index and selectIndex identify the row.
 */
public interface OnClickItem {
	
	/**
	 * 重发
	 * @param v
	 * @param strePhone
	 * @param streType
	 * @param sh
	 */
	void repeatSend(View v,String strePhone, TextView streType, int sh);
	
	/**
	 * 退出会议
	 * @param v
	 * @param sh
	 */
	void repeatRefuseSend(View v,String streType, final TextView strePhone,int sh);
	
	/**
	 * 播放音频
	 * @param v
	 * @param sh
	 * @param streType
	 * @param strePhone
	 * @param streLength
	 * @param imgStatePlay
	 * @param lengthfile
	 */
	void IsPlayPhone(View v,final int sh, final  TextView   streType,final  TextView   strePhone,final  TextView   streLength,final ImageView  imgStatePlay ,long lengthfile);
	
	
	/**
	 * 管理会议
	 * @param v
	 * @param selectIndex
	 * @param isChecked
	 */
	void familyConferManage(View v,final int selectIndex,boolean isChecked);
	
	/**
	 * 删除成员
	 * @param view
	 * @param index
	 */
	void deleteMyFamilyMember(View view, int index);
	
	
	/**
	 * 添加联系人
	 * @param v
	 * @param sh
	 * @param streType
	 * @param strePhone
	 * @param streLength
	 * @param lengthfile
	 */
	void addOnClidkItem(View v,final int sh, final  TextView   streType,final  TextView   strePhone,final  TextView   streLength ,long lengthfile);

}
