/*
 * Serializable questionnaire question: id, kind and title are fixed at construction, while options
 * starts empty and is filled through the list that getOptions returns. Each Option is an immutable
 * value, label and array of child question ids.
 */
package com.galrarix.sdk.familydoctor.dto.questionnaire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷的一道题。kind：radio 单选，checkbox 多选（选项可带子题），text 填空
 */
public class QuestionDTO implements Serializable {
    private String questionId;
    private String kind;
    private String title;
    /**
     * getOptions hands out this same list, so adding to the returned list is how options are
     * attached.
     */
    private List<Option> options = new ArrayList<>();

    public QuestionDTO(String questionId, String kind, String title) {
        this.questionId = questionId;
        this.kind = kind;
        this.title = title;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public List<Option> getOptions() {
        return options;
    }

    public static class Option implements Serializable {
        private int value;
        private String text;
        /**
         * The caller's array is kept as is; getChildIds returns that same array.
         */
        private String[] childIds;

        public Option(int value, String text, String[] childIds) {
            this.value = value;
            this.text = text;
            this.childIds = childIds;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String[] getChildIds() {
            return childIds;
        }
    }
}
