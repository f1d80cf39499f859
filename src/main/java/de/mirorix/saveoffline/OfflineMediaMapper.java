package de.mirorix.saveoffline;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import de.mirorix.application.AppDirectories;

/**
 * One additional media file of the app: its URL and the file it is kept in offline (named after
 * the encoded URL, as OoiOfflineSaver names the media of an ooi).
 */
public class OfflineMediaMapper {

	private final String url;
	private final String fileName;

	private OfflineMediaMapper(String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
	}

	public static OfflineMediaMapper[] map(String[] urls) {
		// null urls give an empty array.
		OfflineMediaMapper[] mappers = new OfflineMediaMapper[urls == null ? 0 : urls.length];
		for (int i = 0; i < mappers.length; i++) {
			mappers[i] = new OfflineMediaMapper(urls[i], encodeUrl(urls[i]));
		}
		return mappers;
	}

	private static String encodeUrl(String url) {
		try {
			return URLEncoder.encode(url, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this cannot happen.
			throw new IllegalStateException(e);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile(Context context) {
		return new File(AppDirectories.InternalDirectories.getMediaDirectory(context), fileName);
	}
}
