/*
 * Reads the photo layouts from the app's assets into Layout2 objects and caches them in one static
 * list shared by every caller. The flow is fixed: layout/order.json supplies a version and an
 * ordered list of file names. Each named file is read, its frame items get bounding rectangles,
 * and it is appended in that order. Any read or JSON failure clears the list, so callers get
 * either every layout or none. Only INSTANCE exists because the constructor is private.
 */
package app.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutLoader {
    /**
     * Static cache. The same mutable list is handed to every caller, so changes made through it
     * are seen by all.
     */
    private static List layouts = new ArrayList();
    /**
     * Stays 0 until order.json has been read. It keeps its value even if a later layout file fails
     * and the list is cleared.
     */
    private static int version;
    public static final LayoutLoader INSTANCE = new LayoutLoader();

    private LayoutLoader() {}

    private JSONObject readJson(InputStream inputStream) {
        // Joins the lines back together with "\n" so the whole stream is parsed as one JSON
        // object.
        StringBuilder buffer = new StringBuilder();
        BufferedReader br = null;
        JSONObject json;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line+"\n");
            }
            json = new JSONObject(buffer.toString());
        } catch (IOException e) {
            // On an IO or parse error it returns null, and loadLayouts turns that into a
            // JSONException.
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            // Closing the reader also closes the stream passed in, so callers don't close it
            // themselves. An error on close is ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
        return json;
    }

    /**
     * Every key (type, path, width, dash and color) is required. A missing key throws
     * JSONException up to loadLayouts, which then drops every layout. Bounds stay null here.
     */
    private Layout2.PrintLine parsePrintLine(JSONObject json) throws JSONException {
        Layout2.PrintLine pl = new Layout2.PrintLine();
        int i;
        pl.setType(json.getInt("type"));
        JSONArray jsonArray = json.getJSONArray("path");
        int len = jsonArray.length();
        for (i = 0; i < len; i++) {
            pl.getPath().add((float) jsonArray.getDouble(i));
        }
        pl.setWidth((float) json.getDouble("width"));
        pl.setDash(json.getInt("dash"));
        // The stored color gets a leading "#". For example, "ff0000" becomes "#ff0000".
        pl.setColor("#" + json.getString("color"));
        return pl;
    }
    // path 为 {x1,y1,x2,y2,...},求其外接矩形
    private Rect computeBounds(List path,float width,float height){
        int left,right,top,bottom;
        // Left and top start at the layout size and right and bottom at 0. So left never exceeds
        // width and right never drops below 0. With width 100 and x values 150 and 160, left stays
        // 100 and right becomes 160.
        left=(int)width;
        right=0;
        top=(int)height;
        bottom=0;

        for(int i=0;i<path.size();i+=2){
            // The cast truncates, so 10.7 becomes 10. Expects an even count: the read of i+1 uses
            // the next value as this point's y.
            int x = (int)((Number)path.get(i)).floatValue();
            int y = (int)((Number)path.get(i+1)).floatValue();
            if (left > x) {
                left = x;
            }
            if (right <x ) {
                right = x;
            }
            if (top >y) {
                top = y;
            }
            if (bottom < y) {
                bottom = y;
            }
        }
        // With width 100, height 50 and path {10,5, 40,30}, this gives Rect(10,5,40,30). An empty
        // path gives Rect(100,50,0,0), where left is greater than right.
        return new Rect(left,top,right,bottom);
    }
    public final List loadLayouts(Context ctx) {
        int i,j;
        // Once any layout is in the list, the assets are not read again. On an IOException or
        // JSONException the list is cleared, so a later call reads the assets again.
        if (layouts.size() > 0) {
            return layouts;
        }
        try {
            JSONObject json;
            AssetManager am = ctx.getAssets();
            InputStream is = am.open("layout/order.json");
            json = readJson(is);
            if (json == null) {
                throw new JSONException("layout/order.json is not valid JSON");
            }
            // Read before any layout file, so it is kept even when a later file fails.
            version=json.getInt("version");
            JSONArray orderjson = json.getJSONArray("order");
            int orderjsonLen = orderjson.length();
            for (i = 0; i < orderjsonLen; i++) {
                String fileName = orderjson.getString(i);
                is = am.open("layout/" + fileName);
                JSONObject layoutjson = readJson(is);
                if (layoutjson == null) {
                    throw new JSONException("layout/" + fileName + " is not valid JSON");
                }
                Layout2 layout = new Layout2();
                layout.setId(layoutjson.getString("id"));
                layout.setFrameNum(layoutjson.getInt("frameNum"));
                layout.setLayoutImage(layoutjson.getString("layoutImage"));
                layout.setLayoutListImage(layoutjson.getString("layoutListImage"));
                layout.setLayoutSampleImage(layoutjson.getString("layoutSampleImage"));
                // Width and height must be set before the frame items below, because computeBounds
                // uses them as its starting limits.
                layout.setWidth((float) layoutjson.getDouble("width"));
                layout.setHeight((float) layoutjson.getDouble("height"));
                JSONArray jsonarray1 = layoutjson.getJSONArray("frameItems");
                int jsonarray1Len = jsonarray1.length();
                for (j = 0; j < jsonarray1Len; j++) {
                    Layout2.FrameItem frameItem = new Layout2.FrameItem();
                    JSONObject frameItemJson = jsonarray1.getJSONObject(j);
                    frameItem.setType(frameItemJson.getInt("type"));
                    JSONArray patharray = frameItemJson.getJSONArray("path");
                    int pathL = patharray.length();
                    for (int p = 0; p < pathL; p++) {
                        frameItem.getPath().add((float) patharray.getDouble(p));
                    }
                    frameItem.setBounds(computeBounds(frameItem.getPath(),layout.getWidth(),layout.getHeight()));
                    JSONObject focusPathjson = frameItemJson.getJSONObject("focusPath");
                    Layout2.PrintLine focusPath = parsePrintLine(focusPathjson);
                    frameItem.setFocusPath(focusPath);
                    // Runs after setFocusPath so the bounds go on the parsed line that was just
                    // installed.
                    frameItem.getFocusPath().setBounds(computeBounds(frameItem.getFocusPath().getPath(),layout.getWidth(),layout.getHeight()));
                    layout.getFrameItems().add(frameItem);
                }
                JSONArray printLineJsonArray = layoutjson.getJSONArray("printLines");
                int printLineJsonArrayLen = printLineJsonArray.length();
                for (j = 0; j < printLineJsonArrayLen; j++) {
                    // Print lines get no bounds, so their getBounds returns null.
                    layout.getPrintLines().add(parsePrintLine(printLineJsonArray.getJSONObject(j)));
                }
                // Added only after the whole file has parsed, though earlier layouts are already
                // in the shared list until a failure clears it.
                layouts.add(layout);
            }
        } catch (IOException e) {
            // Clearing means a later call finds the list empty and reads every asset again.
            layouts.clear();
        } catch (JSONException e) {
            layouts.clear();
        }

        return layouts;
    }

    /**
     * Returns 0 if loadLayouts has never reached order.json's version.
     */
    public final int getVersion() {
        return version;
    }
}
