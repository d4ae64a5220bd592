package urban.ble;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Replies to a PPG record sync.
 */
public interface PpgSyncCallback {

    void onError() throws JSONException;

    void onTimeout() throws JSONException;

    void onDisconnected() throws JSONException;

    /** The band is connected but still busy with an earlier request. */
    void onConnected() throws JSONException;

    void onComplete(boolean isSuccess, ArrayList<PpgSample> list) throws JSONException;
}
