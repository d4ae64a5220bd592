/*
 * Callbacks BaseBleManager uses to report GATT data, connection changes, descriptor setup
 * completion, errors and connect timeouts to its owner.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.json.JSONException;

public interface BleCallback {

	void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) throws JSONException;
	void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	void onConnected();
	void onDisconnected() throws JSONException;
	void onIndicationsEnabled();
	void onNotificationsEnabled() throws JSONException;
	void onError() throws JSONException;
	void onConnectTimeout() throws JSONException;

}
