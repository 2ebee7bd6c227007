/*
 * Abstract base for models whose fields are filled from a JSON object.
 */
package com.elsadex.instaxbod.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel {
    public abstract void setValue(JSONObject json) throws JSONException;
}
