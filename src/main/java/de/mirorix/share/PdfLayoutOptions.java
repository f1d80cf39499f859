/*
 * Describes how a tour PDF should be laid out and converts that into the scale code, layout name
 * and block list sent to the PDF server. The layout type decides which blocks are included and
 * whether the user's scale or one chosen from the tour length applies; includeMedia matters only
 * for the complete-tour layout. MapScale pairs each map scale with a menu index, a label and a URL
 * code. It uses tour-length thresholds both to build the scale menu and to pick the best-fitting
 * scale. Instances travel between activity states as Parcelables.
 */
package de.mirorix.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.bundles.MenuTree;

public class PdfLayoutOptions implements Parcelable {

    private boolean includeMedia;
    private MapScale scale;
    private LayoutType layoutType;

    public enum LayoutType {
        COMPLETE_TOUR,
        TOUR_MAP,
        FULLSCREEN_MAP,
        FOLDED_MAP,
    }

    public PdfLayoutOptions(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the media flag as a byte, then the
     * scale name, then the layout type name; changing one side requires changing the other.
     */
    private PdfLayoutOptions(Parcel in) {
        includeMedia = in.readByte() != 0;
        scale = MapScale.valueOf(in.readString());
        layoutType = LayoutType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (includeMedia ? 1 : 0));
        // Stored by enum name, so renaming a constant breaks restoring previously saved state.
        dest.writeString(scale.name());
        dest.writeString(layoutType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PdfLayoutOptions> CREATOR = new Creator<PdfLayoutOptions>() {

        @Override
        public PdfLayoutOptions createFromParcel(Parcel source) {
            return new PdfLayoutOptions(source);
        }

        @Override
        public PdfLayoutOptions[] newArray(int size) {
            return new PdfLayoutOptions[size];
        }

    };

    public void setIncludeMedia(boolean includeMedia) {
        this.includeMedia = includeMedia;
    }

    public void setScale(MapScale scale) {
        this.scale = scale;
    }

    public String getScaleCode(int tourLength) {
        MapScale scale;
        // Only FULLSCREEN_MAP uses the scale set through setScale; every other layout derives it
        // from the length, e.g. TOUR_MAP at length 100000 gets s100k whatever the chosen scale.
        switch (layoutType) {
            case FULLSCREEN_MAP:
                // Apply selected scale
                scale = this.scale;
                break;
            default:
                // Apply best-fitting scale
                scale = MapScale.chooseScaleFor(tourLength);
                break;
        }
        return scale.getCode();
    }

    public String getLayoutName() {
        String layout;
        // FOLDED_MAP maps to "pocketTour"; all other layouts share "tour".
        switch (layoutType) {
            case FOLDED_MAP:
                layout = "pocketTour";
                break;
            default:
                layout = "tour";
                break;
        }
        return layout;
    }

    public String getBlocks() {
        String blocks = null;
        switch (layoutType) {
            case COMPLETE_TOUR:
                blocks = "hardfacts,map,mapDetail,detail,comments,pois";
                // A complete tour with media yields
                // "hardfacts,map,mapDetail,detail,comments,pois,pics,legend".
                if (includeMedia) {
                    blocks += ",pics,legend";
                }
                break;
            case TOUR_MAP:
                blocks = "hardfacts,map";
                break;
            case FOLDED_MAP:
                blocks = "pocket,foldingInstruction";
                break;
            case FULLSCREEN_MAP:
                blocks = "mapDetail";
                break;
        }
        return blocks;
    }

    public enum MapScale {
        SCALE_1_25000(1, "1 : 25 000", "s25k"),
        SCALE_1_50000(2, "1 : 50 000", "s50k"),
        SCALE_1_100000(3, "1 : 100 000", "s100k"),
        SCALE_1_250000(4, "1 : 250 000", "s250k"),
        SCALE_1_500000(5, "1 : 500 000", "s500k");

        private int index;
        private String label;
        private String urlCode;

        MapScale(int index, String label, String code) {
            this.index = index;
            this.label = label;
            this.urlCode = code;
        }

        public int getIndex() {
            return index;
        }

        public String getLabel() {
            return label;
        }

        public String getCode() {
            return urlCode;
        }

        /**
         * Only the three most detailed scales have upper limits, each double the previous one;
         * 1:250 000 and 1:500 000 are visible at any length. For example, a length of 100000 hides
         * 1:25 000 and 1:50 000 but shows 1:100 000.
         */
        public boolean isVisibleAt(int tourLength) {
            boolean visible = true;
            switch (this) {
                case SCALE_1_25000:
                    visible = tourLength <= 46500;
                    break;
                case SCALE_1_50000:
                    visible = tourLength <= 93000;
                    break;
                case SCALE_1_100000:
                    visible = tourLength <= 186000;
                    break;
            }
            return visible;
        }

        /**
         * The root item has no label and index -1, and its children are the visible scales in
         * declaration order. For example, length 100000 with current scale 1:250 000 gives 1:100
         * 000, 1:250 000 (checked) and 1:500 000.
         */
        public static MenuTree buildScaleMenu(int tourLength, MapScale currentScale) {
            MenuTree scaleMenu = new MenuTree(null, -1);
            for (MapScale scale : values())
                if (scale.isVisibleAt(tourLength)) {
                    MenuTree subMenu = new MenuTree(scale.getLabel(), scale.getIndex());
                    subMenu.setCheckable(true);
                    subMenu.setChecked(scale.getIndex() == currentScale.getIndex());
                    scaleMenu.addChild(subMenu);
                }
            return scaleMenu;
        }

        /**
         * Inverse of getIndex; an unknown index such as 0 or 9 falls back to 1:25 000.
         */
        public static MapScale fromIndex(int index) {
            for (MapScale scale : values())
                if (scale.getIndex() == index) return scale;
            return SCALE_1_25000;
        }

        /**
         * Picks the most detailed scale still visible and never returns 1:500 000; e.g. length
         * 200000 exceeds all three limits and gets 1:250 000.
         */
        public static MapScale chooseScaleFor(int tourLength) {
            if (SCALE_1_25000.isVisibleAt(tourLength)) return MapScale.SCALE_1_25000;
            if (SCALE_1_50000.isVisibleAt(tourLength)) return MapScale.SCALE_1_50000;
            if (SCALE_1_100000.isVisibleAt(tourLength)) return MapScale.SCALE_1_100000;
            return MapScale.SCALE_1_250000;
        }

    }
}
