/*
 * Lets the user grade a doctor and leave a comment for one consult record. goActivity packs the
 * record, doctor and display fields into the intent, and onCreate shows the doctor from those
 * extras. The submit button builds a BeanEvaluation from the intent ids, the rating bar and the
 * comment box, then sends it through ConsultRequest.evaluate. On success it shows a toast and
 * closes the screen. On error it shows the server message and stays open for another try.
 */
package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.request.bean.BeanEvaluation;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;
import com.galrarix.sdk.familydoctor.view.RCMyRatingBar;

/**
 * 评价医生：打分和评语
 */
public class RCFDSpecialistEvaluateActivity extends FragmentActivity {

    /**
     * @param recordId 咨询记录 id（视频咨询刚结束时为房间号，服务端以它为记录 id）
     * @param subtitle 科室或咨询类型，显示在职称后
     */
    public static void goActivity(Context context, String recordId, String doctorId, String doctorName,
                                  String portrait, String title, String subtitle) {
        Intent intent = new Intent(context, RCFDSpecialistEvaluateActivity.class);
        intent.putExtra("record_id", recordId);
        intent.putExtra("doctor_id", doctorId);
        intent.putExtra("doctor_name", doctorName);
        intent.putExtra("portrait", portrait);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_evaluate);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_evaluate_title));
        final Intent intent = getIntent();
        // Header fields come straight from the extras. The job line is built from title and
        // subtitle, and a missing extra prints as "null".
        RCImageShow.loadUrl(intent.getStringExtra("portrait"), (ImageView) findViewById(R.id.iv_fd_evaluate_head), 1);
        ((TextView) findViewById(R.id.tv_fd_evaluate_name)).setText(intent.getStringExtra("doctor_name"));
        ((TextView) findViewById(R.id.tv_fd_evaluate_job)).setText(intent.getStringExtra("title") + "  " + intent.getStringExtra("subtitle"));
        // Held as finals so the click listener reads their values when submit is tapped, not when
        // the screen is created.
        final RCMyRatingBar grade = (RCMyRatingBar) findViewById(R.id.rb_fd_evaluate);
        final EditText comment = (EditText) findViewById(R.id.et_fd_evaluate_comment);
        final RCHandler handler = new RCHandler(this);
        findViewById(R.id.tv_fd_evaluate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeanEvaluation bean = new BeanEvaluation();
                // Ids are read from the intent on every click, so repeated submits send the same
                // record and doctor.
                bean.setRecord_id(intent.getStringExtra("record_id"));
                bean.setDoctor_id(intent.getStringExtra("doctor_id"));
                // The rating is truncated to an int before it becomes text: 3.5 stars is sent as
                // "3", and 0.5 as "0".
                bean.setGrade(String.valueOf((int) grade.getRating()));
                // Surrounding whitespace is removed, so an all-blank comment is sent as an empty
                // string.
                bean.setComment(comment.getText().toString().trim());
                // Loading shows before the request, and both callbacks below post message 0 to
                // this same handler.
                handler.showLoading();
                new ConsultRequest(RCFDSpecialistEvaluateActivity.this).evaluate(bean, new IRCPostListener() {
                    @Override
                    public void getDataSuccess() {
                        handler.sendMessage(0);
                        RCToast.Center(RCFDSpecialistEvaluateActivity.this, "评价成功");
                        // Only success closes the screen.
                        finish();
                    }

                    @Override
                    public void getDataError(int code, String message) {
                        handler.sendMessage(0);
                        // The server message is shown as it is. The screen stays open with its
                        // grade and comment, so the user can submit again.
                        RCToast.Center(RCFDSpecialistEvaluateActivity.this, message);
                    }
                });
            }
        });
    }
}
