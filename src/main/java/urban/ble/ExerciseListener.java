package urban.ble;

/**
 * Connection events and live data of the band, outside any single request.
 */
public interface ExerciseListener {

    void onError();

    void onTimeout();

    void onDisconnected();

    void onConnected();

    void onExerciseData(ExerciseData exerciseData);

    /** The exercise mode the band reports. */
    void onStatusCode(int code);
}
