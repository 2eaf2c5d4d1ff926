package net.tortavia.wheel.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
    public int getItemsCount();
    /**
     * Returns the text for the item at index.
     */
    public String getItem(int index);
    
    /**
     * Returns the maximum item text length for this adapter.
     */
    public int getMaximumLength();
}
