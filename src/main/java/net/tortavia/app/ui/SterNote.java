/*
 * Edits the note text of a record passed as a JSON string in the "ster" extra, prefilling it from
 * fs_note. Submit trims and URL-encodes the text into the note field, then sends it with fs_id
 * from a background thread. The handler receives message 131079. On an OK result it decodes note
 * back and returns it under "note" before finishing.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.AppException;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 编辑说明
 */
public class SterNote extends BaseActivity {

    private JSONObject json;
    private AppContext app;
    private EditText etNote;
    private TextView tvSubmit;
    private ProgressBar progressBar;
    /**
     * Shared by the click, the worker thread and the handler: it holds the encoded text from
     * submit until the handler decodes it.
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        try {
            json = new JSONObject(getIntent().getStringExtra("ster"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.ster_note);
        tvSubmit = (TextView) findViewById(R.id.ster_tv_submit);
        etNote = (EditText) findViewById(R.id.ster_et_note);
        progressBar = (ProgressBar) findViewById(R.id.ster_progress);
        etNote.setText(json.optString("fs_note"));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ster_ib_back:
                finish();
                break;
            case R.id.ster_tv_submit:
                // Encoded on the main thread before the worker starts, so note holds the encoded
                // form: "a b" becomes "a+b". If encoding throws, the trimmed text is sent
                // unencoded.
                note = etNote.getText().toString().trim();
                try {
                    note = URLEncoder.encode(note, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(131079);
                        HashMap<String, Object> params = new HashMap<String, Object>() {
                            {
                                put("action", "setFriendsterNote");
                                put("userid", user.getId());
                                put("fs_id", json.optInt("fs_id"));
                                put("fs_note", note);
                            }
                        };
                        try {
                            // Any exception leaves msg.obj null, which the handler reports as an
                            // unknown error.
                            msg.obj = app.getResult("https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", params, "errorCode");
                        } catch (AppException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
                tvSubmit.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The server message is toasted for every non-null result. Submit and the progress bar are
     * restored in every case, since the screen stays open when the result is not OK.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 131079) {
                if (msg.obj != null) {
                    Result res = (Result) msg.obj;
                    if (res.OK()) {

                        try {
                            // Decoding turns the sent value back into the trimmed text, so the
                            // caller receives exactly what was uploaded rather than the raw
                            // EditText content.
                            String readBackNote = URLDecoder.decode(note, "utf-8");
                            Intent intent = new Intent();
                            intent.putExtra("note", readBackNote);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    Util.showToastS(SterNote.this, res.getMessage());
                } else {
                    Util.showToastS(SterNote.this, R.string.unknow_error);
                }
                tvSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
