/*
 * Stand-in for the proxycheck.io lookup service. An HTTPS server on 127.0.0.1:443 that answers
 * GET /v2/ADDRESS from a data file of lines "PREFIX PROXY TYPE ISOCODE", taking the line with the
 * longest prefix of the address. Its certificate comes from the keystore named by
 * javax.net.ssl.trustStore, which holds it both as key entry and as trusted entry.
 */
package stub.proxycheck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ProxyCheckServer {

    private final HttpsServer server;
    private final List<String[]> lines = new ArrayList<>();

    private ProxyCheckServer(Path data) throws Exception {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && !fields[0].startsWith("#")) {
                lines.add(fields);
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/v2/", this::answer);
        server.start();
    }

    /** Starts the service on 127.0.0.1:443 with the lines of the data file. */
    public static ProxyCheckServer start(Path data) throws Exception {
        return new ProxyCheckServer(data);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String address = exchange.getRequestURI().getPath().substring("/v2/".length());
        String[] match = null;
        for (String[] line : lines) {
            if (address.startsWith(line[0]) && (match == null || line[0].length() > match[0].length())) {
                match = line;
            }
        }
        String body = match == null
                ? "{\"status\":\"error\",\"message\":\"No data for " + address + "\"}"
                : "{\"status\":\"ok\",\"" + address + "\":{\"proxy\":\"" + match[1] + "\",\"type\":\"" + match[2]
                        + "\",\"isocode\":\"" + match[3] + "\"}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    /** Runs the service until the process is ended: java stub.proxycheck.ProxyCheckServer DATA */
    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        System.out.println("Lookup stand-in answering on 127.0.0.1:443 from " + args[0]);
    }
}
