package push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MqttPushService: a bound screen registers its PushCallback here.
 */
public interface PushService extends IInterface {

    boolean addCallback(PushCallback callback) throws RemoteException;

    boolean registerCallback(PushCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements PushService {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
