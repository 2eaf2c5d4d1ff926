package net.velsaro.app.common;

/**
 * 文件工具（旧版设置界面用）：目录大小、文件大小文字，同 net.tortavia.app.ui.util.FileUtils
 */
public class FileUtils extends net.tortavia.app.ui.util.FileUtils {
}
