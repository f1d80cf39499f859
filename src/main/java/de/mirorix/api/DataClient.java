/*
 * Fetches tours and points of interest from the platform server in batches and holds them in an
 * in-memory map, with OoiStore behind it. It also keeps named id sets, sync times and cached
 * trees, menus and games as files or preferences in the app's private storage. Requests go through
 * the parent's execute: fetchStream turns a good body into a stream, and parseJson maps that
 * stream with Gson and closes it. An object lookup checks the map first, then OoiStore, then the
 * server, and every fetched object is announced to the transform listeners. The file helpers
 * return null or false on failure instead of throwing.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.application.AppConfig;
import de.mirorix.application.DeviceInfo;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's data client: objects from the platform server with an in-memory cache, the id sets
 * (baskets) and the cached trees, menus and games kept as files. There is one instance for the
 * whole app (see ApiManager), whichever of its names a caller uses.
 */
public class DataClient extends ApiClient {

  /**
   * Loads the objects of a request key into a caller's list; forProvider returns the only
   * implementation.
   */
  public interface Provider {
    <T> void load(String requestKey, Class<T> type, List<T> results, ClientConfig config) throws IOException;
  }

  /**
   * Name of the preferences file that holds the sync keys; clearKeys empties all of it.
   */
  private static final String PREFERENCES = "ApiClient2";

  protected final Gson gson = new Gson();
  /**
   * Every access synchronizes on the map itself.
   */
  private final Map<String, DetailedTourOrPoi> cache = new HashMap<String, DetailedTourOrPoi>();
  /**
   * A copy-on-write list lets notifyTransformed iterate while a listener is added, without a
   * ConcurrentModificationException.
   */
  private final List<TransformListener> transformListeners = new CopyOnWriteArrayList<TransformListener>();
  /**
   * Created lazily by getRegionStore under the instance lock.
   */
  private RegionStore regionStore;

  protected DataClient(Context context) {
    super(context);
  }

  public static DataClient getInstance(Context context) {
    // Delegates to ApiManager, so all callers share its one instance for each application context.
    return ApiManager.getInstance(context);
  }

  @Override
  protected String getBaseUrl() {
    return AppConfig.getBaseUrl();
  }

  public String getUserAgent() {
    return new DeviceInfo(getContext()).userAgent();
  }

  public String getDeviceInfo() {
    return new DeviceInfo(getContext()).toDebugString();
  }

  protected String getLanguage() {
    return getSettings().getContentLanguage();
  }

  /**
   * The query parameters of every data request: language, fallback, key and project.
   */
  protected String dataQuery() {
    // With content language de and fallback on, the string starts lang=de&fallback=true and then
    // adds the key and the project id.
    AppConfig settings = getSettings();
    return "lang=" + settings.getContentLanguage() + "&fallback=" + settings.isLanguageFallbackEnabled()
        + "&key=" + settings.getApiKey() + "&project=" + settings.getProjectId();
  }

  // ---------------------------------------------------------------------------------------------
  // streams and parsing

  /**
   * GET of a path below the base URL; null when the server cannot be reached or answers with an
   * error.
   */
  public InputStream fetchStream(String path) {
    ApiResponse response = execute(ApiRequest.get(path));
    // A 2xx answer with a null body also returns null; parseJson then returns null without calling
    // Gson.
    if (!response.isSuccess() || response.getBody() == null) {
      AppLog.warn(getClass(), "GET " + path + " failed: " + response.getErrorMessage());
      return null;
    }
    // The body is already a complete string in memory; the stream only adapts it to parseJson,
    // encoded as UTF-8 to match JsonStreamReader.
    return new java.io.ByteArrayInputStream(response.getBody().getBytes(StandardCharsets.UTF_8));
  }

  public <T> T parseJson(InputStream stream, Class<T> type) {
    if (stream == null) {
      return null;
    }
    try {
      // Gson reports bad input as runtime exceptions, which are caught here so callers see null.
      return gson.fromJson(JsonStreamReader.open(stream), type);
    } catch (RuntimeException e) {
      AppLog.warn(getClass(), "cannot parse " + type.getSimpleName() + ": " + e.getMessage());
      return null;
    } finally {
      // The stream is closed in every case, even after a parse error, so a caller cannot reuse it.
      try {
        stream.close();
      } catch (IOException e) {
        // nothing left to do
      }
    }
  }

  protected <T> T get(String path, Class<T> type) {
    return parseJson(fetchStream(path), type);
  }

  // ---------------------------------------------------------------------------------------------
  // objects

  private static class Result {
    /**
     * Shape of the server's answer for oois: the objects sit in a member named result.
     */
    ArrayList<DetailedWebTourOrPoi> result;
  }

  public DetailedTourOrPoi getCachedOoi(String id) {
    synchronized (cache) {
      // Only the map read is locked; the OoiStore fallback runs outside the lock, and its result
      // is not put into the map.
      DetailedTourOrPoi ooi = cache.get(id);
      if (ooi != null) {
        return ooi;
      }
    }
    return OoiStore.load(id);
  }

  public void cacheOois(Set<DetailedTourOrPoi> oois) {
    synchronized (cache) {
      for (DetailedTourOrPoi ooi : oois) {
        // Objects are keyed by id, so a later object with the same id replaces the earlier one.
        cache.put(ooi.getId(), ooi);
      }
    }
  }

  public void evict(String id) {
    synchronized (cache) {
      cache.remove(id);
    }
  }

  /**
   * The objects of the comma separated ids from the server, in the server's order, not cached.
   */
  public Set<DetailedTourOrPoi> fetchOois(String ids) {
    Set<DetailedTourOrPoi> oois = new LinkedHashSet<DetailedTourOrPoi>();
    // ids goes into the path unchanged; a failed request or a body that cannot be parsed gives an
    // empty set.
    Result result = get("oois/" + ids + "?" + dataQuery(), Result.class);
    if (result != null && result.result != null) {
      for (DetailedWebTourOrPoi web : result.result) {
        DetailedTourOrPoi ooi = web.transform();
        // Listeners get the server's form of each object, with the key "details-" plus the id
        // list, which is the same prefix forProvider strips.
        notifyTransformed(web, "details-" + ids);
        oois.add(ooi);
      }
    }
    return oois;
  }

  public Set<DetailedTourOrPoi> loadOois(String ids) {
    Set<DetailedTourOrPoi> oois = new LinkedHashSet<DetailedTourOrPoi>();
    List<String> missing = new ArrayList<String>();
    // Example: for "a,,b" with only a in the cache, a comes from the cache, only b is fetched, and
    // the empty piece is skipped.
    for (String id : ids.split(",")) {
      DetailedTourOrPoi ooi = getCachedOoi(id);
      if (ooi != null) {
        oois.add(ooi);
      } else if (id.length() > 0) {
        missing.add(id);
      }
    }
    if (!missing.isEmpty()) {
      // All misses go out in one request, and the result is cached so the next call finds them in
      // the map.
      Set<DetailedTourOrPoi> fetched = fetchOois(android.text.TextUtils.join(",", missing));
      cacheOois(fetched);
      // Fetched objects are added after the cached ones, so the result does not keep the order of
      // the ids.
      oois.addAll(fetched);
    }
    return oois;
  }

  public Set<DetailedTourOrPoi> loadPois(Set<String> ids, boolean reload) {
    Set<DetailedTourOrPoi> oois = new LinkedHashSet<DetailedTourOrPoi>();
    if (ids != null) {
      // With reload set, each batch skips both the map and OoiStore and refreshes the map from the
      // server; otherwise each batch goes through loadOois.
      for (String batch : IdBatcher.toBatches(ids)) {
        if (reload) {
          Set<DetailedTourOrPoi> fetched = fetchOois(batch);
          cacheOois(fetched);
          oois.addAll(fetched);
        } else {
          oois.addAll(loadOois(batch));
        }
      }
    }
    return oois;
  }

  public List<DetailedTourOrPoi> loadDetails(List<String> ids) {
    List<DetailedTourOrPoi> details = new ArrayList<DetailedTourOrPoi>();
    // Each batch is fetched from the server even when it is cached, and the cache is refreshed; an
    // empty list makes no batches and no request.
    for (String batch : IdBatcher.toBatches(ids)) {
      Set<DetailedTourOrPoi> fetched = fetchOois(batch);
      cacheOois(fetched);
      details.addAll(fetched);
    }
    return details;
  }

  public void storeOoi(DetailedTourOrPoi ooi) {
    // The saved-offline flag is set only when the store reports success.
    if (OoiStore.save(ooi)) {
      ooi.setSavedOffline(true);
    }
  }

  public void storeOois(Set<DetailedTourOrPoi> oois) {
    for (DetailedTourOrPoi ooi : oois) {
      storeOoi(ooi);
    }
  }

  public void store(DetailedTourOrPoi ooi, String basketId) {
    OoiStore.save(ooi);
    // getSet gives a new set when no file exists, so the first store creates the basket's file; an
    // id that is already there leaves the set unchanged.
    Set<String> set = getSet(basketId);
    set.add(ooi.getId());
    saveSet(basketId, set);
  }

  /**
   * Keeps a list of objects under a request's key, for the lists that show it.
   */
  public void store(ApiRequest request, List<? extends TourOrPoi> items) {
    writeFile(listFile(request.getKey()), gson.toJson(items));
  }

  private String listFile(String key) {
    // Example: a key whose hashCode is 255 is kept as list-ff; a negative hash gives eight hex
    // digits.
    return "list-" + Integer.toHexString(key.hashCode());
  }

  public void delete(String id) {
    OoiStore.delete(id);
    evict(id);
    // Removes the id from every stored id set by scanning the files directory for the "oids-"
    // prefix that saveSet uses.
    File[] files = getContext().getFilesDir().listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.getName().startsWith("oids-")) {
          // Drops the five characters of "oids-" to get the set's name for getSet and saveSet.
          String name = file.getName().substring(5);
          Set<String> set = getSet(name);
          // A set is written back only when it held the id.
          if (set.remove(id)) {
            saveSet(name, set);
          }
        }
      }
    }
  }

  public Provider forProvider(String name) {
    // "WebProvider" is the only known name; any other name throws.
    if (!"WebProvider".equals(name)) {
      throw new IllegalArgumentException("unknown provider " + name);
    }
    return new Provider() {
      @Override
      public <T> void load(String requestKey, Class<T> type, List<T> results, ClientConfig config) throws IOException {
        // Strips the eight-character prefix "details-", so both a prefixed key and a bare id list
        // work.
        String ids = requestKey.startsWith("details-") ? requestKey.substring(8) : requestKey;
        Set<DetailedTourOrPoi> oois;
        // A config that is present and disabled makes the load cache-only: no network is used, and
        // ids found neither in the map nor in OoiStore are left out.
        if (config != null && !config.getEnabled()) {
          oois = new LinkedHashSet<DetailedTourOrPoi>();
          for (String id : ids.split(",")) {
            DetailedTourOrPoi ooi = getCachedOoi(id);
            if (ooi != null) {
              oois.add(ooi);
            }
          }
        } else {
          // The online check comes before the request, so an offline device throws IOException
          // instead of getting an empty result.
          if (!ConnectivityUtil.isOnline(getContext())) {
            throw new IOException("no network");
          }
          oois = fetchOois(ids);
          cacheOois(oois);
        }
        for (DetailedTourOrPoi ooi : oois) {
          // Objects not of the requested type are dropped; results is only added to, never
          // cleared.
          if (type.isInstance(ooi)) {
            results.add(type.cast(ooi));
          }
        }
      }
    };
  }

  public void addTransformListener(TransformListener listener) {
    transformListeners.add(listener);
  }

  private void notifyTransformed(TransformableObject<?> object, Object requestKey) {
    for (TransformListener listener : transformListeners) {
      listener.onObjectTransformed(object, requestKey);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // id sets and sync keys

  public Set<String> getSet(String name) {
    // TypeToken keeps the generic LinkedHashSet type for Gson, so the order of the ids in the file
    // survives a read.
    Type type = new TypeToken<LinkedHashSet<String>>() {}.getType();
    Set<String> set = readFile("oids-" + name, type);
    return set != null ? set : new LinkedHashSet<String>();
  }

  public boolean saveSet(String name, Set<String> set) {
    // The set is stored as a JSON array; the result is false when the file cannot be written.
    return writeFile("oids-" + name, gson.toJson(set));
  }

  public void removeSet(String name) {
    // The result of the delete is ignored, so a missing file is no error.
    new File(getContext().getFilesDir(), "oids-" + name).delete();
  }

  private SharedPreferences preferences() {
    return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  /**
   * Time of the last sync of the basket type, in milliseconds, "0" before the first.
   */
  public String getKey(BasketType type) {
    // Stored as a string; "0" is the default until updateKey has run for the type.
    return preferences().getString("syncKey_" + type.getId(), "0");
  }

  public void updateKey(BasketType type) {
    // Stores the wall-clock time of the call, in milliseconds.
    preferences().edit().putString("syncKey_" + type.getId(), Long.toString(System.currentTimeMillis())).apply();
  }

  protected void clearKeys() {
    preferences().edit().clear().apply();
  }

  // ---------------------------------------------------------------------------------------------
  // favourites, games, menus, regions, share links

  /**
   * The favourites of the app's former versions (file "favorites"); empty if there are none.
   */
  public List<TourOrPoi> getFavorites() {
    Type type = new TypeToken<ArrayList<TourOrPoi>>() {}.getType();
    List<TourOrPoi> favorites = readFile("favorites", type);
    return favorites != null ? favorites : new ArrayList<TourOrPoi>();
  }

  /**
   * The quiz tours of the platform; null when the server cannot be reached.
   */
  public GeoGame[] getGeoGames() {
    // Always asks the server; no file is kept for this list.
    return get("geogames?lang=" + getLanguage(), GeoGame[].class);
  }

  public GeoGame getGeoGame(String id) {
    // A game file is used without any check of its age; only a missing or unreadable file leads to
    // the server.
    GeoGame game = readFile("geogame-" + getLanguage() + "-" + id, GeoGame.class);
    return game != null ? game : loadGeoGame(id);
  }

  public GeoGame loadGeoGame(String id) {
    String file = "geogame-" + getLanguage() + "-" + id;
    // Server first: the file is used only when the request fails or the body does not parse, and a
    // good body overwrites the file.
    ApiResponse response = execute(ApiRequest.get("geogame/" + id + "?lang=" + getLanguage()));
    if (response.isSuccess() && response.hasBody()) {
      GeoGame game = fromJson(response.getBody(), GeoGame.class);
      if (game != null) {
        writeFile(file, response.getBody());
        return game;
      }
    }
    return readFile(file, GeoGame.class);
  }

  public DynamicMenu getDynamicMenu(String id) {
    String file = "dynamicmenu-" + getLanguage() + "-" + id;
    // Same server-first pattern as loadGeoGame, with one file for each language and id.
    ApiResponse response = execute(ApiRequest.get("dynamicmenu/" + id + "?lang=" + getLanguage()));
    if (response.isSuccess() && response.hasBody()) {
      DynamicMenu menu = fromJson(response.getBody(), DynamicMenu.class);
      if (menu != null) {
        writeFile(file, response.getBody());
        return menu;
      }
    }
    return readFile(file, DynamicMenu.class);
  }

  /**
   * The forecast of the region with the id, or of the region around the position "lat,lon"
   * when regionId is null; null when the server has none.
   */
  public Weather getWeather(String regionId, String latLon) {
    // regionId wins when both values are given.
    String query = regionId != null ? "region=" + regionId : "location=" + latLon;
    return get("weather?" + query + "&lang=" + getLanguage(), Weather.class);
  }

  public AvalancheReport getAvalancheReport() {
    return get("avalanche/report?lang=" + getLanguage(), AvalancheReport.class);
  }

  /**
   * The root of the region tree, from its file or else from the server; an empty region when
   * neither has it.
   */
  public Region getRegions() {
    String file = "regiontree-" + getLanguage();
    // The file is preferred and never refreshed once written; the server is asked only when the
    // file is missing or unreadable.
    Region root = readFile(file, Region.class);
    if (root == null) {
      ApiResponse response = execute(ApiRequest.get("regions?lang=" + getLanguage() + "&fallback="
          + getSettings().isLanguageFallbackEnabled()));
      if (response.isSuccess() && response.hasBody()) {
        root = fromJson(response.getBody(), Region.class);
        if (root != null) {
          writeFile(file, response.getBody());
        }
      }
    }
    // A new Region is returned when nothing is found, so callers never get null.
    return root != null ? root : new Region();
  }

  /**
   * synchronized makes the lazy creation happen at most once for each instance.
   */
  public synchronized RegionStore getRegionStore() {
    if (regionStore == null) {
      regionStore = new RegionStore(this);
    }
    return regionStore;
  }

  public String getShareUrl(TourOrPoi item) {
    // The type name is lowercased with the English locale, so the link does not depend on the
    // device's language.
    return AppConfig.getBaseUrl() + "share/" + item.getType().name().toLowerCase(Locale.ENGLISH) + "/" + item.getId();
  }

  // ---------------------------------------------------------------------------------------------
  // files

  protected <T> T fromJson(String json, Type type) {
    // Returns null for malformed JSON instead of throwing, and callers treat that like a failed
    // request.
    try {
      return gson.fromJson(json, type);
    } catch (RuntimeException e) {
      AppLog.warn(getClass(), "cannot parse " + type + ": " + e.getMessage());
      return null;
    }
  }

  protected <T> T readFile(String name, Type type) {
    File file = new File(getContext().getFilesDir(), name);
    if (!file.exists()) {
      return null;
    }
    try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      // A file that exists but cannot be read or parsed is logged and returned as null, the same
      // as a missing file.
      return gson.fromJson(reader, type);
    } catch (IOException | RuntimeException e) {
      AppLog.warn(getClass(), "cannot read " + name + ": " + e.getMessage());
      return null;
    }
  }

  protected boolean writeFile(String name, String content) {
    // Replaces any existing file of the same name; it logs and returns false when opening or
    // writing fails.
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(getContext().getFilesDir(), name)), StandardCharsets.UTF_8)) {
      writer.write(content);
      return true;
    } catch (IOException e) {
      AppLog.warn(getClass(), "cannot write " + name + ": " + e.getMessage());
      return false;
    }
  }

  protected void deleteFile(String name) {
    // The result is ignored, so a missing file is not an error.
    new File(getContext().getFilesDir(), name).delete();
  }
}
