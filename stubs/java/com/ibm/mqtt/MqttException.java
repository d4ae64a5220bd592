// Stand-in for the IBM MQTT client's exception (no registry serves that client): wraps the
// failure of the Eclipse Paho client that does the work (see mqtt.MqttClient).
package com.ibm.mqtt;

public class MqttException extends Exception {

    public MqttException(Throwable cause) {
        super(cause);
    }
}
