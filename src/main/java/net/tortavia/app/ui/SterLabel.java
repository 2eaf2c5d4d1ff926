/*
 * Edits the tag list of a record passed as a JSON string in the "ster" extra. The grid adapter
 * starts from the tag_name of each fs_tag entry. Tapping a cell removes that tag, and the add
 * button appends non-empty, non-duplicate text. Submit joins the tags with commas, URL-encodes
 * them and sends them with fs_id from a background thread. On success the handler broadcasts the
 * change and returns the tag list as the activity result.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppException;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 编辑标签
 */
public class SterLabel extends BaseActivity {

    private AppContext app;
    private EditText etLabel;
    private TextView tvSubmit;
    private GridView gridView;
    private ProgressBar progressBar;
    private JSONObject json;
    private MyGridViewAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        try {
            json = new JSONObject(getIntent().getStringExtra("ster"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.ster_label);
        tvSubmit = (TextView) findViewById(R.id.ster_tv_submit);
        etLabel = (EditText) findViewById(R.id.ster_et_label);
        progressBar = (ProgressBar) findViewById(R.id.ster_progress);
        gridView = (GridView) findViewById(R.id.ster_gridview);
        // optJSONArray returns null when fs_tag is absent, and the adapter constructor treats null
        // as an empty list.
        gridAdapter = new MyGridViewAdapter(this, json.optJSONArray("fs_tag"));
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Removal is local only; the server sees the change only after submit.
                gridAdapter.remove(position);
                gridAdapter.notifyDataSetChanged();

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ster_ib_back:
                finish();
                break;

            case R.id.ster_btn_add:
                String labelText = etLabel.getText().toString().trim();
                // Blank input is ignored, and the adapter's add also ignores a tag already in the
                // list.
                if (!StringUtils.isEmpty(labelText)) {
                    gridAdapter.add(labelText);
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ster_tv_submit:
                new Thread(new Runnable() {
                    // Evaluated when the Runnable is constructed on the main thread, at tap time,
                    // so edits made while the upload runs are not sent.
                    String labelString = gridAdapter.getLabelString();

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(131079);
                        try {
                            // If encoding throws, labelString keeps its unencoded value and is
                            // sent as is.
                            labelString = URLEncoder.encode(labelString, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, Object> params = new HashMap<String, Object>() {
                            {
                                put("action", "setFriendsterTag");
                                put("userid", user.getId());
                                put("fs_id", json.optInt("fs_id"));
                                put("fs_tag", labelString);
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
                // Submit is hidden rather than disabled while the request runs; the handler shows
                // it again.
                tvSubmit.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * On an OK result it broadcasts action 131117 with the record's fsID, then returns the
     * adapter's label list under "labels" and finishes. The server message is toasted for every
     * non-null result, success or not.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 131079) {
                if (msg.obj != null) {
                    Result res = (Result) msg.obj;
                    if (res.OK()) {

                        Intent data = new Intent();
                        data.setAction("yx.nianjia.com.cn.STER");
                        data.putExtra("action", 131117);
                        data.putExtra("fsID", json.optInt("fs_id"));
                        sendBroadcast(data);

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("labels", gridAdapter.getLabels());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    Util.showToastS(SterLabel.this, res.getMessage());
                } else {
                    Util.showToastS(SterLabel.this, R.string.unknow_error);
                }
                tvSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    public class MyGridViewAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> labels;

        public MyGridViewAdapter(Context context, JSONArray array) {
            this.context = context;
            labels = new ArrayList<String>();
            for (int i = 0; array != null && i < array.length(); i++) {
                labels.add(array.optJSONObject(i).optString("tag_name"));
            }
        }

        /**
         * Joins the non-empty labels with commas and drops the trailing comma: ["a", "", "b"]
         * builds "a,b," and returns "a,b". If no label is non-empty it returns "".
         */
        public String getLabelString() {
            String s = "";
            for (String label : labels) {
                if (!StringUtils.isEmpty(label)) {
                    s += label + ",";
                }
            }
            if (StringUtils.isEmpty(s)) return "";
            return s.substring(0, s.length() - 1);
        }

        /**
         * Returns the adapter's own list, so later changes through remove or add are visible to
         * the holder.
         */
        public ArrayList<String> getLabels() {
            return labels;
        }

        public String remove(int index) {
            return labels.remove(index);
        }

        /**
         * Duplicates are found with ArrayList.contains (equals), so "Run" and "run" are both kept;
         * it returns false when nothing was added.
         */
        public boolean add(String object) {
            if (!labels.contains(object)) {
                return labels.add(object);
            }
            return false;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public String getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener works by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 12, 0, 12);
            tv.setTextColor(getResources().getColor(R.color.base_black3));
            tv.setLayoutParams(params);
            tv.setBackgroundResource(R.drawable.corner_gray_stroke_white_purple_bg_selector);
            tv.setText(getItem(position));
            return tv;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
