// Stand-in for the shop server (shop.example: product list, product pages, delivery types;
// api.shop.example: the order POST saveDataFromApp). Answers from stubs/server/data/shop/.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class ShopRoutes {

    static final String SHOP = "http://shop.example/api/json.php";
    static final String[][] BUTTONS = {
        {"Info", "product_info"}, {"Description", "product_description"}, {"Call", "make_call"}, {"To cart", "busket"}};
    /** The orders received, oldest first. */
    static final List<StubServer.Request> ORDERS = new ArrayList<StubServer.Request>();

    private ShopRoutes() {
    }

    static void register() {
        StubServer.route("shop.example", "/api/json.php", request -> {
            String option = String.valueOf(request.param("option"));
            String appId = request.param("app_id");
            if (option.equals("get_products")) {
                JSONArray items = new JSONArray();
                for (Object o : read("products.json")) {
                    JSONObject p = (JSONObject) o;
                    JSONObject item = new JSONObject();
                    item.put("title", p.get("product_name"));
                    // a product without price or picture has them empty in the list
                    item.put("price", p.getOrDefault("product_price", ""));
                    item.put("special_price", p.get("product_special_price"));
                    item.put("pic_url", p.getOrDefault("product_pic", ""));
                    item.put("item_url", SHOP + "?option=get_product&product_id=" + p.get("product_id") + "&app_id=" + appId);
                    items.add(item);
                }
                JSONObject answer = new JSONObject();
                answer.put("items", items);
                return StubServer.Reply.json(answer.toJSONString());
            }
            if (option.equals("get_product")) {
                for (Object o : read("products.json")) {
                    JSONObject p = (JSONObject) o;
                    if (p.get("product_id").equals(request.param("product_id"))) {
                        JSONArray buttons = new JSONArray();
                        for (String[] b : BUTTONS) {
                            JSONObject button = new JSONObject();
                            button.put("name", b[0]);
                            button.put("icon", "");
                            button.put("type", b[1]);
                            buttons.add(button);
                        }
                        p.put("product_buttons", buttons);
                        return StubServer.Reply.json(p.toJSONString());
                    }
                }
                return StubServer.Reply.notFound();
            }
            if (option.equals("get_delivery_condition")) {
                Object types = parse("delivery.json").get(appId);
                JSONObject answer = new JSONObject();
                answer.put("delivery_types", types == null ? new JSONArray() : types);
                return StubServer.Reply.json(answer.toJSONString());
            }
            return null;
        });
        StubServer.route("api.shop.example", "/map/api/saveDataFromApp", request -> {
            JSONObject answer = new JSONObject();
            answer.put("type", request.param("action"));
            List<String> missing = new ArrayList<String>();
            for (String field : new String[] {"name", "telephone", "email", "app_id"}) {
                if (request.param(field) == null || request.param(field).isEmpty()) {
                    missing.add(field);
                }
            }
            boolean products = false;
            for (String key : request.params.keySet()) {
                products |= key.matches("\\d+");
            }
            if (!"send_offer".equals(request.param("action")) || !products || !missing.isEmpty()) {
                answer.put("status", "error");
                answer.put("message", "Not an order; missing: " + missing + (products ? "" : " products"));
            } else {
                synchronized (ORDERS) {
                    ORDERS.add(request);
                    answer.put("status", "success");
                    answer.put("message", "Order " + ORDERS.size() + " received");
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
    }

    private static JSONArray read(String name) throws IOException {
        return (JSONArray) parseAny(name);
    }

    private static JSONObject parse(String name) throws IOException {
        return (JSONObject) parseAny(name);
    }

    private static Object parseAny(String name) throws IOException {
        try {
            return new JSONParser().parse(new String(StubServer.data("shop/" + name), StandardCharsets.UTF_8));
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException(e);
        }
    }
}
