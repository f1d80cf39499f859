package de.mirorix.tracking;

import java.io.File;

import de.mirorix.objects.GPXTrack;

/**
 * Where a track's GPX file lies in the tracks directory.
 */
public class TrackFiles {

    /** dir/&lt;gpx file name&gt;.gpx, or the name TrackFileWriter gives the track when it has none. */
    public static File trackFile(File tracksDirectory, GPXTrack track) {
        // The fallback matches TrackFileWriter.write, so a track written there without a gpx file
        // name is found here. The stored name is taken without its extension.
        String name = track.getGpxFilename() != null ? track.getGpxFilename() : TrackFileWriter.safeName(track);
        return new File(tracksDirectory, name + ".gpx");
    }
}
