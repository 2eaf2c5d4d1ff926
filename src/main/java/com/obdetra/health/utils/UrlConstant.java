/*
 * Builds every server endpoint address by joining Config.WEB_ROOT to a fixed path, so all requests
 * share one host. Paths follow /app, then an area such as user, device, content, article,
 * heartRate, sport, health or family, then the action. Since WEB_ROOT is a constant string, each
 * field here is a compile-time constant copied into the classes that use it, so changing the root
 * means rebuilding those callers too. Only the store address stands apart from the root.
 */
package com.obdetra.health.utils;

public class UrlConstant {
  /**
   * The version check sits under the device area, not user or content.
   */
  public static final String GET_APP_NEW_VERSION = Config.WEB_ROOT + "/app/device/getAppNewVersion";

  public static final String SUBMIT_FEEDBACK = Config.WEB_ROOT + "/app/feedback/submitFeedback";

  public static final String LOGIN = Config.WEB_ROOT + "/app/user/login";

  /**
   * Under the user area; its failure shows as result code -105 in ContextUtil.showNetRequestError.
   */
  public static final String GET_DONG_YA_TOKEN = Config.WEB_ROOT + "/app/user/getDongYaToken";

  public static final String ACTIVATE_ACTIVATION_CODE = Config.WEB_ROOT + "/app/user/activateActivationCode";

  public static final String GET_USER_INFO = Config.WEB_ROOT + "/app/user/getUserInfo";

  public static final String UPDATE_USER_INFO = Config.WEB_ROOT + "/app/user/updateUserInfo";

  public static final String GET_FAMILY_USER_INFO = Config.WEB_ROOT + "/app/user/getFamilyUserInfo";

  public static final String UPDATE_FAMILY_REMARK = Config.WEB_ROOT + "/app/user/updateFamilyRemark";

  /**
   * Weather is served by the content area, with the path named getAppWeatherOfToday.
   */
  public static final String GET_WEATHER_OF_TODAY = Config.WEB_ROOT + "/app/content/getAppWeatherOfToday";

  /**
   * The path uses the plural getFamilyDevices although the constant name is singular.
   */
  public static final String GET_FAMILY_DEVICE = Config.WEB_ROOT + "/app/device/getFamilyDevices";

  public static final String BIND_BLE_BRACELET = Config.WEB_ROOT + "/app/device/bindBleBracelet";

  public static final String UNBIND_DEVICE = Config.WEB_ROOT + "/app/device/unbindDevice";

  /**
   * The three upload endpoints (sport, sleep, heart rate) all live under the device area; reads of
   * the same data use the sport and heartRate areas instead.
   */
  public static final String UPLOAD_SPORT = Config.WEB_ROOT + "/app/device/uploadSport";

  public static final String UPLOAD_SLEEP_BY_WAKE_UP = Config.WEB_ROOT + "/app/device/uploadSleepByWakeUp";

  public static final String UPLOAD_HEART_RATE = Config.WEB_ROOT + "/app/device/uploadHeartRate";

  public static final String GET_BANNER = Config.WEB_ROOT + "/app/content/getBanner";

  /**
   * Family dynamics are served by the article area, so this list and the praise, comment and
   * delete endpoints below all use article paths.
   */
  public static final String GET_FAMILY_DYNAMIC = Config.WEB_ROOT + "/app/article/getArticle";

  public static final String GET_RECOMMEND = Config.WEB_ROOT + "/app/content/getRecommend";

  public static final String DYNAMIC_ADD_PRAISE = Config.WEB_ROOT + "/app/article/addPraise";

  public static final String DYNAMIC_CANCEL_PRAISE = Config.WEB_ROOT + "/app/article/cancelPraise";

  public static final String DYNAMIC_ADD_COMMENT = Config.WEB_ROOT + "/app/article/addComment";

  public static final String DYNAMIC_DELETE_COMMENT = Config.WEB_ROOT + "/app/article/deleteComment";

  /**
   * Deleting a dynamic calls deleteArticle, matching the article-based list above.
   */
  public static final String DYNAMIC_DELETE_DYNAMIC = Config.WEB_ROOT + "/app/article/deleteArticle";

  public static final String GET_HEART_RATE = Config.WEB_ROOT + "/app/heartRate/getHeartRate";

  public static final String GET_HEART_RATE_DETAIL = Config.WEB_ROOT + "/app/heartRate/getHeartRateDetail";

  /**
   * The sport list path is getSportPage, so it returns results page by page under that name.
   */
  public static final String SPORT_GET_SPORT = Config.WEB_ROOT + "/app/sport/getSportPage";

  public static final String SPORT_GET_SPORT_DETAIL = Config.WEB_ROOT + "/app/sport/getSportDetail";

  public static final String GET_HEALTH_STATISTICS = Config.WEB_ROOT + "/app/health/getHealthStatistics";

  public static final String GET_HEALTH_USER = Config.WEB_ROOT + "/app/health/getHealthUser";

  /**
   * The three family endpoints share the family area and differ only in how much of the group they
   * return.
   */
  public static final String FAMILY_GET_FAMILY_GROUP = Config.WEB_ROOT + "/app/family/getFamilyGroup";

  public static final String FAMILY_GET_FAMILY_GROUP_DETAIL = Config.WEB_ROOT + "/app/family/getFamilyGroupDetail";

  public static final String FAMILY_GET_FAMILY_GROUP_AND_MEMBER = Config.WEB_ROOT + "/app/family/getFamilyGroupAndMember";

  /**
   * An absolute address not built on WEB_ROOT, so changing the server root leaves it unchanged.
   */
  public static final String TAOBAO_STORE = "https://store.vendor.example/";

  /**
   * Switching users is under the health area rather than user.
   */
  public static final String HEALTH_SWITCH_USER = Config.WEB_ROOT + "/app/health/switchUser";
}
