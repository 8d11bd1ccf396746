// Stand-in for the SDK's servers (sign-in, game server, billing, content, stats), which cannot be
// had here. One small HTTP server on 127.0.0.1 that tests and the AIR host start in process; the
// system property sdk.server (ServerSetting) points the SDK at it. A request for
// http://HOST/PATH arrives as /HOST/PATH. Each area registers the endpoints its jobs call (and
// the stores a script's give fills); the stats and report hosts are sinks that keep what they
// receive.
package standin;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The hosts whose requests are only kept: the stats and report services. */
    public static final String[] SINK_HOSTS = {"stats.example"};

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        /** The Cookie header the client sent, or null. */
        public String cookie;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The query's and the form body's parameters, decoded. */
        public Map<String, String> params() {
            Map<String, String> params = new HashMap<String, String>();
            parse(query, params);
            parse(body, params);
            return params;
        }

        private static void parse(String text, Map<String, String> into) {
            if (text == null || text.isEmpty() || text.startsWith("{")) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    into.put(pair, "");
                }
            }
        }
    }

    /** Answers one request with the body to send, or null for 404. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /** Takes the content a run gives for a URL into a stand-in's own store. */
    public interface Store {
        void give(Request url, String content) throws Exception;
    }

    /** The SMS codes the stand-ins sent, in order, as {number, code}: what the phones got. */
    private static final List<String[]> SMS_SENT = new ArrayList<String[]>();

    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Store> mStores = new ConcurrentHashMap<String, Store>();
    private final List<Request> mReceived = new ArrayList<Request>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private HttpServer mServer;

    /** Starts on a free port of 127.0.0.1 and points the SDK at it. */
    public StandInServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        synchronized (SMS_SENT) {
            SMS_SENT.clear();
        }
        installAreas();
        System.setProperty(ServerSetting.PROPERTY, getAddress());
        return this;
    }

    /** Each area's endpoints, one line an area (its class in this package). */
    private void installAreas() {
        PayEndpoints.install(this);
        LoginEndpoints.install(this);
        QcoinEndpoints.install(this);
        SupportEndpoints.install(this);
        SuspendEndpoints.install(this);
        BulletinEndpoints.install(this);
        WalletEndpoints.install(this);
        PushEndpoints.install(this);
        GameServerEndpoints.install(this);
    }

    /** Stops; the setting keeps this port, where nothing listens now: late requests fail at once. */
    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** A stand-in sent this SMS code to this number. */
    public static void sms(String number, String code) {
        synchronized (SMS_SENT) {
            SMS_SENT.add(new String[]{number, code});
        }
    }

    /** Every SMS code sent since the server started, in order, as {number, code}. */
    public static List<String[]> smsSent() {
        synchronized (SMS_SENT) {
            return new ArrayList<String[]>(SMS_SENT);
        }
    }

    /** "127.0.0.1:port". */
    public String getAddress() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Serves requests for http://host/path. */
    public void endpoint(String host, String path, Endpoint endpoint) {
        mEndpoints.put("/" + host + path, endpoint);
    }

    /** Serves the bytes the run gives (a picture, say) for http://host/path. */
    public void file(String host, String path, byte[] bytes) {
        mFiles.put("/" + host + path, bytes);
    }

    /** What a run gives for http://host/path goes into that stand-in's store (see give). */
    public void store(String host, String path, Store store) {
        mStores.put("/" + host + path, store);
    }

    /**
     * The content a script gives for a URL (AirHost's give): a picture file's bytes are served as
     * they are; where the URL's stand-in keeps state or encodes its answers, the JSON goes into
     * its store (the URL's query names who asks, as the client would); any other URL answers the
     * text from then on.
     */
    public void give(String url, final String content) throws Exception {
        URL target = new URL(url);
        Store store = mStores.get("/" + target.getHost() + target.getPath());
        if (content.matches("(?i).+\\.(png|jpe?g|gif)")) {
            file(target.getHost(), target.getPath(), Files.readAllBytes(Paths.get(content)));
        } else if (store != null) {
            store.give(new Request("GIVE", target.getHost(), target.getPath(), target.getQuery(), null), content);
        } else {
            endpoint(target.getHost(), target.getPath(), new Endpoint() {
                @Override
                public String handle(Request request) {
                    return content;
                }
            });
        }
    }

    /** Serves the plugin config that PluginConfLoader asks for: the text the run gives. */
    public void pluginConf(final String json) {
        endpoint("api.service.example", "/10/plugin/conf", new Endpoint() {
            @Override
            public String handle(Request request) {
                return json;
            }
        });
    }

    /** Every request received for a host, in order. */
    public List<Request> received(String host) {
        List<Request> requests = new ArrayList<Request>();
        synchronized (mReceived) {
            for (Request request : mReceived) {
                if (request.host.equals(host)) {
                    requests.add(request);
                }
            }
        }
        return requests;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String fullPath = exchange.getRequestURI().getRawPath();
        int slash = fullPath.indexOf('/', 1);
        String host = slash < 0 ? fullPath.substring(1) : fullPath.substring(1, slash);
        String path = slash < 0 ? "/" : fullPath.substring(slash);
        Request request = new Request(exchange.getRequestMethod(), host, path,
                exchange.getRequestURI().getRawQuery(), readBody(exchange.getRequestBody()));
        request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
        synchronized (mReceived) {
            mReceived.add(request);
        }
        byte[] file = mFiles.get("/" + host + path);
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
        }
        String answer = null;
        int status = 200;
        try {
            Endpoint endpoint = mEndpoints.get("/" + host + path);
            if (endpoint != null) {
                answer = endpoint.handle(request);
            } else if (isSink(host)) {
                answer = "{\"errno\":0}";
            }
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static boolean isSink(String host) {
        for (String sink : SINK_HOSTS) {
            if (sink.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
