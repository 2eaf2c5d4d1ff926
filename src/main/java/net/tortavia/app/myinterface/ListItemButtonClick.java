/*
 * Two overloads of one click callback that pass the clicked view and a URL, with or without a
 * title.
 */
package net.tortavia.app.myinterface;

import android.view.View;

public interface ListItemButtonClick {
	
	public void onClicUrl(View v, String url);
	public void onClicUrl(View v, String title, String url);

}
