package de.mirorix.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.mirorix.application.AppSettings;
import de.mirorix.application.GeneralPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.Comment;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one data client of the app (the runtime class behind DataClient, ApiCache and ApiFactory),
 * with the user's comments and the category trees.
 */
public class ApiManager extends ApiCache {

  static final String COMMENTS = "comments.json";

  private static ApiManager instance;

  private ApiManager(Context context) {
    super(context);
    // Every manager reports transformed objects to a DetailsPrefetcher.
    addTransformListener(new DetailsPrefetcher(context));
  }

  /**
   * The instance of the running application (of the context's application before that is created).
   */
  public static synchronized ApiManager getInstance(Context context) {
    // The running application's context comes first so every caller shares one instance; the given
    // context is used only when no application context is available.
    Context application = MyApplication.getAppContext() != null ? MyApplication.getAppContext()
        : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    // Another context replaces the instance, and with it the memory cache and the listeners.
    if (instance == null || instance.getContext() != application) {
      instance = new ApiManager(application);
    }
    return instance;
  }

  public DataClient getClient() {
    return this;
  }

  /**
   * The stored comments of the user; empty when none are stored.
   */
  public Set<Comment> getComments(boolean reload) {
    // The reload flag is ignored; comments always come from the file.
    Set<Comment> comments = readFile(COMMENTS, new TypeToken<LinkedHashSet<Comment>>() {}.getType());
    return comments != null ? comments : new LinkedHashSet<Comment>();
  }

  /**
   * Stores the comments and, as the id set of the own comments, the ids of the commented objects.
   */
  public void storeComments(Set<Comment> comments) {
    // The MYCOMMENTS id set is rebuilt from these comments each time, so ids of removed comments
    // drop out; comments without related data add no id.
    writeFile(COMMENTS, gson.toJson(comments));
    Set<String> ids = new LinkedHashSet<String>();
    for (Comment comment : comments) {
      if (comment.getRelatedData() != null) {
        ids.add(comment.getRelatedData());
      }
    }
    saveSet(BasketType.MYCOMMENTS.getId(), ids);
  }

  /**
   * The stored comments with the fetched ones; a fetched comment replaces a stored one of its id.
   */
  public Set<Comment> mergeComments(Set<Comment> fetched) {
    // Keyed by id so a fetched comment wins; the stored order is kept, new ids come after it.
    Map<String, Comment> merged = new LinkedHashMap<String, Comment>();
    for (Comment comment : getComments(false)) {
      merged.put(comment.getId(), comment);
    }
    for (Comment comment : fetched) {
      merged.put(comment.getId(), comment);
    }
    return new LinkedHashSet<Comment>(merged.values());
  }

  /**
   * The category tree of the type, from the server when its file is older than the cache time,
   * else from the file; empty when neither has it.
   */
  public List<Category> getCategories(TreeType type) {
    // One file per tree key and language, e.g. key "k" and language "de" give "k-de".
    String file = type.getTreeKey() + "-" + getLanguage();
    GeneralPreferences preferences = AppSettings.getAppPreferences();
    CatTree tree = null;
    // When the cache is stale but the request or parse fails, the old file is used and its time is
    // not renewed, so the next call tries again.
    if (preferences.isCacheStale(file, type)) {
      // Locale.ENGLISH keeps the lower-casing the same on every device locale.
      ApiResponse response = execute(ApiRequest.get("category/tree/" + type.name().toLowerCase(java.util.Locale.ENGLISH)
          + "?lang=" + getLanguage() + "&fallback=" + getSettings().isLanguageFallbackEnabled()));
      if (response.isSuccess() && response.hasBody()) {
        tree = fromJson(response.getBody(), CatTree.class);
        if (tree != null) {
          writeFile(file, response.getBody());
          preferences.markCacheUpdated(file, type);
        }
      }
    }
    if (tree == null) {
      tree = readFile(file, CatTree.class);
    }
    return tree != null ? tree.getCategory() : new ArrayList<Category>();
  }
}
