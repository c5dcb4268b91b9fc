package com.welnotra.app.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.welnotra.app.AppHost;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;

/**
 * The MQTT broker for the tests: Debian's mosquitto with a TLS websocket listener on 8083 under a
 * self-signed certificate for the app's broker name, which the test JVM resolves to this machine
 * (pom.xml: jdk.net.hosts.file) and trusts (javax.net.ssl.trustStore, set here). It runs as the
 * account that runs the tests, so it reads the certificate wherever the clone is.
 */
public final class Broker {
    /**
     * This must match the certificate's name and the hosts-file entry that points at this machine.
     */
    public static final String HOST = "mqtt.streamora.example";
    /**
     * The path is relative to the working directory. The certificate is kept across runs until
     * this folder is deleted.
     */
    private static final File DIR = new File("target/broker");
    private static Process mosquitto;

    private Broker() {
    }

    public static void start() throws Exception {
        DIR.mkdirs();
        File cert = new File(DIR, "cert.pem");
        File key = new File(DIR, "key.pem");
        if (!cert.exists()) {
            // -nodes leaves the key unencrypted, so mosquitto can load it without a passphrase.
            run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=" + HOST,
                    "-addext", "subjectAltName=DNS:" + HOST, "-keyout", key.getPath(), "-out", cert.getPath());
        }
        // The trust store is rebuilt on every start and holds only the broker's certificate. Once
        // installed below, it replaces the JVM's default trust for TLS.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("broker", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(cert.toPath()))));
        File trustStore = new File(DIR, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, "changeit".toCharArray());
        }
        // The JVM's default SSL context reads these properties when first built, so they must be
        // set before any TLS connection is made.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        File conf = new File(DIR, "mosquitto.conf");
        // Options after "listener 8083" belong to it, so only that websocket listener uses TLS.
        // The localhost listener on 18830 is plain.
        Files.write(conf.toPath(), List.of("user " + System.getProperty("user.name"), "allow_anonymous true", "listener 18830 localhost",
                "listener 8083", "protocol websockets", "certfile " + cert.getAbsolutePath(), "keyfile " + key.getAbsolutePath()));
        mosquitto = new ProcessBuilder("mosquitto", "-c", conf.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(new File(DIR, "mosquitto.log")).start();
        // The loop tries up to 101 times, 50 ms apart (about 5 s). It gives up early, with
        // mosquitto's log, if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(HOST, 8083)) {
                return;
            } catch (Exception e) {
                if (i == 100 || !mosquitto.isAlive()) {
                    throw new IllegalStateException("mosquitto did not start: " + new String(Files.readAllBytes(new File(DIR, "mosquitto.log").toPath())), e);
                }
                Thread.sleep(50);
            }
        }
    }

    public static void stop() throws Exception {
        mosquitto.destroy();
        // Waiting for exit frees the ports before a later start.
        mosquitto.waitFor();
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR, "openssl.log")).start();
        // A non-zero exit fails the start. The tool's output is in openssl.log.
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
    }

    /**
     * The host's part of binding to paho's MqttService, which Robolectric leaves unbound: the
     * service's binder is handed to whoever binds it.
     */
    public static void bindMqttService(Application application) {
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MqttService.class), service.onBind(new Intent()));
    }

    /**
     * A second client on the broker, which collects what arrives on the topics it subscribes.
     */
    public static class Client implements AutoCloseable {
        private final MqttClient client;
        private final BlockingQueue<String> arrived = new LinkedBlockingQueue<>();

        public Client(String... topics) throws Exception {
            // MQTT brokers drop an older connection that reuses a client id, so each client's id
            // is made unique.
            client = new MqttClient("wss://" + HOST + ":8083", "test_client_" + System.nanoTime(), new MemoryPersistence());
            client.connect(new MqttConnectOptions());
            for (String topic : topics) {
                // Messages are kept as "topic payload". An empty payload gives "topic " with a
                // trailing space.
                client.subscribe(topic, 1, (t, message) -> arrived.add(t + " " + message));
            }
        }

        public void publish(String topic, String payload, boolean retained) throws Exception {
            MqttMessage message = new MqttMessage(payload.getBytes("UTF-8"));
            message.setRetained(retained);
            client.publish(topic, message);
        }

        /**
         * The next "topic payload" to arrive, running the app's main looper meanwhile.
         */
        public String next() {
            AppHost.waitFor("a message on the broker", () -> !arrived.isEmpty());
            // Only this thread takes from the queue, so after the wait poll does not return null.
            return arrived.poll();
        }

        @Override
        public void close() throws Exception {
            client.disconnect();
            client.close();
        }
    }
}
