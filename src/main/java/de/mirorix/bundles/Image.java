/*
 * A Parcelable description of one image, identified either by a string id or by a local Uri, with
 * a title, author, source, optional license and removed and gallery flags. setId, setUri and
 * markRemoved keep these fields consistent with each other. Setting an id clears the uri, setting
 * a non-null uri clears removed, and marking removed clears the uri. differsFrom compares the text
 * fields, and formatCaption and joinCaption build display strings from the author, short license
 * and source.
 */
package de.mirorix.bundles;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.Images;
import de.mirorix.objects.Images.License;

public class Image implements Parcelable {

	private String id;
	private Uri uri;
	private String title;
	private String authorName;
	private String sourceName;
	private License license;
	private boolean removed;
	private boolean galleryImage;

	public Image() {
		id = "";
		uri = null;
		title = "";
		authorName = "";
		sourceName = "";
		license = null;
		removed = false;
		galleryImage = true;
	}

	/**
	 * Field copy; the Uri and License objects are shared with the source image.
	 */
	public Image(Image image) {
		title = image.title;
		authorName = image.authorName;
		sourceName = image.sourceName;
		id = image.id;
		license = image.license;
		uri = image.uri;
		removed = image.removed;
		galleryImage = image.galleryImage;
	}

	public Image(String id) {
		// Copies the string; a null id throws NullPointerException.
		this.id = new String(id);
		uri = null;
		title = "";
		authorName = "";
		sourceName = "";
		license = null;
		removed = false;
		galleryImage = true;
	}

	public Image(Images.Image image) {
		id = new String(image.getId());
		uri = null;
		title = image.getTitle();
		authorName = image.getAuthorName();
		sourceName = image.getSourceName();
		license = image.getLicense();
		removed = false;
		galleryImage = image.isGalleryImage();
	}

	public Image(Uri uri, String photographerSrc, String sourceSrc) {
		id = "";
		this.uri = uri;
		title = "";
		authorName = photographerSrc;
		sourceName = sourceSrc;
		license = null;
		removed = false;
		galleryImage = true;
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	private Image(Parcel in) {
		id = in.readString();
		// The reads must follow the same order as the writes in writeToParcel.
		uri = in.readParcelable(Uri.class.getClassLoader());
		title = in.readString();
		authorName = in.readString();
		sourceName = in.readString();
		// The license travels as two strings, id then short text, and is rebuilt only if both have
		// text; otherwise it becomes null.
		setLicense(in.readString(), in.readString());
		removed = in.readByte() != 0;
		galleryImage = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeParcelable(uri, 0);
		dest.writeString(title);
		dest.writeString(authorName);
		dest.writeString(sourceName);
		dest.writeString(getLicenseId());
		dest.writeString(getLicenseShort());
		dest.writeByte((byte) (removed ? 1 : 0));
		dest.writeByte((byte) (galleryImage ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean hasImageData() {
		return hasId() || hasUri();
	}

	/**
	 * newId must be non-null. An update is needed when the id changed, when a local uri is still
	 * set, or when the image was marked removed.
	 */
	public boolean needsUpdate(String newId) {
		return (!newId.equals(id)) || hasUri() || removed;
	}

	/**
	 * Only ids, uri strings, texts and license ids are compared; the removed and gallery flags and
	 * the short license text are not.
	 */
	public boolean differsFrom(Image image) {
		return !StringUtils.isEquivalent(getId(), image.getId())
				|| !StringUtils.isEquivalent(getUriString(), image.getUriString())
				|| !StringUtils.isEquivalent(getTitle(), image.getTitle())
				|| !StringUtils.isEquivalent(getAuthorName(), image.getAuthorName())
				|| !StringUtils.isEquivalent(getSourceName(), image.getSourceName())
				|| !StringUtils.isEquivalent(getLicenseId(), image.getLicenseId());
	}

	public boolean hasId() {
		return StringUtils.hasText(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		clearUri();
	}

	public void markRemoved() {
		uri = null;
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setUri(Uri uri) {
		// A null uri leaves the removed flag unchanged.
		this.uri = uri;
		if (uri != null) {
			this.removed = false;
		}
	}
	
	public void clearUri() {
		uri = null;
	}

	public boolean hasUri() {
		return (uri != null);
	}

	public Uri getUri() {
		return uri;
	}
	
	public String getUriString() {
		String uriString = "";
		if (hasUri()) {
			uriString = getUri().toString(); 
			if (uriString.startsWith("file:///") && uriString.contains("%20")) {
				uriString = Uri.decode(uriString);
			}
		}
		
		return uriString;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public String getCaption() {
		return formatCaption(getTitle(), getAuthorName(), getLicenseShort(), getSourceName());
	}	
	
	/**
	 * The context supplies localized fallbacks for a missing author and source, and the parts are
	 * separated by a newline.
	 */
	public String getAttribution(Context context) {
		return joinCaption(getAuthorName(), getLicenseShort(), getSourceName(), "\n",
				context.getString(R.string.Autor_unbekannt), context.getString(R.string.Keine_Quelle));
	}

	public void setAuthorName(String author) {
		authorName = author;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setSourceName(String source) {
		sourceName = source;
	}

	public String getSourceName() {
		return sourceName;
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(String id, String shortText) {
		if (StringUtils.hasText(id) && StringUtils.hasText(shortText)) {
			license = new License();
			license.setId(id);
			license.setShort(shortText);
		} else {
			license = null;
		}
	}

	public String getLicenseId() {
		return (license != null) ? license.getId() : null;
	}

	public String getLicenseShort() {
		return (license != null) ? license.getShort() : null;
	}

	public static String formatCaption(String title, String author, String licenseShort, String source) {
		// No defaults are passed, so a missing author or source is simply left out. For example,
		// ("Lake", "Author", "CC BY", "Source") gives "Lake (Author (CC BY), Source)".
		String authorLicense = joinCaption(author, licenseShort, source, ", ", null, null);

		if (StringUtils.hasText(authorLicense)) {
			if (!StringUtils.hasText(title)) {
				return "(" + authorLicense + ")";
			} else {
				return title + " (" + authorLicense + ")";
			}
		} else {
			if (!StringUtils.hasText(title)) {
				return "";
			} else {
				return title;
			}
		}
	}

	public static String joinCaption(String author, String licenseShort, String source, String separator,
			String defaultAuthor, String defaultSource) {
		// Without an author or default author, the license stands alone without parentheses:
		// (null, "CC BY", null, ...) gives "CC BY". The separator is added only between a
		// non-empty caption and a following source or default source.
		String caption = "";

		// Autor (Licence) oder defaultAuthor (Licence)
		if (StringUtils.hasText(author)) {
			caption = caption.concat(author);
		} else if (StringUtils.hasText(defaultAuthor)) {
			caption = caption.concat(defaultAuthor);
		}

		// caption (short licence) oder caption (short Lizenz)
		if (StringUtils.hasText(licenseShort)) {
			if (!StringUtils.hasText(caption)) {
				caption = caption.concat(licenseShort);
			} else {
				caption = caption.concat(" (").concat(licenseShort).concat(")");
			}
		}

		boolean hasSource = StringUtils.hasText(source);
		boolean hasDefaultSource = StringUtils.hasText(defaultSource);

		if (StringUtils.hasText(caption) && (hasDefaultSource || hasSource)) {
			// caption [newline] ...
			caption = caption.concat(separator);
		}

		if (hasSource) {
			caption = caption.concat(source);
		} else if (hasDefaultSource) {
			caption = caption.concat(defaultSource);
		}

		return caption;
	}
}
