package urban.ble;

/**
 * Result of a connect attempt to the band.
 */
public interface ConnectCallback {

    void onConnectResult(boolean isSuccess);
}
