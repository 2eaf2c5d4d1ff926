/*
 * Shows users to invite from a JSON array, with each entry identified by its id field. addData
 * merges a further JSON array into the held one: it replaces an entry with the same id in place
 * and appends new ones. clearData empties the array. Each row's invite tap sends the request on a
 * new thread and passes the Result to the handler of the context cast to InviteFriend, so the
 * adapter must be created with that activity as its context.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.InviteFriend;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 邀请好友Adapter
 */
public class InviteFriendAdapterNew extends BaseAdapter {

	private Context context;

	private AppContext app;

	private JSONArray users;

	private TextView btnInvite;

	private long userId;

	private int fsid;

	/**
	 * data must be a JSON array; if parsing fails, users starts empty.
	 */
	public InviteFriendAdapterNew(Context context, String data, int fsid) {
		// The current user's id is read once here; every later invite sends this value.
		this.userId = UserSP.getUserInfo(context).getId();

		this.fsid = fsid;

		this.context = context;
		// The application object is cast to AppContext and later passed to ApiClient.inviteFriend.
		this.app = (AppContext) context.getApplicationContext();
		try {
			this.users = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
			this.users = new JSONArray();
		}

	}

	@Override
	public int getCount() {
		return users.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return users.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the object's id field; optInt yields 0 when the field is missing.
		return getItem(position).optInt("id");
	}

	public void addData(String data) {
		try {
			// Each incoming object is matched by id. For example, if users holds ids 5 and 7 and
			// data holds 7 and 9, the entry for 7 is overwritten at index 1 and 9 is appended,
			// giving 5, 7, 9.
			JSONArray f = new JSONArray(data);
			for (int i = 0; i < f.length(); i++) {
				JSONObject obj = f.optJSONObject(i);
				long id = obj.optInt("id");
				int index = containsUser(id);
				if (index != -1) {
					users.put(index, obj);
				} else {
					users.put(obj);
				}
			}
		} catch (JSONException e) {
			// If data is not a valid array, nothing is merged and the held array is unchanged.
			e.printStackTrace();
		}
	}

	public void clearData() {
		try {
			users = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan that returns the first index whose id equals the given id, or -1 when there is
	 * none.
	 */
	public int containsUser(long id) {
		for (int i = 0; i < users.length(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.invite_friend_list_item, null);
		JSONObject user = getItem(position);
		TextView txtNick = (TextView) view
				.findViewById(R.id.invite_listitem_txt_nick);
		String nick = user.optString("mem_name");
		txtNick.setText(nick);

		TextView txtSex = (TextView) view
				.findViewById(R.id.invite_listitem_txt_sex);
		// Falls back to 保密 both when the field is absent and when it is an empty string.
		String sex = user.optString("mem_sex", "保密");
		if (sex == null || sex.equals("")) {
			sex = "保密";
		}
		txtSex.setText(sex);

		int age = user.optInt("mem_age", 0);
		TextView txtAge = (TextView) view
				.findViewById(R.id.invite_listitem_txt_age);
		txtAge.setText(age + "岁");

		ImageView imgIcon = (ImageView) view
				.findViewById(R.id.invite_listitem_img_icon);

		// The base address is always prefixed. A missing mem_headpic (optString gives an empty
		// string) leaves just the base address, which the check below treats as no picture.
		String faceUrl = "http://app.service.example" + user.optString("mem_headpic");
		if (faceUrl == null || faceUrl.equals("") || faceUrl.equals("http://app.service.example")) {
			imgIcon.setImageResource(R.drawable.user);
		} else {
			x.image().bind(imgIcon,faceUrl);
		}

		btnInvite = (TextView) view
				.findViewById(R.id.invite_listitem_txt_invite);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button is disabled during the request to block repeat taps. It is re-enabled
				// only when res.OK() is false, so after a successful invite it stays disabled.
				v.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 131106;
						// The Result is preset with code 0 and a message, so the handler still
						// receives a Result if the call throws.
						Result res = new Result();
						res.setCode(0);
						res.setMessage("未知错误");
						msg.obj = res;
						try {
							res = ApiClient.inviteFriend(app, userId,
									getItem(position).optInt("id"), fsid);
						} catch (AppException e) {
							e.printStackTrace();
						}
						msg.obj = res;
						if (!res.OK()) {
							// View changes must happen on the UI thread, so re-enabling is posted
							// to the view instead of being done on this worker thread.
							v.post(new Runnable() {
								@Override
								public void run() {
									v.setClickable(true);
								}
							});
						}
						((InviteFriend) context).handler.sendMessage(msg);
					}
				}).start();
			}
		});

		// The row's JSON text is stored as the view tag.
		view.setTag(user.toString());
		return view;
	}
}
