package net.tortavia.app.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.ui.EmergencyContactActivity;

import yx.nianjia.com.cn.R;

/**
 * 从手机通讯录选择联系人。选中的姓名、号码放在 hositalName、hospitalPhone 中，由打开本页的界面在
 * onResume 中读取。带 extra "ok" 打开时选完即返回；否则（添加紧急联系人）选完或点“手动输入”后进入
 * 紧急联系人编辑页。
 */
public class ContactsActivity extends BaseActivity {

	public static String hositalName;
	public static String hospitalPhone;
	public static String hospitalRelation;

	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";

	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private boolean pickOnly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		pickOnly = getIntent().getStringExtra("ok") != null;

		findViewById(R.id.contacts_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvManual = (TextView) findViewById(R.id.contacts_manual);
		tvManual.setVisibility(pickOnly ? View.GONE : View.VISIBLE);
		tvManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hositalName = null;
				hospitalPhone = null;
				hospitalRelation = null;
				done();
			}
		});

		loadContacts();
		ListView listView = (ListView) findViewById(R.id.contacts_listview);
		listView.setEmptyView(findViewById(R.id.contacts_empty));
		listView.setAdapter(new SimpleAdapter(this, contacts, R.layout.item_contacts,
				new String[] { KEY_NAME, KEY_PHONE }, new int[] { R.id.contacts_item_name, R.id.contacts_item_phone }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> contact = contacts.get(position);
				hositalName = contact.get(KEY_NAME);
				hospitalPhone = contact.get(KEY_PHONE);
				done();
			}
		});
	}

	private void done() {
		if (!pickOnly) {
			startActivity(new Intent(this, EmergencyContactActivity.class));
		}
		finish();
	}

	/**
	 * 读取通讯录中有号码的联系人（按姓名排序），号码去掉空格和横线
	 */
	private void loadContacts() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				Map<String, String> contact = new HashMap<String, String>();
				contact.put(KEY_NAME, cursor.getString(0));
				contact.put(KEY_PHONE, number.replace(" ", "").replace("-", ""));
				contacts.add(contact);
			}
		} catch (SecurityException e) {
			// 没有读取通讯录的权限时列表为空，仍可手动输入
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
