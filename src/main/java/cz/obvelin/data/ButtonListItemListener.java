/*
 * Callbacks ItemAdapter sends its owner: button taps, row taps, last row drawn.
 */
package cz.obvelin.data;

public interface ButtonListItemListener 
{
	public void onButtonClick(ItemAdapter adapter, Item item, int id);
	public void onItemClick(Item item);
	public void onScrollDone();
}
