/*
 * Stand-in for the filter server that the app talks to with FFI- headers at its proxy address.
 * JDK only. Run from the repository root: java stubs/FilterServer.java <statuses file> [port]
 *
 * - As a licence server it refuses every registration and validation (FFI-Client: Deny,
 *   FFI-Register: In-Active) and never issues a key.
 * - As the remote apps control server it is a plain stand-in: it keeps and prints the apps the
 *   device reports (FFI-RAC: Update), and answers FFI-RAC: Status with the statuses of the file,
 *   read at each request, with its own current time and zone. One app a line:
 *   <package> <locked|allowed> <allowed half-hour slots, ",1,2," or 0> <daily limit in ms>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterServer {
    static final Set<String> apps = new TreeSet<>();
    static final Pattern APP = Pattern.compile("<app package=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        Path statuses = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18480;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, statuses));
        server.start();
        System.out.println("Filter server stand-in on http://localhost:" + port + ", statuses from " + statuses);
    }

    static void answer(HttpExchange exchange, Path statuses) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("FFI-RAC");
        String device = exchange.getRequestHeaders().getFirst("FFI-MacID");
        String body;
        if ("Update".equals(action)) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher app = APP.matcher(report);
            while (app.find()) {
                if (report.contains("deleted=\"true\"")) {
                    apps.remove(app.group(1));
                } else {
                    apps.add(app.group(1));
                }
            }
            System.out.println("Report from " + device + ": " + report + "\nApps on the device: " + apps);
            body = "OK";
        } else if ("Status".equals(action)) {
            body = statusXml(statuses);
            System.out.println("Statuses to " + device + ": " + body);
        } else {
            exchange.getResponseHeaders().add("FFI-Client", "Deny");
            exchange.getResponseHeaders().add("FFI-Register", "In-Active");
            body = "Refused";
            System.out.println("Refused " + exchange.getRequestHeaders().getFirst("FFI-LoginUserName") + " on " + device);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String statusXml(Path statuses) throws IOException {
        StringBuilder xml = new StringBuilder("<apps time=\"").append(System.currentTimeMillis())
                .append("_sep_").append(ZoneId.systemDefault().getId()).append("\">");
        for (String line : Files.readAllLines(statuses)) {
            String[] field = line.trim().split("\\s+");
            if (field.length == 4 && !field[0].startsWith("#")) {
                xml.append("<app package=\"").append(field[0])
                        .append("\" locked=\"").append(field[1].equals("locked"))
                        .append("\" timeSlots=\"").append(field[2])
                        .append("\" timeLimit=\"").append(field[3]).append("\"/>");
            }
        }
        return xml.append("</apps>").toString();
    }
}
