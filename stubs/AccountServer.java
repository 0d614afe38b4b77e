// Stand-in for the account server, a sign-in service that is not rebuilt here: accounts live in
// memory and a captcha is "sent" by printing it. Run: java stubs/AccountServer.java PORT [phone:password ...]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountServer {
    public final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    // Account uid is its index + 1; each holds {phone, password}, either may be null.
    private final List<String[]> accounts = new ArrayList<>();
    public final HttpServer http;

    public AccountServer(int port, String... phonesAndPasswords) throws IOException {
        for (String account : phonesAndPasswords) {
            accounts.add(Arrays.copyOf(account.split(":", 2), 2));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        byte[] reply = answer(exchange.getRequestURI().getPath().substring(1), params).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(String call, Map<String, String> params) {
        String phone = params.get("phone");
        if (call.equals("captcha")) {
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            captchas.put(phone, code);
            System.out.println("captcha for " + phone + ": " + code);
            return "{\"code\":0}";
        }
        int uid = tickets.computeIfAbsent(params.get("ticket"), ticket -> {
            accounts.add(new String[2]);
            return accounts.size();
        });
        String[] account = accounts.get(uid - 1);
        switch (call) {
            case "user":
                return "{\"code\":0,\"uid\":" + uid + ",\"nickName\":\"user" + uid + "\",\"bindMobile\":" + (account[0] != null) + "}";
            case "skip":
                return login(uid);
            case "bind":
            case "rebind":
            case "bind_ticket":
                break;
            default:
                return error("unknown call");
        }
        String code = captchas.get(phone);
        if (code == null || !code.equals(params.get("captcha"))) {
            return error("wrong captcha");
        }
        if (call.equals("bind") && account[0] != null) {
            return error("a phone is bound already");
        }
        if (call.equals("rebind") && account[0] == null) {
            return error("no phone is bound");
        }
        if (call.equals("bind_ticket")) {
            for (int i = 0; i < accounts.size(); i++) {
                if (phone.equals(accounts.get(i)[0])) {
                    return login(i + 1);
                }
            }
        }
        account[0] = phone;
        return call.equals("bind_ticket") ? login(uid) : "{\"code\":0}";
    }

    private String login(int uid) {
        return "{\"code\":0,\"uid\":" + uid + ",\"nickName\":\"user" + uid + "\",\"setPsw\":" + (accounts.get(uid - 1)[1] != null) + "}";
    }

    private static String error(String message) {
        return "{\"code\":1,\"message\":\"" + message + "\"}";
    }
}
