package gps.tracker;

/**
 * Told how a save ended: 0 the file has been saved, 1 it failed.
 */
public interface FileIOListener {

	/**
	 * Called from the thread that writes the file, not from the caller of the save.
	 */
	public void fileWritten(int status);

}
