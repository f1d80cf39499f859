/*
 * Converts data kept in older layouts into the current stores, one static step per kind of data.
 * Favorites and planned tours come from id sets in ApiManager, offline details from files in
 * internal storage, and recorded tours and GPX files from the external tracks directory. Each step
 * reads the old form and writes the new one through ApiCache, OoiStore or the file system.
 * migrateFavorites adds planned-tour ids to the mycontent set that migratePlannedTours converts,
 * so favorites must be migrated first for those tours to be picked up. calculateStorageNeeded
 * estimates the bytes the legacy tour folders need, and hasFreeSpace tests a byte count against
 * the camera directory's storage.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.images.LocalImages;
import de.mirorix.util.AppLog;
import de.mirorix.util.FileUtil;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.routing.TourSaveTask;
import de.mirorix.saveoffline.OfflineCacheCleaner;
import de.mirorix.saveoffline.StorageUtils;
import de.mirorix.tracking.TrackFiles;
import de.mirorix.tracking.TrackReader;
import de.mirorix.tracking.TrackingHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.zendelix.util.Units;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Methods to handle migration of old data structures to new format.
 */
public class LegacyDataMigration {

  /**
   * Splits the old favorites into planned tours, whose ids are added to the mycontent set, and all
   * other items, whose ids are added to the memos basket set returned by ApiManager.getSet.
   */
  static void migrateFavorites(Context context) {
    ApiManager apiManager = ApiManager.getInstance(context);
    List<TourOrPoi> itemstoimport = DataClient.getInstance(context).getFavorites();
    AppLog.info(ApiFactory.class, "Loaded old favorites 'merkzettel': size = " + itemstoimport.size());

    if (itemstoimport.size() > 0) {
      List<String> myroutesIds = new ArrayList<String>();

      // remove all planned tours from old favorites
      for (Iterator<TourOrPoi> iter = itemstoimport.iterator(); iter.hasNext(); ) {
        TourOrPoi p = iter.next();
        // Taking planned tours out here keeps them out of the memos set.
        if (p.is(OoiType.PLANNED)) {
          myroutesIds.add(p.getId());
          iter.remove();
        }
      }

      Map<String, Set<String>> sets = new HashMap<String, Set<String>>();
      boolean removeMyRoutes = !sets.containsKey("mycontent");

      if (removeMyRoutes)
        sets.put("mycontent", apiManager.getSet("mycontent"));
      sets.get("mycontent").addAll(myroutesIds); // planned tours

      String memosId = BasketType.MEMOS.getId();
      boolean removeFavs = !sets.containsKey(memosId);

      if (removeFavs)
        sets.put(memosId, apiManager.getSet(memosId));

      Set<String> favoritesIds = new HashSet<String>();
      for (TourOrPoi i : itemstoimport) {
        favoritesIds.add(i.getId());
      }
      sets.get(memosId).addAll(favoritesIds);

      // Because of the &&, the memos set is not saved when saving mycontent fails.
      if (apiManager.saveSet("mycontent", sets.get("mycontent")) && apiManager.saveSet(memosId, sets.get(memosId))) {
        AppLog.info(ApiFactory.class, "Loaded old favorites: added " + itemstoimport.size() + " to memo and " + myroutesIds.size() + " to myroutes");

        // sets were saved, remove them from the map
        if (removeFavs)
          sets.remove(memosId);
        if (removeMyRoutes)
          sets.remove("mycontent");
      }
    }
  }

  /**
   * Turns each id in the mycontent set into a new tour in the my-routes basket, read from its old
   * details file. Ids whose file is missing or unreadable are written back as the new mycontent
   * set, so only those remain; the set is removed once every id converts.
   */
  static void migratePlannedTours(Context context) {
    ApiManager apiManager = ApiManager.getInstance(context);
    Set<String> myTourIds = apiManager.getSet("mycontent");

    if (myTourIds.size() > 0) {
      AppLog.verbose(ApiFactory.class, "found " + myTourIds.size() + " old planned tours");
      // The language is part of the details file name, so only files for the current content
      // language are found.
      String language = FlavorConfig.getObjectSettings().getContentLanguage();
      PlatformDataLoader activityLoader = new PlatformDataLoader(context);

      Set<String> failedTours = new HashSet<String>();
      ApiCache cache = ApiFactory.getCache(context);

      for (String id : myTourIds) {
        DetailedTourOrPoi oldTour = loadOldDetails(context, id, language);
        if (oldTour != null) {
          AppLog.verbose(ApiFactory.class, "found tour " + oldTour.getTitle());
          // The new id is set before the tour is added to the basket and its route plan is
          // created, so both use the new id rather than the old one.
          oldTour.setId(Ooi.createNewId());
          oldTour.setWorkflowState("new");
          ActivityData activity = activityLoader.loadActivityData(oldTour.getActivityId());

          // fill the tour with its activity data
          TourSaveTask.fillPoi(context, new Tour(activity, oldTour), oldTour);

          // add the tour to my routes and create a routing plan for it
          cache.addToBasket(oldTour, BasketType.MYROUTES);
          RoutePlanFactory.create(oldTour.getId());
        }
        else {
          failedTours.add(id);
        }
      }

      if (failedTours.size() > 0) {
        apiManager.saveSet("mycontent", failedTours);
      }
      else {
        apiManager.removeSet("mycontent");
      }
    }
  }

  /**
   * Reads the file details-{language}-{id} from internal storage with a plain Gson, e.g. language
   * de and id 42 give details-de-42. Returns null when the file is absent or reading or parsing
   * fails.
   */
  private static DetailedTourOrPoi loadOldDetails(Context context, String id, String language) {
    AppLog.verbose(LegacyDataMigration.class, "Loading old detailed data from cache. Language: " + language);

    final String filename = "details-" + language + "-" + id;
    DetailedTourOrPoi result = null;

    if (new File(context.getFilesDir(), filename).exists()) {
      FileInputStream inputStream;

      try {
        inputStream = context.openFileInput(filename);
        JsonReader jsonreader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        Gson gson = new Gson();
        result = gson.fromJson(jsonreader, DetailedTourOrPoi.class);
        jsonreader.close();
        inputStream.close();

      } catch (IOException | JsonParseException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  // imports legacy recorded tours from the tracks directory on external storage
  static boolean importLegacyTours(Context context) {
    // success turns false when a folder's images fail to copy or its track fails to save, and such
    // folders stay on disk. Folders without a tour file or with an unreadable track are skipped
    // without changing the result.
    boolean success = true;

    File tracksDirectory = AppDirectories.ExternalDirectories.getTracksDirectory(context);
    if (tracksDirectory != null && tracksDirectory.exists()) {
      // delete all .cache folders first
      deleteCacheDirs(tracksDirectory);

      // now convert the remaining .tour folders
      File[] files = tracksDirectory.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {
          // Lower-casing with the default locale lets a name such as Trip.TOUR match as well.
          return file.isDirectory() && file.getName().toLowerCase(Locale.getDefault()).endsWith(".tour");
        }
      });

      // each legacy tour is stored in a .tour folder,
      // which contains the "tour" file and the images as files
      if (files != null && files.length > 0) {
        ApiCache cache;
        File trackFile;
        GPXTrack track;

        for (File folder : files) {
          cache = ApiFactory.getCache(context);
          trackFile = new File(folder, "tour");
          if (trackFile.exists()) {
            track = OoiStore.read(trackFile, GPXTrack.class);

            if (track != null) {
              // Images are copied before anything is saved; a failed copy leaves the track unsaved
              // and its folder in place.
              if (copyTrackImages(track, folder)) {
                // set the gpx file name if matching filename is found
                File gpxfile = TrackFiles.trackFile(tracksDirectory, track);
                if (gpxfile.exists()) {
                  // The extension is stripped, so route.gpx is stored as route.
                  track.setGpxFilename(gpxfile.getName().replace(".gpx", ""));
                }

                // change id, set proper type, clear icon
                track.setId(Ooi.createNewId());
                track.setType(OoiType.TRACK);
                track.setIconName(null);

                // The folder is deleted only after a successful save, so the source is kept when
                // saving fails.
                if (OoiStore.save(track)) {
                  cache.addToBasket(track, BasketType.MYTRACKS);
                  FileUtil.delete(folder); // completely remove the folder
                }
                else {
                  success = false;
                }
              }
              else {
                success = false;
              }
            }
          }
        }
      }
    }

    return success;
  }

  /**
   * Removes only direct child directories of the given folder named exactly .cache.
   */
  private static void deleteCacheDirs(File parentFolder) {
    File[] cacheDirs = parentFolder.listFiles(new FileFilter() {

      @Override
      public boolean accept(File file) {
        return file.isDirectory() && file.getName().equals(".cache");
      }
    });

    if (cacheDirs != null && cacheDirs.length > 0) {
      for (File cache : cacheDirs) {
        FileUtil.delete(cache);
      }
    }
  }

  // copy the image files contained in the legacy tour
  // and set their id to the resulting uri
  private static boolean copyTrackImages(GPXTrack track, File sourceFolder) {
    // Images without a matching file are left unchanged and do not clear success; only a failed
    // copy does.
    boolean success = true;
    ArrayList<GPXImage> trackimages = track.getGpxImages();

    if (trackimages != null && trackimages.size() > 0) {
      String firstimage = track.getImageId();

      for (GPXImage image : trackimages) {
        File oldfile = findImageFile(sourceFolder, image);

        if (oldfile != null) {
          try {
            File newfile = AppDirectories.ExternalDirectories.createTimestampedFile("imgx");
            FileUtil.copy(oldfile, newfile);
            Image imageNew = new Image(Uri.fromFile(newfile), "", "");

            // if this is the track's main image, point the track to the copy
            if (firstimage != null && firstimage.equals(image.getId())) {
              track.setImageid(imageNew.getUriString());
            }

            // The id is overwritten only after the main-image check, because that check compares
            // against the old id.
            image.setId(imageNew.getUriString());
          } catch (IOException e) {
            success = false;
            e.printStackTrace();
          }
        }
      }
    }

    return success;
  }

  /**
   * Accepts each file whose name is a suffix of the image id, e.g. id abc_photo.jpg matches
   * photo.jpg. With several matches, the first entry from listFiles is used, and listFiles gives
   * no order. Returns null when nothing matches or the folder can't be listed.
   */
  private static File findImageFile(File folder, final GPXImage image) {
    // search with endsWith to ignore leading identifier
    File[] matches = folder.listFiles(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String filename) {
        return image.getId().endsWith(filename);
      }
    });

    return matches != null && matches.length > 0 ? matches[0] : null;
  }

  /**
   * Copies an imgx image to the public pictures folder through LocalImages.copyToPublicDir, only
   * when image sync is enabled and the device is online. Returns true whenever nothing is
   * attempted (sync disabled, offline, null uri, another name or a missing file), and false only
   * when the copy yields no existing file.
   */
  public static boolean syncImage(Context context, Uri imageUri) {
    boolean result = true;

    if (AppSettings.getInstance().isImageSyncEnabled() && ConnectivityUtil.isOnline(context)) {
      String filename = imageUri != null ? imageUri.getLastPathSegment() : null;

      if (filename != null && filename.startsWith("imgx")) {
        File imageFile = new File(imageUri.getPath());

        if (imageFile.exists()) {
          if (imageFile.getName().startsWith("imgx")) {
            File newPublicFile = LocalImages.copyToPublicDir(context, imageFile, true);
            result = newPublicFile != null && newPublicFile.exists();

            AppLog.debug(LocalImages.class,
                "ImageSync: " + imageFile.getAbsolutePath() + " copied to DCIM/AlpRegio -> success=" + result);
          }
        }
      }
    }

    return result;
  }

  // moves the old offline cache files to the ooi directory
  static synchronized void migrateOfflineCache(Context context) {
    // load the old save offline set to get our ooi ids,
    // only details-{lang}-{id} files with matching ids are converted
    Set<String> savedIds = new HashSet<String>();

    // saveOfflineSet holds a JSON array of id strings. If reading fails partway, the set is
    // cleared so no partial list is used, and the marker file is then left in place.
    try {
      FileInputStream istream = context.openFileInput("saveOfflineSet");
      JsonReader json = JsonStreamReader.open(istream);

      json.beginArray();
      while (json.hasNext()) {
        savedIds.add(json.nextString());
      }
      json.endArray();
      json.close();
    } catch (IOException ex) {
      savedIds.clear();
    }

    if (!savedIds.isEmpty()) {
      File[] offline = context.getFilesDir().listFiles(new FilenameFilter() {

        @Override
        public boolean accept(File parent, String filename) {
          // Example: details-de-123 passes when 123 is a saved id, since ids are compared with the
          // part after the last hyphen.
          return filename.startsWith("details-") && savedIds.contains(extractIdSuffix(filename));
        }
      });

      Map<File, Ooi> ooiFiles = new HashMap<File, Ooi>();

      if (offline != null && offline.length > 0) {
        AppLog.debug(OoiStore.class, "OoiFiles: found " + offline.length + " old cache files");

        // try to parse id and type from file
        for (File f : offline) {
          FileInputStream stream;
          try {
            stream = new FileInputStream(f);
            JsonReader json = JsonStreamReader.open(stream);

            json.beginObject();
            while (json.hasNext()) {
              // Only top-level type fields are read and every other value is skipped. A file whose
              // type is missing or unknown, or whose read fails, gets no map entry, so it is
              // neither copied nor deleted.
              if (json.nextName().equals("type")) {
                String typeName = json.nextString();
                if (typeName != null) {
                  OoiType type = OoiType.getByName(typeName);

                  if (type != OoiType.UNKNOWN) {
                    ooiFiles.put(f, new Ooi(extractIdSuffix(f.getName()), type));
                  }
                }
              }
              else {
                json.skipValue();
              }
            }
            json.endObject();
            json.close();
            stream.close();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        AppLog.debug(OoiStore.class, "OoiFiles: converting " + ooiFiles.size() + " old cache files");

        // we now copy all old files to the new location with proper file names
        for (Map.Entry<File, Ooi> ooiFile : ooiFiles.entrySet()) {
          File newFile = new File(AppDirectories.InternalDirectories.getOoisDirectory(),
              ooiFile.getValue().getFilename(FlavorConfig.getObjectSettings().getContentLanguage()));

          // An existing target in the ooi directory is never overwritten, and the old file is
          // deleted afterwards in every case, including a failed copy.
          if (!newFile.exists()) {
            try {
              FileUtil.copy(ooiFile.getKey(), newFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          ooiFile.getKey().delete();
        }
      }

      // delete main marker file
      context.deleteFile("saveOfflineSet");
    }
  }

  /**
   * Returns the text after the last hyphen, e.g. details-en-abc gives abc. A name without a hyphen
   * comes back whole, because lastIndexOf gives -1.
   */
  private static String extractIdSuffix(String name) {
    return name.substring(name.lastIndexOf("-") + 1);
  }

  /**
   * Re-imports standalone .gpx files from the tracks directory as recorded tracks. Files whose
   * track title already belongs to an item in the my-tracks or my-tours baskets are skipped. The
   * method is static and synchronized, so it holds the same class lock as migrateOfflineCache.
   */
  static synchronized void reimportTracks(Context context) {
    File tracksDirectory = AppDirectories.ExternalDirectories.getTracksDirectory(context);
    AppLog.debug(LegacyDataMigration.class, "Trying to re-import tracks from "
        + (tracksDirectory != null ? tracksDirectory.getAbsolutePath() : "null"));

    if (tracksDirectory != null && tracksDirectory.exists()) {
      File[] files = tracksDirectory.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {
          return !file.isDirectory() && file.getName().toLowerCase(Locale.getDefault()).endsWith(".gpx");
        }
      });

      if (files != null && files.length > 0) {
        AppLog.debug(LegacyDataMigration.class, "found " + files.length + " gpx files to re-import ...");
        Set<String> ownTitles = new HashSet<String>();
        Set<TourOrPoi> tmp = new HashSet<TourOrPoi>();

        // fetch all own tracks and tours from the cache
        tmp.addAll(ApiFactory.getCache(context).getBasketItems(BasketType.MYTRACKS.getId()));
        tmp.addAll(ApiFactory.getCache(context).getBasketItems(BasketType.MYTOURS.getId()));

        if (tmp.size() > 0) {
          for (TourOrPoi p : tmp) {
            if (p != null && p.getTitle() != null) {
              ownTitles.add(p.getTitle());
            }
          }
        }

        AppLog.debug(LegacyDataMigration.class, "loaded " + ownTitles.size() + " own tour titles ...");
        Uri fileUri;
        List<GPXTrack> tracks;
        GPXTrack track = null;

        for (File f : files) {
          fileUri = Uri.fromFile(f);
          tracks = TrackReader.readTracks(context, fileUri);

          // The first read acts as a check: a file with no track, several tracks or a title
          // already in use is skipped. Only then is the file read again, with the extra argument
          // 0, for saving.
          if (tracks != null && tracks.size() == 1 && !ownTitles.contains(tracks.get(0).getTitle())) {
            tracks = TrackReader.readTracks(context, fileUri, 0);

            if (tracks != null && tracks.size() == 1) {
              track = tracks.get(0);
            }
            else {
              track = null;
            }

            if (track != null) {
              AppLog.debug(LegacyDataMigration.class, "re-importing track with title " + track.getTitle());
              TrackingHelper.saveRecordedTrack(context, track);
            }
            else {
              AppLog.info(LegacyDataMigration.class, "error while re-importing " + f.getAbsolutePath() + " ...");
            }
          }
          else {
            AppLog.debug(LegacyDataMigration.class, "skipping " + f.getAbsolutePath() + " ...");
          }
        }
      }
    }
    else {
      AppLog.debug(LegacyDataMigration.class, "found no gpx files to re-import ...");
    }
  }

  /**
   * Starts from a 25 MB floor and raises it to the largest .tour folder size. It then adds the
   * largest tour file size and multiplies by 2.5. A missing tracks directory returns the floor
   * unchanged, while an empty listing still gives 25 MB × 2.5 = 62.5 MB.
   */
  static long calculateStorageNeeded(Context context) {
    long ret = Units.getInstance().megabytesToBytes(25.0); // add default 25mb offset

    File tracksDirectory = AppDirectories.ExternalDirectories.getTracksDirectory(context);
    if (tracksDirectory != null && tracksDirectory.exists()) {
      File[] files = tracksDirectory.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {
          return file.isDirectory() && file.getName().toLowerCase(Locale.getDefault()).endsWith(".tour");
        }
      });

      if (files != null) {
        File tour;
        long max = 0, curSize = 0;

        // Example: folders of 10 MB and 40 MB with a largest tour file of 2 MB give round((40 + 2)
        // × 2.5) = 105 MB. If no folder exceeds 25 MB, the same tour file gives (25 + 2) × 2.5 =
        // 67.5 MB.
        for (File f : files) {
          // get size of largest legacy folder using OfflineCacheCleaner
          curSize = new OfflineCacheCleaner(f).sizeOf(null);
          ret = curSize > ret ? curSize : ret;

          // also get the size of the largest 'tour' file
          tour = new File(f, "tour");
          if (tour.exists()) {
            curSize = tour.length();
            max = curSize > max ? curSize : max;
          }
        }

        // reserve 2.5 times the largest folder and tour file sizes
        ret = Math.round((ret + max) * 2.5);
      }
    }

    return ret;
  }

  /**
   * Compares StorageUtils.availableBytes at the camera directory's path with the request, and
   * returns false when that directory is unavailable.
   */
  static boolean hasFreeSpace(long bytes) {
    File camera = AppDirectories.ExternalDirectories.getCameraDirectory();

    return camera != null && StorageUtils.availableBytes(camera.getAbsolutePath()) >= bytes;
  }
}
