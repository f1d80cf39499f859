/*
 * Builds the community server's request paths relative to the base URL from AppConfig. Paths for
 * the logged-in user go through withToken, which reads the login token from AppSettings on every
 * call, so a later login or logout changes the URLs built afterwards. Login, logout, password
 * reset and the public user lists carry no token.
 */
package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The community server's paths, relative to the API base URL; requests for the user carry the
 * login token, read at call time.
 */
public class ApiEndpoints extends ApiClient {

    public ApiEndpoints(Context context) {
        super(context);
    }

    @Override
    public String getBaseUrl() {
        return AppConfig.getPlatformBaseUrl();
    }

    private static String withToken(String path) {
        // The token is read at call time rather than cached, so each URL uses the current login.
        String token = AppSettings.getInstance().getToken();
        try {
            // A null token becomes an empty value, giving "token=" with nothing after it.
            token = token != null ? URLEncoder.encode(token, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        // Uses "&" when the path already has a query; for example, "community/comments?since=K"
        // becomes "community/comments?since=K&token=T".
        return path + (path.contains("?") ? "&" : "?") + "token=" + token;
    }

    public String getLoginEndpoint() {
        return "community/login";
    }

    public String getLogoutEndpoint() {
        return "community/logout";
    }

    public String getResetPasswordEndpoint(String hash) {
        return "community/resetpassword/" + hash;
    }

    public String getChangePasswordEndpoint() {
        return withToken("community/changepassword");
    }

    public String getProfileEndpoint() {
        return withToken("community/profile");
    }

    public String getSaveProfileEndpoint() {
        return withToken("community/profile");
    }

    public String getAcceptTermsEndpoint() {
        return withToken("community/acceptterms");
    }

    public String getAcceptPrivacyEndpoint() {
        return withToken("community/acceptprivacy");
    }

    public String getSaveConditionEndpoint() {
        return withToken("community/condition");
    }

    public String getDeleteConditionEndpoint(String id) {
        return withToken("community/condition/" + id + "/delete");
    }

    public String getCommentEndpoint(String ooiId) {
        return withToken("community/comment/" + ooiId);
    }

    public String getDeleteCommentEndpoint(String id) {
        return withToken("community/comment/" + id + "/delete");
    }

    /**
     * Public user lists are built without a token.
     */
    public String getUserToursUrl(String userId) {
        return "community/user/" + userId + "/tours";
    }

    public String getUserConditionsUrl(String userId) {
        return "community/user/" + userId + "/conditions";
    }

    public String getAllCommentsUrl() {
        return withToken("community/comments");
    }

    public String getCommentsUrl(String key) {
        return withToken("community/comments?since=" + key);
    }

    public String getConditionIdsUrl() {
        return withToken("community/conditions");
    }

    public String getConditionsUrl(String key) {
        return withToken("community/conditions?since=" + key);
    }

    public String getBasketListUrl() {
        return withToken("community/baskets");
    }

    public String getBasketUrl(String id) {
        return withToken("community/baskets/" + id);
    }

    public String getAddItemUrl(String basketId, String itemId) {
        return withToken("community/baskets/" + basketId + "/items/" + itemId);
    }

    public String getRemoveItemUrl(String basketId, String itemId) {
        return withToken("community/baskets/" + basketId + "/items/" + itemId + "/remove");
    }
}
