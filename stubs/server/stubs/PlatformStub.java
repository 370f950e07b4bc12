/*
 * Stand-in for the game platform's server, which is not rebuilt here. It answers the operate SDK's
 * API on this machine, in the platform's reply form {"code", "message", "result"}:
 *   POST tool-conf  the game tool configuration in tool-conf.json beside this file's folder
 *   POST login      an account and token made from the posted device id
 *   POST role       ok
 *   POST recharge   unpaid; only a test's own call to setPaid(true) makes it answer paid
 *   POST report     ok
 *   GET  files/NAME the file NAME from the served folder
 * It also stands in for the IM push server (startIm): a client sends its session as a JSON line
 * with its clientId, then gets the notification lines that push() queued for that clientId.
 * Run alone:  java stubs/server/stubs/PlatformStub.java [port] [folder] [IM port]
 * Tests and the example start it in-process with start(port, folder).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformStub {
    public static final int PORT = 18088;
    public static final int IM_PORT = 18089;
    static final File TOOL_CONF = new File("stubs/server/tool-conf.json");

    /** The last form posted to each API path, for tests to read. */
    public static final Map<String, Map<String, String>> posts = new ConcurrentHashMap<>();
    private static volatile boolean paid;
    private static HttpServer server;
    /** The session lines that IM clients sent, in order. */
    public static final List<String> sessions = new CopyOnWriteArrayList<>();
    private static final Map<String, List<String>> queued = new HashMap<>();
    private static final Map<String, Socket> connected = new ConcurrentHashMap<>();
    private static ServerSocket im;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : "."));
        startIm(args.length > 2 ? Integer.parseInt(args[2]) : IM_PORT);
        System.out.println("platform stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static synchronized void start(int port, File folder) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        try {
            if (im != null) {
                im.close();
            }
        } catch (IOException ignored) {
        }
        dropIm();
    }

    public static synchronized void startIm(int port) throws IOException {
        im = new ServerSocket();
        im.setReuseAddress(true);
        im.bind(new InetSocketAddress("127.0.0.1", port));
        ServerSocket listening = im;
        new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    new Thread(() -> session(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    static void session(Socket socket) {
        try {
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            Matcher id = Pattern.compile("\"clientId\"\\s*:\\s*\"([^\"]*)\"").matcher(String.valueOf(line));
            if (line != null && id.find()) {
                sessions.add(line);
                connected.put(id.group(1), socket);
                push(id.group(1), null);
            }
        } catch (IOException ignored) {
        }
    }

    /** Queues a notification line for a clientId and sends what is queued to its session, if it has one. */
    public static synchronized void push(String clientId, String line) {
        List<String> lines = queued.computeIfAbsent(clientId, key -> new ArrayList<>());
        if (line != null) {
            lines.add(line);
        }
        Socket socket = connected.get(clientId);
        try {
            while (socket != null && !lines.isEmpty()) {
                socket.getOutputStream().write((lines.get(0) + "\n").getBytes(StandardCharsets.UTF_8));
                lines.remove(0);
            }
        } catch (IOException e) {
            connected.remove(clientId);
        }
    }

    /** Drops every IM session, as a network failure would. */
    public static void dropIm() {
        for (Socket socket : connected.values()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        connected.clear();
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    static void handle(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File(folder, path.replaceFirst("^files/", ""));
            if (!path.startsWith("files/") || path.contains("..") || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        posts.put(path, form);
        String reply;
        switch (path) {
            case "tool-conf":
                reply = new String(Files.readAllBytes(TOOL_CONF.toPath()), StandardCharsets.UTF_8);
                break;
            case "login": {
                Matcher id = Pattern.compile("\"DEVICE_ID\"\\s*:\\s*\"([^\"]+)\"").matcher(form.getOrDefault("device", ""));
                if (!id.find()) {
                    reply = "{\"code\":400,\"message\":\"no device id\"}";
                    break;
                }
                String account = "u" + Integer.toHexString(id.group(1).hashCode());
                String token = UUID.nameUUIDFromBytes(("token:" + id.group(1)).getBytes(StandardCharsets.UTF_8)).toString();
                reply = "{\"code\":0,\"message\":\"ok\",\"result\":{\"account\":\"" + account + "\",\"token\":\"" + token + "\"}}";
                break;
            }
            case "recharge":
                reply = paid ? "{\"code\":0,\"message\":\"paid\"}" : "{\"code\":402,\"message\":\"order not paid\"}";
                break;
            case "role":
            case "report":
                reply = "{\"code\":0,\"message\":\"ok\"}";
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
