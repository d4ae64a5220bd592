// Stand-in for the MQTT client the app was written against (no registry serves it): only the
// calls the app makes, handed on to the Eclipse Paho client (org.eclipse.paho.client.mqttv3).
// The address form "tcp://host@port" becomes Paho's "tcp://host:port"; the client id, given at
// connect time here, names the Paho client made then.
package mqtt;

import com.ibm.mqtt.MqttException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

    private final String serverURI;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private MqttCallback callback;

    MqttClient(String address, MqttPersistence persistence) {
        int at = address.lastIndexOf('@');
        serverURI = at < 0 ? address : address.substring(0, at) + ":" + address.substring(at + 1);
    }

    public void connect(String clientId, boolean cleanSession, short keepAliveInterval) throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
            client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (callback != null) callback.connectionLost();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if (callback != null)
                        callback.messageArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanSession);
            options.setKeepAliveInterval(keepAliveInterval);
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            client.publish(topic, payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }
}
