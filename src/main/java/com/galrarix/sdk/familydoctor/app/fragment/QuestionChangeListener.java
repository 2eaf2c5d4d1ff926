package com.galrarix.sdk.familydoctor.app.fragment;

/**
 * Implemented by the host. The fragment calls it only when it is non-null.
 */
public interface QuestionChangeListener {

    /**
     * 标题变化
     *
     * @param title 问卷标题
     */
    public void onTitleChanged(String title);

    /**
     * 保存提交的按钮变化
     *
     * @param showButton 是否显示
     */
    public void onSaveStateChanged(boolean showButton);

    /**
     * 回答提交结果
     *
     * @param success 是否成功
     */
    public void onSubmitResult(boolean success);
}
