// Stand-in for the MQTT client's message store type (no registry serves that client). The app
// passes none, and then the client keeps in-flight messages in memory (see mqtt.MqttClient).
package mqtt;

public interface MqttPersistence {
}
