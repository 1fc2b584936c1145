import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Wrapper over the RecordStore that persists the player's progress between
// sessions: record 0 holds the reached level, record 1 the score.
public final class RecordStorage {
    /**
     * Null until open() runs; every other method needs open() to have been called first.
     */
    private static RecordStore store = null;

    public static final void open() throws Exception {
        try {
            // The true flag creates the store when it does not exist yet.
            store = RecordStore.openRecordStore("data12", true);
        } catch (RecordStoreException ex) {
            throw ex;
        }
    }

    public static final int count() throws Exception {
        try {
            return store.getNumRecords();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static final void append(byte[] data) throws Exception {
        try {
            store.addRecord(data, 0, data.length);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static final void write(int index, byte[] data) throws Exception {
        try {
            // RMS record ids are 1-based; indices here are 0-based.
            store.setRecord(index + 1, data, 0, data.length);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static final byte[] read(int index) throws Exception {
        try {
            // Same +1 shift as write(), so index 0 reads RMS record id 1.
            return store.getRecord(index + 1);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
