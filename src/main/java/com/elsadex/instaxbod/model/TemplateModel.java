/*
 * Holds one frame template: a frame for editing, a frame for printing, a thumbnail, a name and a
 * flag marking it as new. It is filled from JSON by setValue or through the setters, and the
 * string fields start as empty strings.
 */
package com.elsadex.instaxbod.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateModel extends BaseModel {
    private String frameEdit = "";
    private String framePrint = "";
    private boolean isNewTemplate;
    private String name = "";
    private String thumbnail = "";

    public final void setNewTemplate(boolean isNewTemplate) {
        this.isNewTemplate = isNewTemplate;
    }

    public final void setFrameEdit(String frameEdit) {
        this.frameEdit = frameEdit;
    }

    public final void setFramePrint(String framePrint) {
        this.framePrint = framePrint;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isNewTemplate() {
        return this.isNewTemplate;
    }

    public final String getFrameEdit() {
        return this.frameEdit;
    }

    public final String getFramePrint() {
        return this.framePrint;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final String getName() {
        return this.name;
    }

    @Override // com.elsadex.instaxbod.model.BaseModel
    public void setValue(JSONObject json) throws JSONException {
        // The JSON keys are snake_case ("frame_edit", "frame_print", "is_new"), unlike the field
        // names.
        this.frameEdit = json.getString("frame_edit");
        this.framePrint = json.getString("frame_print");
        this.thumbnail = json.getString("thumbnail");
        this.name = json.getString("name");
        // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false"; anything
        // else, or a missing key, throws JSONException.
        this.isNewTemplate = json.getBoolean("is_new");
    }
}
