package push;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener a screen registers with MqttPushService (through PushService) to get chat messages.
 */
public interface PushCallback extends IInterface {

    void onRequestLogin(String message) throws RemoteException;

    void onMessage(String message) throws RemoteException;
}
