package net.tortavia.app.myinterface;

import android.content.Intent;

/**
 * Tab activity result listener.
 */
public interface OnTabActivityResultListener {
  /**
   * Listener method to get result from other activities.
   * 
   * @param requestCode request code
   * @param resultCode Code to represent result is successful or whether a
   *        error occurs.
   * @param data Intent with data.
   */
  public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
