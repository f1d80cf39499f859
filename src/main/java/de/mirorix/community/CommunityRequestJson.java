package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.Image;
import de.mirorix.images.LocalImages;
import de.mirorix.util.DateFormatter;
import de.mirorix.utils.GeoUtils;
import de.mirorix.objects.Images;
import de.mirorix.sync.PoiImageJsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for the JSON bodies of community requests. Each builder catches JSONException
 * itself and returns the object as filled so far, so a caller never sees the exception but may get
 * a partial body.
 */
public class CommunityRequestJson {
	
	/*
	 * login = {
		"username": <e-mail>,
		"password": <plain password>,
		"secret": <secret>
		}
	 */
	public static JSONObject buildLoginJson(String userName, String password) {
		JSONObject login = new JSONObject();
		try {
			login.put("username", userName);
			login.put("password", password);
			// The secret comes from app settings, not from the caller.
			login.put("secret", AppSettings.getInstance().getSecret());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return login;
	}
	

	/*
	 * userinfo = {
		"token": <user token>
		}
	  */
	public static JSONObject buildTokenJson() {
		JSONObject userInfo = new JSONObject();
		try {
			// The token is read from settings on each call. A null token leaves the key out,
			// because org.json's put with a null value removes the mapping.
			userInfo.put("token", AppSettings.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userInfo;
		
	}
	
	/*
	 * {

		"username": <username>,
		"mobileAppCommand": <url:route to reset password view>
		}
	 */
	public static JSONObject buildResetPasswordJson(String userName, String uriScheme) {
		JSONObject resetPassword = new JSONObject();
		try {
			resetPassword.put("username", userName);
			resetPassword.put("mobileAppCommand", String.format("%s://community/resetpassword", uriScheme));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resetPassword;
	}
	
	/*
	 *  {
	 *  "forename": <first name>,
	 *  "lastname": <last name>,
	 *  "email": <email address>,
	 *  "configuration": {
	 *   	"acceptGTC": <always true>,
	 *   	"oaNewsletterCommon": <true|false>,
	 *   	"oaNewsletterSpecial": <true|false>
		},
		"auth": {
			"username": <username>,
			"password": <password in plain text>,
			"secret": <app related secret string>
		},
		"meta": {
			"system": {
				"createdIn": <app name>
			}
		},
		"mobileAppCommand": <url:route to confirm registration>
		}
		
	 * @param forename
	 * @param lastname
	 * @param email
	 * @param password
		 *
	 * @return registrationData
	 */
	public static JSONObject buildRegistrationJson(String forename, String lastname, String email,
												   String password, boolean wantsNewsletter, String uriScheme
			, String appName) {
		JSONObject registrationData = new JSONObject();

		JSONObject userData = new JSONObject();
		JSONObject configurationData = new JSONObject();
		JSONObject meta = new JSONObject();
		JSONObject system = new JSONObject();
		
		try {
			registrationData.put("forename", forename);
			registrationData.put("lastname", lastname);
			registrationData.put("email", email);

			// GTC acceptance is always sent as true, whatever the arguments are.
			configurationData.put("acceptGTC", true);
			// One flag drives both newsletter options, so they are always equal.
			configurationData.put("oaNewsletterCommon", wantsNewsletter);
			configurationData.put("oaNewsletterSpecial", wantsNewsletter);

			registrationData.put("configuration", configurationData);

			// The e-mail address doubles as the login username.
			userData.put("username", email);
			userData.put("password", password);
			userData.put("secret", AppSettings.getInstance().getSecret());
			registrationData.put("auth", userData);
			
			system.put("createdIn", appName);
			meta.put("system", system);
			registrationData.put("meta", meta);

			registrationData.put("mobileAppCommand",  String.format("%s://community/activate", uriScheme) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return registrationData;
	}
	
	/*
	 * {
		"username": <username>
		}
	 * 
	 * @param userName
	 * @return the username as Json
	 */
	public static JSONObject buildUsernameJson(String userName) {
		JSONObject userNameJson = new JSONObject();
		try {
			userNameJson.put("username", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userNameJson;
	}

	/*
	 * {
		"oldPassword": <old password in plain text>,
		"newPassword": <new password in plain text>,
		"newPasswordRetyped": <new password in plain text> *
		}
	 */
	public static JSONObject buildChangePasswordJson(Bundle args) {
		JSONObject userData = new JSONObject();

		try {
			// Bundle.get returns Object, so the stored value goes in as it is. A missing key gives
			// null, which leaves that field out.
			userData.put("oldPassword", args.get("oldPassword"));
			userData.put("newPassword", args.get("password") );
			userData.put("newPasswordRetyped", args.get("passwordRepeated") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userData;
	}
	
	/*
	{
		"newPassword": <new password in plain text>,
		"newPasswordRetyped": <new password in plain text> *
	}
	 */	
	public static JSONObject buildRetypedPasswordJson(Bundle args) {
		JSONObject userData = new JSONObject();

		try {
			// This reads the same "password" and "passwordRepeated" keys as
			// buildChangePasswordJson.
			userData.put("newPassword", args.get("password") );
			userData.put("newPasswordRetyped", args.get("passwordRepeated") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userData;
	}
	
	/*
	 * {
		"forename": <first name>,
		"lastname": <last name>,
		"gender": <gender>,
		"aboutMe": <short description on user's profile page>,
		"birthday": <birthday>,
		"address": {
			"zipcode": <zip code>,
			"town": <city>
		},
		"homebase": <user's home region>,
		"web": <user's website>,
		"google": <user's google plus 'username'/identifier>,
		"twitter": <user's twitter 'username'/identifier>,
		"facebook": <user's facebook id>,
		"instagram": <user's instagram 'username'/identifier>,
		"youtube": <user's youtube 'username'/identifier>,
		"xing": <user's xing id>,
		"linkedIn": <user's linkedin id>,
		"profileImage": <optional; new profile image>,
		"backgroundImage": <optional; new background image>,
		"favouredSports": <optional; only when changed>,
		"outdoorQualifications": <optional; only when changed>
		}
	 */
	public static JSONObject buildProfileJson(EditProfile old, EditProfile current) {
		JSONObject userProfile = new JSONObject();
		
		try {
			 // Plain fields are sent every time, changed or not. Any null value drops its key.
			 userProfile.put("forename", current.getForename());
			 userProfile.put("lastname", current.getLastname());
			 userProfile.put("gender", current.getGender());
			 userProfile.put("aboutMe", current.getAboutMe());
			 userProfile.put("birthday", current.getBirthday());
			  
			JSONObject address = new JSONObject();
			address.put("zipcode", current.getZipCode());
			address.put("town", current.getTown());
			userProfile.put("address", address );  
			
			userProfile.put("homebase", current.getHomeRegion());
			 userProfile.put("web", current.getWeb());
			userProfile.put("google", current.getGoogle());
				userProfile.put("twitter", current.getTwitter());
			userProfile.put("facebook", current.getFacebook());
			userProfile.put("instagram", current.getInstagram());
			userProfile.put("youtube", current.getYoutube());
			userProfile.put("xing", current.getXing());
			userProfile.put("linkedIn", current.getLinkedIn());
			  
			
			final Image profileImage = current.getProfileImage();
			// An image is only sent when a URI is set. It is inlined as base64 with a fixed title
			// and a JPEG mime type. The Image object itself must not be null.
			if(profileImage.hasUri()) {
				JSONObject image = new JSONObject();
				image.put("title", "Profile");
				image.put("mimeType", "image/jpeg");
				image.put("data", LocalImages.encodeBase64(profileImage.getUri()));
				userProfile.put("profileImage", image);
			}
			
			final Image backgroundImage = current.getBackgroundImage();
			if(backgroundImage.hasUri()) {
				JSONObject image = new JSONObject();
				image.put("title", "Background");
				image.put("mimeType", "image/jpeg");
				image.put("data", LocalImages.encodeBase64(backgroundImage.getUri()));
				userProfile.put("backgroundImage", image );

			}

			// sports and qualifications are only sent when they differ from the old profile
			if (current.hasFavouredSportsChanged(old)) {
				userProfile.put("favouredSports", new JSONArray(current.getFavouredSports()));
			}

			if (current.hasQualificationsChanged(old)) {
				userProfile.put("outdoorQualifications", new JSONArray(current.getQualifications()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userProfile;
	}
		

	/*
	 * {
	 * 		"title": <title of the ooi>,
	 *  	"geometry": <geometry of the location>,
	 *  	"longText": <optional long text description>,
	 *  	"riskDescription": <optional description of the (potential) risk/problem>,
	 *  	"weatherDescription": <optional weather-related description>,
	 *  	"relatedOOI": <optional list with the related ooi>,
	 *  	"dayOfInspection": <optional timestamp on which this ooi was inspected>,
	 *  	"meta": <optional; app the condition was created in>,
	 *      "images": {
 	 *	   		"image": <list of images>
 	 *	   	}
  	 *	}
	 * @param condition
	 * @return condition as Json
	 */
	public static JSONObject buildConditionJson(Condition condition)
	{
		JSONObject conditionJSon = new JSONObject();
		
		try {
			conditionJSon.put("title", condition.getTitle());
			// The geometry is derived from the condition's address.
			conditionJSon.put("geometry", GeoUtils.toGeometry(condition.getAddress()));
			if(condition.hasDescription())
			conditionJSon.put("longText", condition.getDescription());
			if(condition.hasRiskDescription())
			conditionJSon.put("riskDescription", condition.getRiskDescription());
			if(condition.hasWeatherDescription())
			conditionJSon.put("weatherDescription", condition.getWeatherDescription());
			if (condition.hasRelatedObjectId()) {
				JSONArray relatedOOI = new JSONArray();
				// The related object id goes in as the single element of the relatedOOI array.
				relatedOOI.put(condition.getRelatedObjectId());
				conditionJSon.put("relatedOOI", relatedOOI);
			}
			if(condition.hasTimestamp())
			conditionJSon.put("dayOfInspection", DateFormatter.formatTimestamp(condition.getTimestamp()));
			
			String appName = MyApplication.getAppString(R.string.app_name);
			// meta is only added for a non-empty app name. Registration, by contrast, always sends
			// it.
			if(appName != null && !appName.equals("")) {
				JSONObject system = new JSONObject();
				system.put("createdIn", appName);
				
				JSONObject meta = new JSONObject();
				meta.put("system", system);
				conditionJSon.put("meta", meta);
			}
			
			if(condition.hasImages()) {
				JSONObject images = new JSONObject();
				JSONArray imagesArray = new JSONArray();
				for(int i = 0; i < condition.getImageCount(); i++) {
					Image imageJson = condition.getImage(i);
					// Images without a URI are skipped. If none has one, the body still carries an
					// empty "image" array.
					if(imageJson.hasUri()) {
						imagesArray.put( PoiImageJsonBuilder.imageJson(new Images.Image(imageJson), imageJson.getUri().getPath()));
					}
				}
				images.put("image", imagesArray);
				conditionJSon.put("images", images);
			}
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		
		return conditionJSon;
	}
	
	/*
	 *  {
	 		"description": <optional comment text>,
	 		"relatedData": <optional id of the related object>,
	 		"assessment": <optional rating>,
	 		"meta": <optional; app the comment was created in>,
	 		"images": {
	 			"image": <list of images>
	 		}
	 	}
	 	 * @param comment
	 	 * @return comment as Json
	 	 */
	public static JSONObject buildCommentJson(Comment comment)
	{
		JSONObject commentJSon = new JSONObject();
		
		try {
			// Every field is optional. A comment with none of them yields {} or only meta.
			if (comment.hasDescription()) {
				commentJSon.put("description", comment.getDescription());
			}
			
			if (comment.hasRelatedObjectId()) {
				commentJSon.put("relatedData", comment.getRelatedObjectId());
			}

			if (comment.hasRating()) {
				commentJSon.put("assessment", comment.getRating());
			}
			
			String appName = MyApplication.getAppString(R.string.app_name);
			if(appName != null && !appName.equals("")) {
				JSONObject system = new JSONObject();
				system.put("createdIn", appName);
				
				JSONObject meta = new JSONObject();
				meta.put("system", system);
				commentJSon.put("meta", meta);
				
			}

			if (comment.hasImages()) {
				JSONObject images = new JSONObject();
				JSONArray imagesArray = new JSONArray();
				for (int i = 0; i < comment.getImageCount(); i++) {
					Image image = comment.getImage(i);
					if (image.hasUri()) {
						imagesArray.put(PoiImageJsonBuilder.imageJson(new Images.Image(image),
								image.getUri().getPath()));
					}
				}
				images.put("image", imagesArray);
				commentJSon.put("images", images);
			}
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return commentJSon;
		
		
	}
}
