/*
 * Contract for a list of tours and POIs that can be filled, updated, refreshed and cleared, plus
 * the sort options it offers. Each SortOption carries a label resource and can build a comparator
 * for list items; two options can also build one for avalanche regions.
 */
package de.mirorix.fragments;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.sorting.DistanceComparator;
import de.mirorix.sorting.NameComparator;
import de.mirorix.sorting.PoiDateComparator;
import de.mirorix.sorting.PoiTitleComparator;
import de.mirorix.sorting.PoiValueComparator;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public interface TourOrPoiListView {

  public void setItems(Collection<TourOrPoi> items);

  public void setItemsWithSelection(Collection<TourOrPoi> items, TourOrPoi selectedPoi);

  public void setItemsWithExtras(Collection<TourOrPoi> items, Collection<TourOrPoi> extras);

  public void setCategories(List<Category> categories, TreeType treeType);

  public void updateItems(Collection<TourOrPoi> items, Collection<TourOrPoi> extras);

  public void refresh();

  public void clearItems();

  public enum SortOption {

    ALPHABET(R.string.Alphabet),
    MAP(R.string.Karte),
    DISTANCE(R.string.Entfernung),
    SEARCH_RELEVANCE(R.string.Suche),

    DURATION(R.string.Dauer),
    RANKING(R.string.Qualitaet),
    LENGTH(R.string.Strecke),
    DIFFICULTY(R.string.Schwierigkeit),

    DEPTH_OF_SNOW(R.string.Schneehoehe),
    LAST_SNOWFALL(R.string.Letzter_Schneefall),
    CONDITION_DATE(R.string.Datum),

    /**
     * EVENT_DATE and CONDITION_DATE share the same label, so a label does not identify a single
     * option.
     */
    EVENT_DATE(R.string.Datum),
    PRICE(R.string.Preis),

    RECENT_LIST(R.string.Liste),
    AR(R.string.Live_Ansicht),
    /**
     * TEMPORARY has label resource 0 and, like MAP and AR, gets no comparator.
     */
    TEMPORARY(0);

    private int labelRes;

    private SortOption(int labelRes) {
      this.labelRes = labelRes;
    }

    /**
     * Upper-cases with the US locale before valueOf, so "distance" gives DISTANCE; for a null or
     * unknown name it prints the stack trace and returns null.
     */
    public static SortOption fromString(String sort) {
      try {
        return SortOption.valueOf(sort.toUpperCase(Locale.US));
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    public int getLabelRes() {
      return labelRes;
    }

    /**
     * Returns null for MAP, AR and TEMPORARY, the three options without a case here; callers get
     * no comparator for them.
     */
    public Comparator<TourOrPoi> createComparator() {
      Comparator<TourOrPoi> comparator = null;

      switch (this) {
        case ALPHABET:
          comparator = new PoiTitleComparator();
          break;
        case SEARCH_RELEVANCE:
          comparator = PoiValueComparator.bySearchRelevance();
          break;
        case DISTANCE:
          comparator = DistanceComparator.forCurrentLocation();
          break;
        case DURATION:
          comparator = PoiValueComparator.byTime();
          break;
        case RANKING:
          comparator = PoiValueComparator.byRanking();
          break;
        case LENGTH:
          comparator = PoiValueComparator.byLength();
          break;

        case DIFFICULTY:
          comparator = PoiValueComparator.byDifficulty();
          break;
        case DEPTH_OF_SNOW:
          comparator = PoiValueComparator.bySnowfallTotal();
          break;
        case LAST_SNOWFALL:
          comparator = PoiDateComparator.bySnowfallDate();
          break;
        case CONDITION_DATE:
          comparator = PoiDateComparator.byInspectionDate();
          break;
        case EVENT_DATE:
          comparator = PoiDateComparator.byNextDate();
          break;
        case PRICE:
          comparator = PoiValueComparator.byPrice();
          break;
        case RECENT_LIST:
          comparator = PoiValueComparator.byIdOrder();
          break;
      }
      return comparator;
    }

    /**
     * Only ALPHABET and DISTANCE build a region comparator; every other option returns null.
     */
    public Comparator<AvalancheReport.AvalancheRegion> createAreaComparator() {
      Comparator<AvalancheReport.AvalancheRegion> comparator = null;

      switch (this) {
        case ALPHABET:
          comparator = new NameComparator<AvalancheReport.AvalancheRegion>();
          break;
        case DISTANCE:
          // The type of this factory call is inferred from the Comparator of avalanche regions it
          // is assigned to.
          comparator = DistanceComparator.forCurrentLocation();
          break;
      }

      return comparator;
    }

  }

}
