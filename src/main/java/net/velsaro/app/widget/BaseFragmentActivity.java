package net.velsaro.app.widget;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the older version's screens that host fragments (tab hosts such as the ECG, oxygen and
 * sleep screens): a support FragmentActivity, so that their fragments are support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
