/*
 * Part of the stub server (see StubServer): the community server below "community/" — login and
 * logout, the user's baskets, comments and conditions. Requests for the user carry the login token
 * as query parameter "token".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;

final class CommunityHandler implements StubServer.Handler {

    private final Data data;

    CommunityHandler(Data data) {
        this.data = data;
    }

    @Override
    public StubServer.Response handle(StubServer.Request r) {
        String[] p = r.path.substring("community/".length()).split("/");
        synchronized (data) {
            if (p[0].equals("login") && r.method.equals("POST")) {
                return login(body(r));
            }
            if (p[0].equals("user") && p.length == 3) {
                JsonObject user = Data.find(data.array("users"), "userId", p[1]);
                if (user == null) {
                    return StubServer.Response.notFound();
                }
                return ids(p[2].equals("tours") ? user.getAsJsonArray("tours") : idsOf(user.getAsJsonArray("conditions"), 0));
            }
            JsonObject user = Data.find(data.array("users"), "token", p[0].equals("logout") ? Data.text(body(r), "token") : r.param("token"));
            if (user == null) {
                return StubServer.Response.json(403, "{\"message\":\"bad secret\"}");
            }
            long since = r.param("since") != null ? Long.parseLong(r.param("since")) : -1;
            switch (p[0]) {
                case "logout":
                    user.remove("token");
                    return PlatformHandler.json(new JsonObject());
                case "baskets":
                    return baskets(r, user, p);
                case "comments":
                    JsonArray comments = new JsonArray();
                    for (JsonElement e : user.getAsJsonArray("comments")) {
                        if (e.getAsJsonObject().get("modified").getAsLong() > since) {
                            comments.add(e);
                        }
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("comment", comments);
                    return PlatformHandler.json(answer);
                case "conditions":
                    return ids(idsOf(user.getAsJsonArray("conditions"), since));
                case "comment":
                    if (p.length == 3 && p[2].equals("delete")) {
                        return remove(user.getAsJsonArray("comments"), p[1]);
                    }
                    JsonObject comment = body(r);
                    comment.addProperty("id", data.newId());
                    comment.addProperty("relatedData", p[1]);
                    stamp(comment);
                    user.getAsJsonArray("comments").add(comment);
                    return created(comment);
                case "condition":
                    if (p.length == 3 && p[2].equals("delete")) {
                        JsonObject ooi = Data.find(data.array("oois"), "id", p[1]);
                        if (ooi != null) {
                            data.array("oois").remove(ooi);
                        }
                        return remove(user.getAsJsonArray("conditions"), p[1]);
                    }
                    JsonObject condition = body(r);
                    condition.addProperty("id", data.newId());
                    condition.addProperty("frontendtype", "condition");
                    JsonObject meta = new JsonObject();
                    meta.addProperty("author", Data.text(user, "name"));
                    meta.addProperty("createdBy", Data.text(user, "userId"));
                    condition.add("meta", meta);
                    data.array("oois").add(condition);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", Data.text(condition, "id"));
                    stamp(entry);
                    user.getAsJsonArray("conditions").add(entry);
                    return created(condition);
                default:
                    return StubServer.Response.notFound();
            }
        }
    }

    private StubServer.Response login(JsonObject body) {
        JsonObject user = Data.find(data.array("users"), "email", Data.text(body, "username"));
        if (user == null) {
            return StubServer.Response.json(403, "{\"message\":\"wrong email\"}");
        }
        if (!Data.text(user, "password").equals(Data.text(body, "password"))) {
            return StubServer.Response.json(403, "{\"message\":\"wrong password\"}");
        }
        if (!user.get("active").getAsBoolean()) {
            return StubServer.Response.json(403, "{\"message\":\"user not active - accept tos\"}");
        }
        user.addProperty("token", "t" + data.newId());
        JsonObject answer = new JsonObject();
        answer.addProperty("data", Data.text(user, "token"));
        return PlatformHandler.json(answer);
    }

    private StubServer.Response baskets(StubServer.Request r, JsonObject user, String[] p) {
        JsonArray baskets = user.getAsJsonArray("baskets");
        if (p.length == 1) {
            if (r.method.equals("POST")) {
                JsonObject basket = body(r);
                basket.addProperty("id", data.newId());
                if (!basket.has("item")) {
                    basket.add("item", new JsonArray());
                }
                stamp(basket);
                baskets.add(basket);
                return PlatformHandler.json(basket);
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : baskets) {
                JsonObject head = new JsonObject();
                head.add("id", e.getAsJsonObject().get("id"));
                head.add("title", e.getAsJsonObject().get("title"));
                list.add(head);
            }
            JsonObject answer = new JsonObject();
            answer.add("basket", list);
            return PlatformHandler.json(answer);
        }
        JsonObject basket = Data.find(baskets, "id", p[1]);
        if (p.length == 2 && r.method.equals("PUT")) {
            JsonObject body = body(r);
            if (basket == null) {
                basket = new JsonObject();
                basket.addProperty("id", p[1]);
                basket.add("item", new JsonArray());
                baskets.add(basket);
            }
            basket.addProperty("title", Data.text(body, "title"));
            stamp(basket);
            return PlatformHandler.json(basket);
        }
        if (basket == null) {
            return StubServer.Response.notFound();
        }
        if (p.length >= 4 && p[2].equals("items")) {
            JsonArray items = basket.getAsJsonArray("item");
            JsonObject item = Data.find(items, "id", p[3]);
            if (p.length == 5 && p[4].equals("remove")) {
                if (item != null) {
                    items.remove(item);
                }
            } else if (item == null) {
                item = new JsonObject();
                item.addProperty("id", p[3]);
                items.add(item);
            }
            stamp(basket);
        }
        return PlatformHandler.json(basket);
    }

    private static JsonArray idsOf(JsonArray entries, long since) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("modified").getAsLong() > since) {
                ids.add(e.getAsJsonObject().get("id"));
            }
        }
        return ids;
    }

    private static StubServer.Response ids(JsonArray ids) {
        JsonObject answer = new JsonObject();
        answer.add("ids", ids);
        return PlatformHandler.json(answer);
    }

    private static StubServer.Response remove(JsonArray array, String id) {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (id.equals(Data.text(it.next().getAsJsonObject(), "id"))) {
                it.remove();
                return PlatformHandler.json(new JsonObject());
            }
        }
        return StubServer.Response.notFound();
    }

    private static StubServer.Response created(JsonObject object) {
        JsonObject id = new JsonObject();
        id.addProperty("id", Data.text(object, "id"));
        JsonObject answer = new JsonObject();
        answer.add("data", id);
        return PlatformHandler.json(answer);
    }

    private static void stamp(JsonObject object) {
        object.addProperty("modified", System.currentTimeMillis());
    }

    private static JsonObject body(StubServer.Request r) {
        String text = r.bodyText().trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }
}
