/*
 * A stand-in for the LIGHTWEIGHT web service: the HTTP service that managers/lightweight calls
 * (LightWeightResourceManager.connect, LightWeightAuthenticationManager, LightWeightQuoteManager).
 * Written for the example and the tests; it answers from a data file, not from canned replies.
 *
 * Run: java com.caltarex.jstandard.stubs.lightweight.LightWeightStubServer [PORT [DATAFILE [PID]]]
 *   PORT      port on this machine's loopback address (0 or none: a free one); printed as the first
 *             line on stdout once the server listens.
 *   DATAFILE  the data file; default: the environment variable LIGHTWEIGHT_STUB_DATA
 *             (stubs/lightweight/lightweight-data.txt documents the format).
 *   PID       stop when that process ends (example/run.sh passes its own id, which the example keeps).
 *
 * Answers GET requests (one a connection, read from a plain socket: the quote request line carries a
 * raw "%x+%X", which stricter HTTP servers refuse):
 *   /echo?username=U&pwd=P...   200 with <echo><username>U</username></echo>; 401 when U/P is not a user of the data.
 *   /auth?username=U&pwd=P...   <auth><authtoken>T</authtoken>...</auth>, one per token of the user;
 *                               <auth><exception>...</exception></auth> for a wrong user or password.
 *   /quote?username=U&pwd=P&fields=F&timefmt=T&datefmt=D&symbols=S1,S2...
 *                               one <quote request="S" status="ok"><symbol>..</symbol><field>..</field>...</quote>
 *                               a symbol, fields as F asks ("all", "name", "-name"); times formatted by T and
 *                               dates by D (strftime: %x = MM/dd/yy, %X = HH:mm:ss, '+' = space, in GMT);
 *                               status="unknown symbol" for a symbol not in the data; <exception> for a wrong
 *                               user or password.
 *   Any other path: 404.
 * The symbols, username and pwd come URL-encoded (ISO-8859-1) and are decoded.
 */
package com.caltarex.jstandard.stubs.lightweight;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class LightWeightStubServer implements Closeable {

    private static final DateTimeFormatter DATA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> TIME_FIELDS = Arrays.asList("time", "bidtime", "asktime", "exthourstime");
    private static final List<String> DATE_FIELDS = Arrays.asList("divdate", "settlementdate", "exp");

    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Map<String, String>> quotes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ServerSocket server;

    /** Reads the data file and starts listening on that port of the loopback address (0: a free one). */
    public LightWeightStubServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            record.put(parts[0].equals("quote") ? "symbol" : "name", parts[1]);
            for (int i = 2; i < parts.length; i++)
                record.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            if (parts[0].equals("user")) users.put(parts[1], record);
            else if (parts[0].equals("quote")) quotes.put(parts[1], record);
            else throw new IOException("unknown record kind: " + line);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "lightweight-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> handle(socket), "lightweight-stub-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                // the server was closed
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            String[] reply = requestLine.length == 3 && requestLine[0].equals("GET") ? answer(requestLine[1])
                    : new String[] { "400 Bad Request", "" };
            byte[] body = reply[1].getBytes(StandardCharsets.ISO_8859_1);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: text/xml; charset=ISO-8859-1\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The status line's code and text, and the body, for a request target "/path?query". */
    String[] answer(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String username = decode(params.getOrDefault("username", ""));
        Map<String, String> user = users.get(username);
        boolean known = user != null && Objects.equals(user.get("password"), decode(params.getOrDefault("pwd", "")));
        String refused = "<exception>wrong username or password</exception>";
        StringBuilder body = new StringBuilder();
        switch (path) {
        case "/echo":
            return known ? new String[] { "200 OK", "<echo><username>" + xml(username) + "</username></echo>" }
                    : new String[] { "401 Unauthorized", "<echo>" + refused + "</echo>" };
        case "/auth":
            body.append("<auth>");
            if (!known) body.append(refused);
            else for (String token : user.getOrDefault("tokens", "").split(","))
                body.append("<authtoken>").append(xml(token)).append("</authtoken>");
            return new String[] { "200 OK", body.append("</auth>").toString() };
        case "/quote":
            body.append("<quotes>");
            if (!known) body.append(refused);
            else for (String requested : params.getOrDefault("symbols", "").split(",")) {
                String symbol = decode(requested);
                Map<String, String> quote = quotes.get(symbol);
                body.append("<quote request=\"").append(xml(symbol)).append("\" status=\"")
                        .append(quote == null ? "unknown symbol" : "ok").append("\">");
                if (quote != null) for (Map.Entry<String, String> field : quote.entrySet()) {
                    if (wanted(field.getKey(), params.getOrDefault("fields", "all")))
                        body.append('<').append(field.getKey()).append('>').append(xml(value(field.getKey(), field.getValue(), params)))
                                .append("</").append(field.getKey()).append('>');
                }
                body.append("</quote>");
            }
            return new String[] { "200 OK", body.append("</quotes>").toString() };
        default:
            return new String[] { "404 Not Found", "" };
        }
    }

    /** The symbol always; else as the fields parameter asks: "all", "name" or "-name", comma separated. */
    private static boolean wanted(String field, String fields) {
        List<String> asked = Arrays.asList(fields.split(","));
        return field.equals("symbol") || (asked.contains("all") || asked.contains(field)) && !asked.contains("-" + field);
    }

    /** A time or date field in the format the request names (timefmt, datefmt); other fields as in the data. */
    private static String value(String field, String value, Map<String, String> params) {
        String format = TIME_FIELDS.contains(field) ? params.get("timefmt") : DATE_FIELDS.contains(field) ? params.get("datefmt") : null;
        if (format == null) return value;
        LocalDateTime time = LocalDateTime.parse(value, DATA_TIME);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '+') out.append(' ');
            else if (c != '%' || i + 1 == format.length()) out.append(c);
            else {
                char d = format.charAt(++i);
                out.append(d == 'x' ? time.format(DateTimeFormatter.ofPattern("MM/dd/yy"))
                        : d == 'X' ? time.format(DateTimeFormatter.ofPattern("HH:mm:ss")) : String.valueOf(d));
            }
        }
        return out.toString();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException notEncoded) {
            return value;
        }
    }

    private static String xml(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String data = args.length > 1 ? args[1] : System.getenv("LIGHTWEIGHT_STUB_DATA");
        if (data == null) throw new IllegalArgumentException("no data file: give it as the second argument or in LIGHTWEIGHT_STUB_DATA");
        LightWeightStubServer stub = new LightWeightStubServer(port, Paths.get(data));
        PrintStream out = System.out;
        out.println(stub.getPort());
        out.flush();
        if (args.length > 2) ProcessHandle.of(Long.parseLong(args[2])).ifPresent(p -> p.onExit().join());
        else Thread.currentThread().join();
        stub.close();
    }
}
