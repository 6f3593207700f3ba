/*
 * Lets a screen hand out its url and track properties, and take new ones through
 * setSATrackProperties.
 */
package com.dradator.shopcore.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getTrackProperties may throw JSONException, so callers must catch or rethrow it.
 */
public interface ISALog {
    String getScreenUrl();
    JSONObject getTrackProperties() throws JSONException;
    void setSATrackProperties(JSONObject properties);
}
