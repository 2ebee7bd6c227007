/*
 * Holds a single layout entry with a thumbnail, a layout file and a name. It is filled from JSON
 * by setValue or field by field through the setters. Each field starts as an empty string.
 */
package com.elsadex.instaxbod.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class SeparateModel extends BaseModel {
    private String layoutFile = "";
    private String name = "";
    private String thumbnail = "";

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final void setLayoutFile(String layoutFile) {
        this.layoutFile = layoutFile;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final String getLayoutFile() {
        return this.layoutFile;
    }

    public final String getName() {
        return this.name;
    }

    @Override // com.elsadex.instaxbod.model.BaseModel
    public void setValue(JSONObject json) throws JSONException {
        // Every key is required; org.json throws JSONException on a missing key, after any earlier
        // fields have already been assigned.
        this.thumbnail = json.getString("thumbnail");
        this.layoutFile = json.getString("layoutFile");
        this.name = json.getString("name");
    }
}
