/*
 * Callback for an item click, receiving the item's map and four values.
 */
package net.tortavia.app.ui.util;

import java.util.Map;

public interface MyFamilyOnClick {

	void FamilyIsOnItemClick(Map<String, Object> mp, int index, int tag,String type,int cou);

}
