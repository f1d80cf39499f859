/*
 * Keeps each saved object as one UTF-8 JSON file in the internal objects directory, named from its
 * id and the current content language. save writes the object under its runtime class so subclass
 * fields survive, load reads it back and re-reads tracks as GPXTrack, and delete removes the file.
 * These three synchronize on the class, so a load cannot run while save is writing.
 */
package de.mirorix.api;

import com.google.gson.Gson;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppDirectories;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Objects kept on the device (own tours, tracks, objects saved offline), one JSON file each in
 * the content language.
 */
public class OoiStore {

  private static final Gson gson = new Gson();

  /**
   * Any read or parse failure is logged and turned into null, so callers test for null rather than
   * catch.
   */
  public static <T> T read(File file, Class<T> type) {
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      return gson.fromJson(reader, type);
    } catch (IOException | RuntimeException e) {
      AppLog.warn(OoiStore.class, "cannot read " + file + ": " + e.getMessage());
      return null;
    }
  }

  public static synchronized boolean save(TourOrPoi ooi) {
    File file = file(ooi.getId());
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      writer.write(gson.toJson(ooi, ooi.getClass()));
      return true;
    } catch (IOException e) {
      AppLog.warn(OoiStore.class, "cannot write " + file + ": " + e.getMessage());
      return false;
    }
  }

  /**
   * The stored object of the id, a GPXTrack for tracks; null if none is stored.
   */
  static synchronized DetailedTourOrPoi load(String id) {
    File file = file(id);
    if (!file.exists()) {
      return null;
    }
    // The first pass only finds the type; a track is parsed a second time as GPXTrack so its track
    // fields are not lost.
    DetailedTourOrPoi ooi = read(file, DetailedTourOrPoi.class);
    if (ooi != null && ooi.is(OoiType.TRACK)) {
      ooi = read(file, GPXTrack.class);
    }
    if (ooi != null) {
      ooi.setSavedOffline(true);
    }
    return ooi;
  }

  static synchronized void delete(String id) {
    file(id).delete();
  }

  /**
   * The name depends on the content language, so after the language changes, objects saved under
   * the old one are not found.
   */
  private static File file(String id) {
    return new File(AppDirectories.InternalDirectories.getOoisDirectory(),
        new TourOrPoi(id, null).getFilename(FlavorConfig.getObjectSettings().getContentLanguage()));
  }
}
