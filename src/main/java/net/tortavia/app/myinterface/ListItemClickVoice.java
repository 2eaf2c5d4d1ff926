/*
 * Single click callback passing the clicked view, its list position and an integer id.
 */
package net.tortavia.app.myinterface;

import android.view.View;

public interface ListItemClickVoice {

	public void onClickVoic(View view, int position,int id);
}
