/*
 * Collects the network addresses the app calls or opens as public static final String constants,
 * with no instance state and no methods. Some addresses are written out in full. Others are built
 * from HTTP, HOST and one of the directory prefixes, so editing HOST or a prefix changes every
 * built address but none of the literal ones. Each value is a constant expression, so the compiler
 * copies it into every class that reads it, and a change here reaches callers only after they are
 * recompiled too.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

public class URLs implements Serializable {

	/**
	 * These addresses are spelled out in full rather than built from HOST, so they keep their host
	 * if HOST is edited.
	 */
	public static final String ACTION_FRIENDSTER = "https://app.vendor.example/app_api/v2.4.1/json_201411/jigou.jsp";
	public static final String ACTION_SHARE = "https://app.vendor.example/app_api/v2.4.1/json_201411/share.jsp";
	public static final String ACTION_SLEEP = "https://app.vendor.example/act/json/sleep.jsp";
	public static final String ACTION_TASK = "https://app.vendor.example/act/json/task.jsp";
	public static final String ACTION_USER_PIC = "https://app.vendor.example/act/json/uppicpagepost.jsp";
	public static final String ACTION_OXYGEN = "https://app.vendor.example/xicoo/action/appdata.jsp";
	public static final String ACTION_XUEYA = "https://app.vendor.example/act/json/xueya.jsp";
	public static final String ACTION_YISHIHU = "https://app.vendor.example/act/json/yishihu.jsp";
	public static final String ACTION_XUETANG = "https://app.vendor.example/act/json/xuetang.jsp";
	public static final String ACTION_CARE = "https://app.vendor.example/app_api/v2.4.1/json_201411/care.jsp";
	public static final String ACTION_PUSHMSG = "https://app.vendor.example/action/ajax/apppush.jsp";
	public static final String URL_YSH_XUEYA = "https://app.vendor.example/html/report/xueyaRport.html";
	public static final String URL_YSH_SLEEP = "https://app.vendor.example/html/report/sleepRport.html";
	public static final String URL_YSH_XUETANG = "https://app.vendor.example/html/report/xuetangRport.html";
	public static final String URL_YSH_SPORT = "https://app.vendor.example/html/report/sportRport.html";
	public static final String URL_YSH_GUANAI = "https://app.vendor.example/html/share/guanai.html";
	/**
	 * Each prefix starts with a slash and has no trailing slash, so the file name appended to it
	 * must begin with "/". UPDATE_VERSION shows the pattern: HTTP, then HOST, then HTTP_OLDDIR,
	 * then "/MobileAppVersion.jsp".
	 */
	public static final String HTTP_NEW_FAMILY = "/app_api/v2.4.1";
	public static final String HTTP_OLDDIR = "/act/json";
	public static final String HTTP_OLDURL = "/act/json_201411";
	// new 201411
	public static final String HTTP_NEWDIR = "/app_api/v2.4.1/json_201411";
	public static final String DETAIL = "https://app.vendor.example/act/newjson/user.jsp";
	/**
	 * Has no path part and does not go through HTTP or HOST.
	 */
	public static final String GET_SHARE = "http://app.vendor.example";
	public static final String HEALTHBANLV = "https://app.vendor.example/act/newjson/801.jsp";
	public static final String GET_XINLV_HEARTRATE = "https://app.vendor.example/app_api/v2.4.1/json_201411/heartrate.jsp";

	public static final String TIJIAN = "https://app.vendor.example/act/json/tijian.jsp";
	/**
	 * HTTP already carries the "://" separator, so HOST must stay a bare host name with no scheme
	 * and no slash.
	 */
	public static final String HTTP = "https://";
	public static final String HOST = "app.vendor.example";
	/**
	 * HTTP and HOST are read here by simple name inside a static field initializer, so Java
	 * requires them to stay declared above this line. Moving them below it is a compile error.
	 */
	public static final String UPDATE_VERSION = HTTP + HOST + HTTP_OLDDIR
			+ "/MobileAppVersion.jsp";
	/**
	 * Only a path fragment, not a full address, so a caller has to put a scheme and host in front
	 * of it.
	 */
	public static final String SHARE = "/act";

	public static final String SYSAPP = HTTP + HOST + HTTP_OLDDIR
			+ "/sysapp.jsp";

	public static final String CHUNYU_YSH = HTTP + HOST + HTTP_OLDDIR
			+ "/chunyu.jsp";

	/**
	 * The "/wap" directory has no prefix constant, so it is spelled inline here and again in
	 * YSH_JGSB.
	 */
	public static final String YISHIHU = HTTP + HOST + "/wap"
			+ "/yishihu.jsp";

	/**
	 * Uses its own host instead of HOST, so it does not follow changes to HOST.
	 */
	public static final String YSH_JGSB = HTTP + "www.monitor.example"
			+ "/wap" + "/yishihu.jsp";

	// 上报
	public static final String YISHIHU_DEVICE = HTTP + HOST + HTTP_OLDDIR
			+ "/deveice.jsp";

	// 上报
	public static final String YISHIHU_DEVICE_ID = HTTP + HOST + HTTP_NEWDIR
			+ "/deveice.jsp";

	// 加载所有设备
	public static final String LOAD_ALL_DEVICE = HTTP + HOST + HTTP_NEWDIR
			+ "/deveice.jsp";

	/**
	 * Resolves into the same directory as the literal ACTION_CARE and BLOODPRESSURE addresses, but
	 * only this built form follows edits to HOST or HTTP_NEWDIR.
	 */
	public static final String GUANAI_QUANZI = HTTP + HOST + HTTP_NEWDIR
			+ "/guanai_quanzi.jsp";

	/**
	 * These addresses sit on other hosts and are fixed, so HOST does not affect them.
	 */
	public static final String HOSTGUAAICS = "https://tb.cn/P6yJEmx";
	public static final String HOSTGUAHAO = "https://moli.wy.guahao.com";
	// 健康顾问.
	public static final String JIANKE_ADVISORY = "https://tb.cn/P6yJEmx";
	// 血压指数
	public static final String BLOODPRESSURE = "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodpressure.jsp";
	// 血糖指数
	public static final String BLOODGLUCOSE = "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodglucose.jsp";

	/**
	 * Each of these is HTTP plus a fixed host, path and query string, so every query parameter is
	 * set at compile time.
	 */
	public static final String GUAHAO_INDEX = HTTP
			+ "molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=10000000000";
	public static final String GUAHAO_ZSZX = HTTP
			+ "molihealth.wy.guahao.com/molihealth/tokenredirect?target=/found/donline&token=10000000000";
	public static final String GUAHAO_ZNDY = HTTP
			+ "molihealth.wy.guahao.com/molihealth/tokenredirect?target=/guide/triage&token=10000000000";
	public static final String GUAHAO_ZJWZ = HTTP
			+ "molihealth.wy.guahao.com/molihealth/tokenredirect?target=/consult/more&token=10000000000";
	public static final String GUAHAO_YYDJL = HTTP
			+ "moli.wy.guahao.com/moli/tokenredirect?target=/my/order/list";
	public static final String GUAHAO_JZBL = HTTP
			+ "moli.wy.guahao.com/moli/tokenredirect?target=/my/medicalrecord/patientlist";
	public static final String GUAHAO_MFWX = HTTP
			+ "moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask";
	public static final String GUAHAO_ZXJL = HTTP
			+ "moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/list";

	// 销售网址
	public static final String SHOP_ORDER = HTTP + HOST + "/html"
			+ "/shop_dingdan.html";
	public static final String SHOP_INDEX = "https://tb.cn/P6yJEmx";

	// 云端服务器 用于接口中转
	public static final String XINDIAN_CARDIO = HTTP + HOST + "/";

	public static final String HEALTHSERVER = HTTP + HOST + HTTP_NEWDIR
			+ "/healthserver.jsp";

	public static final String SLEEP = HTTP + HOST + HTTP_NEWDIR
			+ "/sleep.jsp";

	/**
	 * Joins HTTP_NEW_FAMILY with "/json" instead of using HTTP_NEWDIR. It therefore points to a
	 * different directory from ACTION_UP_PIC, although the file name is the same.
	 */
	public static final String UPDATE_MYFAMILY_INFO = HTTP + HOST
			+ HTTP_NEW_FAMILY + "/json" + "/uppicpagepost.jsp";
	// 用户健康生活记录
	public static final String UPPAGEPOST = HTTP + HOST + HTTP_NEWDIR
			+ "/uppagepost.jsp";

	// 健康记录上传图片
	public static final String UPLOAD_PIC = HTTP + HOST + HTTP_NEWDIR
			+ "/upLoadHealth_mer.jsp";

	// 健康记录获取最近的日期
	public static final String GET_LATEST_DATE = HTTP + HOST + HTTP_NEWDIR
			+ "/health_mer.jsp";

	// 用于获取关爱坐标
	public static final String GETMAP_SOS_LOCATION = HTTP + HOST + HTTP_NEWDIR
			+ "/sos.jsp";

	// 用户关爱
	public static final String MY_FAMILY = DETAIL;
	public static final String MY_FAMILY_INFO = HTTP + HOST + HTTP_NEWDIR
			+ "/userdata.jsp";
	/**
	 * Concatenates the same parts as YISHIHU_DEVICE_ID and LOAD_ALL_DEVICE, so the three strings
	 * are equal. As compile-time constants they are also the same interned String object.
	 */
	public static final String MY_FAMILY_DEVICE = HTTP + HOST + HTTP_NEWDIR
			+ "/deveice.jsp";
	public static final String MY_FAMILY_MANAGER = HTTP + HOST + HTTP_NEWDIR
			+ "/family.jsp";

	/**
	 * Equal to HTTPRECHARGE below, since both append "/recharge.jsp" to HTTP_NEWDIR.
	 */
	public static final String SHOWALLDEVICELIST = HTTP + HOST + HTTP_NEWDIR
			+ "/recharge.jsp";

	// 最新版本检查更新
	public static final String APP_UPDATE = HTTP + HOST + HTTP_NEWDIR
			+ "/app_update.jsp";

	/**
	 * Equal to MY_FAMILY_INFO and ACTION_USER_DATA, because all three append "/userdata.jsp" to
	 * HTTP_NEWDIR.
	 */
	public static final String FAMILY_INDEX = HTTP + HOST + HTTP_NEWDIR
			+ "/userdata.jsp";

	// 关爱界面三合一的网络请求
	public static final String CARE_REMAIN = HTTP + HOST + "/html"
			+ "/conncern.html";

	// 关爱界面体检
	public static final String TIJIAN_INDEX = HTTP + HOST + "/html"
			+ "/conncern/tijian_index.html";
	// 看关爱界面体检
	public static final String CALL_INDEX = HTTP + HOST + "/html"
			+ "/conncern/guanai_index.html";
	// 呼叫完成界面体检
	public static final String CALL_MY = HTTP + HOST + "/act/json"
			+ "/call/call_my.html";
	public static final String SPORTS_INDEX = HTTP + HOST + HTTP_NEWDIR
			+ "/sports.jsp";

	// 网络请求充值再次申请
	public static final String HTTPRECHARGE = HTTP + HOST + HTTP_NEWDIR
			+ "/recharge.jsp";
	// 设备的网络请求
	public static final String APPPUSH = HTTP + HOST + HTTP_NEWDIR
			+ "/apppush.jsp";
	// 用户和设备注册信息的网络请求
	public static final String LOGIN = HTTP + HOST + HTTP_NEWDIR
			+ "/login.jsp";
	// 用户和设备注册信息的网络请求
	public static final String ACTION_SUMIT_MEMBER = HTTP + HOST + HTTP_NEWDIR
			+ "/user.jsp";
	// 上传头像
	public static final String ACTION_UP_PIC = HTTP + HOST + HTTP_NEWDIR
			+ "/uppicpagepost.jsp";
	// 上传数据
	public static final String ACTION_USER_DATA = HTTP + HOST + HTTP_NEWDIR
			+ "/userdata.jsp";

	// 关爱长者
	public static final String FRIENDSTER = HTTP + HOST + HTTP_NEWDIR
			+ "/friendster.jsp";
	public static final String TWO_FRIENDSTER = HTTP + HOST + HTTP_NEWDIR
			+ "/guanai.jsp";

	/**
	 * The host part ends with a slash here, so the joined path starts without one.
	 */
	public static final String SHAR_NIANJIAICON = HTTP + "yx.vendor.example/"
			+ "upload/nianjia.png";
	// 分享链接
	public static final String SHAR_NIANJIAURL = HTTP + "www.vendor.example"
			+ "/down";
	/**
	 * Unlike the directory prefixes, this base ends with a slash, so anything appended to it must
	 * not start with one.
	 */
	public static final String AD_HOST = HTTP + "ad.vendor.example/";
	/**
	 * Plain share text, not an address. The download link is typed into the text, so editing
	 * SHAR_NIANJIAURL does not update it.
	 */
	public static final String SHAR_NIANJIAAPK = "一款非常棒的APP，家人安全健康管理，万名三甲医院医生免费咨询,(http://www.vendor.example/down)";
	private static final String URL_SPLITTER = "/";

}
