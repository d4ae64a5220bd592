// Stand-in for the MQTT client's factory (no registry serves that client): makes an
// mqtt.MqttClient for a "tcp://host@port" address.
package mqtt;

import com.ibm.mqtt.MqttException;

public class MqttConnectionFactory {

    public static MqttClient createClient(String address, MqttPersistence persistence) throws MqttException {
        return new MqttClient(address, persistence);
    }
}
