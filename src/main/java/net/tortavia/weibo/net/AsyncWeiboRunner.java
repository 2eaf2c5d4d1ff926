/*
 * Runs Weibo requests off the calling thread. Each request call starts a new thread that makes the
 * blocking call with the stored Weibo's access token and reports the outcome to a RequestListener.
 */
package net.tortavia.weibo.net;

import android.content.Context;

import java.io.IOException;

/**
 * Weibo请求的封装实现
 *
 */
public class AsyncWeiboRunner {
    private Weibo mWeibo;
    
    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }

    /**
     * 封装好weibo请求方法
     * @param context
     * @param url 请求地址
     * @param params 请求参数
     * @param httpMethod Http请求方法
     * @param listener 请求监听器
     */
    public void request(final Context context, final String url, final WeiboParameters params, 
            final String httpMethod, final RequestListener listener) {
        // Callbacks run on this worker thread, not the UI thread; onComplete gets the response
        // text and a WeiboException goes to onError.
        new Thread() {
            @Override public void run() {
            	try {  
                    String resp = mWeibo.request(
                            context, url, params, httpMethod, mWeibo.getAccessToken());
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }
    
    /**
     * Weibo请求的回调接口
     *
     */
	public interface RequestListener {
        public void onComplete(String response);
        public void onIOException(IOException e);
        public void onError(WeiboException e);
    }
}
