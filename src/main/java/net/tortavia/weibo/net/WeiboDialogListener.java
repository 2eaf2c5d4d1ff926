package net.tortavia.weibo.net;

import android.os.Bundle;

/**
 * Dialog 的回调接口
 *
 * @see net.tortavia.weibo.net.Weibo
 * 
 */
public interface WeiboDialogListener {
	/**
	 * 在 Weibo OAuth 对话框 登录并点 "确定" 之后被回调
	 * 
	 * @param values
	 *            返回的信息
	 */
    public void onComplete(Bundle values);
    
    /**
     * 在 Weibo OAuth 对话框出错时被回调
     * @param e
     */    
    public void onWeiboException(WeiboException e);

    /**
     * 在一些无法被 Weibo OAuth 管理的错误，或者访问构出错时被回调
     * 
     * @param e
     */
    public void onError(DialogError e);
    
    /**
     * 用户点击 Dialog 区域或 "取消" 按钮时被回调
     * 
     */    
    public void onCancel();
}
