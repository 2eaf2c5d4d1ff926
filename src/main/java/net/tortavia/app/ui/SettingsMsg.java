package net.tortavia.app.ui;

import com.obdetra.health.ui.activity.SystemMessageActivity;

/**
 * 设置中的“消息列表”：系统消息列表
 */
public class SettingsMsg extends SystemMessageActivity {
}
