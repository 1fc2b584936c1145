import javax.microedition.rms.RecordStore;

// Wrapper over the RecordStore that persists the player's progress between
// sessions: record 0 holds the reached level, record 1 the score.
public final class RecordStorage {
    /**
     * Null until open() runs; every other method needs open() to have been called first.
     */
    private static RecordStore store = null;

    public static final void open() throws Exception {
        // The true flag creates the store when it does not exist yet.
        store = RecordStore.openRecordStore("data12", true);
    }

    public static final int count() throws Exception {
        return store.getNumRecords();
    }

    public static final void append(byte[] data) throws Exception {
        store.addRecord(data, 0, data.length);
    }

    public static final void write(int index, byte[] data) throws Exception {
        // RMS record ids are 1-based; indices here are 0-based.
        store.setRecord(index + 1, data, 0, data.length);
    }

    public static final byte[] read(int index) throws Exception {
        // Same +1 shift as write(), so index 0 reads RMS record id 1.
        return store.getRecord(index + 1);
    }
}
