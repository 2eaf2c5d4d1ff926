package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import net.lorlarel.fragment.MessageOfMy;

/**
 * 消息（动态页的第三个标签）：我的消息（MessageOfMy）。
 */
public class ShortMessageNew extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(android.view.View.generateViewId());
		setContentView(frame);
		getSupportFragmentManager().beginTransaction().add(frame.getId(), MessageOfMy.newInstance()).commit();
	}
}
