/*
 * Three item callbacks, for add, select and click, each receiving the item as an untyped Object.
 */
package net.tortavia.app.myinterface;

public interface FragmentCallbacks {
	
	public void onItemAddRecord(Object object);
	
	public void onItemSelected(Object object);
	
	public void onItemOnclick(Object object);

}
