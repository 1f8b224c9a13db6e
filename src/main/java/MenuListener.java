/**
 * Receives the index, in the Menu's items array, of the item chosen with FIRE.
 */
public interface MenuListener {

	public void menuItemChoosen(int id);
	
}
