package urban.ble;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Replies to a step record sync.
 */
public interface PedoSyncCallback {

    void onError() throws JSONException;

    void onTimeout() throws JSONException;

    void onDisconnected() throws JSONException;

    /** The band is connected but still busy with an earlier request. */
    void onConnected() throws JSONException;

    void onComplete(boolean isSuccess, ArrayList<ExerciseData> list) throws JSONException;
}
