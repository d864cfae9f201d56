// Stand-in for the car-wash backend (https://backend.service.example/appservice/... and
// https://api.washcar.example/appservice/...): an HTTPS server on 127.0.0.1:443 that answers the
// app's GET requests from backend-data.json and serves the snapshot pictures under /images/.
// The hosts file and trust store settings (surefire's argLine) point both names at it.
package com.valsatia.washcar.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** Added to a running order's status each time it is polled, until it passes 40 (done). */
    private static final int ORDER_STEP = 6;

    private static HttpsServer server;
    private static JSONObject data;
    private static int snapshots;

    /** Starts the server once per JVM (key store from the backend.keystore property); daemon threads. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            reset();
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", BackendServer::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Reloads the data file, so each test starts from the same data. */
    public static synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The backend keeps a station's work info as JSON text; the data file writes it as an object.
        for (Object o : data.getJSONArray("stations")) {
            JSONObject station = (JSONObject) o;
            if (station.get("f_work_info") instanceof JSONObject) {
                station.put("f_work_info", station.getJSONObject("f_work_info").toJSONString());
            }
        }
        long now = System.currentTimeMillis();
        for (Object o : data.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            order.put("f_order_date", now - order.getLongValue("ageSeconds") * 1000);
            order.remove("ageSeconds");
        }
        snapshots = 0;
    }

    /** The live data the server answers from; a test may change it before the app asks. */
    public static synchronized JSONObject data() {
        return data;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json;charset=UTF-8";
        if (path.startsWith("/appservice/")) {
            JSONObject reply = answer(path.substring("/appservice/".length()), query(exchange.getRequestURI().getRawQuery()));
            body = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/images/")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend-images/" + path.substring("/images/".length()))) {
                if (in != null) {
                    body = in.readAllBytes();
                    type = "image/png";
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static synchronized JSONObject answer(String api, Map<String, String> q) {
        String factoryId = q.get("factoryId");
        JSONObject station = find(data.getJSONArray("stations"), "f_id", factoryId);
        JSONArray orders = data.getJSONArray("orders");
        JSONArray reminds = data.getJSONArray("reminds");
        switch (api) {
            case "app/factory/list":
                return ok(stations(q.get("factoryClass"), "0", null, q.get("lat"), q.get("lng")));
            case "app/factory/queryFactoryByStatus":
                return ok(stations(q.get("factoryClass"), q.get("status"), q.get("workStatus"), null, null));
            case "app/factoryDesc/queryById": {
                if (station == null) {
                    return fail("no station " + factoryId);
                }
                JSONObject reply = new JSONObject();
                reply.put("factoryDesc", find(data.getJSONArray("factoryDescs"), "f_factory_id", factoryId));
                return ok(reply);
            }
            case "app/factoryStation/queryFactoryStation": {
                if (station == null) {
                    return fail("no station " + factoryId);
                }
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("cameras")) {
                    if (factoryId.equals(((JSONObject) o).getString("f_factory_id"))) {
                        list.add(o);
                    }
                }
                return ok(list);
            }
            case "app/camera/captureByFactoryID": {
                JSONObject camera = find(data.getJSONArray("cameras"), "f_factory_id", factoryId);
                if (camera == null || !camera.getString("f_camera_type").equals(q.get("cameraTypes"))) {
                    return fail("no camera at station " + factoryId);
                }
                JSONObject picture = new JSONObject();
                picture.put("picUrl", camera.getString("f_camera1_image") + "?snapshot=" + (++snapshots));
                JSONArray list = new JSONArray();
                list.add(picture);
                return ok(list);
            }
            case "auth/app/getInfoByUUID": {
                JSONObject user = find(data.getJSONArray("users"), "f_uuid", q.get("UUID"));
                return user == null ? fail("unknown device " + q.get("UUID")) : ok(user);
            }
            case "app/order/findLastOrderByUserId": {
                JSONObject last = null;
                for (Object o : orders) {
                    JSONObject order = (JSONObject) o;
                    if (order.getString("f_user_id").equals(q.get("userId"))
                            && order.getString("f_service_id").equals(q.get("serviceId"))
                            && (last == null || order.getLongValue("f_order_date") > last.getLongValue("f_order_date"))) {
                        last = order;
                    }
                }
                return ok(last);
            }
            case "app/order/findStatusByOrderId": {
                JSONObject order = find(orders, "f_order_id", q.get("orderId"));
                if (order == null) {
                    return fail("no order " + q.get("orderId"));
                }
                if (order.getIntValue("f_status") <= 40) {
                    order.put("f_status", order.getIntValue("f_status") + ORDER_STEP);
                }
                return ok(order);
            }
            case "app/factoryRemind/findAllRemind":
                return ok(reminds);
            case "app/factoryRemind/addRemind":
            case "app/factoryRemind/cancelRemind": {
                if (station == null) {
                    return fail("no station " + factoryId);
                }
                reminds.remove(find(reminds, "f_factory_id", factoryId));
                if (api.endsWith("cancelRemind")) {
                    return ok(null);
                }
                JSONObject remind = new JSONObject();
                remind.put("f_factory_id", station.get("f_id"));
                remind.put("f_status", 1);
                remind.put("f_type", 1);
                reminds.add(remind);
                return ok(remind);
            }
            case "app/activeBuy/findShowCardBannerStatus":
                return ok(data.getJSONObject("banner"));
            case "share/appVersion/findAppVersion": {
                JSONObject version = data.getJSONObject("appVersion");
                if (!version.getString("f_app_type").equals(q.get("appType"))
                        || !version.getString("f_device_type").equals(q.get("deviceType"))) {
                    return fail("no version for this app");
                }
                return ok(version);
            }
            default:
                return fail("unknown service " + api);
        }
    }

    /** Stations of a class and status (and work status when given), nearest first when lat/lng are given. */
    private static JSONArray stations(String factoryClass, String status, String workStatus, String lat, String lng) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("stations")) {
            JSONObject station = (JSONObject) o;
            if (station.getString("f_class").equals(factoryClass) && station.getString("f_status").equals(status)
                    && (workStatus == null || station.getString("f_work_status").equals(workStatus))) {
                JSONObject copy = (JSONObject) station.clone();
                long distance = 0;
                if (lat != null && lng != null) {
                    distance = metres(Double.parseDouble(lat), Double.parseDouble(lng),
                            station.getDoubleValue("f_lat"), station.getDoubleValue("f_lng"));
                }
                copy.put("f_distance", distance);
                list.add(copy);
            }
        }
        list.sort(Comparator.comparingLong(o -> ((JSONObject) o).getLongValue("f_distance")));
        return list;
    }

    /** Great-circle (haversine) distance in whole metres. */
    private static long metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok(Object value) {
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("data", value);
        return reply;
    }

    private static JSONObject fail(String message) {
        JSONObject reply = new JSONObject();
        reply.put("status", 0);
        reply.put("msg", message);
        return reply;
    }
}
