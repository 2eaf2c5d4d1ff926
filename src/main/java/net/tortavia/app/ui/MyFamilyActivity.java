/*
 * Lists the logged-in user's family circles and their members in an expandable list, and acts on a
 * tapped member according to the enterstate extra. Each time the screen resumes with a network,
 * onResume builds a new adapter and calls initLoadData, so the list is reloaded on every return.
 * initLoadData shows a progress dialog and requests the circles over HTTP. The reply goes to
 * GetMyFamilyAllInteface, which turns each circle into a tree node, hands the nodes to the adapter
 * and expands every group. The adapter calls back into FamilyIsOnItemClick, whose branch depends
 * on state: editing a member, choosing the current member, or binding a device for one.
 */
package net.tortavia.app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.activity.IndexActivity;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.ui.bean.MyFamilyTreeNode;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.tortavia.app.ui.util.MyFamilyOnClick;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.adapter.MyFamilyListViewAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyFamilyActivity extends BaseActivity implements View.OnClickListener,
		MyFamilyOnClick {
	private Intent intent;
	private AppContext appContext;
	private TextView fs_Back, fs_Title;
	private Dialog progressDialog;
	/**
	 * Holds the enterstate extra, default 0; the values 0, 1 and 2 select both the title and what
	 * a member tap does.
	 */
	private int state;
	private ExpandableListView expandableListView;
	private MyFamilyListViewAdapter treeViewAdapter;
	private List<Map<String, Object>> groups = null;
	/**
	 * Child lists are keyed by the circle's index as a string, matching the id stored in each
	 * group map.
	 */
	public Map<String, ArrayList<Map<String, Object>>> childs;
	public HashMap<String, String> family_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family);
		initView();
	}

	private void initView() {
		appContext = (AppContext) getApplicationContext();
		intent = getIntent();
		state = intent.getIntExtra("enterstate", 0);
		fs_Back = (TextView) findViewById(R.id.myfamily_all_back);
		fs_Title = (TextView) findViewById(R.id.myfamily_all_name);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		switch (state) {
		case 0:
			fs_Title.setText("我的家人");
			break;
		case 1:
			fs_Title.setText("成员切换");
			break;
		case 2:
			fs_Title.setText("家人设备绑定");
			break;

		default:
			break;
		}
		fs_Back.setOnClickListener(this);

	}

	private void initLoadData() {
		// An earlier dialog is dismissed first so that repeated resumes do not stack dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The dialog can be cancelled with back but, per the next line, not by touching outside
		// it.
		progressDialog = ProgressDialog.show(this, null,
				"正在玩命加载中...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}

				});
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyCircleAndMemberList");
		params.put("userid", appContext.getLoginUid() + "");
		appContext.httpGetEx("https://app.service.example/app_api/v2.4.1/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						GetMyFamilyAllInteface(jsonObject);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only closes the dialog, and the list keeps whatever it
						// showed before.
						progressDialog.dismiss();
					}
				});

	}

	private void GetMyFamilyAllInteface(JSONObject jsonObject) {
		if (jsonObject != null) {
			if (jsonObject.optBoolean("type", false)) {
				try {
					JSONArray itemArray = jsonObject
							.getJSONArray("familycircleArr");
					childs = new HashMap<String, ArrayList<Map<String, Object>>>();

					groups = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject itemObject = itemArray.getJSONObject(i);
						Map<String, Object> group = new HashMap<String, Object>();
						// The group id is the loop index, e.g. the third circle gets "2", which is
						// used to look up its children in childs.
						group.put("id", i + "");
						group.put("name", itemObject.optString("fs_name"));
						group.put("fs_id", itemObject.optString("fs_id"));
						// getJSONArray throws when a circle has no memberArr, which ends parsing
						// at that circle; the circles before it are still shown.
						JSONArray childArray = itemObject
								.getJSONArray("memberArr");
						ArrayList<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < childArray.length(); j++) {
							JSONObject childObject = childArray.getJSONObject(j);
							Map<String, Object> childMap = new HashMap<String, Object>();
							childMap.put("headpic",
									childObject.optString("headpic"));
							childMap.put("name",
									childObject.optString("nickname"));
							childMap.put("fem_id",
									childObject.optString("mem_id"));
							childMap.put("fs_id", itemObject.optString("fs_id"));
							child.add(childMap);
						}
						// trailing entry that only carries the circle id
						Map<String, Object> childMap = new HashMap<String, Object>();
						childMap.put("fs_id", itemObject.optString("fs_id"));
						// With this entry a circle of two members yields three children.
						child.add(childMap);
						childs.put(i + "", child);
						groups.add(group);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Nodes are appended to the list the adapter returns, and that list is then passed
				// back through UpdateTreeNode.
				ArrayList<MyFamilyTreeNode> treeNode = treeViewAdapter
						.GetTreeNode();
				for (int i = 0; i < groups.size(); i++) {
					MyFamilyTreeNode node = new MyFamilyTreeNode();
					node.setFs_Name(groups.get(i).get("name"));
					node.setFs_id(groups.get(i).get("fs_id"));
					node.setChilds(childs.get(groups.get(i).get("id")
							.toString()));
					treeNode.add(node);
				}
				treeViewAdapter.UpdateTreeNode(treeNode);
				expandableListView.setAdapter(treeViewAdapter);
				/*
				 * 展开所有组
				 */
				for (int i = 0; i < groups.size(); i++) {
					expandableListView.expandGroup(i);
				}
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfamily_all_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 子组件点击事件
	 */
	@Override
	public void FamilyIsOnItemClick(Map<String, Object> hMap, int state,
			int position, String fs_AddId, int size) {
		Intent intent = new Intent();
		// A position equal to size marks the add-member entry rather than a member.
		if (position == size) {
			// fs_AddId must be a decimal integer string or parseInt throws; an id below 1 means
			// there is no circle yet, so the user is offered the chance to create one.
			int fs_Id = Integer.parseInt(fs_AddId);
			if (fs_Id<1) {
				requestPrompt();
			} else {
				intent.setClass(this, AddFamilyMember.class);
				intent.putExtra("fsid", fs_Id);
				startActivity(intent);
			}
		} else {
			switch (state) {
			case 0:
				// hMap must hold familyUserId, itemHeadPic and itemName as non-null values, since
				// a missing key throws on toString.
				String getUserId = hMap.get("familyUserId").toString();
				// The tapped member id is published through the static MyUtils.memUserId before
				// either screen opens.
				MyUtils.memUserId = Integer.parseInt(getUserId);
				// Tapping oneself opens profile editing, and tapping anyone else opens the
				// family-member editor for that circle.
				if (getUserId.equals(appContext.getLoginUid() + "")) {
					intent.setClass(this, EditMyProfile.class);
				} else {
					intent.setClass(this, ModifyMyFamilyInfoActivity.class);
					intent.putExtra("fsid", Integer.parseInt(fs_AddId));
				}
				startActivity(intent);
				break;
			case 1:
				// Publishes the chosen member through static fields that other screens read, then
				// closes. headpic is prefixed with the host unless it is already absolute.
				HashMap<String, String> currentMember = new HashMap<String, String>();
				currentMember
						.put("key_userid", hMap.get("familyUserId").toString());
				currentMember
						.put("key_headpic", hMap.get("itemHeadPic").toString().startsWith("http")
								? hMap.get("itemHeadPic").toString()
								: "http://app.service.example:80"
								+ hMap.get("itemHeadPic").toString());
				currentMember.put("key_name", hMap.get("itemName").toString());
				IndexActivity.currentMember = currentMember;
				MainActivity.enter_create = false;
				MyFamilyHealthActivity.isResultId = 1;
				finish();
				break;
			case 2:
				// Starts the scanner screen with the member's id, an absolute head picture URL,
				// the item name as guanxi and the circle id.
				intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("mem_userid", hMap.get("familyUserId")
						.toString());
				String myString;
				if (hMap.get("itemHeadPic").toString().startsWith("http")) {
					myString = hMap.get("itemHeadPic").toString();
				} else {
					// Same prefixing as case 1, e.g. a relative path gets the fixed host put in
					// front of it.
					myString = "http://app.service.example:80"
							+ hMap.get("itemHeadPic").toString();
				}
				intent.putExtra("mem_headpic", myString);
				intent.putExtra("guanxi", hMap.get("itemName").toString());
				intent.putExtra("fsid", Integer.parseInt(fs_AddId));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	public void requestPrompt() {
		DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		TextView textView = new TextView(this);
		linearLayout.addView(textView);
		builder.setTitle("温馨提示");
		builder.setMessage("您还没有圈子不能邀请家人,是否创建一个?\n创建后就能看到家人圈内信息,还能分享信息到圈内,随时随地与家人产生互动.");
		builder.setPositiveButton("我要创建", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens circle creation with fs_id 101 and closes this screen, so returning skips
				// this list.
				intent = new Intent().setClass(appContext,
						Myfamily_BuildActivity.class);
				intent.putExtra("fs_id", 101);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		// Declining only closes the dialog and leaves this screen open.
		builder.setNegativeButton("不想创建",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network only a toast is shown and no load runs, so the adapter from the last
		// resume stays in place.
		if (!appContext.isNetworkConnected()) {
			Util.showToastS(this, "请连接网络!");
		} else {
			treeViewAdapter = new MyFamilyListViewAdapter(this, state, this);
			initLoadData();
		}
	}

}
