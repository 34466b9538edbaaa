/*
 * Wraps one record store: open creates it if absent, readAll returns its records as strings, and
 * close closes it. readAll and close both use the store that open set.
 */
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store of strings kept on the phone
 */
public class ScoreStore
{
	RecordStore store;

	public void open(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every record as a String, in record order
	 */
	public Vector readAll() {
		Vector records = new Vector();
		try {
			// Record IDs start at 1 and stay below getNextRecordID. A deleted ID throws
			// InvalidRecordIDException and is skipped, so a gap does not end the loop.
			for (int id = 1; id < store.getNextRecordID(); id++) {
				try {
					records.addElement(new String(store.getRecord(id)));
				} catch (InvalidRecordIDException deleted) {
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return records;
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
