/*
 * Saves one object of interest for offline use: fetchDetailedPoi resolves the detailed object,
 * writes it as JSON and, through saveContents, fills the shared sets of image references, media
 * URLs and related POI ids and requests map tiles. These sets are filled only by fetchDetailedPoi
 * and loadRelatedPois. So imageCount, mediaCount, downloadImages and downloadMedia reflect only
 * what those calls have collected so far. loadRelatedPois reads the POI ids gathered from tours
 * and runs the same saving steps for each related POI, so their images and media join the same
 * sets.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.gson.Gson;
import com.zendelix.framework.util.StreamUtils;

import de.mirorix.api.DataClient;
import de.mirorix.api.IdBatcher;
import de.mirorix.api.OoiConverter;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.TlsSocketSupport;
import de.mirorix.images.ImageLoader;
import de.mirorix.images.ImageReference;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.OfflineLayerSelector;
import de.mirorix.maps.SelectableLayer;
import de.mirorix.objects.Author;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Images;
import de.mirorix.objects.Meta;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Source;
import de.mirorix.util.AppLog;
import de.mirorix.utils.GeoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class OoiOfflineSaver extends OfflineContentSaver {

  private final Ooi ooi;
  /**
   * Passed to the layer selector in saveMapTiles, where it takes part in choosing which map layers
   * get offline tiles.
   */
  private final boolean considerUserMapSelection;
  /**
   * Filled by collectImages and read by imageCount and downloadImages.
   */
  private Set<ImageReference> images;
  /**
   * Holds decoded media URLs from saveMedia; downloadMedia writes each one to a file named by its
   * encoded form.
   */
  private Set<String> mediaUrls;
  /**
   * Holds the POI ids of tours, gathered by collectPoiIds and resolved in loadRelatedPois.
   */
  private Set<String> poiIds;
  private DataClient database;
  private Gson gson;

  public OoiOfflineSaver(Context context, Ooi ooi, boolean considerUserMapSelection) {
    super(context, ooi.getId());

    this.ooi = ooi;
    this.considerUserMapSelection = considerUserMapSelection;
    this.images = new HashSet<ImageReference>();
    this.mediaUrls = new HashSet<String>();
    this.poiIds = new HashSet<String>();
    this.database = DataClient.getInstance(this.context);
    this.gson = new Gson();
  }

  @Override
  protected ContentValues buildContentValues(String json, OfflineEntryManager manager, Set<OfflineResource> resources, Set<String> icons) {
    return manager.toContentValues(json, resources, icons);
  }

  public DetailedTourOrPoi fetchDetailedPoi() {
    DetailedTourOrPoi ooi;

    // Planned and tracked objects are converted locally and never loaded from the data client, so
    // they need no id.
    if (this.ooi.is(OoiType.PLANNED) || this.ooi.is(OoiType.TRACK)) {
      ooi = OoiConverter.toDetailedOoi(this.ooi);

    } else if (this.ooi.getId() != null) {
      String id = this.ooi.getId();

      // For a geo game with geogaming enabled, the game's related tour is loaded instead of the
      // game itself, but only if the game loads and names a related tour.
      if (this.ooi.is(OoiType.GEOGAME) && FlavorConfig.isGeogamingEnabled()) {
        GeoGame gameDetails = DataClient.getInstance(context).loadGeoGame(this.ooi.getId());

        if (null != gameDetails) {
          String relatedTourId = gameDetails.getRelatedTourId();

          if (relatedTourId != null) {
            AppLog.debug(getClass(), "download related tour " + relatedTourId + " of geo game " + gameDetails.getId());
            id = relatedTourId;
          }
        }
      }

      // Only the first loaded result is used; a missing or empty result leaves ooi null, and then
      // nothing is written.
      Set<DetailedTourOrPoi> poiList = database.loadOois(id);
      if (poiList != null && poiList.size() > 0) {
        ooi = poiList.iterator().next();

        if (ooi != null) {
          database.storeOoi(ooi);
        }
      } else {
        ooi = null;
      }

    } else {
      ooi = null;
    }

    // The JSON file and collected contents are written only for a resolved object; when nothing
    // was resolved the method returns null.
    if (ooi != null) {
      saveJson(ooi);
      saveContents(ooi);
    }

    return ooi;
  }

  /**
   * Runs every collection step for one object; it is used for the main object and for each related
   * POI, so all of them feed the same sets.
   */
  private void saveContents(DetailedTourOrPoi ooi) {
    collectPoiIds(ooi);
    collectImages(ooi);
    saveMedia(ooi);
    saveMapTiles(ooi);
  }

  private void collectImages(DetailedTourOrPoi ooi) {
    if (ooi.getIconName() != null) {
      addImage(new ImageReference(ooi.getIconName()));
    }
    if (ooi.getFavicon() != null) {
      addImage(new ImageReference(ImageReference.Type.SOURCE_ICON, ooi.getFavicon()));
    }
    if (ooi.getImageId() != null) {
      addImage(new ImageReference(ImageReference.Type.THUMB_SQUARE, ooi.getImageId()));
    }

    // Ski resorts get two more variants of the same image id, besides the square thumbnail added
    // above.
    if (ooi.getType() == OoiType.SKIRESORT && ooi.getImageId() != null) {
      addImage(new ImageReference(ImageReference.Type.THUMB_SKI_RESORT, ooi.getImageId()));
      addImage(new ImageReference(ImageReference.Type.FULLSCREEN, ooi.getImageId()));
    }

    // Tours add their elevation profile image both as thumbnail and fullscreen.
    if (ooi.isTour()) {
      ElevationProfile elevationProfile = ooi.getElevationProfile();
      if (elevationProfile != null) {
        String uuid = elevationProfile.getId();
        if (uuid != null) {
          addImage(new ImageReference(ImageReference.Type.THUMB_ELEVATION, uuid));
          addImage(new ImageReference(ImageReference.Type.FULLSCREEN, uuid));
        }
      }
    }

    if (ooi.hasGalleryImages()) {
      for (Images.Image item : ooi.getGalleryImages()) {
        String uuid = item.getId();
        if (uuid != null) {
          addImage(new ImageReference(ImageReference.Type.THUMB_SQUARE_GALLERY, uuid));
          addImage(new ImageReference(ImageReference.Type.FULLSCREEN, uuid));
        }
      }
    }

    Meta meta = ooi.getMeta();
    if (meta != null) {
      Author author = meta.getAuthorFull();
      if (author != null && author.getProfileImageId() != null) {
        addImage(new ImageReference(ImageReference.Type.THUMB_SQUARE, author.getProfileImageId()));
      }

      Source source = meta.getSource();
      // The source logo is kept only when it is flagged as a logo and has an id.
      if (source != null && source.getLogo() != null && source.getLogo().isLogo()) {
        if (source.getLogo().getId() != null) {
          addImage(new ImageReference(ImageReference.Type.SOURCE_LOGO, source.getLogo().getId()));
        }
      }
    }
  }

  private void addImage(ImageReference imageReference) {
    images.add(imageReference);
  }

  public int imageCount() {
    return images.size();
  }

  public void downloadImages(BatchTask.OnFinishedListener<Void> onTaskFinishedListener) {
    // The batch works on a copy of the set taken here, so references added afterwards are not part
    // of this run.
    new BatchTask<ImageReference, Void>(new LinkedList<ImageReference>(images)) {
      @Override
      protected Void processItem(ImageReference entry) {
        // An image that fails to load is skipped; a write failure is logged and the batch goes on
        // with the next image.
        Bitmap image = ImageLoader.loadBitmap(entry.getSource());
        if (image != null) {
          try {
            FileOutputStream output = OoiOfflineSaver.this.openOutputFile(entry.getFileName());

            image.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        return null;
      }
    }.start(onTaskFinishedListener);
  }

  private void saveMedia(DetailedTourOrPoi ooi) {
    // Each object contributes at most one media item: the audio id is taken when the audio guide
    // is enabled, and the video id only when no audio id was taken and the video guide is enabled.
    String mediaId = FlavorConfig.isAudioguideEnabled() ? ooi.getAudio() : null;

    if (mediaId == null && FlavorConfig.isVideoguideEnabled()) {
      mediaId = ooi.getVideo();
    }

    if (mediaId != null) {
      addMediaUrl(mediaId);
    }
  }

  private void addMediaUrl(String url) {
    try {
      // The URL is decoded first, so an encoded URL and its plain form become the same entry; it
      // is added only if encodeUrl succeeds, because that encoded form later names the saved file.
      url = URLDecoder.decode(url, "UTF-8");
      String encodedUrl = encodeUrl(url);

      if (encodedUrl != null) {
        mediaUrls.add(url);
      }

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  private String encodeUrl(String url) {
    try {
      // URLEncoder turns spaces into '+', which is replaced by '%20'; for example 'a b/c' becomes
      // 'a%20b%2Fc'.
      return URLEncoder.encode(url, "utf-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return null;
  }

  public int mediaCount() {
    return mediaUrls.size();
  }

  public void downloadMedia(BatchTask.OnFinishedListener<Void> onTaskFinishedListener) {
    new BatchTask<String, Void>(new LinkedList<String>(mediaUrls)) {
      @Override
      protected Void processItem(String data) {
        HttpURLConnection connection = null;

        try {
          // Spaces in the decoded URL are escaped again before the URL is built; for example 'x
          // y.mp3' becomes 'x%20y.mp3'.
          URL url = new URL(data.replace(" ", "%20"));
          connection = (HttpURLConnection) url.openConnection();
          TlsSocketSupport.applyTlsWorkaround(OoiOfflineSaver.this.context, connection);

          InputStream input = connection.getInputStream();
          // The file name is the fully encoded URL, so slashes and colons of the URL are escaped
          // in the name.
          FileOutputStream output = OoiOfflineSaver.this.openOutputFile(encodeUrl(data));
          StreamUtils.copy(input, output);
          output.close();
          input.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }

        return null;
      }
    }.start(onTaskFinishedListener);
  }

  protected void collectPoiIds(DetailedTourOrPoi poi) {
    // Only tours carry related POIs.
    if (poi.isTour() && poi.getPois() != null) {
      poiIds.addAll(poi.getPois().getPoiIds());
    }
  }

  public Set<DetailedTourOrPoi> loadRelatedPois() {
    Set<DetailedTourOrPoi> pois = new HashSet<DetailedTourOrPoi>();

    // With no POI ids the result is an empty set, not null.
    if (poiIds.isEmpty()) {
      return pois;
    }

    // Ids are loaded in batches built by IdBatcher; if a batch returns null the method returns
    // null at once, while contents collected for earlier batches stay in the sets.
    for (String ids : IdBatcher.toBatches(poiIds)) {
      Set<DetailedTourOrPoi> batch = database.loadOois(ids);

      if (batch == null) {
        return null;
      }

      for (DetailedTourOrPoi poi : batch) {
        // Each related POI goes through saveContents, adding its images, media and tiles to this
        // saver's sets, so counts and downloads taken after this call include them.
        saveContents(poi);
      }
      pois.addAll(batch);
    }

    // put in database
    database.storeOois(pois);

    // save as local json file
    new BatchTask<DetailedTourOrPoi, Void>(new LinkedList<DetailedTourOrPoi>(pois)) {
      @Override
      protected Void processItem(DetailedTourOrPoi poi) {
        saveJson(poi);
        return null;
      }
    }.run();

    return pois;
  }

  private void saveJson(DetailedTourOrPoi ooi) {
    try {
      // The file name depends on the current content language, so each language gets its own JSON
      // file.
      OutputStream output = openOutputFile(ooi.getFilename(FlavorConfig.getObjectSettings().getContentLanguage()));
      OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");

      gson.toJson(ooi, writer);

      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void saveMapTiles(DetailedTourOrPoi ooi) {
    // Tiles are requested around the object's own position in every case; ski resorts add a box
    // and tours add every geometry point.
    OfflineLayerSelector offlineTiles = new OfflineLayerSelector(ooi);
    List<SelectableLayer> visibleLayers = offlineTiles.getLayers(MapManager.getInstance(), considerUserMapSelection);
    addTilesAround(visibleLayers, ooi.getLatitude(), ooi.getLongitude());

    if (ooi.getType() == OoiType.SKIRESORT) {
      // The box reaches 0.03 degrees of latitude and 0.04 of longitude each way; at 46.60, 13.85
      // the arguments are 46.63, 13.81, 13.89 and 46.57.
      final double extend = 0.03;
      addTilesInBounds(visibleLayers, ooi.getLatitude() + extend, ooi.getLongitude() - 0.04, ooi.getLongitude() + 0.04, ooi.getLatitude() - extend);
    } else if (ooi.isTour()) {
      List<Location> geometries = GeoUtils.toLocations(ooi.getGeometry());

      for (Location geom : geometries) {
        addTilesAround(visibleLayers, geom.getLatitude(), geom.getLongitude());
      }
    }
  }

}
