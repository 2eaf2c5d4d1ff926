/*
 * Shows a subscription conversation screen: a scrolling column of chat-style cells built from
 * server JSON, with a bottom bar of menu tabs and a text and photo input. Two worker threads fetch
 * the menu (action showjigou) and the message list (action getDingyuXiaoxiList) using the same
 * user id and fs id. Each thread posts its JSON, or null if the request threw, to the main-thread
 * handler, which builds the views. Message entries are routed by xinxi_type and mem_userid to the
 * add* methods, which all write into the shared linearLayout container, either at the end or at
 * index 0. Photos picked from the gallery or taken with the camera return through
 * onActivityResult, where they are decoded small, cached as a thumb_ file and shown through the
 * same handler.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.MediaUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * Acts as the click listener for its own fixed views, and onClick branches on the view id. It
 * needs the intent extra "id", which onCreate reads once and every request sends as fs_id.
 */
public class SubscribeActivity extends BaseActivity implements OnClickListener {
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    LinearLayout linearLayout;
    EditText mEditText;

    Button mSandButton;
    View cell;
    LinearLayout tool1;
    LinearLayout tool2;
    ImageView cutButton;
    AppContext mAppContext;
    /**
     * Filled by initTool. refTool writes button i of the server menu into slot i.
     */
    TextView[] toolTextView = new TextView[3];// 底部tool对象
    private String[] items;// 选择对话缓内容
    /**
     * Target file of a camera capture. uploadPhoto sets it before starting the camera,
     * onSaveInstanceState saves it and onCreate restores it, so onActivityResult can still read it
     * if the activity was recreated in between.
     */
    private Uri photoUri;
    String theThumbnail;// 缩略图地址
    /**
     * Path of the picked or captured image, resolved in onActivityResult. Its file name also names
     * the cached thumbnail.
     */
    private String theLarge;// 大图地址
    File imgFile;// 发送的文件缓存
    /**
     * Value of the intent extra "id". It is sent as fs_id, is part of the signing input and is
     * passed on to SubscribeJiGouActivity.
     */
    String id;
    /**
     * Message codes handled by handler: a decoded Bitmap to show, the menu JSON and the
     * message-list JSON. For the last two, obj is null when the request threw.
     */
    static final int UPDATA_IMAGE = 101;
    static final int REF_TOOL = 102;
    static final int REF_DINGYUE = 103;
    /**
     * Created while the activity is constructed on the main thread, so messages posted by the
     * worker threads run there and may touch views. Every message, whatever its code, first ends
     * both refresh states and stamps the last-updated label with the current time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "MM-dd HH:mm");
            mPullRefreshScrollView.onPullDownRefreshComplete();
            mPullRefreshScrollView.onPullUpRefreshComplete();
            mPullRefreshScrollView.setLastUpdatedLabel(sDateFormat
                    .format(new Date()));
            switch (msg.what) {
                case UPDATA_IMAGE:
                    addOneselfSay("", "", true, (Bitmap) msg.obj, false);
                    // The scroll is posted so that it runs after the new cell is laid out.
                    // Scrolling at once would stop at the old bottom.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 滚动到最后一行
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;

                case REF_TOOL:
                    JSONObject json = (JSONObject) msg.obj;
                    // A null body (failed request) or a false type field hides tool1 and shows
                    // tool2 instead.
                    if (json == null || !json.optBoolean("type")) {
                        tool1.setVisibility(View.GONE);
                        tool2.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The tabs come from menu_daohang.button. A missing menu_daohang object falls
                    // back to tool2, the same as a failed request.
                    if (json.optJSONObject("menu_daohang") != null) {
                        JSONArray jsonArray = json.optJSONObject("menu_daohang")
                                .optJSONArray("button");
                        if (jsonArray == null || jsonArray.length() == 0) {
                            tool1.setVisibility(View.GONE);
                            tool2.setVisibility(View.VISIBLE);
                        }
                        refTool(jsonArray);
                    } else {
                        tool1.setVisibility(View.GONE);
                        tool2.setVisibility(View.VISIBLE);
                        return;
                    }

                    break;

                case REF_DINGYUE:
                    // Messages loaded by a pull-down are appended at the bottom, in array order.
                    JSONObject json2 = (JSONObject) msg.obj;
                    mangeCout(json2, false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化PullToRefreshScrollView
     */
    private void intiPullRefreshScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);
        // Pulling by hand is turned off. initView starts the load through doPullRefreshing, and
        // the listener below is the only shown place that requests the message list.
        mPullRefreshScrollView.setPullRefreshEnabled(false);
        new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // One container inflated from subscribe_tool_popu holds every chat cell, and every add*
        // method writes into it.
        linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.subscribe_tool_popu, null);
        mScrollView.addView(linearLayout);
        // 下拉刷新时加载订阅消息
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // The request runs off the main thread and its result goes to the handler
                        // as REF_DINGYUE. If it throws, the message is sent with no object.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = REF_DINGYUE;
                                try {
                                    msg.obj = getDingyuXiaoxiList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved by onSaveInstanceState, so a capture started before the
        // activity was recreated can still be read back.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        // The content view must be set before the findViewById calls in the two init methods, and
        // id must be read before initView starts the requests that use it.
        setContentView(R.layout.subscribe_cout);
        mAppContext = (AppContext) getApplication();
        id = getIntent().getStringExtra("id");
        intiPullRefreshScrollView();
        initView();

    }

    /**
     * Blocking network call, run only from the refresh worker thread. It posts action
     * getDingyuXiaoxiList with the user id, the fs id and last_xiaoxi_id fixed at 0, and returns
     * the JSON that AppContext.getJSONObject gives back.
     */
    JSONObject getDingyuXiaoxiList()
            throws Exception {
        HashMap<String, String> map = new HashMap<>();
        String s1 = "https://app.health-api.example/app_api/v2.4.1/json_201411/apppush.jsp";
        map.put("action", "getDingyuXiaoxiList");
        map.put("userid", user.getId() + "");
        map.put("fs_id", id);
        map.put("last_xiaoxi_id", "0");
        // The sign is Util.MD5Lower16 over the url, action, user id and fs id joined with no
        // separator. getToolInfo builds its sign the same way with its own action.
        String sign = Util.MD5Lower16(s1 + map.get("action")
                + map.get("userid") + id);
        JSONObject jsonObject = mAppContext.getJSONObject(sign, s1, true,
                map);
        return jsonObject;
    }

    /**
     * Walks xiaoxiArr in order and picks a renderer for each entry. For xinxi_type 1, its sucaiArr
     * is rendered as articles. For xinxi_type 0, mem_userid above 0 means the user's own message,
     * and mem_userid 0 means the other side's, drawn with the top-level fs_headpic as avatar.
     * Missing fields read as -1, so entries lacking either field, or holding other values, add
     * nothing. A null body or a missing xiaoxiArr leaves the view unchanged.
     */
    private void mangeCout(JSONObject jsonObject, boolean atTop) {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("xiaoxiArr");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json.optInt("xinxi_type", -1) == 1) {
                getDingyue(json.optJSONArray("sucaiArr"), atTop);
            } else if (json.optInt("xinxi_type", -1) == 0) {
                if (json.optInt("mem_userid", -1) > 0) {
                    addOneselfSay(json, atTop);
                } else if (json.optInt("mem_userid", -1) == 0) {
                    // 对方回话
                    Util.println("对话内容");
                    addSysSay(json, jsonObject.optString("fs_headpic", ""), atTop);
                }
            }
        }
    }

    /**
     * One article gets a single large card, two or more get a list card, and an empty array adds
     * nothing.
     */
    private void getDingyue(JSONArray jsonArray, boolean atTop) {
        if (jsonArray.length() == 1) {
            // 添加单条日志类型cell
            addLogText(jsonArray.optJSONObject(0), atTop);
        } else if (jsonArray.length() > 1) {
            // 添加多条日志类型cell
            addTextList(jsonArray, atTop);
        }
    }

    /**
     * 刷新工具栏
     */
    private void refTool(final JSONArray jsonArray) {
        // Slot i of toolTextView shows button i by name. Slots without a button stay hidden, as
        // initTool left them.
        if (jsonArray == null) {
            tool1.setVisibility(View.GONE);
            tool2.setVisibility(View.VISIBLE);
            return;
        }
        if (jsonArray.length() == 0) {
            tool1.setVisibility(View.GONE);
            tool2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject json = jsonArray.optJSONObject(i);
            toolTextView[i].setVisibility(View.VISIBLE);
            toolTextView[i].setText(json.optString("name", ""));
            final int index = i;
            // On click, type view opens the button's url in the web screen and type click does
            // nothing. Any other type opens a popup of its sub_button entries when that array is
            // not empty.
            toolTextView[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (json.optString("type", "").equals("view")) {
                        toWeb(json.optString("url", ""));
                    } else if (!json.optString("type", "").equals("click")) {
                        // 判断是否有子节点
                        if (json.optJSONArray("sub_button") != null && json.optJSONArray("sub_button").length() > 0) {
                            PopupWindow popu = showPopu(toolTextView[index].getWidth(), toolTextView[index].getHeight(), json.optJSONArray("sub_button"));
                            if (popu.isShowing()) {
                                popu.dismiss();
                            } else {
                                // The popup's height is known before it is shown (rows times tab
                                // height, plus 5), so it is placed with its bottom edge on the
                                // tab's top. For example, three sub buttons under a 48-px tab give
                                // 3*48+5 = 149 px, drawn starting 149 px above the tab.
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                popu.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popu.getHeight());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the three tab views and hides them until refTool fills them, then fetches the menu on
     * a worker thread. The result, or null if getToolInfo threw, reaches the handler as REF_TOOL.
     */
    private void initTool() {
        toolTextView[0] = (TextView) findViewById(R.id.textView1);
        toolTextView[1] = (TextView) findViewById(R.id.textView2);
        toolTextView[2] = (TextView) findViewById(R.id.textView3);
        toolTextView[0].setVisibility(View.GONE);
        toolTextView[1].setVisibility(View.GONE);
        toolTextView[2].setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = REF_TOOL;
                try {
                    msg.obj = getToolInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取底部工具栏信息
     */
    private JSONObject getToolInfo() throws Exception {

        // Same request shape as getDingyuXiaoxiList, but with action showjigou and no
        // last_xiaoxi_id. It blocks, so it runs only on the initTool thread.
        HashMap<String, String> map = new HashMap<>();
        String s1 = "https://app.health-api.example/app_api/v2.4.1/json_201411/apppush.jsp";
        map.put("action", "showjigou");
        map.put("userid", user.getId() + "");
        map.put("fs_id", id);
        String sign = Util.MD5Lower16(s1 + map.get("action")
                + map.get("userid") + id);
        JSONObject jsonObject = mAppContext.getJSONObject(sign, s1, true,
                map);
        return jsonObject;
    }

    /**
     * Runs after intiPullRefreshScrollView, which creates the scroll view and the cell container
     * that the later add* calls rely on.
     */
    private void initView() {
        cell = getLayoutInflater().inflate(
                R.layout.subscribe_cout_cell_cell1, null);
        tool1 = (LinearLayout) findViewById(R.id.subscribe_tool1);
        tool2 = (LinearLayout) findViewById(R.id.subscribe_tool2);
        cutButton = (ImageView) findViewById(R.id.cutImageView1);
        cutButton.setOnClickListener(this);
        cutButton.requestFocus();
        mEditText = (EditText) findViewById(R.id.editText1);
        mSandButton = (Button) findViewById(R.id.button1);
        mSandButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.ib_jigouxiangqing)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.ib_jigouxiangqing)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.imageButton1)).setOnClickListener(this);
        // Both loads start here: the menu on its own thread, and the message list through the
        // refresh view.
        initTool();
        mPullRefreshScrollView.doPullRefreshing(true, 3);
    }

    /**
     * 添加时间文本
     */
    private void addTiemText(String time, boolean atTop) {
        // The label is the time of rendering, not a time from the server: two-digit month and day,
        // then 24-hour hours and minutes.
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.subscribe_cout_cell_cell1, null);
        // With atTop the row goes to index 0. Callers add the time row first and their cell
        // second, so at the top the cell ends up above its time row, while at the bottom the time
        // row comes first.
        if (atTop) {
            linearLayout.addView(ll, 0);
        } else {
            linearLayout.addView(ll);
        }
        ((TextView) ll.findViewById(R.id.textView2)).setText(time);
    }

    /**
     * 添加机构文章 （xinxi_type 1）
     */
    private void addLogText(final JSONObject jsonObject, boolean atTop) {
        addTiemText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
                atTop);
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.subscribe_cout_cell3, null);
        if (atTop) {
            linearLayout.addView(ll, 0);
        } else {
            linearLayout.addView(ll);
        }
        TextView title = (TextView) ll.findViewById(R.id.textView1);
        TextView content = (TextView) ll.findViewById(R.id.textView3);
        ImageView imageView = (ImageView) ll.findViewById(R.id.imageView1);
        title.setText(jsonObject.optString("title", ""));
        content.setText(jsonObject.optString("title_content", ""));
        // Every "_100." in title_pic becomes "_550."; for example, pic_100.jpg is bound as
        // pic_550.jpg.
        x.image().bind(imageView, jsonObject.optString("title_pic", "").replace("_100.", "_550."));
        //细节显示
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toWeb(jsonObject.optString("title_url", ""));
            }
        });
    }

    /**
     * 添加多条文章(xinxi_type 1)
     */
    private void addTextList(final JSONArray jsonArray, boolean atTop) {
        addTiemText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
                atTop);
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.subscribe_cout_cell4, null);
        ImageView imageView = (ImageView) ll.findViewById(R.id.imageView1);
        // The first article is shown only by its picture, with the same _100. to _550. swap, and
        // tapping the picture opens that article's url.
        x.image().bind(imageView, jsonArray.optJSONObject(0).optString("title_pic", "").replace("_100.", "_550."));
        if (atTop) {
            linearLayout.addView(ll, 0);
        } else {
            linearLayout.addView(ll);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toWeb(jsonArray.optJSONObject(0).optString("title_url", ""));
            }
        });
        // Articles from index 1 on each get a small row with title and unmodified picture, nested
        // inside the card.
        for (int i = 1; i < jsonArray.length(); i++) {
            LinearLayout ll2 = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell_cell2, null);

            TextView title2 = (TextView) ll2.findViewById(R.id.textView1);
            ImageView imageView2 = (ImageView) ll2
                    .findViewById(R.id.imageView1);
            title2.setText(jsonArray.optJSONObject(i).optString("title", ""));
            x.image().bind(imageView2, jsonArray.optJSONObject(i).optString("title_pic", ""));
            // index holds a fixed copy of i, so each row's listener opens its own article.
            final int index = i;
            ll2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toWeb(jsonArray.optJSONObject(index).optString("title_url",
                            ""));
                }
            });
            ll.addView(ll2);
        }
    }

    /**
     * 添加自己说的话（mem_userid>0）文本（xinxi_type 0）
     */
    private void addOneselfSay(JSONObject jsonObject, boolean atTop) {
        addTiemText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
                atTop);
        // One entry can produce two cells, image first and then text, each with the user's head
        // image. An entry with neither pic_path nor content still adds its time row.
        if (jsonObject.optString("pic_path", "").length() > 0) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell5, null);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            ImageView tv = (ImageView) ll.findViewById(R.id.textView1);
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, user.getHeadImg());
            x.image().bind(tv, jsonObject.optString("pic_path", ""));
        }
        if (jsonObject.optString("content", "").length() > 0) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell2, null);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            TextView tv = (TextView) ll.findViewById(R.id.textView1);
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, user.getHeadImg());
            tv.setText(jsonObject.optString("content", ""));
        }
    }

    /**
     * 添加自己说的话（mem_userid>0）图片或文本显示
     */
    private void addOneselfSay(String path, String text, boolean isImage,
                               Bitmap bitmap, boolean atTop) {
        addTiemText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
                atTop);
        // Used for items created on this device: a picked photo, shown from the given Bitmap, or
        // typed text.
        if (isImage) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell5, null);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            ImageView tv = (ImageView) ll.findViewById(R.id.textView1);
            tv.setImageBitmap(bitmap);
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, user.getHeadImg());
        } else {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell2, null);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            TextView tv = (TextView) ll.findViewById(R.id.textView1);
            tv.setText(text);
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, user.getHeadImg());
        }
    }

    /**
     * 添加对方说的话（mem_userid==0）
     */
    private void addSysSay(JSONObject jsonObject, String path, boolean atTop) {
        addTiemText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
                atTop);
        // Text comes before the picture here, the reverse of the JSON form of addOneselfSay. Both
        // cells use path, the server's fs_headpic, as the avatar.
        if (jsonObject.optString("content", "").length() > 0) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell1, null);
            TextView tv = (TextView) ll.findViewById(R.id.textView1);
            tv.setText(jsonObject.optString("content", ""));
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, path);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            // Only the avatar of a text cell opens SubscribeJiGouActivity, the same target as the
            // header button in onClick.
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubscribeActivity.this,
                            SubscribeJiGouActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("isload", true);
                    startActivity(intent);
                }
            });
        }
        if (jsonObject.optString("pic_path", "").length() > 0) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.subscribe_cout_cell6, null);
            if (atTop) {
                linearLayout.addView(ll, 0);
            } else {
                linearLayout.addView(ll);
            }
            ImageView tv = (ImageView) ll.findViewById(R.id.textView1);
            x.image().bind(tv, jsonObject.optString("pic_path", ""));
            ImageView icon = (ImageView) ll.findViewById(R.id.imageView1);
            x.image().bind(icon, path);
        }
    }

    /**
     * 选择对话相片
     */
    public void uploadPhoto() {
        // Choice 0 opens any openable image through a chooser with request code 0, and choice 1
        // starts the camera with request code 1. onActivityResult branches on these codes.
        items = new String[2];
        items[0] = getString(R.string.media_library);
        items[1] = getString(R.string.camera);
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 访问相册
                                Intent intent = new Intent(
                                        Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(
                                        intent, "选择图片"), 0);
                                break;

                            case 1:
                                // 访问相机
                                Intent intent2 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes to a file in the external storage root, named
                                // with a 14-digit yyyyMMddHHmmss timestamp plus .jpg. Without
                                // mounted storage the camera is not started.
                                if (hasSdcard()) {
                                    SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                                            "yyyyMMddHHmmss");
                                    String filename = timeStampFormat
                                            .format(new Date());
                                    photoUri = Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(),
                                            filename + ".jpg"));
                                    intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                                            photoUri);
                                    startActivityForResult(intent2, 1);
                                } else {
                                    Util.showToastS(SubscribeActivity.this,
                                            R.string.no_storage);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across activity recreation while the camera app is in front.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled or failed picks do nothing beyond the super call.
        if (resultCode == -1) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        Uri uri = data.getData();

                        // The path is resolved in up to three tries: the non-standard-URI lookup,
                        // then getAbsoluteImagePath, then getPath. If all three give null, a toast
                        // is shown and the method returns.
                        String filePath = ImageUtils
                                .getAbsolutePathFromNoStandardUri(uri);
                        if (StringUtils.isEmpty(filePath)) {
                            theLarge = ImageUtils.getAbsoluteImagePath(
                                    SubscribeActivity.this, uri);
                        } else {
                            theLarge = filePath;
                        }
                        // 如果是标准Uri
                        if (theLarge == null)
                            theLarge = ImageUtils.getPath(SubscribeActivity.this,
                                    uri);

                        if (theLarge == null) {
                            Util.showToastS(SubscribeActivity.this,
                                    "获取数据失败!");
                            return;
                        } else {
                            // Files whose format, as FileUtils.getFileFormat reports it,
                            // MediaUtils does not map to photo are refused with a toast.
                            if (!"photo".equals(MediaUtils
                                    .getContentType(FileUtils
                                            .getFileFormat(theLarge)))) {
                                Util.showToastS(SubscribeActivity.this,
                                        R.string.choose_image);
                                return;
                            }
                            // 2.1以上可以使用此方法
                            if (AppContext.isMethodsCompat(7)) {
                                bitmap = ImageUtils.loadImgThumbnail(
                                        SubscribeActivity.this,
                                        FileUtils.getFileName(theLarge),
                                        MediaStore.Images.Thumbnails.MICRO_KIND);
                            }
                            if (bitmap == null && !StringUtils.isEmpty(theLarge))
                                bitmap = ImageUtils.loadImgThumbnail(theLarge,
                                        100, 100);
                        }

                    }
                    break;
                case 1:
                    // Relies on photoUri, set by uploadPhoto or restored in onCreate.
                    theLarge = photoUri.getPath();
                    File file = new File(theLarge);
                    if (StringUtils.isEmpty(theLarge)) {
                        break;
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass decodes bounds only, filling outWidth and outHeight without
                    // allocating pixels. The second pass decodes with the sample size computed
                    // from them.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                    opts.inJustDecodeBounds = false;

                    float photoW = opts.outWidth;
                    float photoH = opts.outHeight;
                    // The sample size is the longer side divided by 100, truncated. For example,
                    // 4000x3000 gives 40; the decoder rounds that down to a power of two, 32, so
                    // the result is about 125x93. A square photo is scaled by its width.
                    int be = 1;
                    if (photoW >= photoH && photoW > 100) {
                        be = (int) (opts.outWidth / (float) 100);
                    } else if (photoW < photoH && photoH > 100) {
                        be = (int) (opts.outHeight / (float) 100);
                    }
                    if (be <= 0)
                        be = 1;
                    opts.inSampleSize = be;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                            opts);
                    break;
            }

            // Thumbnails are kept under velsaro/Camera as "thumb_" plus the file name and reused
            // when already present. For example, IMG_1.jpg maps to thumb_IMG_1.jpg.
            if (bitmap != null) {
                // The cache folder is created on first use.
                String savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/velsaro/Camera/";
                File savedir = new File(savePath);
                if (!savedir.exists()) {
                    savedir.mkdirs();
                }
                String fileName = FileUtils.getFileName(theLarge);
                String thumbFileName = savePath + fileName;
                // A picked file that already is a cached thumb_ file is reused as it is, instead
                // of getting a second thumb_ prefix.
                if (fileName.startsWith("thumb_")
                        && new File(thumbFileName).exists()) {
                    theThumbnail = thumbFileName;
                    imgFile = new File(theThumbnail);
                } else {
                    // 压缩上传的图片
                    String thumbName = "thumb_" + fileName;
                    theThumbnail = savePath + thumbName;
                    if (new File(theThumbnail).exists()) {
                        imgFile = new File(theThumbnail);
                    } else {
                        // If createImageThumbnail throws IOException, imgFile is left as it was.
                        try {
                            // 压缩上传的图片
                            ImageUtils.createImageThumbnail(
                                    SubscribeActivity.this, theLarge,
                                    theThumbnail, 1024, 80);
                            imgFile = new File(theThumbnail);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The chat cell shows the small decoded bitmap, not the thumbnail file. It is
                // posted as UPDATA_IMAGE, so the handler appends it and scrolls down.
                Message msg = new Message();
                msg.what = UPDATA_IMAGE;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断是否有SD卡
     * <p>
     * Return true if have SD card otherwise false.
     */
    public boolean hasSdcard() {
        // True only for MEDIA_MOUNTED. Read-only or absent storage counts as no card.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 点击工具栏菜单弹出popu
     */
    private PopupWindow showPopu(int width, int height2, final JSONArray jsonArray) {
        // Builds a fresh window on each call: one row per sub button, each width wide and height2
        // high, plus a 2-px grey line at the bottom, which the extra 5 px in the window height
        // leaves room for.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final PopupWindow popupWindow = new PopupWindow(linearLayout, width, jsonArray.length() * height2 + 5);

        // A focusable window with a background drawable set closes on a touch outside it.
        popupWindow.setFocusable(true);// 获得焦点

        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        for (int i = 0; i < jsonArray.length(); i++) {
            TextView textView = new TextView(this);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height2, 1));

            textView.setGravity(Gravity.CENTER);

            textView.setText(jsonArray.optJSONObject(i).optString("name", ""));
            textView.setTextColor(Color.BLACK);

            textView.setBackgroundResource(R.drawable.normal_press_white);
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row closes the popup first, and only type view then opens its url.
                    popupWindow.dismiss();
                    if (jsonArray.optJSONObject(index).optString("type", "")
                            .equals("view")) {
                        toWeb(jsonArray.optJSONObject(index).optString("url", ""));
                    } else if (jsonArray.optJSONObject(index).optString("type","").equals("click")) {
                    }
                }
            });
            linearLayout.addView(textView);
        }
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        textView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        linearLayout.addView(textView);
        return popupWindow;
    }

    /**
     * 跳转网页
     */
    private void toWeb(String url) {
        // Passes url unchanged to SubscribeDetailsActivity, which gets an empty string when the
        // JSON lacks the field.
        Intent intent = new Intent(SubscribeActivity.this,
                SubscribeDetailsActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cutImageView1:
                // Swaps the two bottom bars and moves focus to the text field or the toggle,
                // depending on which bar is now shown.
                if (tool1.getVisibility() == View.VISIBLE) {
                    tool1.setVisibility(View.GONE);
                    tool2.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                } else {
                    tool1.setVisibility(View.VISIBLE);
                    tool2.setVisibility(View.GONE);
                    cutButton.requestFocus();
                }
                break;
            case R.id.button1:
                // Empty input only shows a toast. Otherwise the text is appended at the bottom as
                // the user's own cell and the field is cleared.
                if (mEditText.getText().toString().length() == 0) {
                    Util.showToastS(SubscribeActivity.this, "消息内容不能为空");
                    return;
                }
                addOneselfSay("", mEditText.getText().toString(), false, null,
                        false);
                mEditText.setText("");
                // Same posted scroll as for images in the handler, so the new cell is laid out
                // before scrolling.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 滚动到最后一行
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.tv_title:
                finish();
                break;
            case R.id.ib_jigouxiangqing:
                Intent intent = new Intent(SubscribeActivity.this,
                        SubscribeJiGouActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("isload", true);
                startActivity(intent);
                break;
            case R.id.imageButton1:
                uploadPhoto();
                break;
            default:
                break;
        }
    }
}
