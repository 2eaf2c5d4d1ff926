/*
 * Screen for adding a device under a family member. onCreate binds the views and builds the
 * progress dialog and AddDeviceHandler. loadData then starts two threads, one running
 * DeviceTypeLoader and one running FamilyMemberLoader, each built with this activity. The type and
 * member pickers open only once typeNames or memberNames hold entries. Submitting URL-encodes the
 * device id and member name, checks the network and the id, then starts AddDeviceThread, whose
 * AddDeviceParams reads deviceType and addUserId from this activity.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obdetra.health.AppContext;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class AddDevice extends BaseActivity {
	AppContext appContext;
	TextView memberView;
	TextView typeView;
	private EditText deviceIdInput;
	JSONObject typeJson;
	JSONObject memberJson;
	JSONArray typeArray;
	JSONArray memberArray;
	ProgressBar progressBar;
	String[] memberNames;
	String[] typeNames;
	/**
	 * Read by AddDeviceParams when the request is built; as an int field it starts at 0.
	 */
	int deviceType;
	int addUserId;
	Handler handler;
	ProgressDialog progressDialog;

	private void loadData() {
		new Thread(new DeviceTypeLoader(this)).start();
		new Thread(new FamilyMemberLoader(this)).start();
	}

	private void addDevice(final String deviceId, final String familyName) {
		new AddDeviceThread(
				this, deviceId, familyName).start();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.add_device_ll_type:
			// A tap before the names are filled does nothing.
			if (typeNames != null && typeNames.length > 0) {
				new AlertDialog.Builder(this).setItems(typeNames,
						new DeviceTypeClickListener(this)).show();

			}
			break;
		case R.id.add_device_ll_member:
			if (memberNames != null && memberNames.length > 0) {
				new AlertDialog.Builder(this).setItems(memberNames,
						new FamilyMemberClickListener(this)).show();

			}
			break;
		case R.id.tv_submit:
			try {
				// Trimming happens before encoding, so whitespace-only input becomes empty and
				// gets the enter-ID tip; "AB 12" is sent as "AB+12".
				String deviceId = URLEncoder.encode(deviceIdInput.getText().toString().trim(), "utf-8");
				String familyName = URLEncoder.encode(memberView.getText().toString().trim(), "utf-8");
				// The network check comes first, so while offline the empty-ID tip never shows.
				if (!appContext.isNetworkConnected()) {
					UrlSigner.showTip(this, "网络已断开,请检查网络!");
				} else if (!StringUtils.isEmpty(deviceId)) {
					progressDialog.show();
					addDevice(deviceId, familyName);
				} else {
					UrlSigner.showTip(this, "请输入设备ID");
				}
			} catch (UnsupportedEncodingException e) {
				// "utf-8" is a charset every Java platform must support, so this branch does not
				// run in practice.
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) this.getApplication();
		setContentView(R.layout.add_device);
		memberView = (TextView) this.findViewById(R.id.add_device_tv_member);
		typeView = (TextView) this.findViewById(R.id.add_device_tv_type);
		deviceIdInput = (EditText) this.findViewById(R.id.add_device_et_id);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		this.progressDialog = new ProgressDialog(this);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage("提交中...");
		handler = new AddDeviceHandler(this);

		loadData();
	}
}
