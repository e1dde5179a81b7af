/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on the address of
 * the manifest's TTW_SERVER (localhost) that answers every path of ServiceInterface from one
 * account data file, stubs/server/account.json, which a test may change through `account`. It
 * computes what depends on the request: discounted amounts, which vouchers fit the amount, new
 * orders. Every order stays unpaid; only a test's own call (markPaid, payNewOrders) pays one.
 */
package com.game.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private static StandInServer running;

    private final String base;
    /** The account data; a test may change it before the screen asks. */
    public JsonObject account;
    /** Parameters of the last order request. */
    public Map<String, String> lastOrder;
    private final Map<String, JsonObject> orders = new HashMap<>();
    private boolean payNewOrders;
    private int orderCount;

    private StandInServer(String base) {
        this.base = base;
    }

    /** Starts the server on baseUrl once per JVM; each call reloads the account data file. */
    public static synchronized StandInServer start(String baseUrl) throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer(baseUrl);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", URI.create(baseUrl).getPort()), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        running.reset();
        return running;
    }

    public synchronized void reset() throws IOException {
        account = JsonParser.parseString(Files.readString(Paths.get("stubs/server/account.json"))).getAsJsonObject();
        lastOrder = null;
        orders.clear();
        payNewOrders = false;
    }

    /** A test's own word that an order is paid. */
    public synchronized void markPaid(String orderid) {
        orders.get(orderid).addProperty("state", "1");
    }

    /** A test's own word that the orders made from now on are paid. */
    public synchronized void payNewOrders(boolean paid) {
        payNewOrders = paid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query == null ? "" : query);
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().substring(1);
        String body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("page/")) {
            body = "<html><body>" + path + "</body></html>";
            type = "text/html; charset=utf-8";
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("msg", "ok");
            synchronized (this) {
                answer.add("data", answer(path, params, answer));
            }
            body = answer.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void fail(JsonObject answer, int code, String msg) {
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
    }

    private JsonElement answer(String path, Map<String, String> params, JsonObject answer) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "api/pay/channels":
                data.add("list", account.get("channels"));
                return data;
            case "api/pay/discount":
                return discount(new BigDecimal(params.get("amount")));
            case "api/user/balance":
                data.add("ttb", account.get("ttb"));
                data.add("beans", account.get("beans"));
                return data;
            case "api/user/paypassword":
                data.addProperty("isset", account.get("pay_password").getAsString().isEmpty() ? "0" : "1");
                return data;
            case "api/user/realname":
                JsonObject realName = account.getAsJsonObject("realname").deepCopy();
                realName.addProperty("web", base + realName.get("web").getAsString());
                return realName;
            case "api/voucher/list":
                return vouchers(new BigDecimal(params.get("money")));
            case "api/voucher/receive":
                JsonArray receivable = account.getAsJsonArray("receivable");
                for (JsonElement voucher : receivable) {
                    if (voucher.getAsJsonObject().get("code").getAsString().equals(params.get("code"))) {
                        receivable.remove(voucher);
                        account.getAsJsonArray("vouchers").add(voucher);
                        return data;
                    }
                }
                fail(answer, 400, "代金券已领完");
                return null;
            case "api/pay/order":
                return order(params, answer);
            case "api/pay/state":
                JsonObject order = orders.get(params.get("orderid"));
                if (order == null) {
                    fail(answer, 404, "订单不存在");
                    return null;
                }
                data.add("state", order.get("state"));
                return data;
            default:
                fail(answer, 404, "not found: " + path);
                return null;
        }
    }

    private JsonObject discount(BigDecimal amount) {
        JsonObject gd = account.getAsJsonObject("discount");
        JsonObject data = gd.deepCopy();
        String sqkurl = gd.get("sqkurl").getAsString();
        data.addProperty("sqkurl", sqkurl.isEmpty() ? "" : base + sqkurl);
        if (gd.get("discount_id").getAsInt() != 0) {
            BigDecimal discounted = amount.multiply(gd.get("radio").getAsBigDecimal()).setScale(2, RoundingMode.HALF_DOWN);
            data.addProperty("amount", discounted);
            data.addProperty("amount_fen", discounted.movePointRight(2).setScale(0, RoundingMode.HALF_DOWN).toPlainString());
            data.addProperty("amount_ttb", discounted.multiply(account.get("ttbrate").getAsBigDecimal()));
            data.addProperty("discount_amount", amount.subtract(discounted));
        }
        return data;
    }

    private JsonObject vouchers(BigDecimal money) {
        JsonArray list = new JsonArray();
        int usable = 0;
        for (JsonElement element : account.getAsJsonArray("vouchers")) {
            JsonObject voucher = element.getAsJsonObject().deepCopy();
            boolean fits = money.compareTo(voucher.get("limit_pay").getAsBigDecimal()) >= 0;
            voucher.addProperty("is_usable", fits ? 1 : 0);
            usable += fits ? 1 : 0;
            list.add(voucher);
        }
        JsonObject data = new JsonObject();
        data.addProperty("usable_num", usable);
        data.addProperty("receive_num", account.getAsJsonArray("receivable").size());
        data.add("list", list);
        data.add("receive_list", account.get("receivable"));
        return data;
    }

    private JsonObject channel(String key) {
        for (JsonElement channel : account.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("key").getAsString().equals(key)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject order(Map<String, String> params, JsonObject answer) {
        lastOrder = params;
        JsonObject channel = channel(params.get("key"));
        String error = account.get("order_error").getAsString();
        if (channel == null || !error.isEmpty()) {
            fail(answer, 400, channel == null ? "支付方式不存在" : error);
            return null;
        }
        // What is left to pay: the discounted amount while the discount is on, else what remains
        // after the voucher and the beans; an order without the amounts pays its money.
        BigDecimal amount = new BigDecimal("true".equals(params.get("is_open_discount"))
                ? params.get("discount_amount") : params.getOrDefault("discount_amount_qidou", params.get("money")));
        String orderid = "TTW" + (++orderCount);
        JsonObject order = new JsonObject();
        order.addProperty("state", payNewOrders ? "1" : "0");
        orders.put(orderid, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderid", orderid);
        String parentKey = channel.get("parent_key").getAsString();
        if (amount.signum() <= 0) {
            data.addProperty("data", "true".equals(params.get("is_open_beans")) ? "beanspay" : "voucherpay");
        } else if ("1".equals(channel.get("clent_flag").getAsString())) {
            data.addProperty("data", base + "page/h5pay?orderid=" + orderid);
        } else if (parentKey.equals("wxpay")) {
            data.addProperty("data", "weixin://wap/pay?orderid=" + orderid + "&amount=" + amount);
        } else if (parentKey.equals("qrcode_pay")) {
            JsonObject qr = account.getAsJsonObject("qrcode");
            JsonObject codeData = new JsonObject();
            codeData.addProperty("wxpay", qr.get("wxpay").getAsBoolean() ? "weixin://wxpay/bizpayurl?orderid=" + orderid : "");
            codeData.addProperty("alipay", qr.get("alipay").getAsBoolean() ? "alipays://qrpay?orderid=" + orderid : "");
            data.add("code_data", codeData);
        } else if (parentKey.equals("ttb")) {
            String password = account.get("pay_password").getAsString();
            BigDecimal cost = amount.multiply(account.get("ttbrate").getAsBigDecimal());
            if (!password.isEmpty() && !password.equals(params.get("password"))) {
                fail(answer, 400, "支付密码错误");
                return null;
            }
            if (cost.compareTo(account.get("ttb").getAsBigDecimal()) > 0) {
                fail(answer, 400, "奇币余额不足");
                return null;
            }
            if (payNewOrders) {
                account.addProperty("ttb", account.get("ttb").getAsBigDecimal().subtract(cost));
            }
            data.addProperty("state", order.get("state").getAsString());
        } else {
            data.addProperty("data", parentKey + "_order?orderid=" + orderid + "&amount=" + amount);
        }
        return data;
    }
}
