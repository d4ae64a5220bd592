/*
 * Notifies a listener of each device a scan finds.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {
	
	public void onDeviceFound(BluetoothDevice d);
	
}
