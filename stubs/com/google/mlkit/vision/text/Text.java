/*
 * Stand-in for ML Kit (on-device vision), which is not served here and needs Google Play
 * services models to run. Only the members the app calls exist. It finds nothing in any image:
 * no faces, no labels, no text.
 */
package com.google.mlkit.vision.text;

import java.util.Collections;
import java.util.List;

public class Text {
    public List<TextBlock> getTextBlocks() {
        return Collections.emptyList();
    }

    public static class TextBlock {
        private final String text;

        public TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
