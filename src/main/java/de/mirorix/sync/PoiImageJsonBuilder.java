package de.mirorix.sync;

import android.net.Uri;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.images.LocalImages;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a POI's image list into its JSON as {"images":{"image":[...]}}. Known images are sent as
 * references by id; a new image is sent with its file data.
 */
public class PoiImageJsonBuilder extends JsonBuilder {

    /**
     * Adds references to all images of the given POI to the given POI JSON.
     *
     * @param poiJson The POI JSON. Will contain the new images JSON.
     * @param poi     The POI to extract the images from.
     */
    public static void putPoiImages(JSONObject poiJson, DetailedTourOrPoi poi) {
        // Always replaces any existing "images" entry, even with an empty array.
        putImagesArray(poiJson, poiImagesJson(poi));
    }

    /**
     * Add the given image and references to all other images to the given POI JSON.
     * @param poiJson   The POI JSON. Will contain the new images JSON.
     * @param poi       The POI to extract the images from.
     * @param image     The image to add; marked primary if it is the POI's image.
     * @param imagePath The path of the image file.
     */
    public static void putPrimaryImage(JSONObject poiJson, DetailedTourOrPoi poi, Images.Image image, String imagePath) {
        // add all images already added:
        JSONArray images = poiImagesJson(poi);
        // mark the primary image:
        boolean isPrimaryImage = StringUtils.isEqual(poi.getImageId(), image.getId());
        JSONObject primaryImage = imageJson(image, imagePath);
        if (isPrimaryImage) {
            put(primaryImage, "primary", "true");
        }
        // The new image is appended after the references. If it is already in poi.getImages() with
        // an id, it appears twice.
        images.put(primaryImage);
        putImagesArray(poiJson, images);
    }

    /**
     * Reference all images already added to the given POI.
     *
     * @param poi The POI to extract the image references from.
     * @return The JSON array with image references only.
     */
    private static JSONArray poiImagesJson(DetailedTourOrPoi poi) {
        JSONArray imageArray = newArray();
        ArrayList<Images.Image> images = poi.getImages();
        for (int i = 0; i < images.size(); i++) {
            Images.Image image = images.get(i);
            // Images without an id cannot be referenced, so they are skipped.
            if (image == null || StringUtils.isEmpty(image.getId())) {
                continue;
            }
            JSONObject imageJson = imageRefJson(image);
            boolean isPrimaryImage = StringUtils.isEqual(poi.getImageId(), image.getId());
            if (isPrimaryImage) {
                put(imageJson, "primary", "true");
            }
            imageArray.put(imageJson);
        }
        return imageArray;
    }

    /**
     * Adds the given images to the poi JSON.
     *
     * @param poiJson     The POI JSON. Will contain the image array json.
     * @param imagesArray The image array. If empty the "images" entry will be empty.
     */
    private static void putImagesArray(JSONObject poiJson, JSONArray imagesArray) {
        JSONObject images = newObject();
        put(images, "image", imagesArray);
        put(poiJson, "images", images);
    }

    /**
     * Create a referential image json for already uploaded images.
     *
     * @param image The loaded image to create a reference for.
     * @return The image reference only JSON.
     */
    private static JSONObject imageRefJson(Images.Image image) {
        JSONObject imageJson = newObject();
        // image id
        put(imageJson, "id", image.getId());
        // image title, author, source, isGallery?
        putImageMetadata(imageJson, image);
        return imageJson;
    }

    /**
     * Create image data for new images.
     *
     * @param image     The image to extract the info from.
     * @param imagePath The path of the image file.
     * @return The json data containing the image data.
     */
    public static JSONObject imageJson(Images.Image image, String imagePath) {
        JSONObject imageJson = newObject();
        // image bytes, mime type
        put(imageJson, "mimeType", "image/jpeg");
        // The mime type is fixed to JPEG whatever the file holds.
        put(imageJson, "data", LocalImages.encodeBase64(Uri.fromFile(new File(imagePath))));
        // image title, author, source, isGallery?
        putImageMetadata(imageJson, image);
        return imageJson;
    }

    /**
     * Puts all editable image metadata into the given json.
     * A missing author or source is set to "unknown".
     *
     * @param imageJson The image json holding the image data.
     * @param image     The image metadata.
     */
    private static void putImageMetadata(JSONObject imageJson, Images.Image image) {
        // image title
        put(imageJson, "title", image.getTitle());
        // image author
        if (StringUtils.isNotEmpty(image.getAuthorName())) {
            put(imageJson, "author", image.getAuthorName());
        } else {
            put(imageJson, "author", "unknown");
        }
        // image source
        if (StringUtils.isNotEmpty(image.getSourceName())) {
            put(imageJson, "source", image.getSourceName());
        } else {
            put(imageJson, "source", "unknown");
        }
        // gallery image
        if (image.isGalleryImage()) {
            put(imageJson, "gallery", "true");
        }
        // geometry
        if (image.hasGeometry()) {
            put(imageJson, "geometry", image.getGeometry());
        }
        // altitude
        if (image.hasAltitude()) {
            put(imageJson, "altitude", image.getAltitude());
        }
        // license
        String licenseId = image.getLicense() != null ? image.getLicense().getId() : null;
        JSONObject licenseJson = newObject();
        // A missing license is sent as an empty id, so the "license" object is always present.
        put(licenseJson, "id", licenseId == null ? "" : licenseId);
        put(imageJson, "license", licenseJson);
    }

}
