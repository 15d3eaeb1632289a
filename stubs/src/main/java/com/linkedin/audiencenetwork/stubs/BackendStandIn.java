package com.linkedin.audiencenetwork.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's backend (lan.sdk.linkedin.com and www.linkedin-measure.com), an ad service that
 * can't be had here. A plain HTTPS server on this machine's port 443, started in-process by the tests and
 * the example; the hosts file and trust store that the build makes send both names to it.
 *
 * <p>POST /lanSdkAccessTokens?action=create issues a random token when the JSON body carries a client
 * secret and a client, and answers 400 otherwise; POST /lanSdkTelemetryEvents?action=submit and POST /event
 * take what they are sent. Every request is kept. {@link #answer} makes a path answer a given status, and
 * with a body, that body instead of its normal one.
 */
public final class BackendStandIn {
    /** A request the stand-in received. */
    public static final class Received {
        public final String host;
        public final String path;
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final String body;

        Received(String host, String path, String query, Map<String, String> headers, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    public static final long TOKEN_LIFETIME_SECONDS = 3600;

    private static final Set<String> PATHS = Set.of("/lanSdkAccessTokens", "/lanSdkTelemetryEvents", "/event");

    private final HttpsServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<String> issuedTokens = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    private BackendStandIn(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts listening on 127.0.0.1:443 with the certificate in the JVM's trust store
     * (javax.net.ssl.trustStore), which the build made for the stand-in.
     */
    public static BackendStandIn start() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        BackendStandIn standIn = new BackendStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received at {@code path}, oldest first. */
    public List<Received> received(String path) {
        List<Received> atPath = new ArrayList<>();
        for (Received request : received) {
            if (request.path.equals(path)) {
                atPath.add(request);
            }
        }
        return atPath;
    }

    /** The access tokens issued so far, oldest first. */
    public List<String> issuedTokens() {
        return new ArrayList<>(issuedTokens);
    }

    /** Makes {@code path} answer {@code status} with an empty JSON body; 0 restores its normal answer. */
    public void answer(String path, int status) {
        answer(path, status, null);
    }

    /** Makes {@code path} answer {@code status} with {@code body} as it is, or normally when it is null. */
    public void answer(String path, int status, byte[] body) {
        if (body == null) {
            bodies.remove(path);
        } else {
            bodies.put(path, body);
        }
        if (status == 0) {
            statuses.remove(path);
        } else {
            statuses.put(path, status);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        received.add(new Received(headers.get("host"), path, exchange.getRequestURI().getQuery(), headers, body));

        int status = statuses.getOrDefault(path, 200);
        String answer = "{}";
        if (!PATHS.contains(path) || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
        } else if (status == 200 && path.equals("/lanSdkAccessTokens") && !bodies.containsKey(path)) {
            String token = issueToken(body);
            status = token == null ? 400 : 200;
            if (token != null) {
                answer = "{\"value\":{\"token\":\"" + token + "\",\"expiresInSeconds\":" + TOKEN_LIFETIME_SECONDS + "}}";
            }
        }
        byte[] bytes = bodies.getOrDefault(path, answer.getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A new token when the body carries a client secret and a client, else null. */
    private String issueToken(String body) {
        try {
            JSONObject request = new JSONObject(body);
            if (request.optString("clientSecret").isEmpty() || request.optJSONObject("lanSdkClient") == null) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }
}
