/*
 * Lets the user pair a BLE device and keeps the app's saved MAC address in step with it. onCreate
 * opens UrbanBleManager with this activity's handler and then checks Bluetooth. If Bluetooth is
 * off, the user is asked to enable it and the screen polls until it is on. Once it is on, the
 * screen either shows the saved MAC or switches to the search layout and scans. Found devices go
 * into foundDevices, which DeviceListAdapter reads directly. Tapping a row connects using the
 * user's profile values, and the disconnect button forgets the saved MAC and scans again.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import app.dialog.CroiseHelpDialog;
import app.ui.BaseActivity;

import app.ble.BaseBleManager;
import app.ble.ScanCallback;

import urban.ble.ConnectCallback;

import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import urban.ble.UrbanBleManager;

import util.AppLog;

public class SetCroisePWB200Activity extends BaseActivity {

	public static final String TAG = SetCroisePWB200Activity.class.getSimpleName();


    View connectLayout;
    View searchLayout;

    TextView macText;

    Button disconnectButton;
    Button searchButton;

    ListView deviceListView;
    DeviceListAdapter deviceAdapter;

    /**
     * Keyed by device address, so repeated sightings of one device make a single row. startScan
     * replaces the map with a new one rather than clearing it, and the adapter always reads
     * whichever map this field currently holds.
     */
    HashMap<String, BluetoothDevice> foundDevices = new HashMap<>();

    /**
     * Created on the main thread in onCreate. It is handed to UrbanBleManager.open and also
     * carries the delayed Bluetooth polling in retryCheckBluetooth.
     */
    Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_croise_pwb200);
		
		setTitleResId(R.string.mainDrawerMenu08);
		setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		connectLayout = findViewById(R.id.layoutConnect);
		searchLayout = findViewById(R.id.layoutSearch);

		macText = findViewById(R.id.txtMac);


		disconnectButton = findViewById(R.id.btnDisconnect);
		searchButton = findViewById(R.id.btnSearch);

		deviceListView = findViewById(R.id.listview);

		disconnectButton.setOnClickListener(buttonClickListener);
		searchButton.setOnClickListener(buttonClickListener);

		// This is only the starting state; reconnectSavedDevice picks the final layout once
		// Bluetooth is known to be on.
		connectLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.INVISIBLE);


		deviceAdapter = new DeviceListAdapter();
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(deviceClickListener);

		handler = new Handler();

		// Runs before checkBluetooth because that path can start a scan on this same manager
		// instance.
		UrbanBleManager.getInstance().open(getApplicationContext(), handler);

		checkBluetooth();

		setRightButton(R.drawable.title_info, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CroiseHelpDialog croiseHelpDialog = new CroiseHelpDialog(SetCroisePWB200Activity.this);
				croiseHelpDialog.show();
			}
		});
	}

    /**
     * The dialog is not cancelable, so the user must choose. Yes asks the system to enable
     * Bluetooth and starts polling, and No closes the screen. If Bluetooth is already on, the
     * method goes straight to reconnectSavedDevice.
     */
    private void checkBluetooth() {
		if(BaseBleManager.isBluetoothEnabled(this) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bluetoothOffMsg)
					.setCancelable(false)
					.setPositiveButton(R.string.text_Yes, new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									BaseBleManager.enableBluetooth(SetCroisePWB200Activity.this);
									retryCheckBluetooth();
								}
							})
					.setNegativeButton(R.string.text_No, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			reconnectSavedDevice();
		}
	}

	// polls every 500 ms until bluetooth has been switched on or the screen is gone
	private void retryCheckBluetooth() {
		if(BaseBleManager.isBluetoothEnabled(this) == false) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The destroyed check runs inside the posted task, so once the screen is gone
					// the next tick does nothing and posts no further task.
					if (!isDestroyed()) retryCheckBluetooth();
				}
			}, 500);
		} else {
			reconnectSavedDevice();
		}
	}

    /**
     * Only chooses the layout; no connection is opened here. A non-null MAC from loadMac shows the
     * connect layout with that address. A null MAC shows the search layout and starts scanning.
     */
    private void reconnectSavedDevice() {
		String mac = UrbanBleManager.loadMac(getApplicationContext());
		AppLog.debug(TAG, "--- re connect Croise device mac : " + mac);
		if(mac != null) {
			connectLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.INVISIBLE);
			macText.setText(getString(R.string.deviceSearchMacText) + " : " + mac);
		} else {
			connectLayout.setVisibility(View.INVISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			startScan();
		}
	}

	// set device detect process
	public void startScan() {
		// The reset and refresh go through the UI thread because the adapter reads foundDevices
		// while the list draws.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				foundDevices = new HashMap<>();
				deviceAdapter.notifyDataSetChanged();
			}
		});
		// Called with false and a null callback before the new scan, the same way onDestroy and a
		// successful connect end scanning.
		UrbanBleManager.getInstance().scanDevices(false, null); // 초기화
		UrbanBleManager.getInstance().scanDevices(true, new ScanCallback() {
			@Override
			public void onDeviceFound(BluetoothDevice device) {
				AppLog.debug(TAG, "scanDevice getAddress : " + device.getAddress());
				AppLog.debug(TAG, "scanDevice save size : " + foundDevices.size());
				// Only the first sighting of an address is stored and triggers a list refresh;
				// later sightings only log. The refresh is posted with runOnUiThread so the
				// adapter is notified on the UI thread.
				if(foundDevices.get(device.getAddress()) == null) {
					foundDevices.put(device.getAddress(), device);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							deviceAdapter.notifyDataSetChanged();
							AppLog.debug(TAG, "adapter notifyDataSetChanged ~");
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		UrbanBleManager.getInstance().scanDevices(false, null); // 초기화
		super.onDestroy();
	}

	/**
	 * Presents each entry of foundDevices as one row showing its address. Count and positions come
	 * straight from the map, so the list changes whenever the map does.
	 */
	public class DeviceListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public DeviceListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public BluetoothDevice getItem(int position) {
			int i = 0;
			for (Map.Entry<String, BluetoothDevice> entry: foundDevices.entrySet()) {
				if(i == position) {
					return entry.getValue();
				}
				i++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return foundDevices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			ViewHolder holder = null;

			// A row is inflated only when there is no recycled view; a recycled view keeps its
			// ViewHolder in its tag, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_set_croise_search, parent, false);
				holder.macText = view.findViewById(R.id.txtMac);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			// The position comes from the ListView and is below getCount, so getItem finds an
			// entry here.
			holder.macText.setText(getString(R.string.deviceSearchMacText) + " : " + getItem(position).getAddress());

			return view;
		}

		private class ViewHolder {
			TextView macText;
		}
	}

    /**
     * Reads the tapped device, shows a progress dialog and passes the address plus age, gender
     * code, height and weight from UserInfo to connectDevice. The result is handled on the UI
     * thread. On success the MAC is saved for reconnectSavedDevice, the connect layout is shown
     * and scanning stops. On failure only a toast appears and the search list stays.
     */
    AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final BluetoothDevice device = deviceAdapter.getItem(position);
			showProgress(R.style.BlankDialog);
			int age = UserInfo.getAge(getApplicationContext());
			int sex = UserInfo.getGenderCode(getApplicationContext());
			int height = UserInfo.getHeight(getApplicationContext());
			int weight = UserInfo.getWeight(getApplicationContext());

			AppLog.debug(TAG, "UserInfo  age : " + age + " , sex : " + sex + " , height : " + height + " , weight : " + weight);

			UrbanBleManager.getInstance().connectDevice(device.getAddress(), null, age, sex, height, weight, new ConnectCallback() {
				@Override
				public void onConnectResult(boolean isSuccess) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppLog.debug(TAG, "~ Croise onConnect isSuccess : " + isSuccess);
							// The progress dialog is dismissed on both outcomes before the branch
							// runs.
							dismissProgress();
							if(isSuccess) {
								UrbanBleManager.saveMac(getApplicationContext(), device.getAddress());
								macText.setText(getString(R.string.deviceSearchMacText) + " : " + device.getAddress());
								connectLayout.setVisibility(View.VISIBLE);
								searchLayout.setVisibility(View.INVISIBLE);
								UrbanBleManager.getInstance().scanDevices(false, null);
								AppLog.showToast(SetCroisePWB200Activity.this, R.string.deviceConnectSuccess);
							} else {
								AppLog.showToast(SetCroisePWB200Activity.this, R.string.deviceConnectFail);
							}
						}
					});
				}
            });
        }
	};


	/**
	 * Shared by both buttons, which are told apart by reference. Disconnect saves a null MAC, so
	 * the next visit to this screen goes to search, and then rescans. Search only restarts the
	 * scan, which empties the list first.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( v == disconnectButton) {
				UrbanBleManager.getInstance().disconnect();
				UrbanBleManager.saveMac(getApplicationContext(), null);
				connectLayout.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				startScan();
				AppLog.showToast(SetCroisePWB200Activity.this, R.string.deviceDisConnectSuccess);
			} else if ( v == searchButton) {
				startScan();
			}
        }
    };

}
