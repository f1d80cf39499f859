/*
 * Stores, per set definition, the ids of collected objects as one comma-separated string, plus a
 * saved count of them and a few loose values. The keys for the id list and the count are built
 * from the set's type name and its first include, so two definitions that share both map to the
 * same entries. saveCollectedSet reads the stored ids back and writes their count, so the count
 * reflects only ids saved earlier through saveCollectedIds.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.bundles.HtmlElement;
import de.mirorix.bundles.SetDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds properties for collected objects
 */
public class CollectedObjectsPreferences extends com.zendelix.framework.preferences.BasePreferences {

    public CollectedObjectsPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public Set<String> getCollectedIds(SetDefinition setDefinition) {

        // A missing or empty entry splits into one empty string, which the filter below drops, so
        // no stored ids yields an empty set; blank pieces are skipped, but other pieces are added
        // untrimmed.
        String[] tmp = getString(idsKey(setDefinition), "").split(",");
        HashSet<String> ids = new HashSet<>();
        for (String s : tmp) {
            if (s != null && !s.trim().equals("")) {
                ids.add(s);
            }
        }
        return ids;
    }

    public void saveCollectedSet(SetDefinition setDefinition) {
        int collected = countCollected(setDefinition);
        putInt(contestCountKey(setDefinition), collected);
    }

    public void saveCollectedIds(SetDefinition setDefinition,
                                 Set<String> ids) {
        // Each id is followed by a comma, so {a, b} becomes "a,b,"; on read, split drops the
        // trailing empty piece.
        String tmp = "";
        for (String id : ids) {
            tmp = tmp.concat(id).concat(",");
        }
        putString(idsKey(setDefinition), tmp);
    }

    public int getCollectedAltitude() {
        return getInt("collectedAltitude", 0);
    }

    public void setCollectedAltitude(int altitude) {
        putInt("collectedAltitude", altitude);
    }

    public void storeValue(String key, String value) {
        putString(key, value);
    }

    public String getElementValue(HtmlElement element) {
        String value;
        // BOOL falls back to "false", STRING is wrapped in single quotes (an unset one yields ''),
        // and any other type is returned as stored.
        switch (element.getType()) {
            case BOOL:
                value = getString(element.getName(), "false");
                break;
            case STRING:
                value = "'" + getString(element.getName(), "") + "'";
                break;
            default:
                value = getString(element.getName(), "");
                break;
        }
        return value;
    }

    public int getContestCount(SetDefinition setDefinition) {
        // -1 marks a set whose count was never saved, distinct from a saved count of zero.
        return getInt(contestCountKey(setDefinition), -1);
    }

    private int countCollected(SetDefinition setDefinition) {
        return getCollectedIds(setDefinition).size();
    }

    private String idsKey(SetDefinition setDefinition) {
        // Example: type name T and first include "42" give "collectedObjectsIdList_T_42";
        // getIncludes must hold at least one entry.
        return "collectedObjectsIdList".concat("_")
                .concat(setDefinition.getType().name()).concat("_")
                .concat(setDefinition.getIncludes().get(0));
    }

    private String contestCountKey(SetDefinition setDefinition) {
        return "collectedObjectsContestCount".concat("_")
                .concat(setDefinition.getType().name()).concat("_")
                .concat(setDefinition.getIncludes().get(0));
    }
}
