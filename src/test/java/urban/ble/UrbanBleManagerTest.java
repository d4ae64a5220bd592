/*
 * Drives UrbanBleManager through Robolectric's Bluetooth shadows by feeding hand-built packets
 * straight into its bleCallback. Every callback is logged as a string in events, so each test
 * compares the exact order of calls. setUp enables the shadow adapter, clears the static singleton
 * before getInstance and opens the manager on the main looper. Multi-byte numbers in the packets
 * are read big-endian: 0x01, 0x2C gives 256 + 44 = 300.
 */
package urban.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UrbanBleManagerTest {

    private Application app;
    private UrbanBleManager manager;
    /**
     * Shared log filled by every callback in this class; JUnit 4 makes a new test instance per
     * test method, so each test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // instance is a static field; resetting it keeps one test's open requests and callbacks
        // from carrying into the next.
        UrbanBleManager.instance = null;
        manager = UrbanBleManager.getInstance();
        manager.open(app, new Handler(Looper.getMainLooper()));
    }

    /** What the band sends: byte 1 is the mode, the rest the payload. */
    private void receive(int... bytes) throws JSONException {
        byte[] packet = new byte[bytes.length];
        // The cast keeps the low eight bits, so values from 128 to 255, such as 0xE8, become
        // negative bytes as they would arrive from the device.
        for (int i = 0; i < bytes.length; i++) packet[i] = (byte) bytes[i];
        // The UUID is random, so these tests rely on the manager handling the value without
        // checking which characteristic sent it.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        c.setValue(packet);
        // The gatt argument is null; this call declares JSONException, which is why receive and
        // every test using it pass it on.
        manager.bleCallback.onCharacteristicChanged(null, c);
    }

    /**
     * result and status are bytes, so they print as signed decimals: mode 0x39 appears as 57 and
     * 0x37 as 55.
     */
    private final ExerciseCallback exercise = new ExerciseCallback() {
        public void onConnectFailed() { events.add("failed"); }
        public void onTimeOut() { events.add("timeout"); }
        public void onDeviceUsing() { events.add("busy"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void onExerciseStop(byte result, ExerciseData d) {
            events.add("stop " + result + " steps " + d.getSteps() + " time " + d.getTime());
        }
        public void onExerciseUpdate(ExerciseData d) {
            events.add("update steps " + d.getSteps() + " kcal " + d.getCalories() + " time " + d.getTime());
        }
        public void onDeviceStatus(byte status) { events.add("status " + status); }
        public void onRecord(byte result, int size) { events.add("record " + result + " " + size); }
    };

    @Test
    public void workoutPacketsReachTheCallbackThatDoesTheirJob() throws JSONException {
        manager.startExerciseMeasure(false, exercise);
        receive(0, 0x35, 0, 4);                                         // status: charging
        receive(0, 0x39, 0, 0, 0, 72);                                  // record: pulse 72
        receive(0, 0x38, 0, 0x01, 0x2C, 0, 0, 0, 15, 0, 0, 0, 12);      // running: 300 steps, 15 kcal, 12 min
        // 0x01, 0x90 gives 256 + 144 = 400 steps; the 20 in this packet is not part of the stop
        // event and is not checked.
        receive(0, 0x37, 0, 0, 0x01, 0x90, 0, 0, 0, 20, 0, 0, 0, 14);   // ended: 400 steps, 14 min
        assertEquals(List.of("status 4", "record 57 72", "update steps 300 kcal 15 time 12",
                "stop 55 steps 400 time 14"), events);
    }

    @Test
    public void aSecondRequestWithin100SecondsFindsTheBandBusyAndCloseFreesIt() throws JSONException {
        manager.startExerciseMeasure(false, exercise);
        manager.startExerciseMeasure(false, exercise);
        assertEquals(List.of("busy"), events);

        manager.startExerciseMeasure(false, exercise);
        assertEquals(List.of("busy", "busy"), events);
        // After close, the status packet that follows reaches no callback, since no "status 0" is
        // logged, and the next request is accepted without a busy event.
        manager.close();
        receive(0, 0x35, 0, 0);
        manager.startExerciseMeasure(false, exercise);
        assertEquals(List.of("busy", "busy"), events);
    }

    @Test
    public void connectionEventsGoToTheRequestAndTheListener() throws JSONException {
        ExerciseListener listener = new ExerciseListener() {
            public void onError() { events.add("listener error"); }
            public void onTimeout() { events.add("listener timeout"); }
            public void onDisconnected() { events.add("listener disconnected"); }
            public void onConnected() { events.add("listener connected"); }
            public void onExerciseData(ExerciseData d) { events.add("listener steps " + d.getSteps()); }
            public void onStatusCode(int code) { events.add("listener mode " + code); }
        };
        manager.setListener(listener);
        // 0x03, 0xE8 gives 768 + 232 = 1000; these first two packets are logged only through the
        // listener, since no exercise request is open yet.
        receive(0, 0x12, 0, 0x03, 0xE8, 0, 0, 0, 0);   // basic reading: 1000 steps
        receive(0, 0x1C, 0, 2);                        // current mode 2

        // No answer within 10 s: the timeout set by the request reaches both.
        manager.startExerciseMeasure(false, exercise);
        // idleFor advances the paused main looper's clock, running the timeout posted through the
        // Handler given to open without a real ten-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // In both the timeout and this error, the expected list shows the listener is told before
        // the request's callback.
        manager.bleCallback.onError();
        assertEquals(List.of("listener steps 1000", "listener mode 2", "listener timeout", "timeout",
                "listener error", "failed"), events);
    }

    @Test
    public void theDaysTotalsArriveAndALostLinkEndsTheSync() throws JSONException {
        manager.startUrbanSync(new UrbanSyncCallback() {
            public void onFinished() { events.add("finished"); }
            public void onFailed() { events.add("failed"); }
            public void onDeviceBusy() { events.add("busy"); }
            public void onTimeout() { events.add("timeout"); }
            public void onDataReceived(ExerciseData d) { events.add("steps " + d.getSteps() + " m " + d.getDistance()); }
        });
        // 0x04, 0xD2 gives 1024 + 210 = 1234 steps and 0, 90 gives 90 m; the trailing 0, 7 is not
        // checked.
        receive(0, 0x1B, 0, 0, 0x04, 0xD2, 0, 90, 0, 7);
        // Here a disconnect after the day's totals is reported through onFinished, not onFailed.
        manager.bleCallback.onDisconnected();
        assertEquals(List.of("steps 1234 m 90", "finished"), events);
    }

    @Test
    public void stepSyncCollectsNumberedPacketsIntoHourlyRecords() throws JSONException {
        final List<ExerciseData> result = new ArrayList<>();
        manager.startPedoSync(new PedoSyncCallback() {
            public void onError() { events.add("error"); }
            public void onTimeout() { events.add("timeout"); }
            public void onDisconnected() { events.add("disconnected"); }
            public void onConnected() { events.add("busy"); }
            public void onComplete(boolean ok, ArrayList<ExerciseData> list) {
                events.add("complete " + ok);
                if (list != null) result.addAll(list);
            }
        });
        // 16 bytes in 2 packets; each 8-byte record is hour, minute, steps, metres, kcal.
        receive(0, 0x21, 0, 0, 0, 16, 2);
        // After the packet number, the first record reads hour 9, minute 0, steps 0x01, 0x00 =
        // 256, 200 m and 10 kcal; the second record starts at hour 24, minute 30, and only those
        // two fields of it are checked.
        receive(0, 0x23, 0, 1, 9, 0, 0x01, 0x00, 0, 200, 0, 10, 24, 30, 0, 5, 0, 4);
        // Exactly two records come back, matching the 16 bytes announced in the header, so the
        // zero bytes in this packet add no third record.
        receive(0, 0x23, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Once the second of the two announced packets arrives, onComplete(true) is the only event
        // logged.
        assertEquals(List.of("complete true"), events);
        assertEquals(2, result.size());
        assertEquals(9, result.get(0).getHour());
        assertEquals(256, result.get(0).getSteps());
        assertEquals(200, result.get(0).getDistance());
        assertEquals(0, result.get(1).getHour());   // hour 24 is midnight
        assertEquals(30, result.get(1).getMinute());
    }

    @Test
    public void aRefusedSyncCompletesEmpty() throws JSONException {
        manager.startPpgSync(new PpgSyncCallback() {
            public void onError() { }
            public void onTimeout() { }
            public void onDisconnected() { }
            public void onConnected() { }
            public void onComplete(boolean ok, ArrayList<PpgSample> list) { events.add(ok + " " + list); }
        });
        // This 0x25 reply ends the PPG sync at once with false and a null list rather than an
        // empty one; string concatenation prints the null as "null".
        receive(0, 0x25, 0, 1, 0, 0, 0);
        assertEquals(List.of("false null"), events);
    }

    @Test
    public void theSavedMacNamesTheDevice() {
        assertNull(UrbanBleManager.getDevice(app));
        assertEquals(UrbanBleManager.State.NOT_SETTING, manager.getState());

        UrbanBleManager.saveMac(app, "AA:BB:CC:DD:EE:01");
        assertEquals("AA:BB:CC:DD:EE:01", UrbanBleManager.getDevice(app).getAddress());
        manager.open(app, new Handler(Looper.getMainLooper()));
        assertEquals(UrbanBleManager.State.DISCONNECTED, manager.getState());
        // isUsingTime starts false on a freshly opened manager, and setUsingTime, which takes no
        // argument, turns it true.
        assertFalse(manager.isUsingTime());
        manager.setUsingTime();
        assertTrue(manager.isUsingTime());
    }

    @Test
    public void aStepCountDuringExerciseReportsTheSteps() throws JSONException {
        manager.startExerciseMeasure(false, exercise);
        // Mode 0x44 is reported through onRecord, with the mode 68 as result and the count 0x01,
        // 0x2C = 300 as size; the trailing mode byte 2 does not appear.
        receive(0, 0x44, 0, 0x01, 0x2C, 2);                            // 300 steps so far, mode 2
        assertEquals(List.of("record 68 300"), events);
    }

    @Test
    public void connectingAgainClosesTheEarlierClient() {
        String mac = "AA:BB:CC:DD:EE:02";
        // Both calls pass the same arguments; the test checks only the GATT clients they leave
        // behind, not the completion callback.
        manager.connectDevice(mac, null, 60, 0, 170, 65, ok -> events.add("connected " + ok));
        manager.connectDevice(mac, null, 60, 0, 170, 65, ok -> events.add("connected " + ok));
        // The shadow device keeps each BluetoothGatt made for it, so two entries show a new client
        // per connect and the close state shows which one was released.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertFalse(shadowOf(gatts.get(1)).isClosed());
    }
}
