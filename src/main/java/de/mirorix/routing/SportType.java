package de.mirorix.routing;

/**
 * The way networks the router knows, by sport; the preset names the sport in routing requests.
 */
public enum SportType {
    /**
     * The preset names need not match the constant names: Outdoor sends "hiking", LiftsAndPists
     * "skiing".
     */
    Outdoor("hiking"),
    Cycling("cycling"),
    MTB("mtb"),
    Transalp("transalp"),
    Racingbike("racingbike"),
    LongDistanceCycling("longdistancecycling"),
    LiftsAndPists("skiing");

    private final String presetName;

    SportType(String presetName) {
        this.presetName = presetName;
    }

    public String getPresetName() {
        return presetName;
    }

    public RoutingEngine getEngine() {
        // Every sport is routed by the standard engine.
        return RoutingEngine.STANDARD;
    }
}
