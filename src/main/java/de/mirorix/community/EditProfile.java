package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.bundles.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable copy of a community user's profile. hasChanges compares a copy against the original to
 * decide whether anything needs to be sent.
 */
public class EditProfile implements Parcelable {

	// basic user details
	private final String userId;
	private final int publishedToursCount;
	private final int publishedConditionsCount;
	private final int userCommentsCount;
	private final boolean purchases;

	// personal
	private String forename;
	private String lastname;
	private String fullName;
	private String aboutMe;
	private String sourceName;
	private String zipCode;
	private String town;
	private String birthday;
	private String web;
	private String google;
	private String facebook;
	private String twitter;
	private String instagram;
	private String youtube;
	private String xing;
	private String linkedIn;
	private String homeRegion;
	private String gender;
	private boolean subscribesNewsletter;

	// images
	private Image profileImage;
	private Image backgroundImage;
	private Image sourceFaviconImage;


	// community features
	private ArrayList<String> favouredSports; // ids
	private ArrayList<Integer> qualifications; // ids

	/**
	 * Creates an editable profile from the details of the given community user.
	 */
	public EditProfile(CommunityUser communityUser) {
		this.userId = communityUser.getUserId();
		this.forename = communityUser.getForename();
		this.lastname = communityUser.getLastname();
		this.fullName = communityUser.getFullName();
		this.aboutMe = communityUser.getAboutMe();
		this.sourceName = communityUser.getSourceName();
		this.zipCode = communityUser.getZipCode();
		this.town = communityUser.getTown();
		this.birthday = communityUser.getBirthday();
		this.web = communityUser.getWeb();
		this.google = communityUser.getGoogle();
		this.facebook = communityUser.getFacebook();
		this.twitter = communityUser.getTwitter();
		this.instagram = communityUser.getInstagram();
		this.youtube = communityUser.getYoutube();
		this.xing = communityUser.getXing();
		this.linkedIn = communityUser.getLinkedIn();
		this.homeRegion = communityUser.getHomeRegion();
		this.gender = communityUser.getGender();
		this.publishedToursCount = communityUser.getPublishedToursCount();
		this.publishedConditionsCount = communityUser.getPublishedConditionsCount();
		this.userCommentsCount = communityUser.getUserCommentsCount();
		this.purchases = communityUser.hasPurchases();
		this.subscribesNewsletter = communityUser.getSubscribesNewsletter();
		// create new image objects from the image ids
		this.profileImage = new Image(communityUser.getImageId());
		// clone background image & sourceFaviconImage id
		this.backgroundImage = new Image(communityUser.getBackgroundImageId());
		this.sourceFaviconImage = new Image(communityUser.getSourceFaviconImageId());
		// Both lists are taken over as they are, not copied; edits here also change the user's
		// lists.
		this.favouredSports = communityUser.getFavouredSports();
		this.qualifications = communityUser.getQualifications();
	}

	/**
	 * Copy constructor, creates new images and lists from the given profile.
	 */
	public EditProfile(EditProfile profile) {
		this.userId = profile.getUserId();
		this.forename = profile.getForename();
		this.lastname = profile.getLastname();
		this.fullName = profile.getFullName();
		this.aboutMe = profile.getAboutMe();
		this.sourceName = profile.getSourceName();
		this.zipCode = profile.getZipCode();
		this.town = profile.getTown();
		this.birthday = profile.getBirthday();
		this.web = profile.getWeb();
		this.google = profile.getGoogle();
		this.facebook = profile.getFacebook();
		this.twitter = profile.getTwitter();
		this.instagram = profile.getInstagram();
		this.youtube = profile.getYoutube();
		this.xing = profile.getXing();
		this.linkedIn = profile.getLinkedIn();
		this.homeRegion = profile.getHomeRegion();
		this.gender = profile.getGender();
		this.publishedToursCount = profile.getPublishedToursCount();
		this.publishedConditionsCount = profile.getPublishedConditionsCount();
		this.userCommentsCount = profile.getUserCommentsCount();
		this.purchases = profile.hasPurchases();
		this.subscribesNewsletter = profile.getSubscribesNewsletter();
		// create new image objects from the image ids
		this.profileImage = new Image(profile.getProfileImageId());
		// clone background image & sourceFaviconImage id
		this.backgroundImage = new Image(profile.getBackgroundImageId());
		this.sourceFaviconImage = new Image(profile.getSourceFaviconImageId());
		// New lists, so replaceFavouredSports or addQualifications on the copy leave the original
		// untouched.
		this.favouredSports = new ArrayList<>(profile.getFavouredSports());
		this.qualifications = new ArrayList<>(profile.getQualifications());
	}

	/**
	 * Creates a new profile
	 * initiated with details from the passed parcel.
	 *
	 * @param in parcel with profile details.
	 */
	private EditProfile(Parcel in) {
		this.userId = in.readString();
		this.forename = in.readString();
		this.lastname = in.readString();
		this.fullName = in.readString();
		this.aboutMe = in.readString();
		this.sourceName = in.readString();
		this.zipCode = in.readString();
		this.town = in.readString();
		this.birthday = in.readString();
		this.web = in.readString();
		this.google = in.readString();
		this.facebook = in.readString();
		this.twitter = in.readString();
		this.instagram = in.readString();
		this.youtube = in.readString();
		this.xing = in.readString();
		this.linkedIn = in.readString();
		this.homeRegion = in.readString();
		this.gender = in.readString();
		this.publishedToursCount = in.readInt();
		this.publishedConditionsCount = in.readInt();
		this.userCommentsCount = in.readInt();
		// Booleans travel as one byte each: 1 for true, 0 for false.
		this.purchases = in.readByte() != 0;
		this.subscribesNewsletter = in.readByte() != 0;
		this.profileImage = in.readParcelable(Image.class.getClassLoader());
		this.favouredSports = new ArrayList<>();
		in.readList(this.favouredSports, List.class.getClassLoader());
		this.qualifications = new ArrayList<>();
		in.readList(this.qualifications, List.class.getClassLoader());
		this.backgroundImage = in.readParcelable(Image.class.getClassLoader());
		this.sourceFaviconImage = in.readParcelable(Image.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.forename);
		dest.writeString(this.lastname);
		dest.writeString(this.fullName);
		dest.writeString(this.aboutMe);
		dest.writeString(this.sourceName);
		dest.writeString(this.zipCode);
		dest.writeString(this.town);
		dest.writeString(this.birthday);
		dest.writeString(this.web);
		dest.writeString(this.google);
		dest.writeString(this.facebook);
		dest.writeString(this.twitter);
		dest.writeString(this.instagram);
		dest.writeString(this.youtube);
		dest.writeString(this.xing);
		dest.writeString(this.linkedIn);
		dest.writeString(this.homeRegion);
		dest.writeString(this.gender);
		dest.writeInt(this.publishedToursCount);
		dest.writeInt(this.publishedConditionsCount);
		dest.writeInt(this.userCommentsCount);
		dest.writeByte((byte) (this.purchases ? 1 : 0));
		dest.writeByte((byte) (this.subscribesNewsletter ? 1 : 0));
		dest.writeParcelable(this.profileImage, 0);
		dest.writeList(this.favouredSports);
		dest.writeList(this.qualifications);
		dest.writeParcelable(this.backgroundImage, 0);
		dest.writeParcelable(this.sourceFaviconImage, 0);
	}

	public static final Parcelable.Creator<EditProfile> CREATOR =
			new Parcelable.Creator<EditProfile>() {

				@Override
				public EditProfile createFromParcel(Parcel source) {
					return new EditProfile(source);
				}

				@Override
				public EditProfile[] newArray(int size) {
					return new EditProfile[size];
				}
			};

	/**
	 * @return user ID.
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @return number of tours published by this user.
	 */
	public int getPublishedToursCount() {
		return this.publishedToursCount;
	}

	/**
	 * @return number of conditions published by this user.
	 */
	public int getPublishedConditionsCount() {
		return this.publishedConditionsCount;
	}

	/**
	 * @return number of comments published by this user.
	 */
	public int getUserCommentsCount() {
		return this.userCommentsCount;
	}

	/**
	 * @return true if has purchases to show.
	 */
	public boolean hasPurchases() {
		return this.purchases;
	}

	/**
	 * @return the set forename of the user.
	 */
	public String getForename() {
		return this.forename;
	}

	public void setForename(String newValue) {
		this.forename = newValue;
	}

	/**
	 * @return the set lastname of the user.
	 */
	public String getLastname() {
		return this.lastname;
	}

	public void setLastname(String newValue) {
		this.lastname = newValue;
	}

	/**
	 * @return the set full name of the user.
	 */
	public String getFullName() {
		return this.fullName;
	}

	/**
	 * @return user description as entered by user.
	 */
	public String getAboutMe() {
		return this.aboutMe;
	}

	/**
	 * @return name of the user's login source.
	 */
	public String getSourceName() {
		return this.sourceName;
	}

	public void setAboutMe(String newValue) {
		this.aboutMe = newValue;
	}

	/**
	 * @return life location zip-code as entered by user.
	 */
	public String getZipCode() {
		return this.zipCode;
	}

	public void setZipCode(String newValue) {
		this.zipCode = newValue;
	}

	/**
	 * @return life location town as entered by user.
	 */
	public String getTown() {
		return this.town;
	}

	public void setTown(String newValue) {
		this.town = newValue;
	}

	/**
	 * @return birthday as entered by user.
	 */
	public String getBirthday() {
		return this.birthday;
	}

	public void setBirthday(String newValue) {
		this.birthday = newValue;
	}

	/**
	 * @return blog/web/... URL as entered by user.
	 */
	public String getWeb() {
		return this.web;
	}

	public void setWeb(String newValue) {
		this.web = newValue;
	}

	/**
	 * @return Google user name as entered by user.
	 */
	public String getGoogle() {
		return this.google;
	}

	public void setGoogle(String newValue) {
		this.google = newValue;
	}

	/**
	 * @return Facebook user name as entered by user.
	 */
	public String getFacebook() {
		return this.facebook;
	}

	public void setFacebook(String newValue) {
		this.facebook = newValue;
	}

	/**
	 * @return twitter user name as entered by user.
	 */
	public String getTwitter() {
		return this.twitter;
	}

	public void setTwitter(String newValue) {
		this.twitter = newValue;
	}

	/**
	 * @return instagram user name as entered by user.
	 */
	public String getInstagram() {
		return this.instagram;
	}

	public void setInstagram(String newValue) {
		this.instagram = newValue;
	}

	/**
	 * @return youtube user name as entered by user.
	 */
	public String getYoutube() {
		return this.youtube;
	}

	public void setYoutube(String newValue) {
		this.youtube = newValue;
	}

	/**
	 * @return Xing user name as entered by user.
	 */
	public String getXing() {
		return this.xing;
	}

	public void setXing(String newValue) {
		this.xing = newValue;
	}

	/**
	 * @return LinkedIn user name as entered by user.
	 */
	public String getLinkedIn() {
		return this.linkedIn;
	}

	public void setLinkedIn(String newValue) {
		this.linkedIn = newValue;
	}

	/**
	 * @return true if user has set at least one social id.
	 */
	public boolean hasSocialLinks() {
		// Every social field must be non-null here or this throws.
		return !this.google.isEmpty()
				|| !this.facebook.isEmpty()
				|| !this.twitter.isEmpty()
				|| !this.instagram.isEmpty()
				|| !this.youtube.isEmpty()
				|| !this.xing.isEmpty()
				|| !this.linkedIn.isEmpty();
	}

	/**
	 * @return life location region as entered by user.
	 */
	public String getHomeRegion() {
		return this.homeRegion;
	}

	public void setHomeRegion(String newValue) {
		this.homeRegion = newValue;
	}

	/**
	 * @return gender of user as entered by user.
	 */
	public String getGender() {
		return this.gender;
	}

	public void setGender(String newValue) {
		this.gender = newValue;
	}

	/**
	 * @return the user's setting regarding the newsletter.
	 */
	public boolean getSubscribesNewsletter() {
		return this.subscribesNewsletter;
	}

	public void setSubscribesNewsletter(boolean newValue) {
		this.subscribesNewsletter = newValue;
	}

	public String getProfileImageId() {
		return this.profileImage != null ? this.profileImage.getId() : null;
	}

	public Image getProfileImage() {
		return this.profileImage;
	}

	/**
	 * @return true if a profile image has been assigned
	 */
	public boolean hasProfileImage() {
		// An image counts only if it has data and is not marked removed.
		return this.profileImage != null && profileImage.hasImageData() && !profileImage.isRemoved();
	}

	/**
	 * @return true if a favicon for the user's login source has been assigned.
	 */
	public boolean hasSourceFavicon() {
		return StringUtils.isNotEmpty(getSourceFaviconImageId());
	}

	/**
	 * @return the favicon image for the user's login source.
	 */
	public Image getSourceFaviconImage() {
		return this.sourceFaviconImage;
	}

	private String getBackgroundImageId() {
		return this.backgroundImage != null ? this.backgroundImage.getId() : null;
	}

	private String getSourceFaviconImageId() {
		return this.sourceFaviconImage != null ? this.sourceFaviconImage.getId() : null;
	}

	/**
	 * @return user background image
	 */
	public Image getBackgroundImage() {
		return this.backgroundImage;
	}

	/**
	 * @return true if a background image has been assigned
	 */
	public boolean hasBackgroundImage() {
		return this.backgroundImage != null && backgroundImage.hasImageData() && !backgroundImage.isRemoved();
	}

	/**
	 * Checks if favoured sports has changes.
	 *
	 * @param originalEditProfile original edit Profile
	 * @return true, if favoured sports changes.
	 */
	public boolean hasFavouredSportsChanged(EditProfile originalEditProfile) {
		ArrayList<String> originalSports = originalEditProfile.getFavouredSports();
		if (originalSports.size() == this.favouredSports.size()) {
			for (int i = 0; i < this.favouredSports.size(); i++) {
				if (!this.favouredSports.get(i).equals(originalSports.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return list of favoured sport ids.
	 */
	public ArrayList<String> getFavouredSports() {
		return this.favouredSports;
	}

	/**
	 * Sets the set of favoured sport ids.
	 *
	 * @param newFavouredSports array with new list.
	 * @return always true.
	 */
	public boolean replaceFavouredSports(ArrayList<String> newFavouredSports) {
		this.favouredSports.clear();
		this.favouredSports.addAll(newFavouredSports);
		return true;
	}

	/**
	 * Checks if qualifications have changed.
	 *
	 * @param originalEditProfile original edit Profile
	 * @return true, if qualifications has changes.
	 */
	public boolean hasQualificationsChanged(EditProfile originalEditProfile) {
		ArrayList<Integer> originalQualifications = originalEditProfile.getQualifications();
		// Same order-sensitive comparison as favoured sports. The else belongs to the size check:
		// different sizes always mean a change.
		if (originalQualifications.size() == this.qualifications.size())
			for (int i = 0; i < this.qualifications.size(); i++) {
				if (!this.qualifications.get(i).equals(originalQualifications.get(i))) {
					return true;
				}
			}
		else {
			return true;
		}
		return false;
	}

	/**
	 * @return list of qualification ids.
	 */
	public ArrayList<Integer> getQualifications() {
		return this.qualifications;
	}

	/**
	 * Adds a list of new qualification ids.
	 *
	 * @param newQualifications array with new ids to add.
	 * @return true if original list was changed, false if it was same as param list.
	 */
	public boolean addQualifications(ArrayList<Integer> newQualifications) {
		boolean hasChanged = false;
		for (Integer newId : newQualifications) {
			if (!this.qualifications.contains(newId)) {
				this.qualifications.add(newId);
				hasChanged = true;
			}
		}
		return hasChanged;
	}

	/**
	 * Removes a list of qualification ids.
	 *
	 * @param qualificationsToRemove array with ids to remove.
	 * @return true if original list was changed, false otherwise.
	 */
	public boolean removeQualifications(ArrayList<Integer> qualificationsToRemove) {
		// Removes every occurrence of each given id.
		return this.qualifications.removeAll(qualificationsToRemove);
	}

	/**
	 * Checks if the values of the given Profile differ from the original.
	 *
	 * @return true, if one of the changeable values differ
	 * false otherwise.
	 */
	public boolean hasChanges(EditProfile editProfile) {
		return !editProfile.getForename().equals(this.forename)
				|| !editProfile.getLastname().equals(this.lastname)
				|| !editProfile.getAboutMe().equals(this.aboutMe)
				|| !editProfile.getWeb().equals(this.web)
				|| !editProfile.getGoogle().equals(this.google)
				|| !editProfile.getFacebook().equals(this.facebook)
				|| !editProfile.getTwitter().equals(this.twitter)
				|| !editProfile.getInstagram().equals(this.instagram)
				|| !editProfile.getYoutube().equals(this.youtube)
				|| !editProfile.getXing().equals(this.xing)
				|| !editProfile.getLinkedIn().equals(this.linkedIn)
				|| editProfile.getSubscribesNewsletter() != this.subscribesNewsletter
				|| profileImage.needsUpdate(editProfile.getProfileImageId())
				|| backgroundImage.needsUpdate(editProfile.getBackgroundImageId())
				|| hasFavouredSportsChanged(editProfile)
				|| hasQualificationsChanged(editProfile)
				|| !editProfile.getZipCode().equals(this.zipCode)
				|| !editProfile.getTown().equals(this.town)
				|| !editProfile.getHomeRegion().equals(this.homeRegion)
				|| !editProfile.getBirthday().equals(this.birthday)
				|| !editProfile.getGender().equals(this.gender);
	}
}
