package de.mirorix.navigation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.zendelix.common.translation.Translator;
import de.mirorix.application.MyApplication;
import de.mirorix.images.IconLoader;
import de.mirorix.helper.ItemIcon;
import de.mirorix.util.AppLog;
import de.mirorix.util.HtmlAssets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NavigationItem implements Parcelable {
	private String title;
	private String rawTitle;
	
	private boolean submenu;
	private String uri;
	private int submenuId;
	private int iconResId;
	private String iconName;
	private String iconPath;
	/**
	 * Built lazily by getIcon and not written to the parcel, so it is rebuilt after unparcelling.
	 */
	private ItemIcon icon;
	
    private ArrayList<NavigationItem> children;

    public static final Parcelable.Creator<NavigationItem> CREATOR = new Parcelable.Creator() {
        public NavigationItem createFromParcel(Parcel in) {
            return parseItem(in);
        }

        public NavigationItem[] newArray(int size) {
            return newItemArray(size);
        }

		public NavigationItem parseItem(Parcel in) {
			return new NavigationItem(in);
		}

		public NavigationItem[] newItemArray(int size) {
			return new NavigationItem[size];
		}
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    private NavigationItem(Parcel in) {
        this.title = in.readString();
        this.rawTitle = in.readString();
        this.uri = in.readString();
        this.submenuId = in.readInt();
        this.iconResId = in.readInt();
        this.iconName = in.readString();
        this.iconPath = in.readString();

        boolean[] vals = new boolean[1];
        in.readBooleanArray(vals);
        this.submenu = vals[0];

        this.children = new ArrayList<>();
        // Children are read recursively through CREATOR, so unparcelled items always have a list,
        // possibly empty.
        in.readTypedList(children, NavigationItem.CREATOR);
    }

	public NavigationItem(String title, String uri) {
		super();
		// Join words split by hyphenation
		this.title = title!=null ? title.replaceAll("(\\w)- ", "$1").replaceAll("(\\w)-\n", "$1") : null;
		this.rawTitle = title;

		this.uri = null;
		try {
			// Decoding turns '%2F' into '/' and '+' into a space; on UnsupportedEncodingException
			// uri stays null, so the item is not a submenu.
			this.uri = URLDecoder.decode(uri, "utf-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.warn(NavigationItem.class, "Cant handle navigation uri: " + uri);
		}
		this.submenu = this.uri != null && this.uri.startsWith("submenu://");
		this.submenuId = this.submenu ? Integer.parseInt(this.uri.substring(10)) : 0;
		this.iconResId = 0;
		if (this.submenu) {
			children = new ArrayList<NavigationItem>();
		}
	}
	
	public NavigationItem(String title, String uri, String iconName) {
		this(title, uri);
		if (iconName!=null) {
			this.iconResId = resolveIconResId(iconName);
		}
	}
	
	public NavigationItem(String title, String uri, int iconResId) {
		this(title, uri);
		this.iconResId = iconResId;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	    boolean[] vals = new boolean[]{submenu};
        out.writeString(title);
        out.writeString(rawTitle);
        out.writeString(uri);
        out.writeInt(submenuId);
        out.writeInt(iconResId);
        out.writeString(iconName);
        out.writeString(iconPath);
        // The submenu flag travels as a one-element boolean array, matched by the read in the
        // Parcel constructor.
        out.writeBooleanArray(vals);
        out.writeTypedList(children);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static NavigationItem createSubmenu(int submenuId) {
		return createSubmenu(null, submenuId);
	}
	
	public static NavigationItem createSubmenu(String title, int submenuId) {
		// The cast selects the iconName constructor, and a null name skips icon resolution.
		return new NavigationItem(title, "submenu://"+submenuId, (String) null);
	}
	
	public void applyTranslation(Translator translator) {
		String translation = translator.translate(title);
		// Only a non-null translation that differs replaces the titles; children are translated
		// either way.
		if (translation!=null && !translation.equals(title)) {
			this.title = translation;
			this.rawTitle = translation;
		}
		for (int i=0; i<getChildCount(); i++) {
			NavigationItem child = getChild(i);
			child.applyTranslation(translator);
		}
	}

	private boolean hasIconName() {
		return iconName != null;
	}

	// Looks for a bundled drawable first, then falls back to an asset or an image path
	private int resolveIconResId(String iconName) {
		if (iconName != null && iconName.length() > 4) {
			// Drops the last four characters: 'hut.png' looks up the drawable 'iconnav_hut'.
			String drawableName = "iconnav_" + iconName.substring(0, iconName.length() - 4);
			Resources resources = MyApplication.getAppResources();
			int resId = resources.getIdentifier(drawableName, "drawable",
					MyApplication.getAppContext().getPackageName());
			if (resId != 0) {
				return resId;
			} else {
				// No drawable, so the asset found for the original name is stored. If there is
				// none, the original is kept as an image path. Either way the id is 0.
				this.iconName = HtmlAssets.findAsset(MyApplication.getAppContext(), iconName);
				if (this.iconName == null) {
					this.iconPath = iconName;
				}
			}
		}
		return 0;
	}

	public String getTitle() {
		return this.title;
	}

	public String getRawTitle() {
		return this.rawTitle;
	}

	public String getUri() {
		return this.uri;
	}

	public int getSubmenuId() {
		if(isSubmenu()) {
		    return this.submenuId;
        } else {
		    return 0;
        }
	}

	public boolean hasIcon() {
		// An icon path alone does not count; callers check hasIconPath separately.
		return (iconResId > 0) || (hasIconName());
	}

	public boolean hasIconPath() {
		return (iconPath != null);
	}

	public ItemIcon getIcon() {
		// Tries asset name, then resource id, then image path; a failed load caches nothing, so
		// the next call tries again.
		if (icon == null) {
			Drawable drawable = null;
			if (hasIconName()) {
				drawable = HtmlAssets.loadDrawable(MyApplication.getAppContext(), iconName);
			} else if (iconResId > 0) {
				drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), iconResId);
			} else if (iconPath != null) {
				Bitmap bitmap = IconLoader.loadBitmap(iconPath);
				if (bitmap != null) {
					drawable = new BitmapDrawable(MyApplication.getAppResources(), bitmap);
				}
			}
			if (drawable != null) {
				icon = new ItemIcon(drawable);
			}
		}
		return icon;
	}

	public boolean isSubmenu() {
		return this.submenu;
	}

	public void insertChild(int i, NavigationItem child) {
		// Needs a child list, which an item built by the public constructors without a submenu URI
		// does not have.
		this.children.add(i, child);
	}

	public void addChild(NavigationItem child) {
		this.children.add(child);
	}

	public int getChildCount() {
		if (isSubmenu()) {
			return this.children.size();
		} else {
			return 0;
		}
	}

	public NavigationItem getChild(int idx) {
		return this.children.get(idx);
	}

	public NavigationItem findChildByTitle(String title) {
		if (isSubmenu()) {
			for (NavigationItem child : children) {
				if (child.getTitle().equals(title)) {
					return child;
				}
			}
		}
		return null;
	}
	
	public List<NavigationItem> getChildren() {
		if (isSubmenu()) {
			return this.children;
		} else {
			return new ArrayList<NavigationItem>();
		}
	}

	public ArrayList<NavigationItem> findAllByUriPrefix(String uri) {
		ArrayList<NavigationItem> find = new ArrayList<NavigationItem>();
		if (isSubmenu()) {
			for (NavigationItem child : children) {
				// Each child is tested before its own descendants, giving a depth-first, pre-order
				// list of prefix matches on the decoded URI.
				if (child.getUri().startsWith(uri)) {
					find.add(child);
				}
				for (NavigationItem sub : child.findAllByUriPrefix(uri)) {
					find.add(sub);
				}
			}
		}
		return find;
	}

	public void removeInvalidChildren() {
		if (isSubmenu()) {
			// Walks backwards so removing index i leaves the unvisited lower indices in place;
			// each child is pruned before it is itself checked.
			for (int i = children.size() - 1; i >= 0; --i) {
				NavigationItem child = children.get(i);
				child.removeInvalidChildren();
				if (!NavigationRouter.canHandle(child.getUri())) {
					AppLog.warn(NavigationItem.class, "Cant handle navigation uri: " + child.getUri());
					children.remove(i);
				}
			}
		}
	}

	public void removeEmptySubmenus() {
		if (isSubmenu()) {
			for (int i = children.size() - 1; i >= 0; --i) {
				NavigationItem child = children.get(i);
				// Pruning the child first lets a submenu whose only children were empty submenus
				// become empty and be removed in the same pass.
				child.removeEmptySubmenus();
				if (child.isSubmenu() && child.getChildCount() == 0) {
					AppLog.info(NavigationItem.class, "Removed empty menu point: " + child.getTitle());
					children.remove(i);
				}
			}
		}
	}

	public void collapseSingleChildSubmenus() {
		if (isSubmenu()) {
			for (int i = children.size() - 1; i >= 0; --i) {
				NavigationItem child = children.get(i);
				// Inner submenus collapse first, so a chain collapses fully. For A holding B
				// holding one link, B takes the link's URI and stops being a submenu. A then holds
				// one item and takes the same URI.
				child.collapseSingleChildSubmenus();
				// A single-child submenu takes over its only child's uri, submenu flag and id and
				// its children. Its own title and icon stay.
				if (child.getChildCount() == 1) {
					AppLog.info(NavigationItem.class, "Removed single menu point: " + child.getTitle());
					NavigationItem grandChild = child.getChild(0);
					child.uri = grandChild.uri;
					child.submenu = grandChild.submenu;
					child.submenuId = grandChild.submenuId;
					child.children = grandChild.children;
				}
			}
		}
	}

	public NavigationItem findByUri(String uri) {
		// Exact match among the prefix matches; the item itself is never returned, only a
		// descendant.
		for (NavigationItem item : findAllByUriPrefix(uri)) {
			if (item.getUri().equals(uri)) {
				return item;
			}
		}
		return null;
	}

	public NavigationItem findDescendantByUri(String uri) {
		if (isSubmenu()) {
			for (NavigationItem item : children) {
				// Substring match, not prefix or equality; the first hit in depth-first order
				// wins.
				if (item.getUri().contains(uri)) {
					return item;
				}
				NavigationItem subResult = item.findDescendantByUri(uri);
				if (subResult != null) {
					return subResult;
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NavigationItem) {
			NavigationItem other = (NavigationItem) o;
			// Equal when URI, title and submenu flag all match; icons and children are ignored.
			return getUri().equals(other.getUri()) && getTitle().equals(other.getTitle()) && (isSubmenu() == other.isSubmenu());
		}
		return false;
	}
	
}
