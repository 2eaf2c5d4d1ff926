/*
 * Declares the single click callback used for questionnaire options.
 */
package com.galrarix.sdk.familydoctor.view;

import android.view.View;

import java.util.List;

/**
 * 问卷选项点击：index 为点中的选项，values 为当前选中的全部选项值（Integer）
 */
public interface QuestionOptionListener {
    void onClick(View view, int index, List values);
}
