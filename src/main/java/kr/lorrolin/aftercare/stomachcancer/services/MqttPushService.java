/*
 * Keeps an Android background service connected to an MQTT broker, subscribes it to notice,
 * personal, broadcast and chat topics for the logged-in user, and turns each arriving message into
 * a notification or a call to bound clients. Intents with the start, stop, keep-alive or reconnect
 * action come through onStartCommand, which runs onStart on an AsyncTask; start binds, calls
 * connect and registers a connectivity receiver, and stop undoes these. The static connection, the
 * started flag mirrored into preferences as isStarted, and the last parsed message fields are
 * shared between messageArrived, sendChatMessage and the handler. AlarmManager drives keep-alives,
 * backoff reconnects and a repeating broadcast that restarts the service.
 */
package kr.lorrolin.aftercare.stomachcancer.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ibm.mqtt.MqttException;

import mqtt.MqttCallback;
import mqtt.MqttClient;
import mqtt.MqttConnectionFactory;
import mqtt.MqttPersistence;

import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.aftercare.stomachcancer.receivers.BootCompleteReceiver;

import org.json.JSONObject;

import push.PushCallback;
import push.PushService;

public class MqttPushService extends Service {

	/**
	 * The one broker connection, held statically; null means not connected, and
	 * reconnectIfNecessary connects only while it is null.
	 */
	private static MqttConnection connection = null;

	private static Context			appContext = null;

	/**
	 * Passed to client.connect; false asks the broker to keep the session and its subscriptions
	 * across reconnects.
	 */
	private static boolean			cleanSession = false;

	// The broker should not retain any messages.
	private static boolean			publishRetained = false;

	// Quality of Service (QoS)
	private static int 				publishQos = 1;
	/**
	 * One QoS entry per topic filter; subscribe passes it with the four-entry PUSH_TOPIC array, so
	 * both must keep the same length.
	 */
	private static int 				qosLevels[] = { 1, 1, 1, 1};
	/**
	 * In seconds, used both as the MQTT keep-alive given to connect and as the alarm period in
	 * startKeepAlives (30 gives 30000 ms).
	 */
	private static short 			keepAliveInterval = 30;
	/**
	 * Integer.getInteger reads the system property and falls back to 1883 when it is unset or not
	 * a number.
	 */
	private static int 				port = Integer.getInteger("push.broker.port", 1883);
	/**
	 * Changed only through setStarted, which also writes the isStarted preference so the two stay
	 * in step.
	 */
	private boolean					started = false;

	/* publish Message */
	// Content Field
	public String 					rawMessage;
	/**
	 * Set by messageArrived from the latest payload; the handler reads it and stops broadcasting
	 * while it is null.
	 */
	public JSONObject   			messageJson;
	public String 					messageId;
	/**
	 * Start of the backoff window handed to scheduleReconnect; set in onCreate and again after
	 * each successful connect.
	 */
	private long 					lastConnectTime;
	public String 					fromSubsId;
	public String 					fromSubsName;
	public String 					toSubsId;
	public String 					message;
	public String 					sendDate;

	private static MqttPersistence	persistence = null;
	/**
	 * Routing flags written by messageArrived: bAll marks topics outside the app prefix, bPush
	 * marks push topics, bNoti marks notice topics. The handler forwards chats only while bPush is
	 * false.
	 */
	public boolean 					bAll = false;
	public boolean 					bPush = false;
	public boolean 					bNoti = false;
	/**
	 * The four action strings are built from this prefix, so the alarms and any outside starter
	 * must use the same prefix.
	 */
	public static String 			actionPrefix = "mqtt";

	// action에 대해 사용될 약어 설정
	private static final String START_ACTION = MqttPushService.actionPrefix
			+ ".START";
	private static final String STOP_ACTION = MqttPushService.actionPrefix
			+ ".STOP";
	private static final String KEEP_ALIVE_ACTION = MqttPushService.actionPrefix
			+ ".KEEP_ALIVE";
	/**
	 * scheduleReconnect and cancelReconnect build identical intents with request code 0, so the
	 * cancel matches the alarm that was set.
	 */
	private static final String RECONNECT_ACTION = MqttPushService.actionPrefix
			+ ".RECONNECT";

	private ConnectivityManager connectivityManager;
	private SharedPreferences prefs;

	/**
	 * Empty connection whose only role is to hold a binding from start; stop unbinds this same
	 * instance, which is why it is static.
	 */
	public static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Set from outside; when true, chats reach bound clients through handler message 1 instead of
	 * a notification.
	 */
	public static boolean talkFragmentState = false;

	private void logMessage(String text, Throwable e)
	{

		if (e != null)
		{
			Log.e("MqttPush", text, e);
		}
		else
		{
			Log.i("MqttPush", text);
		}
	}


	/**
	 * Synchronized with connect, start, stop and keepAlive, so a connectivity broadcast and a
	 * reconnect alarm cannot build two connections at once. All exceptions are caught so a failed
	 * attempt does not crash the receiver or the onStart path.
	 */
	private synchronized void reconnectIfNecessary()
	{

		try
		{

			if(connection == null)
			{
				log("Reconnecting ...");
				connect();
			}

		}
		catch (Exception e)
		{

			Log.e("push.trace", "reconnectIfNecessary Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

	/**
	 * Schedules a repeating broadcast that restarts the MQTT Service.
	 */
	private void registerRestartAlarm()
	{
		Log.e("push.trace", "registerRestartAlarm.. ");
		// unregisterRestartAlarm builds the same intent, action and request code, so its cancel
		// matches this alarm.
		Intent intent = new Intent(this, BootCompleteReceiver.class);
		intent.setAction("ACTION.Restart.MQTTService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		// Elapsed-realtime clock with wakeup: for an uptime of 100000 ms the first broadcast fires
		// at 105000 ms, then every 5000 ms after.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 5 * 1000;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,5 * 1000, sender);
	}


	/**
	 * Handles a chat message: hands it to the registered callbacks when the
	 * talk screen is active, otherwise shows a notification.
	 */
	private void sendChatMessage()
	{
		boolean isPush = LoginActivity.isTalkPushState(appContext);
		boolean isAppExitState = LoginActivity.isAppExitState(appContext);

		Log.e("push.trace", "sendChatMessage isExit : " + isAppExitState + ", isPush: " + isPush + ", mbTalkFragmentState" + talkFragmentState);

		// When the app is marked exited, a set push state or an active talk screen leads to a
		// notice notification; otherwise a chat notification is shown. When not exited, an active
		// talk screen gets the message through the handler, else a chat notification is shown.
		if(isAppExitState)
		{
			Log.e("push.trace", "앱이 종료 되었었고 ..");
			if(isPush || talkFragmentState)
			{

				if(talkFragmentState)
				{
					Log.e("push.trace", "건강톡톡 화면을 띄운 상태에서 종료된 경우이다.");
				}

				if(handler != null)
				{
					// Drops any queued message 1 so the handler does not also forward this chat to
					// clients after the notification.
					handler.removeMessages(1);
				}


				Log.e("push.trace", "푸시 메세지이다.");
				// Setting the push state makes the next chat in exit state take this notification
				// branch as well.
				LoginActivity.setTalkPushState(getApplicationContext(), true);
				showNotification("건강톡톡을 확인하세요.");

			}
			else
			{

				Log.e("push.trace", "푸시는 아니고 ..");

				if(talkFragmentState)
				{
					Log.e("push.trace", "건강톡톡 화면이 활성화 되어있다.");
					// The handler was created with the service's looper, so the broadcast to
					// clients runs on that thread, not on the AsyncTask.
					handler.sendEmptyMessage(1);

				}
				else
				{
					Log.e("push.trace", "건강톡톡 화면이 활성화 되어있지 않아서 푸시 메세지로 발송한다.");
					LoginActivity.setTalkPushState(getApplicationContext(), true);
					showChatNotification("건강톡톡을 확인하세요.");
				}

			}
		}
		else
		{
			Log.e("push.trace", "앱은 종료되지 않았었고 ..");

			if(talkFragmentState)
			{
				Log.e("push.trace", "건강톡톡 화면이 활성화 되어있다.");
				handler.sendEmptyMessage(1);

			}
			else
			{
				Log.e("push.trace", "건강톡톡 화면이 활성화 되어있지 않아서 푸시 메세지로 발송한다.");
				LoginActivity.setTalkPushState(getApplicationContext(), true);
				showChatNotification("건강 톡톡을 확인하세요.");

			}
		}

	}

	/**
	 * Acts only on what == 1. For each registered PushCallback it sends the raw JSON text to
	 * onRequestLogin when the sender id equals the logged-in user number, otherwise to onMessage;
	 * nothing is sent while bPush is true. beginBroadcast and finishBroadcast must be paired,
	 * which holds because the loop leaves with break, not return.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String login_id = "";
			int i = 0, N = 0;

			if (msg.what == 1)
			{
				N = callbacks.beginBroadcast();
				for(i = 0 ; i<N;i++)
				{
					try
					{
						login_id = LoginActivity.getUserNumber(MqttPushService.appContext);
						if(null == messageJson)
						{
							Log.e("push.trace", "mJon Data is Null...");
							break;
						}

						if(bPush == false)
						{

							if(fromSubsId.equals(login_id))
							{
								callbacks.getBroadcastItem(i).onRequestLogin(rawMessage);
							}
							else
							{
								callbacks.getBroadcastItem(i).onMessage(rawMessage);
							}
						}
					} catch (RemoteException e)
					{
						// A failing client is logged and the loop moves on to the next callback.
						Log.e("push.trace", e.toString());
					}

				}
				callbacks.finishBroadcast();

				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					Log.e("push.trace", e.toString());
				}
				// Clears copies of message 1 queued during the broadcast so the same message is
				// not sent twice.
				handler.removeMessages(1);
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}

	});

	/**
	 * RemoteCallbackList tracks the binder clients and drops those whose process dies.
	 */
	final RemoteCallbackList<PushCallback> callbacks = new RemoteCallbackList<PushCallback>();
	/**
	 * Returned by onBind; addCallback simply delegates to registerCallback, and both return false
	 * for a null callback.
	 */
	private final PushService.Stub binder = new PushService.Stub()
	{
		@Override
		public boolean addCallback(PushCallback callback)
		{

			if (null != callback)
			{
				return registerCallback(callback);

			} else
			{

				return false;
			}

		}

		@Override
		public boolean registerCallback(PushCallback callback)
		{

			if (null != callback)
			{
				return callbacks.register(callback);

			} else
			{
				return false;
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binds only for the push action that start uses for its own bindService call; any other
		// action gets no binder.
		if(intent.getAction().equals("intent.action.push.msg.service"))
		{
			Log.e("push.trace", "onBind.. :: " + intent.getAction());
			return binder;
		}
		else
		{
			return null;
		}

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		log("Creating service");
		appContext = getApplicationContext();

		// The restart alarm is armed from creation on; only STOP_ACTION cancels it, through
		// unregisterRestartAlarm.
		registerRestartAlarm();

		lastConnectTime = System.currentTimeMillis();

		// Get instances of preferences, connectivity manager and notification manager
		prefs = getSharedPreferences("MqttPush", MODE_PRIVATE);
		// prefs and connectivityManager must be set before restartIfCrashed, which reads isStarted
		// and may reach connect and isNetworkConnected.
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		//  푸시 종료 복구 수단1. 비정상 종료 시 자동 재시작
		restartIfCrashed();

	}


	/**
	 * Registered in start only once started is true, unregistered in stop. With a network it
	 * reconnects if the connection is null; without one it disconnects, cancels any pending
	 * reconnect alarm and clears the connection.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			try
			{
				// A missing NetworkInfo extra counts as not connected.
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO);
				boolean isConnected = networkInfo != null && networkInfo.isConnected();

				log("Connectivity changed: connected=" + isConnected);

				if (isConnected)
				{
					reconnectIfNecessary();

				}
				else if (connection != null)
				{
					// if there no connectivity, make sure MQTT connection is destroyed
					connection.disconnect();
					cancelReconnect();
					connection = null;
				}
			}
			catch (Exception e)
			{
				Log.e("push.trace", "BroadcastReceiver mConnectivityChanged Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
			}

		}
	};


	/*
     * Notice when service is shutting down.
	 */
	@Override
	public void onDestroy()
	{
		Log.e("push.trace", "Service destroyed (started=" + started + ")");

		// Destroyed while connected: stop, and let the restart alarm bring the service back. After
		// a stop action started is false and the alarm stays cancelled.
		if(started == true)
		{
			stop();
			registerRestartAlarm();
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Runs on the AsyncTask thread; the synchronized start, stop, keepAlive and connect keep
		// these actions from overlapping.
		super.onStart(intent, startId);
		log("Service started with intent=" + intent);

		// Handle intent accordingly
		if (intent.getAction().equals(STOP_ACTION))
		{
			Log.e("push.trace", "ACTION_STOP");
			// The restart alarm is cancelled after stop so the service is not brought back, then
			// stopSelf ends it.
			stop();
			unregisterRestartAlarm();
			stopSelf();
		}
		else if (intent.getAction().equals(START_ACTION))
		{
			Log.e("push.trace", "ACTION_START");
			start();
		}
		else if (intent.getAction().equals(KEEP_ALIVE_ACTION))
		{
			Log.e("push.trace", "ACTION_KEEPALIVE");
			keepAlive();
		}
		else if (intent.getAction().equals(RECONNECT_ACTION))
		{
			Log.e("push.trace", "ACTION_RECONNECT");

			// A reconnect alarm does nothing without an active network.
			if (isNetworkConnected())
			{
				reconnectIfNecessary();
			}
		}
	}

	/**
	 * Carries the intent to onStart off the main thread; the start id travels as the startid extra
	 * that onStartCommand adds.
	 */
	private class StartTask extends AsyncTask<Intent, Void , Void>
	{
		@Override
		protected Void doInBackground(Intent... intents)
		{
			Log.e("push.trace", "onStartCommand in MQTTStartAsyncTask ..");

			if(intents[0] != null)
			{
				int startId = intents[0].getIntExtra("startid", 0);
				onStart(intents[0], startId);
			}
			else
			{
				Log.e("push.trace", "intent is Null...");
				registerRestartAlarm();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e("push.trace", "onStartCommand out MQTTStartAsyncTask ..");

		if(intent != null)
		{
			intent.putExtra("startid", startId);
			try{
				// connect opens a network link, so onStart runs on the AsyncTask rather than the
				// main thread.
				new StartTask().execute(intent);
			}
			catch(Exception e)
			{
				Log.e("push.trace", "MqttPushService Exception : " + e.toString());
			}
		}
		else
		{
			Log.e("push.trace", "intent is Null...");
			registerRestartAlarm();
		}

		return START_STICKY;
	}

	// Binds the service and connects to the broker
	private synchronized void start()
	{
		Log.e("push.trace", "synchronized void start call .. ");
		try
		{
			// setPackage makes the implicit push action resolve to this app, matching the action
			// check in onBind.
			Intent serviceIntent = new Intent().setAction("intent.action.push.msg.service");
			serviceIntent.setPackage(getPackageName());
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

			log("Starting service...");

			// Do nothing, if the service is already running.
			if (started)
			{
				Log.w("MqttPush", "Attempt to start connection that is already active");
				return;
			}

			// Establish an MQTT connection
			connect();

			// Register a connectivity listener, once connect has marked the service started, as
			// stop unregisters it only then
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction ("android.net.conn.CONNECTIVITY_CHANGE");

			// started stays false when connect found no device ID; then no receiver is registered,
			// and stop, which returns early while not started, never unregisters one.
			if (started)
			{
				registerReceiver(connectivityReceiver, intentFilter);
			}
		}
		catch(Exception e)
		{
			Log.e("push.trace", "MqttPushService synchronized start Exception : " + e.toString());
		}

	}

	// Disconnects from the broker.
	private synchronized void stop()
	{
		Log.e("push.trace", "synchronized void stop call .. ");

		try{
			// Do nothing, if the service is not running.
			if (!started)
			{
				Log.w("MqttPush", "Attempt to stop connection not active.");
				return;
			}

			// started is cleared below so a later onDestroy skips its stop-and-restart branch.
			unbindService(serviceConnection);
			Intent serviceIntent = new Intent(this, MqttPushService.class);
			stopService(serviceIntent);

			setStarted(false);

			// Unregister the connectivity listener
			unregisterReceiver(connectivityReceiver);

			// Cancels a pending reconnect alarm so it cannot reconnect after stop.
			cancelReconnect();

			// Destroy the MQTT connection if there is one
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}

			if(handler != null)
			{
				Log.e("push.trace", "Chat Handle Stop..");
				handler.removeMessages(1);
			}

		}
		catch(Exception e){
			Log.e("push.trace", "synchronized void stop Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}

	}


	/**
	 * Backoff: if the last attempt began less than the stored interval ago, the interval is
	 * multiplied by four and capped at 1800000 ms, else reset to 10000 ms. From 10000 with elapsed
	 * 3000 it goes 40000, 160000, 640000, then min(2560000, 1800000) = 1800000; elapsed 20000
	 * against 10000 resets it to 10000.
	 */
	public void scheduleReconnect(long startTime)
	{
		try
		{
			SharedPreferences prefs = this.prefs;
			long interval = prefs.getLong("retryInterval", 10000L);
			long now = System.currentTimeMillis();
			long elapsed = now-startTime;

			// Compute the new interval
			if (elapsed < interval)
			{
				interval = Math.min(4*interval, 1800000L); // maxInterval
			}
			else
			{
				interval=10000L;			// default
			}


			// Save the new interval
			prefs.edit().putLong("retryInterval", interval).commit();

			// Schedule a reconnect

			Intent intent = new Intent();
			intent.setClass(this, MqttPushService.class);
			intent.setAction(RECONNECT_ACTION);
			PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP fires RECONNECT_ACTION into onStart at now plus interval; setting the
			// same PendingIntent again replaces the earlier alarm.
			alarm.set(AlarmManager.RTC_WAKEUP, now+interval, pending);

		}
		catch (Exception e)
		{
			Log.e("push.trace", "scheduleReconnect Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

	public void cancelReconnect()
	{
		try
		{
			Intent i = new Intent();
			i.setClass(this, MqttPushService.class);
			i.setAction(RECONNECT_ACTION);
			PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(pi);
		}
		catch(Exception e)
		{
			Log.e("push.trace", "cancelReconnect Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

	private void log(String message)
	{
		logMessage(message, null);
	}
	private void setStarted(boolean started)
	{
		// The persisted flag is what restartIfCrashed reads in a fresh instance, whose field
		// starts out false.
		prefs.edit().putBoolean("isStarted", started).commit();
		this.started=started;
	}
	// Schedules the keep-alive alarm that stopKeepAlives cancels: a KEEP_ALIVE_ACTION every keepAliveInterval seconds
	private void startKeepAlives()
	{
		Intent i = new Intent();
		i.setClass(this, MqttPushService.class);
		i.setAction(KEEP_ALIVE_ACTION);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepAliveInterval * 1000L,
				keepAliveInterval * 1000L, pi);
	}

	private void stopKeepAlives()
	{
		Log.e("push.trace", "stopKeepAlives ..." );
		try
		{
			Intent i = new Intent();
			i.setClass(this, MqttPushService.class);
			i.setAction(KEEP_ALIVE_ACTION);
			// Same intent and request code as startKeepAlives, so this cancels that repeating
			// alarm.
			PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(pi);
		}
		catch(Exception e)
		{
			Log.e("push.trace", "stopKeepAlives Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

	/**
	 * Cancel Restart Alarm to restart MQTT Service.
	 */
	private void unregisterRestartAlarm()
	{
		Log.e("push.trace", "unregisterRestartAlarm.. ");
		Intent intent = new Intent(this, BootCompleteReceiver.class);
		intent.setAction("ACTION.Restart.MQTTService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	// Checks if the Service was marked as started

	private boolean isStarted()
	{
		// Reads the preference rather than the field, since after a kill the new instance's field
		// is still false.
		return prefs.getBoolean("isStarted", false);
	}

	// Attempts to connect to the mqtt broker and register
	private synchronized void connect()
	{
		// The client ID is built from the device ID, so without it no connection is tried and
		// started is left unchanged.
		if(this.prefs.getString("deviceID", null) == null)
		{
			Log.e("push.trace", "Device ID not found ..");
		}
		else
		{
			String host = "";

			try
			{
				Log.e("push.trace", "Connecting...");

				// Host comes from a system property, with the loopback address when it is unset.
				host = System.getProperty("push.broker.host", "127.0.0.1");
				connection = new MqttConnection(host);
				startKeepAlives();

			}
			catch (MqttException e)
			{
				// A reconnect alarm is scheduled only with a network, timed from lastConnectTime.
				Log.e("push.trace", "connect is MqttException : " +  (e.getCause() != null ?  e.getCause() : "e.getCause is Null .." ));
				// schedule a reconnect
				if (isNetworkConnected())
				{
					scheduleReconnect(lastConnectTime);
				}
			}

			// save start state
			setStarted(true);
		}

	}

	/**
	 * Crash 발생 시 MQTT Push Service Re-Start
	 */
	private void restartIfCrashed()
	{
		// A set isStarted at creation means the last instance did not stop through stop; the old
		// keep-alive alarm is cancelled and start reconnects and schedules new keep-alives.
		if (isStarted())
		{
			log("Handling crashed service...");

			// Stop keep-alives
			stopKeepAlives();

			start();
		}
	}

	// Info of network
	private boolean isNetworkConnected()
	{
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null)
		{
			return false;
		}
		return info.isConnected();
	}

	// send a keep alive to the mqtt broker to keep the TCP link active
	private synchronized void keepAlive()
	{
		try
		{
			// Sends only while started and connected; a failed send drops the connection and
			// cancels any pending reconnect alarm.
			if ((started == true) && (connection != null))
			{
				connection.sendKeepAlive();
			}
		}
		catch(MqttException e)
		{
			Log.e("push.trace", "synchronized void keepAlive MqttException : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
			connection.disconnect();
			connection = null;
			cancelReconnect();
		}
	}


	/**
	 * Its constructor connects, subscribes to four topic filters and registers itself as callback;
	 * messageArrived routes payloads by topic, and connectionLost clears the shared connection and
	 * reconnects when a network exists.
	 */
	public class MqttConnection implements MqttCallback
	{

		private MqttClient client = null;

		public MqttConnection(String brokerHostName) throws MqttException
		{
			// create a client and connect
			client = MqttConnectionFactory.createClient("tcp://" + brokerHostName + "@" + port, persistence);
			// Device ID, then "smc-", then the user number: device "abc" and user 42 give
			// "abcsmc-42", and split("-")[1] below yields "42" only while the device ID has no
			// hyphen.
			String clientID = MqttPushService.this.prefs.getString("deviceID", null) + "smc-" + LoginActivity.getUserNumber(appContext);
			Log.e("push.trace","connect > Client ID 'deviceID' & 'smc-' : " +  clientID);

			client.connect(clientID, cleanSession, keepAliveInterval);
			client.setCallback(this);

			String user_no = clientID.split("-")[1];
			Log.e("push.trace","connect > clientID user_no : " +  user_no);
			// subscribe to push topic
			// Chat Topic -> chat/user_no
			String CHAT_TOPIC = "samsung/chat/" + user_no;

			String PUBLIC_TOPIC = "samsung/push/notice/#";
							// samsung/push/%nSubsId%/#
			String PERSONAL_TOPIC = "samsung/push/" + user_no + "/#";
			String PUBLIC_ALL = "all/push/notice/#";

			// Four filters in the order that pairs with qosLevels; each "#" also matches every
			// deeper level.
			String PUSH_TOPIC[] = {PUBLIC_TOPIC, PERSONAL_TOPIC, PUBLIC_ALL, CHAT_TOPIC};
			subscribe(PUSH_TOPIC);

			log("Connection established to " + brokerHostName +  " on topic " +PUSH_TOPIC);
			// save current time
			lastConnectTime = System.currentTimeMillis();
		}

		@SuppressWarnings("nls")
		private void publish(String topicName, String message) throws MqttException
		{

			// Without a live client, nothing is sent and no exception is thrown, so sendKeepAlive
			// still logs the send.
			if ((client == null) || (client.isConnected() == false))
			{
				// quick sanity check - don't try and publish if we don't have
				// a connection
				log("No connection to public to");
			}
			else
			{
				client.publish(topicName, message.getBytes(), publishQos, publishRetained);
			}
		}

		@SuppressWarnings("nls")
		private void subscribe(String[] topicName) throws MqttException
		{
			if ((client == null) || (client.isConnected() == false))
			{
				log("Connection errorNo connection");
			}
			else
			{
				client.subscribe(topicName, qosLevels);
			}
		}

		/**
		 * The payload must be JSON; a parse failure is caught and logged. optString gives "" for a
		 * missing key. A topic under the app prefix with "push" second shows a notification, with
		 * bNoti true when the third level is "notice"; any other second level is a chat, so bPush
		 * is cleared and sendChatMessage runs. A different first level, such as all/push/notice/x,
		 * sets bAll and shows a notification.
		 */
		@Override
		public void messageArrived(String topicName, byte[] payload, int qos,
								   boolean retained)
		{
			try {
				String[] topicArr;

				if ((null == payload) || (null == topicName)) {
					Log.e("push.trace", "topicName or payload is Null..");
					return;
				}

				messageJson = new JSONObject(new String(payload));

				rawMessage  = new String(payload);
				messageId = messageJson.optString("messageId");//push service id
				fromSubsId = messageJson.optString("fromSubsId");//sending user id
				fromSubsName = messageJson.optString("fromSubsName"); // sending user name
				toSubsId = messageJson.optString("toSubsId");// receiving user id
				message = messageJson.optString("message");//message
				sendDate = messageJson.optString("sendDate");//send date

				Log.e("push.trace", "topicName : " + topicName
						+ ", messageId : " + messageId
						+ ", fromSubsId : " + fromSubsId
						+ ", fromSubsName : " + fromSubsName
						+ ", toSubsId : " + toSubsId
						+ ", message : " + message
						+ ", sendDate : " +sendDate
				);

				topicArr = topicName.split("/");
				if (null == topicArr) {
					Log.e("push.trace", "topicArr is Null..");
					return;
				}

				if (topicArr[0].equals("samsung"))
				{
					bAll = false;
					if (topicArr[1].equals("push"))
					{
						bPush = true;
						// Every subscribed push filter has at least three levels, so index 2
						// exists here.
						if (topicArr[2].equals("notice"))
						{
							bNoti = true;
							showNotification(message);
						}
						else
						{
							bNoti = false;
							showNotification(message);
						}
					} else
					{
						bPush = false;
						sendChatMessage();
					}
				}
				else
				{
					bAll = true;
					showNotification(message);
				}
				Log.e("push.trace", "topic Status : "
						+ ", bAll : " + bAll
						+ ", bPush : " + bPush
						+ ", bNoti : " + bNoti);
			}
			catch(Exception e)
			{
				Log.e("push.trace", "showNotification Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
			}

		}

		@Override
		public void connectionLost()
		{
			// Clearing the shared connection lets reconnectIfNecessary build a new one; with no
			// network it waits for the connectivity receiver.
			log("Loss of connection downed");
			stopKeepAlives();
			// null itself
			connection = null;
			if (isNetworkConnected())
			{
				reconnectIfNecessary();
			}
		}

		// disconnect
		public void disconnect()
		{
			try
			{
				// Keep-alives stop first so no alarm tries to publish on the closing client;
				// errors are logged so callers can still clear the field.
				stopKeepAlives();
				client.disconnect();

			}
			catch (Exception e)
			{
				Log.e("push.trace", "MQTTConnection disconnect Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
			}

		}

		// used to send a keep alive
		public void sendKeepAlive() throws MqttException
		{
			// The payload is the stored device ID, or "" when none is stored.
			publish("samsung/keepalive", MqttPushService.this.prefs.getString("deviceID", ""));
			log("Sending keep alive");
		}

	}


	private void showNotification(String text)
	{
		try
		{
			// Notices use notification id 1 and chats id 0, so each replaces the previous one of
			// its kind while the two kinds stay side by side; tapping opens LoginActivity.
			PendingIntent pcIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);

			Notification notification = new NotificationCompat.Builder(this)
					.setContentTitle("라이프 매니저 공지")
					.setContentText(text)
					.setSmallIcon(kr.lorrolin.efilcarem.doctoranswer.R.drawable.push_white_aftercare)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setTicker("공지")
					.setContentIntent(pcIntent)
					.build();

			NotificationManager manager = (NotificationManager)this.getSystemService( Context.NOTIFICATION_SERVICE);

			manager.notify(1, notification);
		}
		catch(Exception e)
		{
			Log.e("push.trace", "showNotification Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

	private void showChatNotification(String text)
	{
		try
		{
			PendingIntent pcIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);
			Notification notification = new NotificationCompat.Builder(this)
					.setContentTitle("라이프 매니저 알림")
					.setContentText(text)
					.setSmallIcon(kr.lorrolin.efilcarem.doctoranswer.R.drawable.push_white_aftercare)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setTicker("알림")
					.setContentIntent(pcIntent)
					.build();

			NotificationManager manager = (NotificationManager)this.getSystemService( Context.NOTIFICATION_SERVICE);

			manager.notify(0, notification);
		}
		catch(Exception e)
		{
			Log.e("push.trace", "showNotificationChat Exception : " +  (e.getCause() != null ?  e.getCause() : e.toString()));
		}
	}

}
