/*
 * Shows the comments of one article as list rows and handles deleting and replying to them. The
 * constructor takes the article JSON, reads its "comArr" array as row data, and builds one shared
 * click listener plus a bottom reply dialog. Every row's controls route through that listener,
 * which first forces a login and then either confirms a delete or opens the reply dialog for the
 * tapped comment, storing the target comment id in currentID. Deletes and replies run on
 * background threads and post their Result to the handler. The handler shows the outcome as a
 * toast and, on success, sends a broadcast carrying the article's fs_art_id.
 */
package net.velsaro.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.UserLogin;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {

    private Context context;

    // 用于显示头像的位图管理
    private BitmapManager bmpManager;
    private AppContext app;
    /**
     * Row data; it is null when the article JSON has no "comArr" array, which getCount reports as
     * zero rows.
     */
    private JSONArray array;
    /**
     * The whole article object, kept so the reply request and the success broadcast can read its
     * fs_art_id.
     */
    private JSONObject json;

    /**
     * dataObject must be non-null, since its comment array is read at once; the default avatar
     * bitmap is decoded once here and shared by all rows.
     */
    public CommentListAdapter(Context contextValue, JSONObject dataObject) {
        json = dataObject;
        array = json.optJSONArray("comArr");
        context = contextValue;
        app = (AppContext) context.getApplicationContext();
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.user));
        initClickLis();
        initBoxAndEdit();
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Comments are identified by their "id" field, which contains and addData use to match
        // rows.
        return getItem(position).optLong("id");
    }

    /**
     * Merges a page of comments into the list: an incoming comment whose id already exists
     * replaces that row in place, and any other is appended. For example, rows with ids 5 and 7
     * merged with ids 7 and 9 give three rows: 5, the new 7, and 9. The list view is not notified
     * here.
     */
    public void addData(JSONArray jsonArray) {
        if (this.array == null) {
            this.array = new JSONArray();
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int index = this.contains(jsonObject.optInt("id"));
                if (index != -1) {
                    this.array.put(index, jsonObject);
                } else {
                    this.array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 返回列表中指定id的评论位置，不存在时返回-1
    public int contains(long id) {
        // Linear scan over the current rows, so merging m comments into n rows costs about n times
        // m comparisons.
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row starts
        // from the layout defaults and the code below only turns optional parts on, never back
        // off.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        JSONObject object = getItem(position);

        String url = object.optString("mem_headpic");
        if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
            ImageView ivIcon = (ImageView) view.findViewById(R.id.comment_iv_icon);
            bmpManager.loadBitmap(url, ivIcon);
        }

        TextView tvNick = (TextView) view.findViewById(R.id.comment_tv_nick);
        // Falls back to a default nickname when mem_name is absent.
        tvNick.setText(object.optString("mem_name", "游客"));

        // An is_lou value of 1 reveals the badge view.
        if (object.optInt("is_lou", 0) == 1) {
            view.findViewById(R.id.comment_tv_bloger).setVisibility(View.VISIBLE);
        }

        TextView tvFloor = (TextView) view.findViewById(R.id.comment_tv_floor);
        // Floor label; for example, order_num 3 gives "3楼".
        tvFloor.setText(object.optInt("order_num", 0) + "楼");

        TextView tvReply = (TextView) view.findViewById(R.id.comment_tv_reply);
        tvReply.setText(object.optString("content"));

        // A non-zero reply_order_num means the comment quotes an earlier floor; for example, 2
        // with reply_content "ok" shows "2楼：ok".
        if (object.optInt("reply_order_num", 0) != 0) {
            TextView tvContent = (TextView) view.findViewById(R.id.comment_tv_content);
            tvContent.setText(object.optInt("reply_order_num", 0) + "楼：" + object.optString("reply_content"));
            tvContent.setVisibility(View.VISIBLE);
        }

        TextView tvTime = (TextView) view.findViewById(R.id.comment_tv_time);
        tvTime.setText(object.optString("create_time"));

        // The delete control appears only on comments whose author id equals the logged-in user's
        // id. Its tag holds the comment id as an Integer, which the click listener casts back.
        if (object.optInt("mem_userid") == app.getLoginUid()) {
            TextView tvDelete = (TextView) view.findViewById(R.id.comment_tv_delete);
            tvDelete.setTag(object.optInt("id"));
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(onClickListener);
        }

        TextView tvReplyTo = (TextView) view.findViewById(R.id.comment_tv_replyto);
        // The whole comment object is the tag, so the listener can read both its id and its author
        // name.
        tvReplyTo.setTag(object);
        tvReplyTo.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * A single listener shared by every row's delete and reply controls; it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener onClickListener;

    private void initClickLis() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Any click by a user who is not logged in only shows a toast and opens the login
                // screen.
                if (!app.isLogin()) {
                    Util.showToastS(context, "登录后才能操作哦~");
                    Intent intent = new Intent(context, UserLogin.class);
                    context.startActivity(intent);
                    return;
                }
                switch (v.getId()) {
                    case R.id.comment_tv_delete:
                        // Stored in the field so the confirm callback's background thread can read
                        // it after this method returns; a later click overwrites it.
                        currentID = (Integer) v.getTag();
                        new AlertDialog.Builder(context).setTitle("确认删除？")
                                .setMessage("确定删除该条评论？")
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The network call runs off the UI thread. The
                                                // message is obtained first, so it is still sent
                                                // when the request throws, with obj left null for
                                                // the handler's error branch.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Message msg = handler.obtainMessage(131082);
                                                        HashMap<String, Object> paramsMap = new HashMap<String, Object>() {
                                                            {
                                                                put("action", "setArticleCommentDel");
                                                                put("userid", app.getLoginUid());
                                                                put("fs_comm_id", currentID);
                                                            }
                                                        };
                                                        try {
                                                            msg.obj = app.getResult("https://app.service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", paramsMap, null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        handler.sendMessage(msg);
                                                    }
                                                }).start();
                                            }
                                        }).setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                    case R.id.comment_tv_replyto:
                        JSONObject object = (JSONObject) v.getTag();
                        // The chosen comment's id becomes the reply target that the send button
                        // later posts as reply_id.
                        currentID = object.optInt("id");
                        edtInput.setHint("回复：" + object.optString("mem_name"));
                        commentDialog.show();
                        edtInput.requestFocus();
                        break;
                }
            }
        };
    }

    /**
     * Id of the comment last chosen by a delete or reply click; both the delete request and the
     * reply post read it.
     */
    private int currentID;
    private Dialog commentDialog;
    private EditText edtInput;
    private Button btnSend;

    private void initBoxAndEdit() {
        commentDialog = new Dialog(context, R.style.TransparentDialog);
        commentDialog.setContentView(R.layout.comment_input_item);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        // Clearing and then requesting focus forces a focus-change event each time the dialog
        // opens. That makes the focus listener below show the soft keyboard even if the input
        // already held focus.
        commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                edtInput.clearFocus();
                edtInput.requestFocus();
            }
        });

        Window commentWindow = commentDialog.getWindow();
        // Full width plus bottom gravity make the dialog an input bar along the bottom of the
        // screen.
        commentWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
        commentWindow.setGravity(Gravity.BOTTOM);

        edtInput = (EditText) commentDialog.findViewById(R.id.comment_edit_input);
        // Keyboard visibility follows the input's focus: it is shown when the input gains focus
        // and hidden when it loses it.
        edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focused) {
                    imm.showSoftInput(view, 0);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        btnSend = (Button) commentDialog.findViewById(R.id.comment_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            // Held as a field of this listener so the background runnable reads the text captured
            // at click time.
            String content;

            @Override
            public void onClick(View v) {
                content = edtInput.getText().toString();
                // Empty input is ignored and nothing is sent.
                if (content == null || content.length() <= 0)
                    return;

                // The button stays unclickable until the handler receives the result, which blocks
                // a second post while one is in flight.
                btnSend.setClickable(false);
                btnSend.setText("发送中");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(131083);
                        ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                        paramsList.add(new NameValuePair("action", "setArticleCommentAdd"));
                        paramsList.add(new NameValuePair("userid", "" + app.getLoginUid()));
                        // The article id comes from the JSON given to the constructor, and
                        // reply_id is whatever currentID holds at that moment.
                        paramsList.add(new NameValuePair("fs_art_id", "" + json.optInt("fs_art_id")));
                        paramsList.add(new NameValuePair("content", content));
                        paramsList.add(new NameValuePair("reply_id", "" + currentID));
                        try {
                            // On any exception msg.obj stays null, and the handler shows the
                            // generic error.
                            msg.obj = app.postResult("https://app.service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", paramsList, "now_num");
                        } catch (AppException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
            }

        });
    }


    /**
     * Created with the no-argument constructor while the adapter is built, so it binds to the
     * constructing thread's Looper and runs these branches there. The adapter must therefore be
     * built on a thread with a Looper, normally the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 131083: {
                    // A null obj means the request threw before producing a Result.
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;
                        if (result.OK()) {
                            Intent i = new Intent();
                            // Success broadcast carrying the article id, so receivers of this
                            // action can refresh that article.
                            i.setAction("yx.nianjia.com.cn.MOMENT");
                            i.putExtra("action", 131083);
                            i.putExtra("fsArtID", json.optInt("fs_art_id"));
                            context.sendBroadcast(i);
                            // Moves focus off the input, hides the keyboard, closes the dialog and
                            // clears the text, leaving the dialog ready for the next reply.
                            edtInput.clearFocus();
                            btnSend.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            commentDialog.dismiss();
                            edtInput.setText("");
                        }
                        Util.showToastS(context, result.getMessage());
                    } else {
                        Util.showToastS(context, R.string.unknow_error);
                    }
                    // Restored on every outcome, undoing the state set when sending began.
                    btnSend.setText("发送");
                    btnSend.setClickable(true);
                    break;
                }
                case 131082: {
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;
                        // A successful delete sends the same broadcast, with the same extras, as a
                        // successful reply.
                        if (result.OK()) {
                            Intent i = new Intent();
                            i.setAction("yx.nianjia.com.cn.MOMENT");
                            i.putExtra("action", 131083);
                            i.putExtra("fsArtID", json.optInt("fs_art_id"));
                            context.sendBroadcast(i);
                        }
                        Util.showToastS(context, result.getMessage());
                    } else {
                        Util.showToastS(context, R.string.unknow_error);
                    }
                    break;
                }
            }
        }

    };
}
