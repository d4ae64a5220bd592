/*
 * Runs one BLE GATT client: it finds a device by address or by scanning for a name, connects, and
 * after service discovery looks up the write characteristic and turns on notifications and
 * indications. Scan callbacks, GATT callbacks and delayed Handler tasks all read and update the
 * shared fields gatt, state and writeCharacteristic, and report outward through a BleCallback and
 * a ScanCallback. The adapter is fetched lazily by scanLeDevice, which connect calls first, so an
 * explicit initialize() is optional. writeValue only succeeds once onServicesDiscovered has stored
 * the write characteristic, which is later than onConnected.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import util.AppLog;

import org.json.JSONException;

/*
 BaseBleManager : basic BLE support - scanning, connecting by device name or address,
 enabling notifications / indications and writing to the write characteristic.
 */
public class BaseBleManager {

    public static final String TAG = "a";

    /**
     * Both connect paths set CONNECTING and the GATT callback sets CONNECTED. State returns to
     * DISCONNECTED on a reported disconnect, on any other reported link state, or on an error
     * caught during setup or a write.
     */
    public enum ConnectionState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED;
    }

    protected Context context;
    protected BluetoothAdapter adapter;
    protected BluetoothGatt gatt;
    protected ConnectionState state = ConnectionState.STATE_DISCONNECTED;
    protected BleCallback connectionCallback = null;
    protected ScanCallback scanListener = null;
    /**
     * Only the task posted by connectToScannedDevice assigns this; connect(addr) uses a local
     * device and leaves the field as it was.
     */
    BluetoothDevice device;

    /**
     * While this equals its initial value, ignoring case, scan results never trigger an automatic
     * connect. Any other value is matched as a case-sensitive substring of the advertised name.
     */
    protected String targetName = "없음";
    protected UUID serviceUuid = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing it tells the peer to
     * start sending notifications or indications for its characteristic.
     */
    protected static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Stays null unless setWriteUuid is called, in which case writeValue keeps returning false.
     */
    protected UUID writeCharUuid = null;
    protected BluetoothGattCharacteristic writeCharacteristic;

    protected UUID[] notiCharUuids = null;
    /**
     * Because the default holds one entry, the indication step is scheduled after every service
     * discovery unless the array is replaced.
     */
    protected UUID[] indicationCharUuids = {UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb")};
    /**
     * Set only by disconnect() when a client exists, so the resulting disconnect event skips
     * onDisconnected. The GATT callback clears it afterwards.
     */
    protected boolean userDisconnect = false;

    /**
     * Every delayed or posted task here (the connect, the timeout and descriptor setup) runs on
     * this handler's thread.
     */
    protected Handler handler;

    /**
     * Picks the adapter the same way as enableBluetooth and returns only whether it is currently
     * switched on.
     */
    public static boolean isBluetoothEnabled(Context ctx) {
        BluetoothAdapter bt;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BluetoothManager btManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            bt = btManager.getAdapter();
        } else {
            bt = BluetoothAdapter.getDefaultAdapter();
        }

        return bt.isEnabled();
    }

    public BaseBleManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Runs on the handler 100 ms after discovery. A missing service makes getService return null,
     * and the resulting exception lands in the catch, which marks the link disconnected and
     * reports onError.
     */
    private void enableIndications() throws JSONException {
        try {
            if (indicationCharUuids != null && indicationCharUuids.length > 0) {
                for (UUID id : indicationCharUuids) {
                    BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(id);
                    if (characteristic != null) {
                        AppLog.log(TAG, "Indication " + " Characteristic : " + characteristic.toString());
                        enableIndication(characteristic);
                        // Descriptor writes are spaced by a fixed 300 ms pause that blocks the
                        // handler thread. No descriptor-write callback is handled in this class to
                        // sequence them.
                        sleepMillis(300);
                    }
                }
                // Fires once after the loop, even when no listed characteristic was found or a
                // descriptor write failed inside enableIndication.
                if (connectionCallback != null) {
                    connectionCallback.onIndicationsEnabled();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = ConnectionState.STATE_DISCONNECTED;
            if (connectionCallback != null) {
                connectionCallback.onError();
            }
        }
    }

    /**
     * Mirrors enableIndications, but runs only after setNotificationUuids has supplied a non-empty
     * array.
     */
    private void enableNotifications() throws JSONException {
        try {
            if (notiCharUuids != null && notiCharUuids.length > 0) {
                for (UUID id : notiCharUuids) {
                    BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(id);
                    if (characteristic != null) {
                        AppLog.log(TAG, "Noti " + " Characteristic : " + characteristic.toString());
                        enableNotification(characteristic);
                        sleepMillis(300);
                    }
                }
                if (connectionCallback != null) {
                    connectionCallback.onNotificationsEnabled();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = ConnectionState.STATE_DISCONNECTED;
            if (connectionCallback != null) {
                connectionCallback.onError();
            }
        }
    }

    /**
     * Below Lollipop it asks the user through the system enable screen. Otherwise it switches the
     * adapter on directly without a prompt. It does nothing when Bluetooth is already on.
     */
    public static void enableBluetooth(AppCompatActivity activity) {
        BluetoothAdapter bt;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            bt = btManager.getAdapter();
        } else {
            bt = BluetoothAdapter.getDefaultAdapter();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!bt.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivity(enableIntent);
            }
        } else {
            if (!bt.isEnabled()) {
                bt.enable();
            }
        }
    }

    /**
     * Drops any pending connectTimeoutTask. Callers must call this after a successful connect, or
     * the timeout still fires later.
     */
    public void cancelTimeout() {
        handler.removeCallbacks(connectTimeoutTask);
    }

    /**
     * Connects straight to a known MAC address, without name matching and without starting a
     * timeout. An address the adapter rejects throws out of this method.
     */
    public void connect(String addr) {
        // Besides stopping a scan, this call initializes the adapter when it is still null, which
        // the next line relies on.
        scanLeDevice(false);
        BluetoothDevice device = adapter.getRemoteDevice(addr);
        state = ConnectionState.STATE_CONNECTING;
        // A client left by an earlier attempt is closed before it is replaced.
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect is false, so Android attempts a direct connection once instead of waiting in
        // the background for the device.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Called for each scan result. It acts only when no GATT client exists, the advertised name
     * contains targetName and the manager is idle.
     */
    public void connectToScannedDevice(BluetoothDevice device) {
        AppLog.log(TAG, "scan target - Name : " + this.targetName);
        if (gatt == null) {
            if (device != null) {
                String name = device.getName();
                AppLog.log(TAG, "scan ret device - Name : " + name);
                if (name != null && name.contains(this.targetName)) {
                    scanLeDevice(false);
                    // The post below leaves gatt null until it runs, so this state check is what
                    // stops later scan results for the same device from queuing a second connect.
                    if (state == ConnectionState.STATE_DISCONNECTED) {
                        state = ConnectionState.STATE_CONNECTING;
                        // connectGatt is issued from the handler thread rather than from the scan
                        // callback thread.
                        handler.post(new Runnable() {
							@Override
							public void run() {
								BaseBleManager.this.device = device;
								AppLog.log(TAG, "connect device - Name : " + device.getName());
								gatt = device.connectGatt(context, false, gattCallback);
							}
						});
                    }
                }
            }
        }
    }

    /**
     * Only requests the disconnect. state changes and the client is closed later, when
     * onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        scanLeDevice(false);
        cancelTimeout();
        if (gatt != null) {
            userDisconnect = true;
            gatt.disconnect();
        }
    }

    /**
     * Enables local delivery, then writes the indication value into the CCCD so the peer starts
     * sending. A characteristic without that descriptor gives a null descriptor; the exception is
     * only printed and not reported to the callback.
     */
    public void enableIndication(BluetoothGattCharacteristic characteristic) {
        try {
            AppLog.log(TAG, "enableIndicationForService : " + characteristic.getUuid().toString());
            boolean ret = gatt.setCharacteristicNotification(characteristic, true);
            AppLog.log(TAG, "setCharacteristicNotification ret : " + ret);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(cccdUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableNotification(BluetoothGattCharacteristic characteristic) {
        try {
            AppLog.log(TAG, "enableNotificationForService : " + characteristic.getUuid().toString());
            boolean ret = gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(cccdUuid);
            AppLog.log(TAG, "setCharacteristicNotification ret : " + ret);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConnectionState getState() {
        return state;
    }

    public void initialize() {
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = mBluetoothManager.getAdapter();
        state = ConnectionState.STATE_DISCONNECTED;
    }

    /**
     * Stops scanning and reports onConnectTimeout. It neither closes a pending GATT client nor
     * changes state.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            AppLog.log(TAG, "connect - TimeOut  ");
            scanLeDevice(false);
            if (connectionCallback != null) {
                try {
                    connectionCallback.onConnectTimeout();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Formats each byte as two hex digits plus a space, for example {0x01, 0xAA} gives "recv : 01
     * AA ". The text always goes to AppLog.log and, unless filtered below, to the file.
     */
    public void logReceived(byte[] data) {
        if (data != null) {
            if (data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                String readMsg = "recv : " + stringBuilder.toString();
                AppLog.log(TAG, readMsg);

                // Frames starting with AA 2C or AA 44 are not recorded
                if(data.length>2) {
                    // The filter applies only to frames longer than 2 bytes, so a 2-byte frame AA
                    // 2C is still written to the file. Filtered frames have already been logged
                    // above.
                    if (data[0] == (byte) 0xAA && data[1] == 0x2C) {
                        return;
                    }

                    if(data[0] == (byte)0xAA && data[1] == 0x44){
                        return;
                    }
                }
                AppLog.writeToFile(context,readMsg);
            }
        }
    }

    /**
     * Same hex formatting as logReceived, with a "Write : " prefix and no filtering; every
     * non-empty frame goes to the file.
     */
    public void logWritten(byte[] data) {
        if (data != null) {
            if (data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                String readMsg = "Write : " + stringBuilder.toString();
                AppLog.log(TAG, readMsg);
                AppLog.writeToFile(context,readMsg);
            }
        }
    }

    /**
     * Legacy scan path. Every found device goes to scanListener, while auto-connect is attempted
     * only once a real target name has been set.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    AppLog.log(TAG, "mLeScanCallback = " + device.getName());
                    if (!targetName.equalsIgnoreCase("없음")) {
                        connectToScannedDevice(device);
                    }
                    if (scanListener != null) {
                        scanListener.onDeviceFound(device);
                    }
                }
            };

    /**
     * Switches scanning on or off and creates the adapter on first use. Any exception is only
     * printed.
     */
    public void scanLeDevice(final boolean enable) {
        try {
            if (adapter == null) {
                initialize();
            }
            AppLog.log(TAG, "BLEManager scanLeDevice enable = " + enable);
            if (enable) {
                adapter.startLeScan(leScanCallback);
            } else {
                adapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces any pending timeout. For example setTimeout(10000) fires connectTimeoutTask after
     * 10 s, while 0 or a negative value just cancels.
     */
    public void setTimeout(int milliseconds) {
        cancelTimeout();
        if (milliseconds > 0) {
            AppLog.log(TAG, " setTimeOut = " + milliseconds);
            handler.postDelayed(connectTimeoutTask, milliseconds);
        }
    }

    /**
     * Android invokes these methods on its own binder thread, not on the handler thread.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    AppLog.log(TAG, "onCharacteristicChanged : " + characteristic.toString());
                    // Incoming data is logged before the callback sees it, so filtered frames
                    // still reach onCharacteristicChanged.
                    logReceived(characteristic.getValue());
                    if (connectionCallback != null) {
                        try {
                            connectionCallback.onCharacteristicChanged(gatt, characteristic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    AppLog.log(TAG, "onCharacteristicRead : " + characteristic.toString());
                    if (connectionCallback != null) {
                        connectionCallback.onCharacteristicRead(gatt, characteristic);
                    }
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    AppLog.log(TAG, "onConnectionStateChange - Status : " + targetName);
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            AppLog.log(TAG, "gattCallback : STATE_CONNECTED");
                            // onConnected fires right after discovery is requested, before
                            // writeCharacteristic is set, so writeValue still returns false at
                            // this point.
                            state = ConnectionState.STATE_CONNECTED;
                            gatt.discoverServices();
                            if (connectionCallback != null) {
                                connectionCallback.onConnected();
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            AppLog.log(TAG, "gattCallback : STATE_DISCONNECTED");
                            state = ConnectionState.STATE_DISCONNECTED;
                            if (connectionCallback != null) {
                                // Only disconnects the caller did not request are reported.
                                if (!userDisconnect) {
                                    try {
                                        connectionCallback.onDisconnected();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            userDisconnect = false;
                            if (BaseBleManager.this.gatt != null) {
                                BaseBleManager.this.gatt.close();
                            }
                            // Closing and clearing the client lets connectToScannedDevice, which
                            // requires gatt == null, accept a new device.
                            BaseBleManager.this.gatt = null;
                            break;
                        // Transitional link states such as connecting or disconnecting also reset
                        // state to DISCONNECTED.
                        default:
                            state = ConnectionState.STATE_DISCONNECTED;
                            Log.e(TAG, "gattCallback : STATE_OTHER");
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    AppLog.log(TAG, "onServicesDiscovered  ");

                    try {
                        gatt.getServices();
                        if (writeCharUuid != null) {
                            // A missing service or characteristic ends in a NullPointerException
                            // here or at toString, which the catch turns into the error path.
                            writeCharacteristic = gatt.getService(serviceUuid).getCharacteristic(writeCharUuid);
                            AppLog.log(TAG, "set write Characteristic : " + writeCharacteristic.toString());
                        }
                        if (notiCharUuids != null && notiCharUuids.length > 0) {
                            // Notifications and indications are both posted with a 100 ms delay;
                            // the handler runs them in posting order, notifications first.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        enableNotifications();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        }
                        if (indicationCharUuids != null && indicationCharUuids.length > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        enableIndications();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        state = ConnectionState.STATE_DISCONNECTED;
                        if (connectionCallback != null) {
                            try {
                                connectionCallback.onError();
                            } catch ( JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            };

    public void setConnectionCallback(BleCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setScanListener(ScanCallback scanListener) {
        this.scanListener = scanListener;
    }
    
    /**
     * Read only at the next service discovery, so it must be set before connecting to take effect.
     */
    public void setNotificationUuids(UUID[] uuids) {
        notiCharUuids = uuids;
    }

    public void setServiceUuid(UUID uuid) {
        serviceUuid = uuid;
    }

    public void setWriteUuid(UUID uuid) {
        writeCharUuid = uuid;
    }

    /**
     * An interrupt ends the pause early and is swallowed.
     */
    public void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Returns what BluetoothGatt.writeCharacteristic returns, whether the write was started. It is
     * false when the adapter, client or write characteristic is not ready.
     */
    public boolean writeValue(byte[] data) throws JSONException {
        boolean ret = false;
        try {
            if (adapter == null || gatt == null || writeCharacteristic == null) {
                Log.w(TAG, "writeCustomCharacteristic BluetoothAdapter not initialized mWriteCharacteristic : "+writeCharacteristic );
                return false;
            }
            writeCharacteristic.setValue(data);
            ret = gatt.writeCharacteristic(writeCharacteristic);
            // The frame is logged even when the write could not be started.
            logWritten(writeCharacteristic.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write is treated as a lost link. A JSONException from onError propagates to
            // the caller.
            state = ConnectionState.STATE_DISCONNECTED;
            if (connectionCallback != null) {
                connectionCallback.onError();
            }
        }
        return ret;
    }
}
