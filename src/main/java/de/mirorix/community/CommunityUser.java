package de.mirorix.community;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A community user's profile as the server sends it. Texts are never null: missing ones are empty.
 */
public class CommunityUser {

	private final JSONObject json;

	private CommunityUser(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return the user of the given profile JSON, or null if it is no JSON object
	 */
	public static CommunityUser fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new CommunityUser(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static String text(JSONObject object, String key) {
		return object != null && !object.isNull(key) ? object.optString(key, "") : "";
	}

	private JSONObject object(String key) {
		return json.optJSONObject(key);
	}

	public String getUserId() {
		return text(json, "id");
	}

	public String getForename() {
		return text(json, "forename");
	}

	public String getLastname() {
		return text(json, "lastname");
	}

	public String getFullName() {
		String fullName = text(json, "fullName");
		return fullName.isEmpty() ? (getForename() + " " + getLastname()).trim() : fullName;
	}

	public String getAboutMe() {
		return text(json, "aboutMe");
	}

	public String getSourceName() {
		return text(object("source"), "name");
	}

	public String getZipCode() {
		return text(object("address"), "zipcode");
	}

	public String getTown() {
		return text(object("address"), "town");
	}

	public String getBirthday() {
		return text(json, "birthday");
	}

	public String getWeb() {
		return text(json, "web");
	}

	public String getGoogle() {
		return text(json, "google");
	}

	public String getFacebook() {
		return text(json, "facebook");
	}

	public String getTwitter() {
		return text(json, "twitter");
	}

	public String getInstagram() {
		return text(json, "instagram");
	}

	public String getYoutube() {
		return text(json, "youtube");
	}

	public String getXing() {
		return text(json, "xing");
	}

	public String getLinkedIn() {
		return text(json, "linkedIn");
	}

	public String getHomeRegion() {
		return text(json, "homebase");
	}

	public String getGender() {
		return text(json, "gender");
	}

	public String getImageId() {
		return text(object("profileImage"), "id");
	}

	public String getBackgroundImageId() {
		return text(object("backgroundImage"), "id");
	}

	public String getSourceFaviconImageId() {
		JSONObject source = object("source");
		return text(source != null ? source.optJSONObject("favicon") : null, "id");
	}

	private int count(String key) {
		JSONObject count = object("count");
		return count != null ? count.optInt(key, 0) : 0;
	}

	public int getPublishedToursCount() {
		return count("tours");
	}

	public int getPublishedConditionsCount() {
		return count("conditions");
	}

	public int getUserCommentsCount() {
		return count("comments");
	}

	public boolean hasPurchases() {
		return json.optBoolean("hasPurchases", false);
	}

	private boolean configuration(String key, boolean fallback) {
		JSONObject configuration = object("configuration");
		return configuration != null ? configuration.optBoolean(key, fallback) : fallback;
	}

	public boolean getSubscribesNewsletter() {
		return configuration("oaNewsletterCommon", false);
	}

	public boolean hasAcceptedTerms() {
		return configuration("acceptGTC", true);
	}

	public ArrayList<String> getFavouredSports() {
		ArrayList<String> sports = new ArrayList<>();
		JSONArray array = json.optJSONArray("favouredSports");
		for (int i = 0; array != null && i < array.length(); i++) {
			sports.add(array.optString(i));
		}
		return sports;
	}

	public ArrayList<Integer> getQualifications() {
		ArrayList<Integer> qualifications = new ArrayList<>();
		JSONArray array = json.optJSONArray("outdoorQualifications");
		for (int i = 0; array != null && i < array.length(); i++) {
			qualifications.add(array.optInt(i));
		}
		return qualifications;
	}
}
