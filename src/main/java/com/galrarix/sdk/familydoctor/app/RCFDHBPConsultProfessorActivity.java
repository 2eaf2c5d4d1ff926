/*
 * Runs a consultation thread between a user and an organization's experts. onCreate wires the
 * input bar, photo buttons and pull-down refresh, giving each listener class this activity, and
 * then fetches the organization. The organization's name becomes the title, and its type is handed
 * to start, which builds the adapter and loads page 0 of the records. The eight-argument
 * saveSickConsultRecord opens a question through askQuestion. The six-argument one sends later
 * text and photo records and adds each stored one to the adapter. onActivityResult sends picked
 * photos to UploadImage and hands a saved questionnaire to the waiting callback.
 */
package com.galrarix.sdk.familydoctor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarix.lib.base.image.upyun.UploadImage;
import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.HbpConsultAdapter;
import com.galrarix.sdk.familydoctor.app.adapter.UserViewHolder;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;
import com.galrarix.sdk.familydoctor.request.bean.BeanGetQuestionId;
import com.galrarix.sdk.familydoctor.request.jsoncallback.JsonCallback;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 向机构的专家咨询：先选就诊人并完善问卷，再发文字或图片；下拉看更早的记录
 */
public class RCFDHBPConsultProfessorActivity extends FragmentActivity {
    /**
     * Request codes matched in onActivityResult: photo picks return a photos list, and the
     * questionnaire is started with REQUEST_QUESTION.
     */
    private static final int REQUEST_PHOTO = 258;
    private static final int REQUEST_QUESTION = 259;

    Activity mContext;
    HbpConsultAdapter adapter;
    ConsultRequest hbpRequest;
    RCHandler mRcHandler;
    String org_id;
    /**
     * Page index sent with each getHbpRecords call; start sets it to 0, and each pull-down raises
     * it by one before loading.
     */
    int pn;
    /**
     * Question id stamped on each record the six-argument saveSickConsultRecord shows; it starts
     * at -1.
     */
    int mQuestionID = -1;
    String mSickID = "-1";
    EditText etHbpConsultProfessorEdit;
    View ivHbpConsultUnclickable;
    View rlHbpConsultClickable;
    public RecyclerView rvHbpConsultProfessor;
    SwipeRefreshLayout srflHbpConsultProfessor;
    TextView tvHbpConsultProfessorSend;
    TextView tvHbpConsultProfessorStop;
    /**
     * The list the adapter is built on in start.
     */
    private final List<RCHBPRecordListDTO> records = new ArrayList<>();
    /**
     * Only one pending callback is kept: a second openQuestion before the result replaces the
     * first.
     */
    private ProgressCallback questionCallback;
    private RCHeadUtil mRcHeadUtil;

    public static void goActivity(Context context, String orgId) {
        Intent intent = new Intent(context, RCFDHBPConsultProfessorActivity.class);
        intent.putExtra("org_id", orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the anonymous callbacks, where this would be the callback object.
        mContext = this;
        setContentView(R.layout.rc_fd_activity_hbp_consult);
        mRcHeadUtil = new RCHeadUtil(this);
        mRcHeadUtil.setTitle(getString(R.string.rc_fd_hbp_title));
        org_id = getIntent().getStringExtra("org_id");
        hbpRequest = new ConsultRequest(this);
        mRcHandler = new RCHandler(this);
        etHbpConsultProfessorEdit = (EditText) findViewById(R.id.et_hbp_consult_professor_edit);
        ivHbpConsultUnclickable = findViewById(R.id.iv_hbp_consult_unclickable);
        rlHbpConsultClickable = findViewById(R.id.rl_hbp_consult_clickable);
        rvHbpConsultProfessor = (RecyclerView) findViewById(R.id.rv_hbp_consult_professor);
        srflHbpConsultProfessor = (SwipeRefreshLayout) findViewById(R.id.srfl_hbp_consult_professor);
        tvHbpConsultProfessorSend = (TextView) findViewById(R.id.tv_hbp_consult_professor_send);
        tvHbpConsultProfessorStop = (TextView) findViewById(R.id.tv_hbp_consult_professor_stop);
        rvHbpConsultProfessor.setLayoutManager(new LinearLayoutManager(this));
        etHbpConsultProfessorEdit.addTextChangedListener(new ConsultInputWatcher(this));
        tvHbpConsultProfessorSend.setOnClickListener(new ConsultSendClickListener(this));
        tvHbpConsultProfessorStop.setOnClickListener(new ConsultStartClickListener(this));
        findViewById(R.id.iv_hbp_consult_photo).setOnClickListener(new PhotoPickClickListener(this));
        findViewById(R.id.iv_hbp_consult_album).setOnClickListener(new PhotoPickAllClickListener(this));
        srflHbpConsultProfessor.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pn goes up first, so the first pull-down asks for page 1 after start has loaded
                // page 0.
                pn++;
                loadRecords();
            }
        });
        mRcHandler.showLoading();
        // The organization's type picks the experts' head image (1001: hypertension).
        hbpRequest.getOrganization(org_id, new JsonCallback() {
            @Override
            public void onError() {
                // A failed fetch still opens the thread, with role 0 and the title from the string
                // resource.
                start(0);
            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                mRcHeadUtil.setTitle(result.optString("name"));
                // optString and optInt give "" and 0 when a key is missing, so a reply without
                // type also yields role 0.
                start(result.optInt("type"));
            }
        });
    }

    private void start(int role) {
        // A new adapter is built on the same records list, and pn goes back to 0 for the first
        // page.
        adapter = new HbpConsultAdapter(this, records, role);
        rvHbpConsultProfessor.setAdapter(adapter);
        pn = 0;
        loadRecords();
    }

    private void loadRecords() {
        hbpRequest.getHbpRecords(org_id, pn, new ConsultRecordListListener(this));
    }

    /** The patient's questionnaire; callback runs once it is saved. */
    public void openQuestion(long sickId, ProgressCallback callback) {
        // Stored before the questionnaire opens and read in onActivityResult.
        questionCallback = callback;
        // The sick id goes as decimal text; REQUEST_QUESTION lets onActivityResult match the
        // result.
        RCFDQuestionActivity.goActivity(this, String.valueOf(sickId), REQUEST_QUESTION);
    }

    private BeanGetQuestionId record(String questionId, String sickId, String type, String speaker, String text, String imgUrl) {
        BeanGetQuestionId bean = new BeanGetQuestionId();
        bean.question_id = questionId;
        bean.sick_id = sickId;
        bean.type = type;
        bean.speaker = speaker;
        bean.record = text;
        bean.img_url = imgUrl;
        // org_id always comes from this activity, never from the caller.
        bean.org_id = org_id;
        return bean;
    }

    /** Sends a text or photo record of the open question and shows it once stored. */
    public void saveSickConsultRecord(String questionId, String sickId, final String type, final String speaker,
                                      final String text, final String imgUrl) {
        mRcHandler.showLoading();
        hbpRequest.saveRecord(record(questionId, sickId, type, speaker, text, imgUrl), new IRCPostListener() {
            @Override
            public void getDataSuccess() {
                mRcHandler.sendMessage(0);
                // The shown record is built locally, with status 1 and the current time, rather
                // than read back from the server.
                RCHBPRecordListDTO dto = new RCHBPRecordListDTO();
                dto.setQuestion_id(mQuestionID);
                dto.setStatus(1);
                // type and speaker must be integer text, or parseInt throws here even though the
                // save succeeded.
                dto.setType(Integer.parseInt(type));
                dto.setSpeaker(Integer.parseInt(speaker));
                dto.setRecord(text);
                dto.setImg_url(imgUrl);
                dto.setOrg_id(org_id);
                dto.setUpdate_time(System.currentTimeMillis());
                adapter.addRecord(dto);
            }

            @Override
            public void getDataError(int code, String message) {
                mRcHandler.sendMessage(0);
                RCToast.Center(mContext, message);
            }
        });
    }

    /** Asks the experts about the chosen patient: the opening record of a new question. */
    public void saveSickConsultRecord(String questionId, String sickId, String type, String speaker,
                                      String text, String imgUrl, int position, UserViewHolder holder) {
        // Unlike the six-argument form, no loading dialog is shown here; ConsultAskListener gets
        // the row position, its holder and the sick id.
        hbpRequest.askQuestion(record(questionId, sickId, type, speaker, text, imgUrl),
                new ConsultAskListener(this, position, holder, sickId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing, and a pending question callback stays set.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("photos");
            // There is one upload per photo. showLoading reuses the single dialog, so several
            // photos still show one dialog, and a missing list uploads nothing.
            for (int i = 0; photos != null && i < photos.size(); i++) {
                mRcHandler.showLoading();
                UploadImage.upload(photos.get(i), new ConsultUploadListener(this));
            }
        } else if (requestCode == REQUEST_QUESTION && questionCallback != null) {
            questionCallback.onDone();
            // The callback is cleared after running so a later result cannot call it again.
            questionCallback = null;
        }
    }
}
