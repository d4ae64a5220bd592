/*
 * Manages a single BLE band link through a lazily created shared instance. open picks a platform
 * BLE manager, registers the service and characteristic UUIDs, and sends every link event to
 * bleCallback. bleCallback updates state, broadcasts status, rebuilds the manager after a
 * disconnect, error or timeout, and forwards each event to the per-request callback and the
 * long-lived listener. Each start* method installs its own handler in callback, checks the
 * 100-second busy window, arms a timeout and writes a request. Replies are routed by packet byte
 * 1, and the parse helpers decode big-endian 16-bit fields; the pedometer and PPG syncs first
 * reassemble numbered 12-byte chunks. open must run before any method that dereferences
 * bleManager.
 */
package urban.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import util.AppLog;

import org.json.JSONException;

import app.ble.BaseBleManager;
import app.ble.BleCallback;
import app.ble.BleManagerApi21;
import app.ble.ScanCallback;

public class UrbanBleManager {

    public static final String TAG								= "";

    // service UUID
    public static final UUID SERVICE_UUID						= uuid("");
    /**
     * Passed to setWriteUuid in open, so request frames written through bleManager.writeValue
     * target this characteristic.
     */
    public static final UUID CHARACTERISTIC_UUID				= uuid("");
    /**
     * Registered with setNotificationUuids in open; the packets handled in onCharacteristicChanged
     * arrive through these.
     */
    public static final UUID[] CHARACTERISTIC_UUIDS				= {uuid(""),};

    /** A blank UUID (as the source has them) gives null, so the class loads without them. */
    private static UUID uuid(String value) {
        // UUID.fromString throws IllegalArgumentException for a non-empty string that is not in
        // UUID form. Because the constants are static, that would surface as an
        // ExceptionInInitializerError the first time the class is used.
        return value.isEmpty() ? null : UUID.fromString(value);
    }

    /**
     * Created on the first getInstance call; every field below belongs to this one object.
     */
    static UrbanBleManager instance								= null;

    /**
     * Stored by open and reused when the failure handlers call open again to rebuild the manager;
     * broadcasts and file logging also use it.
     */
    Context context						= null;
    Handler handler						= null;
    /**
     * Null until open runs, and set back to null briefly in each failure handler before open
     * rebuilds it.
     */
    BaseBleManager bleManager			= null;

    /**
     * Wall-clock milliseconds at which the last request was started, or 0 when the device is free.
     * After the initial value it is only read or written inside the synchronized methods below.
     */
    long usingTime = 0;

    /**
     * App-level pairing and link state. NOT_SETTING means no MAC is saved, DISCONNECTED means a
     * MAC is saved but no usable link, and CONNECTED means notifications or indications were
     * enabled or a characteristic was read or changed.
     */
    static public enum State {
        NOT_SETTING
        ,DISCONNECTED
        ,CONNECTED
    }


    /**
     * Holds until open recomputes it from the saved MAC.
     */
    State state							= State.NOT_SETTING;
    /**
     * Per-request handler. connectDevice and every start* method replace it, so only the most
     * recent request receives events; close and clearCallback set it to null.
     */
    BleCallback callback				= null;
    /**
     * Set by setListener and kept across requests. It receives connection events and live exercise
     * data from bleCallback, independently of callback.
     */
    ExerciseListener listener			= null;

    public static UrbanBleManager getInstance() {
        if(instance == null) {
            instance = new UrbanBleManager();
        }
        return instance;
    }


    /**
     * commit writes synchronously, so a loadMac call made right afterwards sees the new value.
     * connectDevice calls this only after notifications are enabled.
     */
    public static void saveMac(Context context, String mac) {
        SharedPreferences preferences = context.getSharedPreferences("PREF_SAVE_PWB200", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SAVE_PWB200_MAC", mac);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved; open treats that as NOT_SETTING and getDevice returns
     * null.
     */
    public static String loadMac(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PREF_SAVE_PWB200", Context.MODE_PRIVATE);
        return preferences.getString("KEY_SAVE_PWB200_MAC", null);
    }

    /**
     * Can be called again. state is recomputed from storage every time, but a manager is built
     * only when none exists, so a repeat call keeps the current manager and only re-attaches
     * bleCallback.
     */
    public void open(Context context, Handler handler) {
        this.context						= context;
        this.handler						= handler;

        // The state comes from the saved MAC and not from the live link, so calling open while
        // linked sets DISCONNECTED until the next notification, indication, read or change event.
        if(loadMac(context) == null) {
            state = State.NOT_SETTING;
        } else {
            state = State.DISCONNECTED;
        }

        AppLog.debug(TAG, "open - bleManager : " + bleManager);
        if(bleManager == null) {
            // Below API 21 the base manager is used; on API 21 and above BleManagerApi21 is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bleManager = new BaseBleManager(context, handler);
            } else {
                bleManager = new BleManagerApi21(context, handler);
            }
            // 블루투스 매니저를 초기화하고, 서비스 UUID 및 캐릭터리스틱 UUID 등록
            bleManager.initialize();
            // This runs only when a manager is first built. The rebuild in the failure handlers
            // also passes through here, because they null bleManager before calling open.
            bleManager.setServiceUuid	(SERVICE_UUID);
            bleManager.setWriteUuid(CHARACTERISTIC_UUID);
            bleManager.setNotificationUuids(CHARACTERISTIC_UUIDS);
        }

        // bluetooth broadcast callback 설정, 블루투스 연결 상태를 여기서 받음.
        bleManager.setConnectionCallback(bleCallback);
    }


    /**
     * Does nothing for a null or empty payload; sendUserInfo uses it to log the outgoing frame
     * before writing.
     */
    public void logPacket(byte[] payload) {
        if(payload != null && payload.length > 0) {
            StringBuilder builder = new StringBuilder(payload.length);
            for(byte byteChar : payload) {
                builder.append(String.format("", byteChar));
            }
            Log.d(TAG, "*** Service UserInfo  : " + builder.toString());
        }
    }

    /** 블루투스 상태는 이곳으로 통보됨.
	 */
    BleCallback bleCallback	= new BleCallback() {
        // Only forwards. state does not become CONNECTED here; that happens in the notification
        // and indication handlers below.
        @Override
        public void onConnected() {
            // 블루투스 연결 중
            if(callback != null) {
                callback.onConnected();
            }
        }

        // state is set and the broadcast sent before forwarding, so broadcast receivers already
        // see CONNECTED from getState(). The per-request callback runs before the listener; during
        // pairing that callback is the one from connectDevice, which saves the MAC and sends the
        // user info.
        @Override
        public void onNotificationsEnabled() throws JSONException {
            state = State.CONNECTED;

            broadcastStatus();

            if(callback != null) {
                callback.onNotificationsEnabled();
            }

            // 연결되면 리스너에 전달함.
            if(listener != null) {
                listener.onConnected();
            }
        }

        // Same as onNotificationsEnabled, except that the listener is not told.
        @Override
        public void onIndicationsEnabled() {
            state = State.CONNECTED;

            broadcastStatus();

            if(callback != null) {
                callback.onIndicationsEnabled();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UrbanBleManager.this.state = State.CONNECTED;

            if(callback != null) {
                callback.onCharacteristicRead(gatt, characteristic);
            }
        }

        // Every packet reaches the per-request callback first, whatever its mode. The listener
        // sees only the three read modes and the current-mode packet. Reading packet[1] requires
        // at least two bytes.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) throws JSONException {
            UrbanBleManager.this.state = State.CONNECTED;

            if(callback != null) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }

            if(listener == null) {
                return;
            }

            byte[] packet	= characteristic.getValue();
            byte mode		= packet[1];

            AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

            // 운동 데이터 가져옴.
            if( ModeReadBasic == mode
                    ||		ModeReadMeasure == mode
                    || 		ModeReadResult == mode  ) {

                // parseExerciseBasic reads indices 3 to 8, so these packets need at least 9 bytes.
                ExerciseData data = parseExerciseBasic(packet);
                listener.onExerciseData(data);

                // 현재 진행한 걸음수를 브로드캐스트로 통보한다.
                broadcastStep(data.getSteps());

            } else if( ModeCurrentMode == mode ) {
                // Byte 3 is read unsigned, giving 0 to 255.
                int currentMode = parseMode(packet);
                listener.onStatusCode(currentMode);
            }
        }

        // The order of steps matters here. First come state and broadcast. Then usingTime is
        // cleared so the next start* call is not rejected as busy. The old manager is then
        // disconnected and dropped, and open builds a fresh one with bleCallback attached. The
        // listener and callback are told only after that, so anything they call already reaches
        // the new manager.
        @Override
        public void onDisconnected() throws JSONException {
            // 블루투스 연결이 해제되었을 때 알림.
            UrbanBleManager.this.state = State.DISCONNECTED;

            broadcastStatus();

            resetUsingTime();

            if(bleManager != null)
                bleManager.disconnect();
            // Without this null, open would reuse the disconnected manager instead of building a
            // new one.
            bleManager = null;

            // open re-reads the saved MAC, so the DISCONNECTED set above becomes NOT_SETTING when
            // no band is paired.
            open(context, handler);

            if(listener != null) {
                listener.onDisconnected();
            }

            if(callback != null) {
                callback.onDisconnected();
            }
        }

        // Uses the same teardown and rebuild as onDisconnected; only the listener and callback
        // methods it calls differ.
        @Override
        public void onError() throws JSONException {

            // 블루투스 연결이 실패했을 때 알림.
            UrbanBleManager.this.state = State.DISCONNECTED;

            broadcastStatus();

            resetUsingTime();

             if(bleManager != null)
                bleManager.disconnect();
            bleManager = null;

            open(context, handler);

            if(listener != null) {
                listener.onError();
            }

            if(callback != null) {
                callback.onError();
            }
        }

        // Same teardown and rebuild again, this time reporting onTimeout to the listener and
        // onConnectTimeout to the callback.
        @Override
        public void onConnectTimeout() throws JSONException {
            // onTimeout() 은 bleManager.setTimeout(timeout) 에서 설정한 타임아웃이 발생하면 호출됨.
            UrbanBleManager.this.state = State.DISCONNECTED;

            broadcastStatus();

            resetUsingTime();

             if(bleManager != null)
                bleManager.disconnect();
            bleManager = null;

            open(context, handler);

            if(listener != null) {
                listener.onTimeout();
            }

            if(callback != null) {
                callback.onConnectTimeout();
            }
        }
    };

    /** 블루투스 상태 정보를 브로드캐스트 한다.
     * 	연결/해제 및 연결실패 시 통보됨.
	 */
    private void broadcastStatus() {
        // Carries no extras, so receivers must call getState() to learn the new state. It uses the
        // stored context, so open must have run.
        Intent intent	= new Intent("kr.lifesematics.aftercare.ACTION_CROISE_STATUS");
        context.sendBroadcast(intent);
    }

    /** 걸음수 정보를 브로드캐스트 한다.
	 */
    private void broadcastStep(int step) {
        // Uses the same action as broadcastStatus and differs only in the step extra. Receivers
        // reading the extra must allow for status broadcasts that lack it.
        Intent intent	= new Intent("kr.lifesematics.aftercare.ACTION_CROISE_STATUS");
        intent.putExtra("KEY_CROISE_STATUS_STEP", step);
        context.sendBroadcast(intent);
    }


    /**
     * Handlers call this once the awaited reply arrives, so the armed timeout does not fire
     * onConnectTimeout and trigger the teardown in bleCallback. Like most methods here, it needs
     * open to have run, since bleManager is not null-checked.
     */
    public void cancelRequest() {
        bleManager.cancelTimeout();
    }

    /**
     * Reports STATE_DISCONNECTED when no manager exists, before open or during a rebuild, instead
     * of dereferencing null.
     */
    public BaseBleManager.ConnectionState getConnectionState() {
        return bleManager == null ? BaseBleManager.ConnectionState.STATE_DISCONNECTED : bleManager.getState();
    }

    /**
     * This is the app-level state, which can differ from getConnectionState, the link state
     * reported by the manager.
     */
    public State getState() {
        return state;
    }


    /**
     * Writes only while the link reports STATE_CONNECTED; otherwise it returns false without
     * writing. When it does write, the result is writeValue's.
     */
    private boolean sendRequest(byte mode) throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * Milliseconds: the start* methods pass 10000 or 5000 just before writing, matching their ten
     * and five second comments.
     */
    public void setTimeout(int timeout) {
        bleManager.setTimeout(timeout);
    }
    ///////////////////////////////////////////////////////////////////////////////////

    private static final byte MODE_STATUS				= 0x35;
    /**
     * Every mode constant is compared with packet byte 1. Note that MODE_EXERCISE_END and
     * ModeAckEnd share the value 0x37.
     */
    private static final byte MODE_EXERCISE_END			= 0x37;
    private static final byte MODE_CURRENT_EXERCISE		= 0x38;

    /**
     * bleCallback handles these three read modes identically, through parseExerciseBasic.
     */
    private static final byte ModeReadMeasure			= 0x10;
    private static final byte ModeReadResult			= 0x11;
    private static final byte ModeReadBasic				= 0x12;

    private static final byte ModeCurrentMode			= 0x1C;		// 현재 운동 모드 전송

    /**
     * These are ints, so comparing them with a byte mode widens the byte. All three are below
     * 0x80, so the sign of the packet byte cannot make a match fail.
     */
    private static final int ModeAckStep				= 0x32;
    private static final int ModeAckEnd					= 0x37;
    private static final int ModeAckRestMode			= 0x39;

    private static final byte ModeUrbanSyncData			= 0x1B;		// 싱크 데이터 전송

    private static final byte ModeUrbanPedoSyncStart		= 0x21;		// 걸음수 싱크 데이터 전송 시작
    private static final byte ModeUrbanPedoSynctData		= 0x23;		// 걸음수 싱크데이터 전송

    private static final byte ModeUrbanPPGSyncStart		= 0x25;		// 스트레스 지수 싱크 데이터 전송 시작
    private static final byte ModeUrbanPPGSyncData		= 0x27;		// 스트레스 지수 싱크데이터 전송



    /** 특성 요청 시간을 기록한다.
     */
    public synchronized void setUsingTime() {
        // Called after each request write, so isUsingTime rejects overlapping requests for the
        // next 100 seconds.
        usingTime = System.currentTimeMillis();
        AppLog.debug(TAG, "UsingTime> set - mUsingTime : " + usingTime);
    }

    /** 특성 요청 시간을 초기화한다.
     */
    public synchronized void resetUsingTime() {
        // Called when a request finishes or fails, or when the link drops, which frees the device
        // before the 100-second window ends.
        usingTime = 0;
        AppLog.debug(TAG, "UsingTime> reset - mUsingTime : " + usingTime);
    }

    /** 특성 요청 후 100초간 시도횟수 제한
     */
    public synchronized boolean isUsingTime() {

        // Returns true only while a request started less than 100 seconds ago. A clock set
        // backwards makes the difference negative, which also counts as busy.
        boolean isUsing			= false;
        long currentTime		= System.currentTimeMillis();

        if(usingTime > 0) {
            long withinTime	 = 100000L;
            long diffTime = currentTime - usingTime;
            // Example: usingTime 1,000,000 and now 1,050,000 give a difference of 50,000, which is
            // busy. At 1,100,000 the difference equals 100,000, which is not less, so the method
            // reports free and clears usingTime.
            if(diffTime < withinTime) {
                isUsing = true;
            } else {
                isUsing = false;
                usingTime = 0;
            }
            AppLog.debug(TAG, "UsingTime> isUsingTime[" + isUsing + "] - mUsingTime : " + usingTime);
        } else {
            isUsing = false;
            AppLog.debug(TAG, "UsingTime> isUsingTime[" + isUsing + "] - mUsingTime : " + usingTime);
        }

        return isUsing;
    }

    /**
     * Uses the same connected-only gate as sendRequest. startExerciseMeasure's handler calls it
     * again when a status reply reports 0 and requestStatusOnStop is set.
     */
    public boolean requestStatus() throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * Goes through sendRequest, so it writes nothing and returns false while not connected.
     */
    public boolean requestExerciseStart() throws JSONException {
        return sendRequest((byte) 0);
    }

    public boolean requestExerciseStop() throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    public boolean requestUrbanSync() throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * Starts the step-data transfer; the reply with mode 0x21 is handled inside startPedoSync.
     */
    public boolean requestPedoSync() throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * The sync handler calls this with 0 right after the start reply, then with the number of each
     * chunk it has just stored.
     */
    public boolean requestPedoSyncPacket(byte sendNum) throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * Starts the PPG transfer; the reply with mode 0x25 is handled inside startPpgSync.
     */
    public boolean requestPpgSync() throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    public boolean requestPpgSyncPacket(byte sendNum) throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            return bleManager.writeValue(new byte[]{});
        }
        return false;
    }

    /**
     * Builds a 19-byte frame: header at 0 to 2, eight random bytes at 3 to 10, age, sex, height
     * and weight at 11 to 14, checksum at 15 and footer at 16 to 18. Each user value is cast to a
     * byte, so values above 255 wrap; a height of 300 becomes 44.
     */
    public boolean sendUserInfo(int mUserAge, int mUserSex, int mUserHight, int mUserWeight) throws JSONException {
        if(bleManager.getState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            // 패킷 구성: 헤더(3) + 8바이트 + 유저정보(4) + 체크섬(1) + 푸터(3)
            byte[] header  = {};
            byte[] random  = PacketUtil.getRandomBytes();
            byte[] payload = {(byte) mUserAge, (byte) mUserSex, (byte) mUserHight, (byte) mUserWeight};
            // Sums header bytes 1 and 2, the eight random bytes and the four user bytes, keeping
            // the low 8 bits; header byte 0 and the footer are left out. Signed bytes are added as
            // ints, but the low 8 bits equal the unsigned sum modulo 256. A total of 300 gives
            // 0x2C.
            byte chksum    = (byte) (header[1] + header[2] + random[0] + random[1] + random[2] + random[3] + random[4] + random[5] + random[6] + random[7]
                    + payload[0] + payload[1] + payload[2] + payload[3]);
            byte[] footer  = {};
            byte[] array   = new byte[19];
            System.arraycopy(header, 0, array, 0, 3);
            System.arraycopy(random, 0, array, 3, 8);
            System.arraycopy(payload, 0, array, 11, 4);
            array[15] = chksum;
            System.arraycopy(footer, 0, array, 16, 3);

            logPacket(array);

            return bleManager.writeValue(array);
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////

    /** 디바이스를 명시적으로 스캔함.
     */
    public void scanAndConnect(final String mac, final int mUserAge, final int mUserSex, final int mUserHight, final int mUserWeight, final ConnectCallback connectCallback) {
        // Replaces any earlier scan listener. The first device whose address contains mac stops
        // the scan and then connects. The scan is stopped before connectDevice so that later
        // results for the same device do not start a second connect.
        bleManager.setScanListener(new ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                String scanMac	= device.getAddress();
                if(scanMac != null && scanMac.contains(mac)) {
                    AppLog.debug(TAG, "scan ret device - mac : " + mac);
                    bleManager.scanLeDevice(false);
                    connectDevice(mac, device, mUserAge, mUserSex, mUserHight, mUserWeight, connectCallback);
                }
            }
        });
        // Scanning starts only after the listener is set, so no early result is missed.
        bleManager.scanLeDevice(true);
    }

    /** 디바이스를 스캔함.
     * 	디바이스를 발견하면 callback.onScanResult(device) 로 통보됨.
     */
    public void scanDevices(boolean scanning, final ScanCallback callback) {
        // When scanning is false the current listener is kept and only the scan is stopped.
        if(scanning) {
            bleManager.setScanListener(new ScanCallback() {
                @Override
                public void onDeviceFound(BluetoothDevice device) {
                    String scanName	= device.getName();

                    // Devices with no name are dropped, and the name match is a case-sensitive
                    // substring test on a fixed fragment.
                    if(scanName != null && scanName.contains("URBAN-S")) {
                        AppLog.debug(TAG, "scan ret device - Name : " + scanName);
                        if(callback != null) {
                            callback.onDeviceFound(device);
                        }

                    }
                }
            });
        }
        bleManager.scanLeDevice(scanning);
    }

    /** 스캔된 디바이스와 연결함.
     */
    public void connectDevice(String mac, BluetoothDevice device, final int mUserAge, final int mUserSex, final int mUserHight, final int mUserWeight, ConnectCallback connectCallback) {

        // This ten-second window covers the connect up to the point notifications are enabled,
        // where cancelRequest disarms it.
        setTimeout(10000);

        // Failure is reported on a disconnect, error or timeout. Success is reported only once
        // notifications are enabled, not at onConnected.
        this.callback = new BleCallback() {
            @Override
            public void onDisconnected() {
                if(connectCallback != null)	connectCallback.onConnectResult(false);
            }
            @Override
            public void onError() {
                if(connectCallback != null)	connectCallback.onConnectResult(false);
            }

            @Override
            public void onConnectTimeout() {
                if(connectCallback != null)	 connectCallback.onConnectResult(false);
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() throws JSONException {

                // Disarms the connect timeout first, so it cannot fire while the MAC is being
                // saved and the user info written.
                cancelRequest();

                // Saved only after a usable link is up, so a failed attempt keeps any earlier
                // pairing. The next open then gives DISCONNECTED instead of NOT_SETTING.
                saveMac			(context, mac);
                AppLog.debug(TAG, "*** connect UserInfo  age : " + mUserAge + ""+mUserSex + " , height : " + mUserHight + " , weight : " + mUserWeight);

                // Its boolean result is not checked, so the success report below does not depend
                // on this write.
                sendUserInfo(mUserAge, mUserSex, mUserHight, mUserWeight); //유저 키몸무게 연령 보냄

                if(connectCallback != null)	connectCallback.onConnectResult(true);
            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };

        // A null device connects by the given MAC, for example one restored by loadMac. Otherwise
        // the scanned device's own address is used.
        if(device == null) {
            bleManager.connect(mac);
        } else {
            bleManager.connect(device.getAddress());
        }
    }

    /** 디바이스와의 연결을 해제함.
     */
    public void disconnect() {
        // bleManager is dereferenced without a check, so open must have run first.
        bleManager.disconnect();
    }

    /** Ends the running request: drops its callback and timeout. The band stays connected. */
    public void close() {
        callback = null;
        resetUsingTime();
        // The null check lets close run before open or during a rebuild. Clearing usingTime above
        // lets the next start* call go ahead at once.
        if(bleManager != null) bleManager.cancelTimeout();
    }

    /** The band saved by pairing, or null when none is set up. */
    public static BluetoothDevice getDevice(Application application) {
        String mac = loadMac(application);
        // getDefaultAdapter returns null on hardware without Bluetooth. getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        return mac == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    // 운동, 동기화 등의 동작을 위한 callback 설정
    public void setListener(ExerciseListener listener) {
        // Kept until replaced; pass null to stop listener delivery.
        this.listener = listener;
    }


    /**
     * Unlike close, this leaves usingTime and any armed timeout as they are.
     */
    public void clearCallback() {
        callback = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////


    public void startPedoSync(final PedoSyncCallback syncCallback) throws JSONException {

        // The transfer state lives in this handler's own fields, so every call starts from
        // scratch. The flow is: request, then a start reply (0x21) with status, byte length and
        // chunk count, then a request for chunk 0. Data replies (0x23) follow, each carrying its
        // number and 12 bytes, and each is stored before the next is requested, until the last
        // number is reached.
        this.callback = new BleCallback() {

            // Null means no transfer is running, so data packets are ignored until a start reply
            // with status 0 allocates the buffer.
            byte[] buffer = null;
            int packetLen = 0;
            int packetCnt = 0;

            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() {

            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) throws JSONException {
                byte[] packet = characteristic.getValue();
                byte mode = packet[1];

                AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

                if (ModeUrbanPedoSyncStart == mode) {
                    // Indices 3 to 6 are read below, so shorter start replies are ignored and the
                    // ten-second timeout stays armed.
                    if (packet.length < 7) {
                        return;
                    }
                    cancelRequest();

                    byte status = packet[3];
                    // Example: length bytes 0x01 0x20 give 256 + 32 = 288, and a count byte of
                    // 0x18 gives 24 chunks, so the buffer is 24 × 12 = 288 bytes, which parses
                    // into 36 eight-byte records.
                    packetLen = ((packet[4] & 0xFF) * 256) + (packet[5] & 0xFF);
                    packetCnt = (packet[6] & 0xFF);

                    AppLog.log("ModeUrbanPedoSyncStart status : "+ status + " , packetLen : " + packetLen + " , packetCnt : " + packetCnt);
                    // Any nonzero status ends the transfer as a failure and frees the device.
                    if(status == 0) {
                        byte sendNum = 0;
                        // Sized count × 12. packetLen may be smaller, and the parse stops at
                        // packetLen.
                        buffer = new byte[packetCnt * 12];
                        // Chunk requests get five seconds each, armed after every write.
                        requestPedoSyncPacket(sendNum);

                        setTimeout(5000);
                    } else {
                        resetUsingTime();
                        cancelRequest();

                        buffer = null;
                        if (syncCallback != null) syncCallback.onComplete(false, null);
                    }
                } else if (ModeUrbanPedoSynctData == mode) {
                    // copyPayload reads indices 4 to 15, so data packets need 16 bytes.
                    if (buffer == null || packet.length < 16) {
                        return;
                    }
                    byte sendNum = packet[3];
                    byte[] copy = copyPayload(packet);


                    AppLog.log("ModeUrbanPedoSyncData sendNum : "+ sendNum);
                    // Chunk numbers start at 1: chunk 1 goes to offset 0 and chunk 3 to offset 24.
                    // sendNum is a signed byte, so numbers above 127 read as negative.
                    int arraycopy = 12 * (sendNum - 1);
                    AppLog.log("ModeUrbanPedoSyncData arraycopy : "+ arraycopy);
                    AppLog.log("ModeUrbanPedoSyncData array : "+ copy.length);
                    AppLog.log("ModeUrbanPedoSyncData retDatas : "+ buffer.length);
                    // Chunk 0, negative numbers and chunks past the buffer end are dropped without
                    // a reply, and the five-second timeout stays armed.
                    if (sendNum < 1 || arraycopy + 12 > buffer.length) {
                        return;
                    }
                    System.arraycopy(copy, 0, buffer, arraycopy, 12);

                    // Completion depends on the number of the latest chunk, not on a count of
                    // chunks received. With a count of 3, chunk 3 finishes the transfer, and any
                    // chunk that never arrived leaves its 12 bytes as zeros.
                    if (sendNum < packetCnt) {
                        requestPedoSyncPacket(sendNum);

                        setTimeout(5000);
                    } else {
                        resetUsingTime();
                        cancelRequest();

                        // Only the first packetLen bytes are decoded, which drops any padding in
                        // the last chunk.
                        ArrayList<ExerciseData> list = parsePedoSamples(buffer, packetLen);

                        if (syncCallback != null) syncCallback.onComplete(true, list);

                        // Cleared so that stray data packets arriving after completion are
                        // ignored.
                        buffer = null;
                    }
                }
            }

            @Override
            public void onDisconnected() throws JSONException {
                if (syncCallback != null) syncCallback.onDisconnected();
            }

            @Override
            public void onError() throws JSONException {
                if (syncCallback != null) syncCallback.onError();
            }

            @Override
            public void onConnectTimeout() throws JSONException {
                if (syncCallback != null) syncCallback.onTimeout();
            }
        };

        // The new handler is already installed at this point. When the device is busy, onConnected
        // is the only signal sent and nothing is written.
        if(isUsingTime() == true) {
            if (syncCallback != null) syncCallback.onConnected();
            return;
        }

        // 여기서 10초의 타임아웃을 설정함.
        setTimeout(10000);
        // Returns false without writing when not connected; the busy mark below is still set
        // either way.
        requestPedoSync();

        setUsingTime();
    }

    /**
     * Uses the same chunked protocol as startPedoSync, with modes 0x25 and 0x27, and decodes the
     * result into 4-byte PPG records.
     */
    public void startPpgSync(final PpgSyncCallback syncCallback) throws JSONException {

        this.callback = new BleCallback() {

            byte[] buffer = null;
            int packetLen = 0;
            int packetCnt = 0;

            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() {

            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) throws JSONException {
                byte[] packet = characteristic.getValue();
                byte mode = packet[1];

                AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

                if (ModeUrbanPPGSyncStart == mode) {
                    // Indices 3 to 6 are read below, so shorter start replies are ignored.
                    if (packet.length < 7) {
                        return;
                    }
                    cancelRequest();

                    byte status = packet[3];
                    packetLen = ((packet[4] & 0xFF) * 256) + (packet[5] & 0xFF);
                    packetCnt = (packet[6] & 0xFF);

                    AppLog.log("ModeUrbanPPGSyncStart status : "+ status + " , packetLen : " + packetLen + " , packetCnt : " + packetCnt);
                    if(status == 0) {
                        byte sendNum = 0;
                        buffer = new byte[packetCnt * 12];
                        requestPpgSyncPacket(sendNum);

                        setTimeout(5000);
                    } else {
                        resetUsingTime();
                        cancelRequest();

                        buffer = null;
                        if (syncCallback != null) syncCallback.onComplete(false, null);
                    }
                } else if (ModeUrbanPPGSyncData == mode) {
                    // The same 16-byte minimum as the pedometer transfer, because copyPayload
                    // reads up to index 15.
                    if (buffer == null || packet.length < 16) {
                        return;
                    }
                    byte sendNum = packet[3];
                    byte[] copy = copyPayload(packet);

                    AppLog.log("ModeUrbanPedoSyncData sendNum : "+ sendNum);
                    int arraycopy = 12 * (sendNum - 1);
                    AppLog.log("ModeUrbanPedoSyncData arraycopy : "+ arraycopy);
                    AppLog.log("ModeUrbanPedoSyncData array : "+ copy.length);
                    AppLog.log("ModeUrbanPedoSyncData retDatas : "+ buffer.length);
                    // The same range check as the pedometer transfer: chunk 0, numbers above 127
                    // and offsets past the buffer are dropped.
                    if (sendNum < 1 || arraycopy + 12 > buffer.length) {
                        return;
                    }
                    System.arraycopy(copy, 0, buffer, arraycopy, 12);

                    if (sendNum < packetCnt) {
                        requestPpgSyncPacket(sendNum);

                        setTimeout(5000);
                    } else {
                        resetUsingTime();
                        cancelRequest();

                        // Decodes the first packetLen bytes as 4-byte records; bytes beyond the
                        // last full record are skipped.
                        ArrayList<PpgSample> list = parsePpgSamples(buffer, packetLen);

                        if (syncCallback != null) syncCallback.onComplete(true, list);

                        buffer = null;
                    }
                }
            }

            @Override
            public void onDisconnected() throws JSONException {
                if (syncCallback != null) syncCallback.onDisconnected();
            }

            @Override
            public void onError() throws JSONException {
                if (syncCallback != null) syncCallback.onError();
            }

            @Override
            public void onConnectTimeout() throws JSONException {
                if (syncCallback != null) syncCallback.onTimeout();
            }
        };

        if(isUsingTime() == true) {
            if (syncCallback != null) syncCallback.onConnected();
            return;
        }

        // 여기서 10초의 타임아웃을 설정함.
        setTimeout(10000);
        requestPpgSync();

        setUsingTime();
    }

    /**
     * Expects a single 0x1B reply and arms a shorter five-second timeout. The handler stays
     * installed afterwards, so later 0x1B packets also reach onDataReceived until callback is
     * replaced.
     */
    public void startUrbanSync(final UrbanSyncCallback urbanSyncCallback) throws JSONException {

        this.callback = new BleCallback() {

            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() {

            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] packet = characteristic.getValue();
                byte mode = packet[1];

                AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

                if (ModeUrbanSyncData == mode) {
                    // The device is freed and the timeout disarmed before parsing, so a new start*
                    // call made from onDataReceived is not rejected as busy.
                    resetUsingTime();
                    cancelRequest();

                    ExerciseData data = parseUrbanSync(packet);

                    if (urbanSyncCallback != null) urbanSyncCallback.onDataReceived(data);
                }
            }

            @Override
            public void onDisconnected() {
                if (urbanSyncCallback != null) urbanSyncCallback.onFinished();
            }

            @Override
            public void onError() {
                if (urbanSyncCallback != null) urbanSyncCallback.onFailed();
            }

            @Override
            public void onConnectTimeout() {
                if (urbanSyncCallback != null) urbanSyncCallback.onTimeout();
            }
        };

        if(isUsingTime() == true) {
            if (urbanSyncCallback != null) urbanSyncCallback.onDeviceBusy();
            return;
        }

        // 여기서 5초의 타임아웃을 설정함.
        setTimeout(5000);
        requestUrbanSync();

        setUsingTime();
    }

    /**
     * This handler stays installed for the whole exercise. It handles status replies, rest-mode
     * sync counts, live step counts (mode 68, which is 0x44), current totals and the two stop
     * acknowledgements.
     */
    public void startExerciseMeasure(final boolean requestStatusOnStop, final ExerciseCallback exerciseCallback) throws JSONException {
        this.callback = new BleCallback() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() {

            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) throws JSONException {
                byte[] packet = characteristic.getValue();
                byte mode = packet[1];

                AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

                // Status 0 with requestStatusOnStop asks for status again. Any other value frees
                // the device; 1 and the other values are handled the same way.
                if(MODE_STATUS == mode) {
                    cancelRequest();

                    byte status = parseStatus(packet);
                    if(status == 0)      {
                        if(requestStatusOnStop) {
                            requestStatus();
                        }
                    } else if(status == 1) {
                        resetUsingTime();
                    } else {
                        resetUsingTime();
                    }
                    if (exerciseCallback != null) exerciseCallback.onDeviceStatus(status);
                } else if(ModeAckRestMode == mode) {
                    // parseSyncCount returns byte 5, not the 16-bit value at bytes 3 and 4.
                    int syncList = parseSyncCount(packet);
                    if (exerciseCallback != null) exerciseCallback.onRecord(mode, syncList);
                } else if(68 == mode) {        //운동중 걸음수
                    int realCount = parseRealCount(packet);
                    if (exerciseCallback != null) exerciseCallback.onRecord(mode, realCount);
                } else if(MODE_CURRENT_EXERCISE == mode) {
                    ExerciseData calc = parseExercise(packet);
                    if (exerciseCallback != null) exerciseCallback.onExerciseUpdate(calc);
                }
                // The modes in this chain (0x32, 0x37) do not overlap the chain above, so each
                // packet takes at most one branch across both chains.
                if(ModeAckStep == mode) {
                    resetUsingTime();
                    cancelRequest();

                    // A 0x32 acknowledgement uses the layout without a status byte, while 0x37
                    // below uses parseExerciseStop, which reads a status byte at index 3.
                    ExerciseData calc = parseDeviceStop(packet);
                    if (exerciseCallback != null) exerciseCallback.onExerciseStop(mode, calc);
                } else if(ModeAckEnd == mode) {
                    resetUsingTime();
                    cancelRequest();

                    ExerciseData calc = parseExerciseStop(packet);
                    if (exerciseCallback != null) exerciseCallback.onExerciseStop(mode, calc);
                }
            }

            @Override
            public void onDisconnected() {
                if (exerciseCallback != null) exerciseCallback.onDisconnect();
            }

            @Override
            public void onError() {
                if (exerciseCallback != null) exerciseCallback.onConnectFailed();
            }

            @Override
            public void onConnectTimeout() {
                if (exerciseCallback != null) exerciseCallback.onTimeOut();
            }
        };

        if(isUsingTime() == true) {
            if (exerciseCallback != null) exerciseCallback.onDeviceUsing();
            return;
        }

        // 여기서 10초의 타임아웃을 설정함.
        setTimeout(10000);
        requestExerciseStart();

        setUsingTime();
    }


    /** 측정 운동을 종료함.
     */
    public void startExerciseStop(final ExerciseCallback exerciseCallback) throws JSONException {
        // Unlike the other start* methods this one skips the busy check, so it can replace a
        // running measure handler. The busy mark set at the end lasts until the 0x37 reply or a
        // failure clears it.
        this.callback = new BleCallback() {

            @Override
            public void onConnected() {

            }

            @Override
            public void onNotificationsEnabled() {

            }

            @Override
            public void onIndicationsEnabled() {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] packet = characteristic.getValue();
                byte mode = packet[1];

                AppLog.debug(TAG, String.format("onChangeForCharacteristic mode : 0x%02x", mode));

                if( MODE_EXERCISE_END == mode ) {
                    resetUsingTime();
                    cancelRequest();

                    ExerciseData calc = parseExerciseStop(packet);

                    if (exerciseCallback != null) exerciseCallback.onExerciseStop(mode, calc);
                }
            }

            @Override
            public void onDisconnected() {
                if (exerciseCallback != null) exerciseCallback.onDisconnect();
            }

            @Override
            public void onError() {
                if (exerciseCallback != null) exerciseCallback.onConnectFailed();
            }

            @Override
            public void onConnectTimeout() {
                if (exerciseCallback != null) exerciseCallback.onTimeOut();
            }
        };

        // 여기서 10초의 타임아웃을 설정함.
        setTimeout(10000);
        requestExerciseStop();

        setUsingTime();
    }

    /**
     * Decodes 8-byte records: hour, minute, then steps, distance and calories as 16-bit big-endian
     * values. A len of 20 yields two records and drops the last 4 bytes. Each record is also
     * written to a log file through the stored context.
     */
    public ArrayList<ExerciseData> parsePedoSamples(byte[] packet, int len) {

        ArrayList<ExerciseData> list = new ArrayList<>();

        byte[] array = new byte[8];				// 한 항목은 8 byte 이다.
        int arrayIndex = 0;

        for (int i = 0; i < len && i < packet.length; i++) {

            array[arrayIndex] = packet[i];

            if (++arrayIndex >= 8) {

                int hour = (array[0] & 0xFF);					// 시간
                int min = (array[1] & 0xFF);
                // Example: bytes 0x01 0x2C give 256 + 44 = 300 steps; the & 0xFF keeps high bytes
                // such as 0x80 from turning negative.
                int step = ((array[2] & 0xFF) * 256) + (array[3] & 0xFF);
                int meter = ((array[4] & 0xFF) * 256) + (array[5] & 0xFF);
                int calorie = ((array[6] & 0xFF) * 256) + (array[7] & 0xFF);

                // Hours from 24 to 47 fold into 0 to 23; a value of 48 or more is reduced only
                // once and stays 24 or above.
                if (hour >= 24) {
                    hour-=24;
                }

                String msg = "sync time [" + hour + ":"+ min +"] - Step : " + step + " , Distance : " + meter + " , Calories : " + calorie;
                AppLog.writeToFile(context, msg);
                AppLog.log("calcUrbanSyncList  add  " + msg);

                ExerciseData data = new ExerciseData();
                data.setHour		(hour);
                data.setMinute		(min);
                data.setSteps		(step);
                data.setDistance	(meter);
                data.setCalories	(calorie);

                list.add(data);

                arrayIndex = 0;
            }
        }

        return list;
    }


    /**
     * Decodes 4-byte records of hour, minute, second and one unsigned value. That last byte is
     * stored through setHeartRate. The loop stops at len or at the end of the buffer, whichever
     * comes first.
     */
    public ArrayList<PpgSample> parsePpgSamples(byte[] packet, int len) {

        ArrayList<PpgSample> list = new ArrayList<>();

        byte[] array = new byte[4];				// 한 항목은 4 byte 이다.
        int arrayIndex = 0;

        for (int i = 0; i < len && i < packet.length; i++) {

            array[arrayIndex] = packet[i];

            if (++arrayIndex >= 4) {

                int hour = (array[0] & 0xFF);					// 시간
                int min = (array[1] & 0xFF);
                int sec = (array[2] & 0xFF);
                int stress = (array[3] & 0xFF);

                if (hour >= 24) {
                    hour-=24;
                }

                String msg = "" + hour + ":" + min + "" + sec + " , stress : " + stress;
                AppLog.writeToFile(context, msg);
                AppLog.log("calcUrbanSyncPPGList  add  " + msg);

                PpgSample data = new PpgSample();
                data.setHour(hour);
                data.setMinute(min);
                data.setSecond(sec);
                data.setHeartRate(stress);

                list.add(data);

                arrayIndex = 0;
            }
        }

        return list;
    }

    /**
     * Copies bytes 4 to 15. A shorter packet throws ArrayIndexOutOfBoundsException, which the sync
     * handlers prevent with their 16-byte check.
     */
    public byte[] copyPayload(byte[] packet) {
        byte length				= 12;
        byte[] array			= new byte[length];

        for(int i = 0; i < length; i++) {
            array[i] = packet[i + 4];
        }
        return array;
    }

    //sync
    public ExerciseData parseUrbanSync(byte[] packet) {

        byte status = packet[3];
        int step = ((packet[4] & 0xFF) * 256) + (packet[5] & 0xFF);
        int meter = ((packet[6] & 0xFF) * 256) + (packet[7] & 0xFF);
        int calorie = ((packet[8] & 0xFF) * 256) + (packet[9] & 0xFF);

        ExerciseData data = new ExerciseData();
        data.setStatus		(status);
        data.setSteps		(step);
        data.setDistance	(meter);
        data.setCalories	(calorie);

        AppLog.log("calcUrbanSync Step : " + step + " , Distance : " + meter + " , Calories : " + calorie);
        return data;
    }

    /**
     * The same fields as parseUrbanSync but one byte earlier, since there is no status byte;
     * status is fixed at 0 and at least 9 bytes are needed.
     */
    public ExerciseData parseExerciseBasic(byte[] packet) {

        int step = ((packet[3] & 0xFF) * 256) + (packet[4] & 0xFF);
        int meter = ((packet[5] & 0xFF) * 256) + (packet[6] & 0xFF);
        int calorie = ((packet[7] & 0xFF) * 256) + (packet[8] & 0xFF);

        ExerciseData data = new ExerciseData();
        data.setStatus		((byte) 0);
        data.setSteps		(step);
        data.setDistance	(meter);
        data.setCalories	(calorie);

        AppLog.log("calcExercise Step : " + step + " , Distance : " + meter + " , Calories : " + calorie);
        return data;
    }

    /**
     * Returned signed, so values of 0x80 and above are negative and fall into the other-status
     * branch of startExerciseMeasure.
     */
    public byte parseStatus(byte[] packet) {

        byte status = packet[3];
        AppLog.debug(TAG, String.format("calcStatus : 0x%02x", status));
        return status;
    }

    public int parseMode(byte[] packet) {

        int mode = (packet[3] & 0xFF);
        AppLog.log("" + mode);
        return mode;
    }

    /**
     * Returns the 16-bit steps at bytes 3 and 4; byte 5 is only logged. Needs 6 bytes.
     */
    public int parseRealCount(byte[] packet) {

        int step = ((packet[3] & 0xFF) * 256) + (packet[4] & 0xFF);
        int mode = packet[5] & 0xFF;

        AppLog.log("calcExerciseReal Step : " + step + "" + mode);

        return step;
    }

    /**
     * Steps, distance and calories at 3 to 8 and time at 11 to 12; bytes 9 and 10 are not read.
     * Needs 13 bytes.
     */
    public ExerciseData parseExercise(byte[] packet) {

        int step = ((packet[3] & 0xFF) * 256) + (packet[4] & 0xFF);
        int meter = ((packet[5] & 0xFF) * 256) + (packet[6] & 0xFF);
        int calorie = ((packet[7] & 0xFF) * 256) + (packet[8] & 0xFF);
        int time = ((packet[11] & 0xFF) * 256) + (packet[12] & 0xFF);

        ExerciseData data = new ExerciseData();
        data.setStatus		((byte) 0);
        data.setSteps		(step);
        data.setDistance	(meter);
        data.setCalories	(calorie);
        data.setTime		(time);

        AppLog.log("calcExercise Step : " + step + " , Distance : " + meter + " , Calories : " + calorie + " , time : " + time);
        return data;
    }

    /**
     * Returns byte 5 unsigned; the 16-bit value at bytes 3 and 4 is only logged.
     */
    public int parseSyncCount(byte[] packet) {

        int step = ((packet[3] & 0xFF) * 256) + (packet[4] & 0xFF);
        int mode = packet[5] & 0xFF;

        AppLog.log("" + step + "" + mode);

        return mode;
    }

    /**
     * Uses the same layout as parseExercise, so it also needs 13 bytes.
     */
    public ExerciseData parseDeviceStop(byte[] packet) {

        int step = ((packet[3] & 0xFF) * 256) + (packet[4] & 0xFF);
        int meter = ((packet[5] & 0xFF) * 256) + (packet[6] & 0xFF);
        int calorie = ((packet[7] & 0xFF) * 256) + (packet[8] & 0xFF);
        int time = ((packet[11] & 0xFF) * 256) + (packet[12] & 0xFF);

        ExerciseData data = new ExerciseData();
        data.setStatus		((byte) 0);
        data.setSteps		(step);
        data.setDistance	(meter);
        data.setCalories	(calorie);
        data.setTime		(time);

        AppLog.log("calcExerciseDeviceStop Step : " + step + " , Distance : " + meter + " , Calories : " + calorie + " , time : " + time);
        return data;
    }

    /**
     * Shifted by the status byte at index 3: time sits at 12 to 13 and bytes 10 to 11 are skipped,
     * so 14 bytes are needed.
     */
    public ExerciseData parseExerciseStop(byte[] packet) {

        byte status = packet[3];
        int step = ((packet[4] & 0xFF) * 256) + (packet[5] & 0xFF);
        int meter = ((packet[6] & 0xFF) * 256) + (packet[7] & 0xFF);
        int calorie = ((packet[8] & 0xFF) * 256) + (packet[9] & 0xFF);
        int time = ((packet[12] & 0xFF) * 256) + (packet[13] & 0xFF);

        ExerciseData data = new ExerciseData();
        data.setStatus		(status);
        data.setSteps		(step);
        data.setDistance	(meter);
        data.setCalories	(calorie);
        data.setTime		(time);

        AppLog.log("calcExerciseStop status : " + status + ", Step : " + step + " , Distance : " + meter + " , Calories : " + calorie + " , time : " + time);
        return data;
    }

}
