/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package yx.nianjia.com.cn;

public final class Manifest {
    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "yx.nianjia.com.cn.permission.JPUSH_MESSAGE";
    }
}
