package net.tortavia.app.ui;

/**
 * 编辑圈子：圈子的设置页（SterSettings）的另一个名字；启动参数 ster（圈子的 JSON）。
 */
public class EditFriendSter extends SterSettings {
}
