package net.velsaro.app.widget;

import net.tortavia.app.fragment.SleepBehaviourFragment;
import net.tortavia.app.ui.MyFamily;

/**
 * 家人页的睡眠页：当前查看的家人（MyFamily.userid）的睡眠，即家人健康的睡眠页
 */
public class FragmentSleep extends SleepBehaviourFragment {
	public FragmentSleep() {
		super(MyFamily.userid);
	}
}
