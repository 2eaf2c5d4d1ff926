/*
 * Shows a chat-style screen in which typed messages are added as bubbles under a timestamp row
 * inside a scroll view. intiPullRefreshScrollView must run before initView, because it sets
 * mScrollView and the linearLayout container that every add method writes into. Sending a message
 * appends a time row and a text cell, clears the input and scrolls to the bottom. The JSON
 * overload of addOneselfSay builds image and text cells from the pic_path and content fields. A
 * flag decides whether rows are appended or inserted at index 0.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class HealthFameOnline extends BaseActivity {
	AppContext mAppContext;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	EditText mEditText;
	Button mSandButton;
	/**
	 * The container inflated into the scroll view; every time row and message cell is added to it.
	 */
	LinearLayout linearLayout;
	LinearLayout tool1, tool2;
	private String[] items;
	TextView[] toolTextView = new TextView[3];
	private Uri photoUri;
	private String theLarge;
	String theThumbnail;
	View cell;
	ImageView cutButton;
	static final int UPDATA_IMAGE = 101;
	static final int REF_TOOL = 102;
	static final int REF_DINGYUE = 103;
	String id;
	File imgFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = (AppContext) getApplication();
		setContentView(R.layout.health_fame_online);
		intiPullRefreshScrollView();
		initView();
	}

	private void initView() {
		mSandButton = (Button) findViewById(R.id.comment_btn_send);
		mEditText = (EditText) findViewById(R.id.comment_edit_input);
		mEditText.setHint("请输入你想说的话！");
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("newstitle");
		intent.getStringExtra("jg_id");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		mSandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty string is rejected; text made only of spaces is still sent.
				if (mEditText.getText().toString().length() == 0) {
					Util.showToastS(getApplicationContext(), "消息内容不能为空");

				} else {
					// is false picks the text cell and is1 false appends it at the bottom, so the
					// bitmap argument plays no part here.
					addOneselfSay("", mEditText.getText().toString(), false,
							null, false);
					mEditText.setText("");
					// post defers the scroll until the new rows are laid out, so FOCUS_DOWN
					// reaches the new bottom.
					mScrollView.post(new Runnable() {
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});
		((TextView) findViewById(R.id.tv_title))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}

	private void intiPullRefreshScrollView() {
		mPullRefreshScrollView = ((PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView));
		// The scroll view serves only as a scrolling host for linearLayout; both refresh callbacks
		// below are empty.
		mPullRefreshScrollView.setPullRefreshEnabled(false);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		linearLayout = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.subscribe_tool_popu, null);
		// A ScrollView holds a single direct child, so linearLayout is that child and the one
		// place rows go.
		mScrollView.addView(linearLayout);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}

	/**
	 * Builds rows from a JSON message: an image cell when pic_path is non-empty and a text cell
	 * when content is non-empty, so one message may add both cells or neither after its time row.
	 * With is true each row is inserted at index 0 above the previous one, so the order from top
	 * to bottom is text, image, time. With is false the rows append as time, image, text.
	 */
	private void addOneselfSay(JSONObject jo, boolean is) {
		// The timestamp comes from the device clock at the moment of adding, not from the message.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");// 设置日期格式
		String date = df.format(new Date());// new Date()为获取当前系统时间，也可使用当前时间戳
		addTiemText(date, is);
		if (jo.optString("pic_path", "").length() > 0) {
			LinearLayout linear = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.subscribe_cout_cell5, null);
			if (is) {
				linearLayout.addView(linear, 0);
			} else {
				linearLayout.addView(linear);

			}
			// In the image cell layout, the id textView1 refers to an ImageView.
			ImageView image = (ImageView) linear.findViewById(R.id.textView1);
			ImageView oneselfIamge = (ImageView) linear
					.findViewById(R.id.imageView1);
			x.image().bind(oneselfIamge, user.getHeadImg());
			x.image().bind(image, jo.optString("pic_path", ""));

		}
		if (jo.optString("content", "").length() > 0) {
			LinearLayout linear = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.subscribe_cout_cell2, null);
			if (is) {
				linearLayout.addView(linear, 0);
			} else {
				linearLayout.addView(linear);

			}
			TextView text = (TextView) linear.findViewById(R.id.textView1);
			ImageView oneselfIamge = (ImageView) linear
					.findViewById(R.id.imageView1);
			x.image().bind(oneselfIamge, user.getHeadImg());
			text.setText(jo.optString("content", ""));
		}
	}

	/**
	 * s1 is the text. is selects an image cell showing bitmap instead of a text cell, and is1
	 * chooses inserting at the top over appending.
	 */
	private void addOneselfSay(String s, String s1, boolean is, Bitmap bitmap,
			boolean is1) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");// 设置日期格式
		String date = df.format(new Date());// new Date()为获取当前系统时间，也可使用当前时间戳
		addTiemText(date, is1);
		if (is) {
			LinearLayout linear = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.subscribe_cout_cell5, null);
			if (is1) {
				linearLayout.addView(linear, 0);
			} else {
				linearLayout.addView(linear);

			}
			// The image cell reuses the id textView1 for its picture, as in the JSON overload.
			ImageView image = (ImageView) linear.findViewById(R.id.textView1);
			image.setImageBitmap(bitmap);
			ImageView oneselfIamge = (ImageView) linear
					.findViewById(R.id.imageView1);
			x.image().bind(oneselfIamge, user.getHeadImg());

		} else {
			LinearLayout linear = (LinearLayout) this.getLayoutInflater()
					.inflate(R.layout.subscribe_cout_cell2, null);
			if (is1) {
				linearLayout.addView(linear, 0);
			} else {
				linearLayout.addView(linear);

			}
			TextView text = (TextView) linear.findViewById(R.id.textView1);
			text.setText(s1);
			ImageView oneselfIamge = (ImageView) linear
					.findViewById(R.id.imageView1);
			x.image().bind(oneselfIamge, user.getHeadImg());

		}

	}

	/**
	 * Inflates a time row and puts it at the top when is is true, otherwise at the bottom;
	 * textView2 in that layout holds the text.
	 */
	private void addTiemText(String s, boolean is) {
		LinearLayout timeLinearLayout = (LinearLayout) this
				.getLayoutInflater().inflate(R.layout.subscribe_cout_cell_cell1,
						null);
		if (is) {
			linearLayout.addView(timeLinearLayout, 0);
		} else {
			linearLayout.addView(timeLinearLayout);

		}
		TextView time = (TextView) timeLinearLayout.findViewById(R.id.textView2);
		time.setText(s);
	}

}
