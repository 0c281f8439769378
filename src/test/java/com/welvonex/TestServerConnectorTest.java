package com.welvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/** login() against a local HTTPS server with a self-signed certificate. */
@RunWith(RobolectricTestRunner.class)
public class TestServerConnectorTest {

    /** A self-signed certificate for localhost, made by the JDK's keytool. */
    private static SSLContext selfSigned() throws Exception {
        // createTempFile leaves an empty file behind, and keytool would try to open it as an
        // existing keystore, so it is removed and keytool creates the store itself.
        File store = File.createTempFile("selfsigned", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit means no key pair was written, and loading the store below would then
        // fail.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, because this context serves the server's certificate; how
        // the client trusts it is left to the connector.
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    @Test
    public void firstLoginPostsTheUserToTheServerAndOtherHostsOrClosedPortFail() throws Exception {
        List<String> posted = new ArrayList<>();
        // Port 0 lets the system pick a free port, which the URLs below read back through
        // getAddress().
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/api/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each entry looks like "POST <key> <json>", so the asserts after the try can check
            // the method and header by prefix and parse the body from the first brace.
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("bs-session-key") + " " + body);
            byte[] answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Kept so the test can show that login() did not replace the process-wide default factory
        // while it accepted the self-signed certificate.
        SSLSocketFactory defaults = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            TestServerConnector connector = new TestServerConnector();
            connector.mUrl = "https://localhost:" + server.getAddress().getPort() + "/api";
            // Before mUser and mPassword are set, the connector posts admin/admin, as the checks
            // on the first posted body expect.
            assertTrue(connector.login());
            connector.mUser = "operator";
            connector.mPassword = "pw2";
            assertTrue(connector.login());
            // the certificate names localhost, not 127.0.0.1; other connections keep their checks
            connector.mUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/api";
            // This call must not add an entry to posted; the count of 2 below depends on the TLS
            // handshake failing before the handler runs.
            assertFalse(connector.login());
            assertSame(defaults, HttpsURLConnection.getDefaultSSLSocketFactory());
        } finally {
            // Stopping in finally frees the port even when an assert inside the try fails.
            server.stop(0);
        }
        assertEquals(2, posted.size());
        assertTrue(posted.get(0).startsWith("POST YOUR_BS_SESSION_KEY "));
        // The body is cut from the first '{' because the recorded line starts with the method and
        // header value.
        JSONObject first = new JSONObject(posted.get(0).substring(posted.get(0).indexOf('{')));
        assertEquals("admin", first.getString("login_id"));
        assertEquals("admin", first.getString("password"));
        JSONObject second = new JSONObject(posted.get(1).substring(posted.get(1).indexOf('{')));
        assertEquals("operator", second.getString("login_id"));
        assertEquals("pw2", second.getString("password"));

        // The socket binds a free loopback port and is closed at once, so the connector below most
        // likely finds nothing listening there.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        TestServerConnector connector = new TestServerConnector();
        connector.mUrl = "https://localhost:" + closed + "/api";
        assertFalse(connector.login());
    }
}
