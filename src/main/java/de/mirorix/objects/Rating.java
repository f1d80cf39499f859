/*
 * Read-only rating figures: a float community rating with its vote count, and whole-number scores
 * for difficulty, condition, quality of experience, technique and landscape, each reading 0 when
 * unset.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Rating {

  private float communityRating;
  private int communityRatingCount;
  private int difficulty;
  private int condition;
  private int qualityOfExperience;
  private int technique;
  private int landscape;

  public float getCommunityRating() {
    return communityRating;
  }

  public int getCommunityRatingCount() {
    return communityRatingCount;
  }

  public int getDifficulty() {
    return difficulty;
  }

  public int getCondition() {
    return condition;
  }

  public int getQualityOfExperience() {
    return qualityOfExperience;
  }

  public int getTechnique() {
    return technique;
  }

  public int getLandscape() {
    return landscape;
  }
}
