/*
 * Restarts the push service. Either the restart action or the system boot broadcast sends
 * MqttPushService a start intent whose action is its prefix plus ".START".
 */
package kr.lorrolin.aftercare.stomachcancer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.lorrolin.aftercare.stomachcancer.services.MqttPushService;

/**
 * Starts MqttPushService again on its restart alarm and after the device boots.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and both matching actions lead to the same start call.
        if ("ACTION.Restart.MQTTService".equals(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, MqttPushService.class)
                    .setAction(MqttPushService.actionPrefix + ".START"));
        }
    }
}
