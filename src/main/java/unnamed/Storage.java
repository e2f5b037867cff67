/*
 * Opens the single store for each read or write and closes it in finally, so no store handle is
 * held between calls. Ids passed in are used directly as RMS record ids.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The game's record store. */
public final class Storage {
    private static final String STORE_NAME = "save";

    /** Writes data into record id, first adding the records up to id when the store is new. */
    public void writeRecord(int id, byte[] data, int offset, int length) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            // RMS ids start at 1 and rise by one per add, so adding empty records until the next
            // id passes id makes setRecord(id) valid. For id 2 on a new store, records 1 and 2 are
            // added empty first.
            while (store.getNextRecordID() <= id) {
                store.addRecord(data, offset, 0);
            }
            store.setRecord(id, data, offset, length);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Returns record id, or null when the store or the record does not exist yet. */
    public byte[] readRecord(int id) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            // Opening with create set to true turns a missing store into an empty one, so a first
            // launch gets null here instead of an exception.
            return store.getNextRecordID() > id ? store.getRecord(id) : null;
        } finally {
            store.closeRecordStore();
        }
    }
}
