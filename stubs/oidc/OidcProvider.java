// Stand-in for the OpenID Connect provider, a sign-in service that can't be had here: HTTPS on
// 127.0.0.1 at a free port, with the self-signed key pair beside this file, which the JVM's HTTPS
// connections are made to trust. It serves discovery, /authorize with one-time codes, /token
// (checking code, client, redirect and PKCE verifier) and the end-session redirect.
package oidc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class OidcProvider {
    private static final String KEYSTORE = "stubs/oidc/localhost.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /** What /authorize remembers of a request until its code is exchanged. */
    private static class Grant {
        String clientId;
        String redirectUri;
        String nonce;
        String codeChallenge;
    }

    private final List<String> clientIds;
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final String issuer;

    public OidcProvider(String... clientIds) throws Exception {
        this.clientIds = Arrays.asList(clientIds);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/.well-known/openid-configuration", this::discovery);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/logout", this::endSession);
        server.start();
        issuer = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getIssuer() {
        return issuer;
    }

    public void stop() {
        server.stop(0);
    }

    private void discovery(HttpExchange exchange) throws IOException {
        JSONObject doc = new JSONObject();
        try {
            doc.put("issuer", issuer);
            doc.put("authorization_endpoint", issuer + "/authorize");
            doc.put("token_endpoint", issuer + "/token");
            doc.put("end_session_endpoint", issuer + "/logout");
            // Discovery names userinfo, registration and jwks endpoints, but no context here
            // serves them, so requests to them get the server's 404.
            doc.put("userinfo_endpoint", issuer + "/userinfo");
            doc.put("registration_endpoint", issuer + "/register");
            doc.put("jwks_uri", issuer + "/jwks");
            doc.put("response_types_supported", new JSONArray().put("code"));
            doc.put("subject_types_supported", new JSONArray().put("public"));
            doc.put("id_token_signing_alg_values_supported", new JSONArray().put("none"));
            doc.put("code_challenge_methods_supported", new JSONArray().put("S256"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, doc);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        String state = "&state=" + encode(query.get("state"));
        // An unknown client_id still sends its error to the given redirect_uri, which OAuth 2.0
        // says a server must not do, and no redirect_uri is checked against a registered one.
        if (!clientIds.contains(query.get("client_id"))) {
            redirect(exchange, redirectUri + "?error=unauthorized_client" + state);
            return;
        }
        Grant grant = new Grant();
        grant.clientId = query.get("client_id");
        grant.redirectUri = redirectUri;
        grant.nonce = query.get("nonce");
        grant.codeChallenge = query.get("code_challenge");
        // A code is issued at once, with no sign-in step, and is kept until it is exchanged; every
        // token names the same subject.
        String code = UUID.randomUUID().toString();
        grants.put(code, grant);
        redirect(exchange, redirectUri + "?code=" + code + state);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String code = form.get("code");
        Grant grant = code == null ? null : grants.remove(code);
        try {
            // PKCE is required here: a request without a code_verifier fails, and the verifier is
            // checked only by the S256 method.
            if (grant == null
                    || !"authorization_code".equals(form.get("grant_type"))
                    || !grant.clientId.equals(form.get("client_id"))
                    || !grant.redirectUri.equals(form.get("redirect_uri"))
                    || form.get("code_verifier") == null
                    || !challenge(form.get("code_verifier")).equals(grant.codeChallenge)) {
                send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("iss", issuer)
                    .put("aud", grant.clientId)
                    .put("sub", "user-1")
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (grant.nonce != null) {
                claims.put("nonce", grant.nonce);
            }
            // The ID token is unsigned, with alg none and an empty third part, whereas an OpenID
            // Connect provider signs the ID tokens that its token endpoint returns.
            String idToken = base64(new JSONObject().put("alg", "none").toString()) + "."
                    + base64(claims.toString()) + ".";
            send(exchange, 200, new JSONObject()
                    .put("access_token", "access-" + UUID.randomUUID())
                    .put("token_type", "Bearer")
                    .put("expires_in", 3600)
                    .put("refresh_token", "refresh-" + UUID.randomUUID())
                    .put("id_token", idToken));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void endSession(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        redirect(exchange, query.get("post_logout_redirect_uri") + "?state=" + encode(query.get("state")));
    }

    private static String challenge(String verifier) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
