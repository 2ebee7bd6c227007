/*
 * Turns a JSON color pattern description into a list of packed colors and a display time for each
 * color. The constructor reads the shared keys and then branches on "type". A wave ramps one base
 * color up and back down between clip limits. A rainbow fades from black through each listed color
 * and samples the result. An always_on pattern keeps the listed colors as they are, and
 * color_change blends the first color toward the second. Each branch fills rgb24Patterns and
 * timeInMilliSecond once; the getters expose them, and the setters can overwrite both later.
 */
package com.elsadex.instaxbod.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.image.AppUtils;

public final class ColorPattern {
    /**
     * Raw color objects from the "colors" array, in input order. Wave reads only index 0,
     * color_change reads indexes 0 and 1, and rainbow and always_on read all of them.
     */
    private ArrayList<JSONObject> colors;
    private final int duration;
    /**
     * Fallback for colorVariants when it is out of range; values of 100 or more are clamped to it.
     */
    private final int maxColorCount = 100;
    /**
     * Cap, in milliseconds, on the per-color time that every branch computes.
     */
    private final int maxColorDuration = 1000;
    private final int repeat;
    private ArrayList<Integer> rgb24Patterns;
    /**
     * Time each entry is shown, derived per type; it stays 0 when the type matches no case.
     */
    private int timeInMilliSecond;
    private final String type;

    public ColorPattern(JSONObject json) throws JSONException {
        this.colors = new ArrayList<>();
        this.rgb24Patterns = new ArrayList<>();
        // The org.json getters throw JSONException when a key is missing or has the wrong type, so
        // "repeat", "duration", "type" and "colors" are all required.
        this.repeat = json.getInt("repeat");
        this.duration = json.getInt("duration");
        this.type = json.getString("type");
        JSONArray colorArray = json.getJSONArray("colors");
        int length = colorArray.length();
        for (int index = 0; index < length; index++) {
            this.colors.add(colorArray.getJSONObject(index));
        }
        // Used by wave and color_change when "colorVariants" is absent.
        int colorVariants = 30;
        switch (this.type) {
            case "wave": {
                int clipPercentage;
                if (json.has("clipPercentage")) {
                    clipPercentage = json.getInt("clipPercentage");
                    // Any value outside 0..48, including negatives, becomes 49; an absent key
                    // gives 0, which ramps the full range from 0 up to the base color.
                    if (clipPercentage < 0 || clipPercentage >= 49) {
                        clipPercentage = 49;
                    }
                } else {
                    clipPercentage = 0;
                }
                if (json.has("colorVariants")) {
                    colorVariants = json.getInt("colorVariants");
                    // Values 1..99 are kept; 0, negatives and anything from 100 up become 100.
                    if (colorVariants <= 0 || colorVariants >= this.maxColorCount) {
                        colorVariants = this.maxColorCount;
                    }
                }
                // Integer division: a duration of 3000 with 30 variants gives 100 ms, while 300000
                // would give 10000 and is capped at 1000.
                this.timeInMilliSecond = Math.min(this.duration / colorVariants, this.maxColorDuration);
                int[] baseRgb = AppUtils.INSTANCE.parseRgb255(this.colors.get(0));
                float halfVariants = colorVariants / 2.0f;
                // The wave runs between the clipped low and high ends of the base color.
                float clipRed = baseRgb[0] * clipPercentage / 100.0f;
                float clipGreen = baseRgb[1] * clipPercentage / 100.0f;
                float clipBlue = baseRgb[2] * clipPercentage / 100.0f;
                // Worked example: base red 200 with clip 25 gives low 50 and high 150, so with 30
                // variants the step is 100 / 15, about 6.67 per entry.
                float stepRed = Math.abs((clipRed - (baseRgb[0] - clipRed)) / halfVariants);
                float stepGreen = Math.abs((clipGreen - (baseRgb[1] - clipGreen)) / halfVariants);
                float stepBlue = Math.abs((clipBlue - (baseRgb[2] - clipBlue)) / halfVariants);
                // Truncates, so 31 variants still yields 15 entries per half, 30 in total.
                int steps = (int) halfVariants;
                // Rising half
                float red = clipRed;
                float green = clipGreen;
                float blue = clipBlue;
                for (int step = 1; step <= steps; step++) {
                    this.rgb24Patterns.add(Integer.valueOf(AppUtils.INSTANCE.packRgb((int) red, (int) green, (int) blue)));
                    red += stepRed;
                    green += stepGreen;
                    blue += stepBlue;
                }
                // Falling half
                red = baseRgb[0] - clipRed;
                green = baseRgb[1] - clipGreen;
                blue = baseRgb[2] - clipBlue;
                for (int step = 1; step <= steps; step++) {
                    this.rgb24Patterns.add(Integer.valueOf(AppUtils.INSTANCE.packRgb((int) red, (int) green, (int) blue)));
                    red -= stepRed;
                    green -= stepGreen;
                    blue -= stepBlue;
                }
                break;
            }
            case "rainbow": {
                int period = 1;
                if (json.has("period")) {
                    int requestedPeriod = json.getInt("period");
                    // Only periods 1..9 are accepted; anything else keeps 1, which keeps every
                    // gradient step.
                    if (requestedPeriod > 0 && requestedPeriod < 10.0f) {
                        period = requestedPeriod;
                    }
                }
                // Fade from black through each color in turn, ten steps per color.
                ArrayList<Integer> gradient = new ArrayList<>();
                int[] previousRgb = AppUtils.INSTANCE.parseHtmlColor("#000000");
                for (JSONObject color : this.colors) {
                    int[] rgb = AppUtils.INSTANCE.parseRgb255(color);
                    float stepRed = (rgb[0] - previousRgb[0]) / 10.0f;
                    float stepGreen = (rgb[1] - previousRgb[1]) / 10.0f;
                    float stepBlue = (rgb[2] - previousRgb[2]) / 10.0f;
                    float red = previousRgb[0];
                    float green = previousRgb[1];
                    float blue = previousRgb[2];
                    // The tenth entry lands at one step short of the target; the next color's
                    // segment starts exactly on it. For a single red of 255 the values are 0, 25,
                    // 51, 76 … 229.
                    for (int step = 1; step <= 10; step++) {
                        gradient.add(Integer.valueOf(AppUtils.INSTANCE.packRgb((int) red, (int) green, (int) blue)));
                        red += stepRed;
                        green += stepGreen;
                        blue += stepBlue;
                    }
                    previousRgb = rgb;
                }
                // Keep every period-th gradient step.
                for (int index = 0; index < gradient.size(); index += period) {
                    this.rgb24Patterns.add(gradient.get(index));
                }
                // The post color is appended after sampling, so the period never skips it.
                if (json.has("postColor")) {
                    JSONObject postColor = json.getJSONObject("postColor");
                    int[] postRgb = AppUtils.INSTANCE.parseRgb255(postColor);
                    this.rgb24Patterns.add(Integer.valueOf(AppUtils.INSTANCE.packRgb(postRgb[0], postRgb[1], postRgb[2])));
                }
                // With an empty "colors" array and no postColor the list is empty, and this
                // division throws ArithmeticException.
                this.timeInMilliSecond = Math.min(this.duration / this.rgb24Patterns.size(), this.maxColorDuration);
                break;
            }
            case "always_on":
                // No interpolation: each listed color is one entry, and the whole duration
                // (capped) is used per entry.
                this.timeInMilliSecond = Math.min(this.duration, this.maxColorDuration);
                for (JSONObject color : this.colors) {
                    int[] rgb = AppUtils.INSTANCE.parseRgb255(color);
                    this.rgb24Patterns.add(Integer.valueOf(AppUtils.INSTANCE.packRgb(rgb[0], rgb[1], rgb[2])));
                }
                break;
            case "color_change": {
                if (json.has("colorVariants")) {
                    colorVariants = json.getInt("colorVariants");
                    if (colorVariants <= 0 || colorVariants >= this.maxColorCount) {
                        colorVariants = this.maxColorCount;
                    }
                }
                this.timeInMilliSecond = Math.min(this.duration / colorVariants, this.maxColorDuration);
                // Linear blend from the first color towards the second.
                int[] startRgb = AppUtils.INSTANCE.parseRgb255(this.colors.get(0));
                int[] endRgb = AppUtils.INSTANCE.parseRgb255(this.colors.get(1));
                float variants = colorVariants;
                float stepRed = (endRgb[0] - startRgb[0]) / variants;
                float stepGreen = (endRgb[1] - startRgb[1]) / variants;
                float stepBlue = (endRgb[2] - startRgb[2]) / variants;
                float red = startRgb[0];
                float green = startRgb[1];
                float blue = startRgb[2];
                int steps = (int) variants;
                // Stops one step short of the end color: start 0, end 100 and 4 variants give 0,
                // 25, 50, 75.
                for (int step = 1; step <= steps; step++) {
                    this.rgb24Patterns.add(Integer.valueOf(AppUtils.INSTANCE.packRgb((int) red, (int) green, (int) blue)));
                    red += stepRed;
                    green += stepGreen;
                    blue += stepBlue;
                }
                break;
            }
            // Unknown types leave the list empty and the time at 0.
            default:
                break;
        }
    }

    /**
     * Returns the list itself, so changes made by a caller show up here.
     */
    public final ArrayList<Integer> getRgb24Patterns() {
        return this.rgb24Patterns;
    }

    /**
     * Replaces the list without recomputing timeInMilliSecond.
     */
    public final void setRgb24Patterns(ArrayList<Integer> rgb24Patterns) {
        this.rgb24Patterns = rgb24Patterns;
    }

    public final String getType() {
        return this.type;
    }

    public final int getTimeInMilliSecond() {
        return this.timeInMilliSecond;
    }

    public final void setTimeInMilliSecond(int timeInMilliSecond) {
        this.timeInMilliSecond = timeInMilliSecond;
    }

    /**
     * Read from JSON but not used by any of the pattern branches.
     */
    public final int getRepeat() {
        return this.repeat;
    }
}
