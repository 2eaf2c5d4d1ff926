/*
 * Shows one consult record, whose id comes from newInstance's arguments. On each resume it
 * registers a receiver for RCRecordPlayer.ACTION broadcasts and fetches the detail through
 * RecordDetailDataCallback, which gets this fragment; parseData fills the views and sets doctorID.
 * onPause unregisters the receiver, so registration is paired with each resume. The play button
 * plays or stops the recording depending on isFinish and inThePlay. Add-doctor and consult-again
 * go through the base fragment and ConsultPage, and evaluate goes through its own click listener.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCDateUtil;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.lib.sdk.player.RCRecordPlayer;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.consult.ConsultPage;
import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;

/**
 * 咨询记录详情：医生信息、录像回放、加为我的医生、再次咨询、评价
 */
public class RCFDSpecialistRecordDetailFragment extends RCFDSpecialistBaseFragment {
    String recordID;
    String doctorID;
    RecordDetailDTO rCFDRecordDetailDTO;
    boolean isFinish;
    boolean startPlay;
    boolean inThePlay;
    /**
     * Drawables for the play button's two states.
     */
    int icPlay = R.drawable.rc_fd_ic_play;
    int icStop = R.drawable.rc_fd_ic_stop;
    ImageView ivDoctorRecordPlay;
    ProgressBar pbDoctorRecordProgress;
    TextView tvDoctorRecordAdd;
    TextView tvDoctorRecordConsultAgain;
    TextView tvDoctorRecordConsultAgainSingle;
    private TextView tvDoctorRecordEvaluate;
    private ImageView headView;
    private TextView nameView;
    private TextView jobView;
    private TextView timeView;
    private RecordDetailPlayerReceiver playerReceiver;

    /**
     * The base arguments are used so onAttach still reads the phone and device numbers; record_id
     * is read in onCreateView.
     */
    public static RCFDSpecialistRecordDetailFragment newInstance(String recordId, String phoneNumber, String deviceNumber) {
        RCFDSpecialistRecordDetailFragment fragment = new RCFDSpecialistRecordDetailFragment();
        Bundle args = arguments(phoneNumber, deviceNumber);
        args.putString("record_id", recordId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_record_detail, container, false);
        // The record id is read here, before onResume first uses it to fetch the detail.
        recordID = getArguments().getString("record_id");
        headView = (ImageView) view.findViewById(R.id.iv_fd_record_detail_head);
        nameView = (TextView) view.findViewById(R.id.tv_fd_record_detail_name);
        jobView = (TextView) view.findViewById(R.id.tv_fd_record_detail_job);
        timeView = (TextView) view.findViewById(R.id.tv_fd_record_detail_time);
        ivDoctorRecordPlay = (ImageView) view.findViewById(R.id.iv_fd_record_play);
        pbDoctorRecordProgress = (ProgressBar) view.findViewById(R.id.pb_fd_record_progress);
        tvDoctorRecordAdd = (TextView) view.findViewById(R.id.tv_fd_record_add);
        tvDoctorRecordConsultAgain = (TextView) view.findViewById(R.id.tv_fd_record_consult_again);
        tvDoctorRecordConsultAgainSingle = (TextView) view.findViewById(R.id.tv_fd_record_consult_again_single);
        tvDoctorRecordEvaluate = (TextView) view.findViewById(R.id.tv_fd_record_evaluate);
        ivDoctorRecordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        tvDoctorRecordAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRcHandler.showLoading();
                // doctorID is filled by parseData, so it is null until the detail has loaded.
                addMyDoctor(doctorID, new RecordDetailAddListener(RCFDSpecialistRecordDetailFragment.this));
            }
        });
        // One listener serves both consult-again buttons; parseData shows only one of them at a
        // time, depending on dto.myDoctor.
        View.OnClickListener again = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rCFDRecordDetailDTO is read at tap time, so it must be set by then; the type and
                // empty price match startConsult in the base fragment.
                new ConsultPage(mActivity, mPhoneNumber, doctorID, rCFDRecordDetailDTO.doctorName,
                        rCFDRecordDetailDTO.doctorPortrait, rCFDRecordDetailDTO.doctorTitle, "专家咨询", "").startVideo();
            }
        };
        tvDoctorRecordConsultAgain.setOnClickListener(again);
        tvDoctorRecordConsultAgainSingle.setOnClickListener(again);
        tvDoctorRecordEvaluate.setOnClickListener(new RecordDetailEvaluateClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so broadcasts arrive
        // only while the fragment is in the foreground; a new receiver is made each time.
        playerReceiver = new RecordDetailPlayerReceiver(this);
        IntentFilter filter = new IntentFilter(RCRecordPlayer.ACTION);
        // Android 13 and later require an export flag; this registers the same way as ConsultPage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(playerReceiver, filter, android.content.Context.RECEIVER_EXPORTED);
        } else {
            mActivity.registerReceiver(playerReceiver, filter);
        }
        mRcHandler.showLoading();
        // The detail is fetched on every resume, so the record is reloaded each time the fragment
        // returns to the foreground.
        request.getRecordDetail(recordID, new RecordDetailDataCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with onResume, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(playerReceiver);
    }

    private void play() {
        // Nothing happens until the detail object is set.
        if (rCFDRecordDetailDTO == null) {
            return;
        }
        // There are three cases: an unfinished consult only shows a toast, a recording in play is
        // stopped, and otherwise playback starts from mediaUrl.
        if (!isFinish) {
            RCToast.Center(mActivity, "本次咨询还未结束，暂无录像");
        } else if (inThePlay) {
            RCRecordPlayer.stop(mActivity);
        } else {
            RCRecordPlayer.play(mActivity, rCFDRecordDetailDTO.mediaUrl);
        }
    }

    void parseData(RecordDetailDTO dto) {
        doctorID = dto.doctorId;
        RCImageShow.loadUrl(dto.doctorPortrait, headView, 1);
        nameView.setText(dto.doctorName);
        jobView.setText(dto.doctorDepartment + "  " + dto.doctorTitle);
        // An end time containing "--" is shown as is; any other end time is reduced to hour and
        // minute, because the start already carries the date. endTime must not be null, since
        // contains is called on it.
        String end = dto.endTime.contains("--") ? dto.endTime : RCDateUtil.formatTime(dto.endTime, "HH:mm");
        timeView.setText(RCDateUtil.formatTime(dto.startTime, "yyyy-MM-dd HH:mm") + " - " + end);
        // Doctors already on the user's list hide add and the paired consult-again button and show
        // the single one; other doctors show add with the paired button.
        tvDoctorRecordAdd.setVisibility(dto.myDoctor ? View.GONE : View.VISIBLE);
        tvDoctorRecordConsultAgain.setVisibility(dto.myDoctor ? View.GONE : View.VISIBLE);
        tvDoctorRecordConsultAgainSingle.setVisibility(dto.myDoctor ? View.VISIBLE : View.GONE);
        // The evaluate button is hidden once the record has been evaluated.
        tvDoctorRecordEvaluate.setVisibility(dto.evaluated ? View.GONE : View.VISIBLE);
    }
}
