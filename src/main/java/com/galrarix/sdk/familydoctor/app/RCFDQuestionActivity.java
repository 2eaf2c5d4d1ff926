/*
 * Hosts the questionnaire fragment for the user id passed as "other_user" and reports back through
 * the activity result. The save button, the back arrow and the fragment's change events are each
 * handled by a listener class that holds this activity. reBack sets the result and finishes.
 */
package com.galrarix.sdk.familydoctor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDQuestionnaireFragment;

/**
 * 为就诊人填写健康问卷；保存成功以 RESULT_OK 返回
 */
public class RCFDQuestionActivity extends FragmentActivity {
    Context mContext;
    RCHeadUtil mRcHeadUtil;
    String otherUserId;
    TextView activityHealthHistoryQuestionSave;
    RCFDQuestionnaireFragment questionnaireFragment;

    public static void goActivity(Activity activity, String otherUserId, int requestCode) {
        Intent intent = new Intent(activity, RCFDQuestionActivity.class);
        intent.putExtra("other_user", otherUserId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rc_fd_activity_question);
        mRcHeadUtil = new RCHeadUtil(this);
        mRcHeadUtil.setBackListener(new QuestionBackClickListener(this));
        otherUserId = getIntent().getStringExtra("other_user");
        activityHealthHistoryQuestionSave = (TextView) findViewById(R.id.activity_health_history_question_save);
        // Starts disabled, so tapping save does nothing until something enables it.
        activityHealthHistoryQuestionSave.setEnabled(false);
        activityHealthHistoryQuestionSave.setOnClickListener(new QuestionSaveClickListener(this));
        questionnaireFragment = RCFDQuestionnaireFragment.newInstance(otherUserId);
        questionnaireFragment.setQuestionChangeListener(new QuestionFragmentListener(this));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fd_question, questionnaireFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The back key counts as a cancel, so the caller sees RESULT_CANCELED.
        reBack(false);
    }

    void reBack(boolean saved) {
        // true gives RESULT_OK and false gives RESULT_CANCELED. The result is set before finish so
        // the caller's onActivityResult receives it with the requestCode from goActivity.
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
