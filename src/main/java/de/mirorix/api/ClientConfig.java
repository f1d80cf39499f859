package de.mirorix.api;

import com.google.gson.Gson;

/**
 * Holds client settings built through Builder; only enabled can be changed after building.
 */
public class ClientConfig {

  private boolean enabled;
  private boolean lenient;
  private Gson gson;

  protected ClientConfig(final Builder builder) {
    this.enabled = builder.enabled;
    this.lenient = builder.lenient;
    this.gson = builder.gson;
  }


  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getLenient() {
    return this.lenient;
  }

  public Gson getGson() {
    return this.gson;
  }


  public static Builder newBuilder() {
    return new Builder();
  }


  /**
   * Creates {@code ClientConfig} instances with given values. The values can be chained with the
   * various setters, and after setting all properties, build() will return a new instance.
   *
   */
  public static class Builder {

    private boolean enabled = false;
    private boolean lenient = false;
    /**
     * Stays null unless setGson is called, so getGson can return null.
     */
    private Gson gson;

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * Set lenient mode.
     *
     * @return instance
     */
    public Builder setLenient(boolean lenient) {
      this.lenient = lenient;
      return this;
    }

    /**
     * Set the {@code Gson} instance.
     *
     * @param gson {@code Gson} instance
     * @return instance
     */
    public Builder setGson(Gson gson) {
      this.gson = gson;
      return this;
    }


    /**
     * Creates a ClientConfig instance with previous configurations.
     *
     * @return new instance
     */
    public ClientConfig build() {
      return new ClientConfig(this);
    }
  }
}
