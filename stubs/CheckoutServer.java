/*
 * Stand-in for the checkout (payment) server that the library posts its orders to; a payment
 * service is not rebuilt here. It answers a create-order POST with a fresh _token and an order_url
 * on this server made from the order it was sent, and an error status for a body it cannot use.
 * Run: java stubs/CheckoutServer.java PORT (then point the library at it with -Dcheckout.host).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("checkout stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/test/order/create", exchange -> createOrder(exchange, server.getAddress().getPort()));
        server.start();
        return server;
    }

    private static void createOrder(HttpExchange exchange, int port) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String orderNo = field(body, "order_no");
        if (!exchange.getRequestMethod().equals("POST") || field(body, "merchant_id").isEmpty()
                || field(body, "access_token").isEmpty() || orderNo.isEmpty() || field(body, "amount").isEmpty()) {
            answer(exchange, 400, "{\"message\":\"merchant_id, access_token, order_no and amount are required\"}");
            return;
        }
        answer(exchange, 200, "{\"_token\":\"" + UUID.randomUUID() + "\",\"order_url\":\"http://127.0.0.1:" + port
                + "/test/order/pay/" + orderNo + "\"}");
    }

    /** A string value of the posted JSON object, or "" where it has none. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"\\\\]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
