package net.tortavia.app.ui;

import com.obdetra.health.ui.activity.AboutActivity;

/**
 * 关于（旧版设置界面打开的名字），即 AboutActivity
 */
public class About extends AboutActivity {
}
