/*
 * Callbacks for a list item: one passes the view, item index and a data string; the other passes
 * the view and an item index.
 */
package net.tortavia.app.myinterface;

import android.view.View;

public interface ListItemChoiceCircleClick {

	public void onChoiceCircleClic(View view, int currentItem, String data);

	public void onOperatMenu(View view, int item);

}
