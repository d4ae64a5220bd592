/*
 * Runs MqttPushService against a real broker process that the class starts on a loopback port,
 * using separate Paho clients to publish and to listen. Before each test, patient01 logs in
 * automatically, the MqttPushService intent that the log-in starts is picked from the started
 * services, and the service is created and started with it. Setup then waits for the isStarted
 * flag in the MqttPush preferences. The tests cover notice and chat notifications, chat sent to
 * bound callbacks while the talk screen is open, the restart and keep-alive alarms, the reconnect
 * back-off and the stop action. Messages arrive on Paho's thread, so every wait polls while idling
 * the main looper.
 */
package kr.lorrolin.aftercare.stomachcancer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.aftercare.stomachcancer.receivers.BootCompleteReceiver;
import push.PushCallback;
import push.PushService;

/** MqttPushService against a mosquitto broker that the test starts on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MqttPushServiceTest {

    /**
     * Static because the broker is started once for the class and ended after all tests; one test
     * stops and restarts it on its own.
     */
    private static Process broker;
    private static String brokerUri;

    private Application app;
    private NotificationManager notifications;
    private ServiceController<MqttPushService> controller;

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 lets the system choose a free loopback port; the socket is closed so the
        // broker can take that port, and a port already given as a system property is used as it
        // is.
        if (System.getProperty("push.broker.port") == null) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("push.broker.port", String.valueOf(socket.getLocalPort()));
            }
        }
        // Host and port are set as system properties before any service is built, matching
        // brokerUri below.
        System.setProperty("push.broker.host", "127.0.0.1");
        String port = System.getProperty("push.broker.port");
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        brokerUri = "tcp://127.0.0.1:" + port;
        // Tries a plain TCP connection every 100 ms until the broker accepts; once i passes 50,
        // that is after 52 failures or about 5 s, the last exception is thrown and the whole class
        // fails.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
                break;
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.destroy();
        // Waiting for the process to exit frees the port before startBroker runs again.
        broker.waitFor();
    }

    /** patient01 (user number 10001) logs in automatically; the service runs as log-in starts it. */
    @Before
    public void logInAndStartService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The flag is static, so it is reset before each test; one test sets it to true.
        MqttPushService.talkFragmentState = false;
        ApiStandIn.start();
        ValleyMgr.closeInstant();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device's id; Robolectric's has none
        LoginActivity.saveLoginId(app, "patient01");
        LoginActivity.saveLoginPassword(app, "1234");
        LoginActivity.setAutoLoginSetting(app, true);
        // With auto log-in set, building LoginActivity logs in and starts the services.
        Robolectric.buildActivity(LoginActivity.class).setup();

        Intent started = null;
        // Up to 500 rounds, idling the main looper each time and sleeping 10 ms when no service
        // has been started, until MqttPushService's intent turns up; intents for other services
        // are skipped.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) Thread.sleep(10);
            else if (MqttPushService.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        // Delivers the log-in's intent with start id 1; later commands in the tests use id 2.
        controller = Robolectric.buildService(MqttPushService.class, started).create().startCommand(0, 1);
        // The connection is made off the main thread, and the isStarted flag shows it ran; the
        // wait fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!app.getSharedPreferences("MqttPush", Context.MODE_PRIVATE).getBoolean("isStarted", false)) {
            assertTrue("connect() did not run", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @After
    public void stopService() {
        // Destroys the service that setup created.
        controller.destroy();
    }

    /**
     * Publishes at QoS 1 and not retained, from a short-lived client, so only subscribers
     * connected at that moment receive the message; setup's wait for the connection is what makes
     * the service one of them.
     */
    private static void publish(String topic, String json) throws Exception {
        MqttClient client = new MqttClient(brokerUri, "test-publisher", new MemoryPersistence());
        client.connect();
        client.publish(topic, json.getBytes("UTF-8"), 1, false);
        client.disconnect();
        client.close();
    }

    /** Idles the main looper for up to 10 s until done (the broker's messages arrive on Paho's thread). */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // Checks the condition before each idle and returns quietly on timeout, leaving the
        // asserts that follow to fail.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void noticeOnUsersTopicShowsNoticeNotification() throws Exception {
        // 10001 is patient01's user number, so this is the logged-in user's notice topic.
        publish("samsung/push/10001/notice", "{\"messageId\":\"7\",\"message\":\"내일 외래 진료가 있습니다.\"}");

        // Notices are posted under id 1 and chat under id 0, which is why the last assert expects
        // no chat notification.
        idleUntil(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertNotNull(notice);
        assertEquals("라이프 매니저 공지", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일 외래 진료가 있습니다.", notice.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void chatMessageShowsChatNotification() throws Exception {
        publish("samsung/chat/10001", "{\"fromSubsId\":\"55\",\"toSubsId\":\"10001\",\"message\":\"안녕하세요\"}");

        idleUntil(() -> shadowOf(notifications).getNotification(0) != null);
        Notification chat = shadowOf(notifications).getNotification(0);
        assertNotNull(chat);
        assertEquals("라이프 매니저 알림", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("건강 톡톡을 확인하세요.", chat.extras.getString(Notification.EXTRA_TEXT));
        // A chat notification also sets the talk push flag that LoginActivity reads.
        assertTrue(LoginActivity.isTalkPushState(app));
    }

    @Test
    public void restartAlarmStartsTheServiceAgainThroughTheReceiver() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = null;
        // Looks for the alarm whose PendingIntent targets BootCompleteReceiver; the intent it
        // saved is the restart request.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && new ComponentName(app, BootCompleteReceiver.class).equals(saved.getComponent())) restart = saved;
        }
        assertEquals("ACTION.Restart.MQTTService", restart.getAction());

        // Passing that intent to a new receiver does what the alarm firing would do.
        new BootCompleteReceiver().onReceive(app, restart); // as the alarm delivers it
        Intent again = shadowOf(app).getNextStartedService();
        // Skips other started services; the receiver must start MqttPushService with the
        // mqtt.START action.
        while (again != null && !new ComponentName(app, MqttPushService.class).equals(again.getComponent())) {
            again = shadowOf(app).getNextStartedService();
        }
        assertEquals("mqtt.START", again.getAction());
    }

    @Test
    public void keepAliveAlarmPublishesTheDeviceId() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent keepAlive = null;
        // The keep-alive alarm is found by its action, actionPrefix plus ".KEEP_ALIVE".
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && (MqttPushService.actionPrefix + ".KEEP_ALIVE").equals(saved.getAction())) keepAlive = saved;
        }
        assertNotNull(keepAlive);
        List<String> received = new CopyOnWriteArrayList<>();
        MqttClient listener = new MqttClient(brokerUri, "test-listener", new MemoryPersistence());
        listener.connect();
        // Subscribes before the keep-alive is triggered, so the listener is already connected when
        // the service publishes.
        listener.subscribe("samsung/keepalive", (topic, message) -> received.add(new String(message.getPayload(), "UTF-8")));

        // Start id 2 follows the 1 used in setup.
        controller.withIntent(keepAlive).startCommand(0, 2); // as the alarm delivers it
        idleUntil(() -> !received.isEmpty());
        listener.disconnect();
        listener.close();
        // The payload is exactly the ANDROID_ID set in setup, sent once.
        assertEquals(List.of("a1b2c3d4e5f60718"), received);
    }

    @Test
    public void aLostBrokerIsRetriedByAlarmAfterABackOff() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("MqttPush", Context.MODE_PRIVATE);
        // Stopping the broker drops the service's connection, after which the service stores a
        // retryInterval.
        stopBroker();
        idleUntil(() -> prefs.contains("retryInterval"));
        // The broker is restarted here so that later tests, and stopBroker after the class, still
        // have a process.
        startBroker();
        assertEquals(40000L, prefs.getLong("retryInterval", 0)); // connected moments ago: four times 10 s

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<String> actions = new ArrayList<>();
        // Collects the action of each scheduled alarm that has a PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null) actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.contains(MqttPushService.actionPrefix + ".RECONNECT"));
    }

    @Test
    public void chatWhileTalkScreenIsOpenGoesToBoundCallbacks() throws Exception {
        List<String> messages = new ArrayList<>();
        List<String> loginRequests = new ArrayList<>();
        IBinder token = new Binder();
        // Binding with the push message action returns the service's PushService, and the
        // registration must report success.
        PushService service = (PushService) controller.get().onBind(new Intent("intent.action.push.msg.service"));
        assertTrue(service.registerCallback(new PushCallback() {
            @Override public void onRequestLogin(String message) { loginRequests.add(message); }
            @Override public void onMessage(String message) { messages.add(message); }
            // A fixed Binder serves as the callback's identity.
            @Override public IBinder asBinder() { return token; }
        }));
        // With the talk screen marked open, chat goes to the registered callbacks instead of to a
        // notification.
        MqttPushService.talkFragmentState = true;

        // fromSubsId 55 is another user, so that message goes to onMessage; 10001 is the user's
        // own id, so that message goes to onRequestLogin; both callbacks receive the raw JSON.
        String fromOther = "{\"fromSubsId\":\"55\",\"message\":\"hi\"}";
        String fromSelf = "{\"fromSubsId\":\"10001\",\"message\":\"login elsewhere\"}";
        publish("samsung/chat/10001", fromOther);
        // The first message is awaited before the second is published, so each list can only hold
        // its own message.
        idleUntil(() -> !messages.isEmpty());
        publish("samsung/chat/10001", fromSelf);
        idleUntil(() -> !loginRequests.isEmpty());

        assertEquals(List.of(fromOther), messages);
        assertEquals(List.of(fromSelf), loginRequests);
        // No chat notification was posted while the talk screen was open.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void aStopActionStopsTheServiceForGood() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ComponentName receiver = new ComponentName(app, BootCompleteReceiver.class);
        // True while any scheduled alarm targets BootCompleteReceiver, that is, while the restart
        // alarm is armed.
        BooleanSupplier restartArmed = () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm ->
                alarm.operation != null && receiver.equals(shadowOf(alarm.operation).getSavedIntent().getComponent()));

        // The STOP action is delivered with start id 2.
        controller.withIntent(new Intent(MqttPushService.actionPrefix + ".STOP")).startCommand(0, 2);
        // Waits until the service has cancelled the restart alarm.
        idleUntil(() -> !restartArmed.getAsBoolean());
        controller.destroy(); // as stopSelf ends it
        // After the destroy the restart alarm is still gone, so ending the service did not arm it
        // again.
        assertFalse(restartArmed.getAsBoolean());
    }
}
