/*
 * Stores strings as records in one named record store. Each save opens the store, creating it if
 * needed, appends one record and closes it. A load opens it the same way and reads every record
 * newest first. Deleting all removes the whole store.
 */
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps a list of strings in one record store, one record a string.
 */
public class SaveLoad {

	private String recordStoreName;

	public SaveLoad(String recordStoreName) {
		this.recordStoreName = recordStoreName;
	}

	public void saveRecordStore(String value) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
		// Encoded in the platform default charset, which new String in loadRecordStore decodes.
		byte[] data = value.getBytes();
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}

	public void deleteAllRecordStore() throws RecordStoreException {
		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch(RecordStoreNotFoundException e) {
			//Nothing saved yet
		}
	}

	/**
	 * Returns the strings saved, the last saved first.
	 */
	public Vector loadRecordStore() throws RecordStoreException {
		Vector values = new Vector();
		RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
		// Record ids start at 1 and grow, so getNextRecordID() - 1 is the newest. After three
		// saves the loop reads 3, 2, 1. The id of a deleted record throws and is skipped.
		for(int id = rs.getNextRecordID()-1; id >= 1; id--) {
			try {
				values.addElement(new String(rs.getRecord(id)));
			} catch(InvalidRecordIDException e) {}
		}
		rs.closeRecordStore();
		return values;
	}
}
