package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Groups audio and video elements, each with a url and a title; unlike the list getters elsewhere
 * here, both return null when unset.
 */
@OAModel
public class Media {

  private ArrayList<MediaElement> audio;
  private ArrayList<MediaElement> video;

  public ArrayList<MediaElement> getAudio() {
    return audio;
  }

  public ArrayList<MediaElement> getVideo() {
    return video;
  }

  @OAModel
  public static class MediaElement {

    private String url;
    private String title;

    public String getUrl() {
      return url;
    }
  }
}
