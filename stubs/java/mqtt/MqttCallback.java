// Stand-in for the MQTT client's callback (no registry serves that client): what mqtt.MqttClient
// hands incoming messages and a lost connection to.
package mqtt;

public interface MqttCallback {

    void messageArrived(String topicName, byte[] payload, int qos, boolean retained);

    void connectionLost();
}
