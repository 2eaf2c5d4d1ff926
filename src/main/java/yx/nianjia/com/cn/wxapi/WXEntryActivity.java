/*
 * Empty activity; all of its WeChat callback handling comes from WechatHandlerActivity.
 */
package yx.nianjia.com.cn.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
