/*
 * Takes the questionnaire JSON for RCFDQuestionnaireFragment. It keeps the questionnaire and any
 * saved answers, reports the title and builds the first view. It sends handler message 0 on both
 * paths.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.request.jsoncallback.JsonCallback;

import org.json.JSONObject;

/**
 * 类描述：问卷——数据返回
 */
final class QuestionnaireDataCallback implements JsonCallback {
    private RCFDQuestionnaireFragment fragment;

    QuestionnaireDataCallback(RCFDQuestionnaireFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    public void onJsonLoaded(JSONObject obj) {
        // resultObject is replaced only when the reply has a questionnaire key; otherwise an
        // earlier one stays and is rendered again below.
        if (obj.has("questionnaire")) {
            fragment.resultObject = obj;
        }
        // optJSONObject yields null unless answer is a JSON object, so in that case saveObject
        // keeps its old value.
        if (!"".equals(obj.optJSONObject("answer")) && obj.optJSONObject("answer") != null) {
            fragment.saveObject = obj.optJSONObject("answer");
        }
        if (fragment.questionChangeListener != null && fragment.resultObject != null) {
            // optString gives "" when title is missing.
            fragment.questionChangeListener.onTitleChanged(fragment.resultObject
                    .optString("title"));
        }
        if (fragment.resultObject != null) {
            fragment.loadFirstView(fragment.resultObject);
        }
        fragment.mRcHandler.sendMessage(0);
    }
}
