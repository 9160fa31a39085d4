package ru.bellevio.android.iptv.common.loader;

import java.util.List;

/**
 * Outcome of a loader: the data on success, else the error (a message or a list of messages).
 */
public class ImportResult {

    private final Object data;
    private final Object error;

    public ImportResult(Object data, Object error) {
        this.data = data;
        this.error = error;
    }

    public Object getData() {
        return data;
    }

    public Object getError() {
        return error;
    }

    /**
     * The messages of a config import.
     */
    public List<String> getMessages() {
        return (List<String>) error;
    }

    /**
     * True when the data is TRUE or a load result.
     */
    public boolean isSuccess() {
        return data instanceof Boolean ? (Boolean) data : data != null;
    }
}
