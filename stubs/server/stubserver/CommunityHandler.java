/*
 * Part of the stub server (see StubServer): the community server below "community/" — login and
 * logout, registration and activation, password mails and changes, the profile, the user's baskets,
 * comments and conditions. Requests for the user carry the login token as query parameter "token".
 * Stands in for the mails too: "activate?username=" activates an account and
 * "resetpasswordhash?username=" tells the hash the reset mail would link to.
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
    public StubServer.Response handle(StubServer.Request request) {
        String[] segments = request.path.substring("community/".length()).split("/");
        synchronized (data) {
            if (segments[0].equals("login") && request.method.equals("POST")) {
                return login(body(request));
            }
            if (segments[0].equals("register") && request.method.equals("POST")) {
                return register(body(request));
            }
            if (segments[0].equals("activate") || segments[0].equals("resendactivationemail") || segments[0].equals("resetpasswordmail")
                    || segments[0].equals("resetpasswordhash")) {
                String name = segments[0].equals("activate") || segments[0].equals("resetpasswordhash") ? request.param("username") : Data.text(body(request), "username");
                JsonObject user = Data.find(data.array("users"), "email", name);
                if (user == null) {
                    return error(400, "username unknown");
                }
                JsonObject answer = new JsonObject();
                if (segments[0].equals("activate")) {
                    user.addProperty("active", true);
                } else if (segments[0].equals("resetpasswordmail")) {
                    user.addProperty("resetHash", "h" + data.newId());
                } else if (segments[0].equals("resetpasswordhash")) {
                    answer.addProperty("hash", Data.text(user, "resetHash"));
                }
                return PlatformHandler.json(answer);
            }
            if (segments[0].equals("resetpassword") && segments.length == 2) {
                JsonObject user = Data.find(data.array("users"), "resetHash", segments[1]);
                if (user == null) {
                    return error(400, "hashkey invalid");
                }
                StubServer.Response refused = setPassword(user, body(request));
                if (refused == null) {
                    user.remove("resetHash");
                }
                return refused != null ? refused : PlatformHandler.json(new JsonObject());
            }
            if (segments[0].equals("user") && segments.length == 3) {
                JsonObject user = Data.find(data.array("users"), "userId", segments[1]);
                if (user == null) {
                    return StubServer.Response.notFound();
                }
                return ids(segments[2].equals("tours") ? user.getAsJsonArray("tours") : idsOf(user.getAsJsonArray("conditions"), 0));
            }
            JsonObject user = Data.find(data.array("users"), "token", segments[0].equals("logout") ? Data.text(body(request), "token") : request.param("token"));
            if (user == null) {
                return StubServer.Response.json(403, "{\"message\":\"bad secret\"}");
            }
            long since = request.param("since") != null ? Long.parseLong(request.param("since")) : -1;
            switch (segments[0]) {
                case "profile":
                    if (request.method.equals("PUT")) {
                        updateProfile(user, body(request));
                    }
                    JsonObject profile = new JsonObject();
                    profile.add("data", profile(user));
                    return PlatformHandler.json(profile);
                case "changepassword":
                    JsonObject change = body(request);
                    if (!Data.text(user, "password").equals(Data.text(change, "oldPassword"))) {
                        return error(400, "wrong password");
                    }
                    StubServer.Response refused = setPassword(user, change);
                    return refused != null ? refused : PlatformHandler.json(new JsonObject());
                case "acceptterms":
                case "acceptprivacy":
                    configuration(user).addProperty(segments[0].equals("acceptterms") ? "acceptGTC" : "acceptPrivacy", true);
                    return PlatformHandler.json(new JsonObject());
                case "logout":
                    user.remove("token");
                    return PlatformHandler.json(new JsonObject());
                case "baskets":
                    return baskets(request, user, segments);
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
                    if (segments.length == 3 && segments[2].equals("delete")) {
                        return remove(user.getAsJsonArray("comments"), segments[1]);
                    }
                    JsonObject comment = body(request);
                    comment.addProperty("id", data.newId());
                    comment.addProperty("relatedData", segments[1]);
                    stamp(comment);
                    user.getAsJsonArray("comments").add(comment);
                    return created(comment);
                case "condition":
                    if (segments.length == 3 && segments[2].equals("delete")) {
                        JsonObject ooi = Data.find(data.array("oois"), "id", segments[1]);
                        if (ooi != null) {
                            data.array("oois").remove(ooi);
                        }
                        return remove(user.getAsJsonArray("conditions"), segments[1]);
                    }
                    JsonObject condition = body(request);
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

    /** Registers an inactive user; the activation link of the mail switches it on. */
    private StubServer.Response register(JsonObject body) {
        JsonObject auth = body.has("auth") ? body.getAsJsonObject("auth") : new JsonObject();
        String email = Data.text(auth, "username");
        String password = Data.text(auth, "password");
        if (email == null || !email.contains("@")) {
            return error(400, "wrong email");
        }
        if (password == null || password.isEmpty()) {
            return error(400, "wrong password");
        }
        if (Data.find(data.array("users"), "email", email) != null) {
            return error(409, "email in use");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + data.newId());
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("name", (nonNull(Data.text(body, "forename")) + " " + nonNull(Data.text(body, "lastname"))).trim());
        user.addProperty("active", false);
        for (String list : new String[]{"baskets", "comments", "conditions", "tours"}) {
            user.add(list, new JsonArray());
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("forename", nonNull(Data.text(body, "forename")));
        profile.addProperty("lastname", nonNull(Data.text(body, "lastname")));
        if (body.has("configuration")) {
            profile.add("configuration", body.getAsJsonObject("configuration"));
        }
        user.add("profile", profile);
        data.array("users").add(user);
        return PlatformHandler.json(new JsonObject());
    }

    /** Sets the new password of a reset or change when both entries agree and are not empty. */
    private static StubServer.Response setPassword(JsonObject user, JsonObject body) {
        String password = Data.text(body, "newPassword");
        if (password == null || password.isEmpty() || !password.equals(Data.text(body, "newPasswordRetyped"))) {
            return error(400, "wrong password");
        }
        user.addProperty("password", password);
        return null;
    }

    private static JsonObject stored(JsonObject user) {
        if (!user.has("profile")) {
            user.add("profile", new JsonObject());
        }
        return user.getAsJsonObject("profile");
    }

    private static JsonObject configuration(JsonObject user) {
        JsonObject profile = stored(user);
        if (!profile.has("configuration")) {
            profile.add("configuration", new JsonObject());
        }
        return profile.getAsJsonObject("configuration");
    }

    /** Takes over the sent keys; sent images are kept under a new id. */
    private void updateProfile(JsonObject user, JsonObject body) {
        JsonObject profile = stored(user);
        for (java.util.Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonObject() && (e.getKey().equals("profileImage") || e.getKey().equals("backgroundImage"))) {
                e.getValue().getAsJsonObject().addProperty("id", data.newId());
            }
            profile.add(e.getKey(), e.getValue());
        }
        String name = (nonNull(Data.text(profile, "forename")) + " " + nonNull(Data.text(profile, "lastname"))).trim();
        if (!name.isEmpty()) {
            user.addProperty("name", name);
        }
    }

    /** The profile as the app reads it: stored keys, defaults for the rest, counts from the lists. */
    private static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"forename", "lastname", "aboutMe", "gender", "birthday", "homebase", "web",
                "google", "twitter", "facebook", "instagram", "youtube", "xing", "linkedIn"}) {
            profile.addProperty(key, "");
        }
        JsonObject address = new JsonObject();
        address.addProperty("zipcode", "");
        address.addProperty("town", "");
        profile.add("address", address);
        profile.add("favouredSports", new JsonArray());
        profile.add("outdoorQualifications", new JsonArray());
        for (java.util.Map.Entry<String, JsonElement> e : stored(user).entrySet()) {
            profile.add(e.getKey(), e.getValue().deepCopy());
        }
        for (String image : new String[]{"profileImage", "backgroundImage"}) {
            JsonObject id = new JsonObject();
            id.addProperty("id", profile.has(image) ? nonNull(Data.text(profile.getAsJsonObject(image), "id")) : "");
            profile.add(image, id);
        }
        profile.addProperty("id", Data.text(user, "userId"));
        profile.addProperty("fullName", nonNull(Data.text(user, "name")));
        JsonObject count = new JsonObject();
        count.addProperty("tours", user.getAsJsonArray("tours").size());
        count.addProperty("conditions", user.getAsJsonArray("conditions").size());
        count.addProperty("comments", user.getAsJsonArray("comments").size());
        profile.add("count", count);
        profile.addProperty("hasPurchases", false);
        JsonObject configuration = configuration(user).deepCopy();
        for (String flag : new String[]{"acceptGTC", "acceptPrivacy"}) {
            if (!configuration.has(flag)) {
                configuration.addProperty(flag, true);
            }
        }
        profile.add("configuration", configuration);
        return profile;
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    private static StubServer.Response error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return StubServer.Response.json(code, answer.toString());
    }

    private StubServer.Response baskets(StubServer.Request request, JsonObject user, String[] segments) {
        JsonArray baskets = user.getAsJsonArray("baskets");
        if (segments.length == 1) {
            if (request.method.equals("POST")) {
                JsonObject basket = body(request);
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
        JsonObject basket = Data.find(baskets, "id", segments[1]);
        if (segments.length == 2 && request.method.equals("PUT")) {
            JsonObject body = body(request);
            if (basket == null) {
                basket = new JsonObject();
                basket.addProperty("id", segments[1]);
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
        if (segments.length >= 4 && segments[2].equals("items")) {
            JsonArray items = basket.getAsJsonArray("item");
            JsonObject item = Data.find(items, "id", segments[3]);
            if (segments.length == 5 && segments[4].equals("remove")) {
                if (item != null) {
                    items.remove(item);
                }
            } else if (item == null) {
                item = new JsonObject();
                item.addProperty("id", segments[3]);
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

    private static JsonObject body(StubServer.Request request) {
        String text = request.bodyText().trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }
}
