/*
 * Holds a menu item's state (id, title, tag, flags and a free-form payload) as a tree of children.
 * The tree can be built by hand, copied from an Android MenuItem together with its submenus, or
 * passed through a Parcel. addChild stamps each child with its parent's id. getCheckedTags and
 * getCheckedIds walk depth first, visiting a node before its children, while findFirstChecked
 * prefers a checked descendant over the node itself.
 */
package com.zendelix.framework.bundles;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public class MenuTree implements Parcelable {

    /**
     * 0 when the menu item was created without an ID
     */
    private int itemId = 0;
    /**
     * Stays -1 until addChild attaches this node, so a root keeps -1; a Parcel round trip carries
     * whatever value was written.
     */
    private int parentId = -1;
    private String title;
    private String tag;
    private boolean visible;
    private boolean checkable;
    private boolean checked;
    private boolean enabled;
    private String payload;
    private ArrayList<MenuTree> children;

    public MenuTree(String title, String tag) {
        this.title = title;
        this.tag = tag;
        visible = true;
        checkable = false;
        checked = false;
        enabled = true;
        children = new ArrayList<MenuTree>();
    }

    public MenuTree(String title, int id) {
        itemId = id;
        this.title = title;
        tag = null;
        visible = true;
        checkable = false;
        checked = false;
        enabled = true;
        children = new ArrayList<MenuTree>();
    }

    public MenuTree(String title, String tag, int id) {
        this(title, id);
        this.tag = tag;
    }

    /**
     * Tag comes from the intent extra "menu_tree", or null when the item has no intent. Each
     * submenu item becomes a child, built recursively. itemId is assigned before the children are
     * added, so every child's parentId gets this item's id.
     */
    public MenuTree(MenuItem item) {
        itemId = item.getItemId();
        title = (String) item.getTitle();
        tag = item.getIntent() != null ? item.getIntent().getStringExtra(
                "menu_tree")
                :
                null;
        visible = item.isVisible();
        checkable = item.isCheckable();
        checked = item.isChecked();
        enabled = item.isEnabled();
        children = new ArrayList<MenuTree>();
        if (item.hasSubMenu()) {
            SubMenu menu = item.getSubMenu();
            for (int i = 0; i < menu.size(); i++) {
                addChild(new MenuTree(menu.getItem(i)));
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Children come back through readList, which rebuilds each
     * MenuTree through CREATOR using this class's loader.
     */
    private MenuTree(Parcel in) {
        itemId = in.readInt();
        parentId = in.readInt();
        title = in.readString();
        tag = in.readString();
        payload = in.readString();
        visible = in.readByte() != 0;
        checkable = in.readByte() != 0;
        checked = in.readByte() != 0;
        enabled = in.readByte() != 0;
        children = new ArrayList<MenuTree>();
        in.readList(children, getClass().getClassLoader());
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    /**
     * An empty string counts like null here, so after setPayload("") hasPayload is false while
     * getPayload still returns "".
     */
    public boolean hasPayload() {
        return payload != null && !payload.equals("");
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Overwrites the child's parentId with this node's itemId; a child added to two parents ends
     * up in both lists but keeps only the last parent's id.
     */
    public void addChild(MenuTree child) {
        child.parentId = getItemId();
        this.children.add(child);
    }

    public int getParentId() {
        return parentId;
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    public boolean hasVisibleChild() {
        if (hasChildren()) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChild(i).isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getChildCount() {
        return (children != null ? children.size() : 0);
    }

    public MenuTree getChild(int index) {
        return children.get(index);
    }

    /**
     * Collects the tags of nodes that are both checked and enabled: this node first, then each
     * child's subtree in order. A qualifying node without a tag contributes null.
     */
    public ArrayList<String> getCheckedTags() {
        ArrayList<String> arr = new ArrayList<String>();
        if (isChecked() && isEnabled()) {
            arr.add(getTag());
        }

        for (int i = 0; i < getChildCount(); i++) {
            arr.addAll(getChild(i).getCheckedTags());
        }
        return arr;
    }

    /**
     * The flag selects which checked nodes count: true keeps checked and enabled ones, false keeps
     * checked and disabled ones, never both.
     */
    public ArrayList<Integer> getCheckedIds(boolean enabled) {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        if (isChecked() && ((isEnabled() && enabled) || (!isEnabled() && !enabled))) {
            arr.add(getItemId());
        }
        for (int i = 0; i < getChildCount(); i++) {
            arr.addAll(getChild(i).getCheckedIds(enabled));
        }
        return arr;
    }

    /**
     * The first child subtree that yields a match ends the loop and replaces this node, so this
     * node is returned only when no descendant qualifies. Example: a checked root with children A
     * (unchecked) and B (checked) returns B.
     */
    public MenuTree findFirstChecked() {
        MenuTree ret = null;
        if (isChecked() && isEnabled()) {
            ret = this;
        }

        for (int i = 0; i < getChildCount(); i++) {
            MenuTree tree = getChild(i).findFirstChecked();
            if (tree != null) {
                ret = tree;
                break;
            }
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(itemId);
        out.writeInt(parentId);
        out.writeString(title);
        out.writeString(tag);
        out.writeString(payload);
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeByte((byte) (checkable ? 1 : 0));
        out.writeByte((byte) (checked ? 1 : 0));
        out.writeByte((byte) (enabled ? 1 : 0));
        out.writeList(children);
    }

    public static final Parcelable.Creator<MenuTree> CREATOR =
            new Parcelable.Creator<MenuTree>() {
                public MenuTree createFromParcel(Parcel in) {
                    return new MenuTree(in);
                }

                public MenuTree[] newArray(int size) {
                    return new MenuTree[size];
                }
            };
}
