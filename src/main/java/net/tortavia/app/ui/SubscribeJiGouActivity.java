/*
 * Shows one organization's profile (name, note, company and logo) and lets the current user follow
 * or unfollow it. It starts in one of two modes: with "isload" true it fetches the profile by "id"
 * on a worker thread; otherwise it parses a JSON string passed as "jsono" and renders it at once.
 * Three background requests (load, follow, unfollow) each hand their JSON reply to the handler
 * under their own what code. The handler then updates the views on the main thread. After each
 * reply the handler or refData replaces the button's label and click listener, so the next click
 * sends the opposite request.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class SubscribeJiGouActivity extends BaseActivity implements View.OnClickListener {

    TextView textView, textView2, textView3, textView4, textView5,textView6;
    ImageView imageView;
    Button button;
    LinearLayout layout, layout2, layout3,layout4;
    AppContext mAppContext;
    /**
     * Set only in load mode from the "id" extra; it stays null when the screen is opened with
     * ready JSON.
     */
    String id;
    /**
     * What codes for the handler: REF carries a showjigou reply, JIAFUWU a follow reply and JBFUWU
     * an unfollow reply.
     */
    final static int REF = 100;
    final static int JIAFUWU = 101;
    final static int JBFUWU = 102;

    /**
     * The handler is built during construction on the main thread, so handleMessage runs there;
     * the worker threads only pass it the parsed reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REF:
                    final JSONObject result = (JSONObject) msg.obj;
                    // The reply's "type" flag marks success; on false only the server's "msg" is
                    // toasted and the views keep what they showed before.
                    boolean type = result.optBoolean("type");
                    if (!type) {
                        Util.showToastS(mAppContext, result.optString("msg", ""));
                    } else {
                        // Renames the showjigou fields (name, beizhu, id, logo) to the fs_* keys
                        // refData reads, so both launch modes share one renderer. A missing
                        // is_guanzhu becomes 0, which shows the follow state.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("fs_name", result.optString("name", ""));
                            json.put("fs_note", result.optString("beizhu", ""));
                            json.put("is_guanzhu", result.optInt("is_guanzhu"));
                            json.put("fs_id", result.optString("id", ""));
                            json.put("fs_headpic", result.optString("logo", ""));
                            json.put("company", result.optString("company", ""));
                            refData(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case JIAFUWU:
                    final JSONObject result2 = (JSONObject) msg.obj;
                    // The message is toasted for both success and failure replies.
                    Util.showToastS(mAppContext, result2.optString("msg", ""));
                    if (!result2.optBoolean("type")) {
                        // Without an fs_id in a failed reply nothing is reloaded, and the button
                        // keeps its previous label and listener.
                        if (result2.has("fs_id"))
                            loadData(result2.optString("fs_id")); // shows the follow state the server holds
                        break;
                    }
                    button.setText("取消关注");
                    // The new listener captures result2, so unfollow uses the fs_id echoed in the
                    // follow reply, not the one first rendered.
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            removeSub(result2.optString("fs_id"));
                        }
                    });

                    break;
                case JBFUWU:
                    final JSONObject result3 = (JSONObject) msg.obj;
                    Util.showToastS(mAppContext, result3.optString("msg", ""));
                    // The button returns to the follow state for any unfollow reply, whatever its
                    // type flag says.
                    button.setText("关注");
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            addsubscribe(result3.optString("fs_id"));
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_jigou);
        mAppContext = (AppContext) getApplication();
        Intent intent = getIntent();
        initView();
        // With no extra the flag defaults to false, so the screen expects "jsono". A string that
        // fails to parse is only logged, and the initial placeholder layout stays visible.
        boolean flag = intent.getBooleanExtra("isload", false);
        if (flag) {
            id = intent.getStringExtra("id");
            loadData(id);
        } else {
            // 刷新界面吧...
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(intent.getStringExtra("jsono"));
                refData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Looks up every widget once; refData and the handler assume these fields are set. Only layot1
     * is visible until showLayout swaps it for the other three after data is rendered.
     */
    private void initView() {
        textView = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView6=(TextView) findViewById(R.id.textView6);
        imageView = (ImageView) findViewById(R.id.imageView1);
        button = (Button) findViewById(R.id.button1);
        layout = (LinearLayout) findViewById(R.id.layot1);
        layout2 = (LinearLayout) findViewById(R.id.layot2);
        layout3 = (LinearLayout) findViewById(R.id.layot3);
        layout4=(LinearLayout) findViewById(R.id.layot4);
        layout.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);

    }

    private void showLayout() {
        layout.setVisibility(View.GONE);
        layout2.setVisibility(View.VISIBLE);
        layout3.setVisibility(View.VISIBLE);
        layout4.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the views from fs_* keys; textView2 is cleared, and textView3 and textView5 are left
     * as they are. An is_guanzhu of 0 or missing gives the follow label and addsubscribe; any
     * other value, e.g. 1, gives the unfollow label, and a click calls removeSub with fs_id.
     */
    private void refData(final JSONObject jsonObject) {
        textView.setText(jsonObject.optString("fs_name", ""));
        Util.println(jsonObject.toString());
        textView2.setText("");
        textView4.setText(jsonObject.optString("fs_note", ""));
        textView6.setText(jsonObject.optString("company",""));
        // xUtils loads the logo into imageView asynchronously, so the text can appear before the
        // picture does.
        x.image().bind(imageView, jsonObject.optString("fs_headpic", ""));
        if (jsonObject.optInt("is_guanzhu", 0) == 0) {
            button.setText("关注");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addsubscribe(jsonObject.optString("fs_id"));
                }
            });
        } else {
            button.setText("取消关注");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSub(jsonObject.optString("fs_id"));
                }
            });
        }
        showLayout();
    }

    /**
     * Sends action jigou_fuwu_jb with the user id, the organization as jg_id and laiyuan "1", off
     * the main thread. If the reply is null or the call throws, no message is sent and the button
     * stays as it was.
     */
    private void removeSub(final String id) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                String url = "https://app.service.example/wap/yishihu.jsp";
                params.put("action", "jigou_fuwu_jb");
                params.put("userid", user.getId() + "");
                params.put("jg_id", id);
                params.put("laiyuan", "1");
                Util.MD5Lower16(url + params.get("action") + params.get("userid"));
                JSONObject jsonObject = null;
                try {
                    jsonObject = mAppContext.getJSONObject(null, url, true, params);
                    if (jsonObject != null) {
                        Message msg = new Message();
                        msg.what = JBFUWU;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Same request as removeSub but with action jigou_fuwu; a non-null reply reaches the handler
     * as JIAFUWU.
     */
    private void addsubscribe(final String id) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                String url = "https://app.service.example/wap/yishihu.jsp";
                params.put("action", "jigou_fuwu");
                params.put("userid", user.getId() + "");
                params.put("jg_id", id);
                params.put("laiyuan", "1");
                Util.MD5Lower16(url + params.get("action") + params.get("userid"));
                JSONObject jsonObject = null;
                try {
                    jsonObject = mAppContext.getJSONObject(null, url, true, params);
                    if (jsonObject != null) {
                        Message msg = new Message();
                        msg.what = JIAFUWU;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Requests showjigou for the given fs_id and posts the reply as REF. It is used on first load
     * and again after a failed follow.
     */
    private void loadData(final String id) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                String url = "https://app.service.example/app_api/v2.4.1/json_201411/jigou.jsp";
                params.put("action", "showjigou");
                params.put("userid", user.getId() + "");
                params.put("fs_id", id);
                Util.MD5Lower16("https://app.service.example/wap/yishihu.jsp" + params.get("action") + params.get("userid"));
                JSONObject jsonObject = null;
                try {
                    jsonObject = mAppContext.getJSONObject(null, url, true, params);
                    if (jsonObject != null) {
                        Message msg = new Message();
                        msg.what = REF;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * A click on the title view closes the screen; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
        }

    }
}
