/*
 * Shows one institution's name, description and icon, loaded by the id that goActivity puts in the
 * intent under "org_id", and offers a button to consult it. onCreate reads the id, shows loading
 * and requests the organization with this activity as the callback. Both callbacks post message 0
 * to the handler first, and only onJsonLoaded fills the views.
 */
package com.galrarix.sdk.familydoctor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.request.jsoncallback.JsonCallback;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import org.json.JSONObject;

/**
 * 机构详情，可向该机构的专家咨询
 */
public class RCFDInstitutionsDetailActivity extends FragmentActivity implements JsonCallback {
    Context mContext;
    String organizationId;
    int organizationType;
    private RCHandler mRcHandler;
    private RCHeadUtil mRcHeadUtil;

    public static void goActivity(Activity activity, String organizationId) {
        Intent intent = new Intent(activity, RCFDInstitutionsDetailActivity.class);
        intent.putExtra("org_id", organizationId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rc_fd_activity_institutions_detail);
        mRcHeadUtil = new RCHeadUtil(this);
        organizationId = getIntent().getStringExtra("org_id");
        findViewById(R.id.tv_fd_institution_consult).setOnClickListener(new OrganizationConsultClickListener(this));
        mRcHandler = new RCHandler(this);
        mRcHandler.showLoading();
        // The request starts last, after mRcHandler exists, because both callbacks use that
        // handler.
        new ConsultRequest(this).getOrganization(organizationId, this);
    }

    @Override
    public void onError() {
        mRcHandler.sendMessage(0);
    }

    @Override
    public void onJsonLoaded(JSONObject result) {
        mRcHandler.sendMessage(0);
        // Missing fields fall back to optInt's 0 and optString's empty string, so an incomplete
        // response leaves blank text instead of throwing.
        organizationType = result.optInt("type");
        mRcHeadUtil.setTitle(result.optString("name"));
        ((TextView) findViewById(R.id.tv_fd_institution_name)).setText(result.optString("name"));
        ((TextView) findViewById(R.id.tv_fd_institution_desc)).setText(result.optString("desc"));
        RCImageShow.loadUrl(result.optString("icon_url"), (ImageView) findViewById(R.id.iv_fd_institution_icon), 1);
    }
}
