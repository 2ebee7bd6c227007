/*
 * Holds a layout entry with a thumbnail, a layout file, a name and a column and row count. Fields
 * start as empty strings and zeros. They can be set one by one through the setters or all together
 * from JSON by setValue.
 */
package com.elsadex.instaxbod.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CombinationModel extends BaseModel {
    private int column;
    private String layoutFile = "";
    private String name = "";
    private int row;
    private String thumbnail = "";

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    public final void setRow(int row) {
        this.row = row;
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

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final String getLayoutFile() {
        return this.layoutFile;
    }

    public final String getName() {
        return this.name;
    }

    @Override // com.elsadex.instaxbod.model.BaseModel
    public void setValue(JSONObject json) throws JSONException {
        // All five keys are required; a missing key or a wrong type makes org.json throw
        // JSONException and leaves any fields already assigned changed.
        this.thumbnail = json.getString("thumbnail");
        this.layoutFile = json.getString("layoutFile");
        this.column = json.getInt("column");
        this.row = json.getInt("row");
        this.name = json.getString("name");
    }
}
