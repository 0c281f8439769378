/*
 * Stand-in for the easy-connection lookup server that EasyConnectionWorker asks:
 * GET /GetUpnpInfo.jsp?dev_id=..&oem=.. answers XML <Values> with DEV_ID, EXTERNAL_IP,
 * EXTERNAL_PORT, INTERNAL_IP, INTERNAL_PORT, ADMIN_ID and ADMIN_PW from a registry file
 * (stubs/lookup/registry.conf, or the file the system property lookup.registry names), read
 * anew for every request; an unknown ID gets an empty <Values/>. It listens on this machine;
 * upnp.vendor.example reaches it through the hosts file the JVM is given
 * (-Djdk.net.hosts.file).
 */
package lookup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LookupServer {
    private static final String[] TAGS = { "DEV_ID", "EXTERNAL_IP", "EXTERNAL_PORT", "INTERNAL_IP", "INTERNAL_PORT", "ADMIN_ID", "ADMIN_PW" };
    private static HttpServer sServer;

    /** Starts the server on 127.0.0.1:port once for the process. */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) return;
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/GetUpnpInfo.jsp", exchange -> {
            String id = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("dev_id=")) id = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            byte[] body = answer(id).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sServer.start();
    }

    static String answer(String id) throws IOException {
        String registry = System.getProperty("lookup.registry", "stubs/lookup/registry.conf");
        for (String line : Files.readAllLines(Paths.get(registry))) {
            String[] fields = line.trim().split("\\s+");
            if (line.startsWith("#") || fields.length < 3 || !fields[0].equalsIgnoreCase(id)) continue;
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values>");
            for (int i = 0; i < fields.length && i < TAGS.length; i++)
                xml.append('<').append(TAGS[i]).append('>').append(fields[i]).append("</").append(TAGS[i]).append('>');
            return xml.append("</Values>\n").toString();
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values/>\n";
    }
}
