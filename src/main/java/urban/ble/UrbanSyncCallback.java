package urban.ble;

/**
 * Replies to a request for the band's current step totals.
 */
public interface UrbanSyncCallback {

    /** The link closed before data came. */
    void onFinished();

    void onFailed();

    void onDeviceBusy();

    void onTimeout();

    void onDataReceived(ExerciseData exercise);
}
