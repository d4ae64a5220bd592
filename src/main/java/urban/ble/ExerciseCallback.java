package urban.ble;

import org.json.JSONException;

/**
 * Replies to a workout start or stop request.
 */
public interface ExerciseCallback {

    void onConnectFailed();

    void onTimeOut();

    /** The band is still busy with an earlier request. */
    void onDeviceUsing();

    void onDisconnect();

    /** The workout ended; result is the packet's mode. */
    void onExerciseStop(byte result, ExerciseData d);

    /** Live totals of the running workout. */
    void onExerciseUpdate(ExerciseData d);

    void onDeviceStatus(byte status) throws JSONException;

    /** A count the band reports during the workout; result is the packet's mode. */
    void onRecord(byte result, int size);
}
