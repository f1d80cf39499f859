/*
 * Collects the parameters for one list screen through chained setters that each return this: where
 * the entries come from, ids, themes, tags, query, keyword, location, titles and sort order. It
 * also decides which filter UI and filter criteria belong to the list. isTour, isCondition and
 * isEvent test the tree type and source. The create and get methods return a dialog, launcher or
 * criteria only when their test passes, and null otherwise. setOffline must be called before
 * createAdapter for the offline choice to take effect.
 */
package de.mirorix.bundles;

import android.location.Location;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.filter.EventFilterLauncher;
import de.mirorix.filter.EventCriteria;
import de.mirorix.filter.TimeRangeCriteria;
import de.mirorix.filter.TimeRangeDialog;
import de.mirorix.filter.TourFilterCriteria;
import de.mirorix.filter.TourFilterLauncher;
import de.mirorix.filter.TwoWeeksTimeRange;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListRequest {

	public enum ListSource {
		CATEGORY, FAVORITES, TRACKS, OBJECT_ID_LIST, COMMENTS
	}

	private ListSource source;
	private String[] categoryIds;
	private Location location;
	private String[] objectIds;
	private String[] themes;
	private String query;
	private String keyword;
	private TreeType treeType;
	private String subtitle;
	private String title;
	private boolean offline = false;

	/**
	 * Both lists start empty, so addTag and addTheme can append at once. The themes array and
	 * themeList are separate stores, and neither is filled from the other.
	 */
	private List<String> tags = new ArrayList<>();
	private List<String> themeList = new ArrayList<>();
	private String sort;

	public ListRequest setSource(ListSource value) {
		this.source = value;
		return this;
	}

	public ListSource getSource() {
		return source;
	}

	public ListRequest setCategoryIds(String[] value) {
		this.categoryIds = value;
		return this;
	}

	public boolean hasCategoryIds() {
		return (categoryIds != null && categoryIds.length > 0);
	}

	public String[] getCategoryIds() {
		return categoryIds;
	}

	/**
	 * The argument must be a Location or the cast fails. Null is ignored, so an earlier location
	 * is kept rather than cleared.
	 */
	public ListRequest setLocation(Parcelable value) {
		if (value != null) {
			location = (Location) value;
		}
		return this;
	}

	public boolean hasLocation() {
		return location != null;
	}

	public Location getLocation() {
		return location;
	}

	public ListRequest setObjectIds(String[] value) {
		this.objectIds = value;
		return this;
	}

	public boolean hasObjectIds() {
		return (objectIds != null && objectIds.length > 0);
	}

	public String[] getObjectIds() {
		return objectIds;
	}

	public ListRequest setThemes(String[] value) {
		this.themes = value;
		return this;
	}

	public boolean hasThemes() {
		return (themes != null && themes.length > 0);
	}

	public String[] getThemes() {
		return themes;
	}

	public ListRequest setQuery(String value) {
		this.query = value;
		return this;
	}

	public boolean hasQuery() {
		return query != null && query.length() > 0;
	}

	public String getQuery() {
		return query;
	}

	public ListRequest setKeyword(String value) {
		this.keyword = value;
		return this;
	}

	public boolean hasKeyword() {
		return keyword != null && keyword.length() > 0;
	}

	public String getKeyword() {
		return keyword;
	}

	public ListRequest setTreeType(TreeType value) {
		this.treeType = value;
		return this;
	}

	public TreeType getTreeType() {
		return treeType;
	}

	public ListRequest setSubtitle(String value) {
		this.subtitle = value;
		return this;
	}

	/**
	 * Unlike hasQuery, an empty subtitle or title still counts as present; only null counts as
	 * absent.
	 */
	public boolean hasSubtitle() {
		return subtitle != null;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public ListRequest setTitle(String value) {
		this.title = value;
		return this;
	}

	public boolean hasTitle() {
		return title != null;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * True when any of the three filter kinds applies; the matching create method is then the one
	 * that returns non-null.
	 */
	public boolean hasFragment() {
		return isTour() || isCondition() || isEvent();
	}

	public TimeRangeDialog createTimeRangeDialog(BaseActivity host) {
		if (isCondition()) {
			return new TimeRangeDialog(host);
		} else {
			return null;
		}
	}

	public TourFilterLauncher createTourFragment(BaseActivity host) {
		if (isTour()) {
			return new TourFilterLauncher(host);
		} else {
			return null;
		}
	}

	public EventFilterLauncher createEventFragment(BaseActivity host) {
		if (isEvent()) {
			return new EventFilterLauncher(host);
		} else {
			return null;
		}
	}

	/**
	 * Tours also need the flavor's tour filter switched on. A CATEGORY list always qualifies,
	 * while an OBJECT_ID_LIST qualifies only when StringUtils.isEmpty reports the query as empty,
	 * so an id list with a query gets no tour filter.
	 */
	public boolean isTour() {
		return (getTreeType() == TreeType.TOUR && FlavorConfig.isTourFilterEnabled() && (source == ListSource.CATEGORY || (source == ListSource.OBJECT_ID_LIST && StringUtils
				.isEmpty(query))));
	}

	/**
	 * Condition and event filters, unlike tours, apply only to CATEGORY lists and need no flavor
	 * switch.
	 */
	public boolean isCondition() {
		return (getTreeType() == TreeType.CONDITION && source == ListSource.CATEGORY);
	}

	public boolean isEvent() {
		return (getTreeType() == TreeType.EVENT && source == ListSource.CATEGORY);
	}

	public void setOffline(boolean flag) {
		offline = flag;
	}

	/**
	 * For a condition list, offline mode gets a fixed TwoWeeksTimeRange instead of the criteria
	 * from the app's filter providers; any other list gets null.
	 */
	public TimeRangeCriteria createAdapter() {
		if (isCondition()) {
			if (offline) {
				return new TwoWeeksTimeRange();
			} else {
				return AppSettings.getFilterProviders().getConditionAdapter();
			}
		} else {
			return null;
		}
	}

	public TourFilterCriteria getTourProvider() {
		if (isTour()) {
			return AppSettings.getFilterProviders().getTourFilterCriteria();
		} else {
			return null;
		}
	}

	public EventCriteria getEventProvider() {
		if (isEvent()) {
			return AppSettings.getFilterProviders().getEventProvider();
		} else {
			return null;
		}
	}

	/**
	 * Appends each comma-separated part to the current tag list rather than replacing it; calls
	 * with "a" and then "b,c" give [a, b, c].
	 */
	public ListRequest addTag(String csv) {
		splitInto(csv, tags);
		return this;
	}

	public ListRequest setTags(List<String> tags) {
		this.tags = tags;
		return this;
	}

	public boolean hasTags() {
		return (tags != null && tags.size() > 0);
	}

	public List<String> getTags() {
		return tags;
	}

	public ListRequest addTheme(String csv) {
		splitInto(csv, themeList);
		return this;
	}

	public ListRequest setThemeList(List<String> themes) {
		this.themeList = themes;
		return this;
	}

	public boolean hasThemeList() {
		return (themeList != null && themeList.size() > 0);
	}

	public List<String> getThemeList() {
		return themeList;
	}

	public ListRequest setSortOrder(String order) {
		this.sort = order;
		return this;
	}

	public String getSortOrder() {
		return sort;
	}

	/**
	 * Splits csv by "," and adds all elements to the given list.
	 */
	private static void splitInto(String csv, List<String> list) {
		// Blank input adds nothing. Parts are not trimmed, and String.split drops only trailing
		// empties: "a, b" adds "a" and " b", "a,b," adds two parts, and ",a" adds "" and "a".
		if (csv != null && !csv.trim().equals("")) {
			Collections.addAll(list, csv.split(","));
		}
	}

}
