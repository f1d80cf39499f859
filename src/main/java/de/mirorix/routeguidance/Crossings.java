/*
 * Server answer holding a status string and a list of Crossing points. isValid accepts "ok" in any
 * letter case, and getCrossings returns a new empty list instead of null.
 */
package de.mirorix.routeguidance;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The routing server's answer to a crossings request.
 */
@OAModel
public class Crossings {

    private String status;
    private List<Crossing> crossings;

    public String getStatus() {
        return status;
    }

    public boolean isValid() {
        return "ok".equalsIgnoreCase(status);
    }

    public List<Crossing> getCrossings() {
        return crossings != null ? crossings : new ArrayList<Crossing>();
    }
}
