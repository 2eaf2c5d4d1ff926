package net.tortavia.app.ui;

import android.os.Bundle;

import com.obdetra.health.activity.IndexActivity;
import com.obdetra.health.ui.activity.BloodGlucoseActivity;

import java.util.HashMap;

/**
 * The old pages' glucose screen (started by IndexActivity and MyFamilyHealthActivity): the glucose screen
 * (the former HealthXuetang) for the member the old home page chose, IndexActivity.currentMember, handed
 * on as the extras it reads.
 */
public class HealthXuetangActivity extends BloodGlucoseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HashMap<String, String> member = IndexActivity.currentMember;
		getIntent().putExtra("intent_key_user_id", Long.parseLong(member.get("key_userid")))
				.putExtra("intent_key_user_name", member.get("key_name"))
				.putExtra("intent_key_user_head_img", member.get("key_headpic"));
		super.onCreate(savedInstanceState);
	}
}
