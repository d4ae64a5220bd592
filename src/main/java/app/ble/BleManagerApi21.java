/*
 * Replaces the legacy scan with BluetoothLeScanner for API 21 and later, while keeping the
 * inherited connection and notification logic. Scan results feed the same connectToScannedDevice
 * and scanListener path as the base class. Scan failures and scanner start errors are reported
 * through onError. Failure code 2 additionally cycles the Bluetooth adapter off and on.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import util.AppLog;

import org.json.JSONException;

@SuppressLint("NewApi")
public class BleManagerApi21 extends BaseBleManager {
    public static final String TAG2 = "b";

    /**
     * Null until initialize() runs; it also stays null while Bluetooth is switched off, which is
     * why scanLeDevice re-initializes when it is null.
     */
    BluetoothLeScanner leScanner;

    public BleManagerApi21(Context context, Handler handler) {
    	super(context,handler);
	}
    
	/**
	 * The imported android.bluetooth.le.ScanCallback shadows app.ble.ScanCallback in this file, so
	 * this is the platform type, not the listener interface.
	 */
	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
			for (ScanResult result : results) {
				AppLog.log("ScanResult - Results", result.toString());
			}

		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			Log.e("Scan Failed", "Error Code: " + errorCode);
			// On error code 2 the adapter is switched off and back on
			if ( errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
				// Re-enabling uses a fresh default adapter after 1000 ms; onError is reported
				// immediately, before that restart completes.
				adapter.disable();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppLog.log(TAG2, "bluetooth adapter try to enable");
						BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
						bt.enable();
					}
				}, 1000);
			}
			if (connectionCallback != null) {
				try {
					connectionCallback.onError();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			BluetoothDevice d = result.getDevice();
			AppLog.log(TAG2, "mScanCallback - Results : " + d.getName());
			if (!targetName.equalsIgnoreCase("없음")) {
				connectToScannedDevice(d);
			}
			if (scanListener != null) {
				scanListener.onDeviceFound(d);
			}
		}
	};

	@Override
	public void initialize() {
		// Unlike the base class, this takes the default adapter instead of asking
		// BluetoothManager.
		adapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = adapter.getBluetoothLeScanner();
		state = ConnectionState.STATE_DISCONNECTED;
	}
	
	
	
	@Override
	public void scanLeDevice(final boolean enable) {
		try {
			if (adapter == null || leScanner == null) {
				initialize();
			}
			AppLog.log(TAG2, "BLEManager_21over scanLeDevice enable = " + enable);
			if (enable) {
				// Starting with no filters or settings delivers individual results to
				// onScanResult.
				leScanner.startScan(scanCallback);
			} else {
				leScanner.stopScan(scanCallback);
			}
		} catch( Exception e){
			e.printStackTrace();
			// A scan that could not start is reported like a failed one.
			if (enable && connectionCallback != null) {
				try {
					connectionCallback.onError();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	
}
