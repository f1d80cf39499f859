package de.mirorix.sync;

/**
 * A basket change made on the device and not yet sent to the server: the basket (by its server
 * id, or by title and name when it has none yet) and the item added or removed.
 */
public class LocalBasket {

    private String remoteId;
    private String title;
    private String name;
    private boolean isNew;
    private String addedItemId;
    private String removedItemId;

    /**
     * All values are stored as given; none is checked.
     */
    public LocalBasket(String remoteId, String title, String name, boolean isNew, String addedItemId, String removedItemId) {
        this.remoteId = remoteId;
        this.title = title;
        this.name = name;
        this.isNew = isNew;
        this.addedItemId = addedItemId;
        this.removedItemId = removedItemId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * An empty id counts as none, like null. The sync then finds the basket by the change's title.
     */
    public boolean hasRemoteId() {
        return remoteId != null && remoteId.length() > 0;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getAddedItemId() {
        return addedItemId;
    }

    public String getRemovedItemId() {
        return removedItemId;
    }
}
