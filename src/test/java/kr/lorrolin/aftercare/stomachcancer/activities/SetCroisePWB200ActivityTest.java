/*
 * Exercises the band-pairing screen under Robolectric, with each test reading its results through
 * the shadows (toasts, dialogs, scan callbacks) and through UrbanBleManager.loadMac. Before any
 * activity is built, setUp enables the shadow Bluetooth adapter, clears the UrbanBleManager
 * singleton by reflection and stores a sex value in the user-info preferences. The first test
 * pushes scan results through the scanner's registered callback, taps a row and then drives the
 * GATT callback by hand. The second starts from a saved MAC, opens the help and disconnects. The
 * third declines Bluetooth and checks that a destroyed screen starts no scan when the adapter
 * later turns on.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import kr.lorrolin.efilcarem.doctoranswer.R;
import urban.ble.UrbanBleManager;

@RunWith(RobolectricTestRunner.class)
public class SetCroisePWB200ActivityTest {

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter enabled, the first test finds a scan callback registered right after
        // setup; the third test overrides this with STATE_OFF.
        shadowOf(adapter).setEnabled(true);
        // Nulls the static "instance" field so no manager object left by an earlier test is
        // reused.
        Field instance = UrbanBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.getSharedPreferences("PREF_SAVE_USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("KEY_SAVE_USER_Sex", "M").commit();
    }

    /**
     * Builds a scan result for a shadow device with no scan record, RSSI -50 and timestamp 0;
     * between the results the tests feed, only the MAC and the name vary.
     */
    private static ScanResult found(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return new ScanResult(device, null, -50, 0);
    }

    @Test
    public void listsScannedBandsAndTriesTheTappedOneWithoutTheBandsUuids() {
        // setup() runs create, start and resume, so the search layout is showing and the scan is
        // registered before the assertions.
        SetCroisePWB200Activity activity = Robolectric.buildActivity(SetCroisePWB200Activity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSearch).getVisibility());

        // Takes the first callback the activity registered with the shadow LE scanner, so results
        // are delivered directly rather than found by a real scan.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The three results are a band, a device named "Headset" and the same band again; one row
        // results, so the second name is filtered out and the repeated MAC is not listed twice.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found("AA:BB:CC:DD:EE:01", "URBAN-S 01"));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found("AA:BB:CC:DD:EE:02", "Headset"));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found("AA:BB:CC:DD:EE:01", "URBAN-S 01"));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's MAC text is the deviceSearchMacText string, then " : ", then the MAC.
        assertEquals(activity.getString(R.string.deviceSearchMacText) + " : AA:BB:CC:DD:EE:01",
                ((TextView) row.findViewById(R.id.txtMac)).getText().toString());

        // The link comes up, but the band's service can't be set up with the blanked UUIDs: the
        // attempt fails and nothing is saved.
        list.performItemClick(row, 0, 0);
        // getRemoteDevice gives the shadow device for that MAC, whose recorded GATT connections
        // show that the tap opened one.
        BluetoothDevice band = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        // Calls the activity's own GATT callback with link-up and then discovery-done, in the
        // order a device would report them.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // Lets a simulated second of posted main-thread work run, including the failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(activity.getString(R.string.deviceConnectFail), ShadowToast.getTextOfLatestToast());
        // A null MAC shows that the failed attempt saved nothing.
        assertNull(UrbanBleManager.loadMac(app));
    }

    @Test
    public void aSavedBandIsShownUntilItIsDisconnected() {
        // A MAC saved before the screen starts makes it open in its connected state, showing that
        // MAC.
        UrbanBleManager.saveMac(app, "AA:BB:CC:DD:EE:01");
        SetCroisePWB200Activity activity = Robolectric.buildActivity(SetCroisePWB200Activity.class).setup().get();
        assertEquals(activity.getString(R.string.deviceSearchMacText) + " : AA:BB:CC:DD:EE:01",
                ((TextView) activity.findViewById(R.id.txtMac)).getText().toString());
        activity.findViewById(R.id.topBtnRight).performClick();   // the help
        // The latest dialog is the help that the click just opened.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnHelpClose).performClick();
        assertFalse(help.isShowing());

        // Disconnecting clears the saved MAC, shows the search layout again and toasts success, as
        // the next three asserts check.
        activity.findViewById(R.id.btnDisconnect).performClick();
        assertNull(UrbanBleManager.loadMac(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(activity.getString(R.string.deviceDisConnectSuccess), ShadowToast.getTextOfLatestToast());
    }

    /** Bluetooth that the user declines to switch on. */
    @Implements(BluetoothAdapter.class)
    public static class DeclinedAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    @Test
    @Config(shadows = DeclinedAdapter.class)
    public void aClosedScreenStopsWaitingForBluetooth() {
        // With the adapter off, setup shows an AlertDialog asking for Bluetooth; its positive
        // button is pressed on the next line, and because enable() fails, the screen is left
        // waiting for the adapter.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        ActivityController<SetCroisePWB200Activity> screen = Robolectric.buildActivity(SetCroisePWB200Activity.class).setup();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen is destroyed while still waiting, before the adapter turns on.
        screen.destroy();

        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty callback set shows that turning the adapter on after the destroy started no
        // scan.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
