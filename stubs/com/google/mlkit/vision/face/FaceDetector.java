/*
 * Stand-in for ML Kit (on-device vision), which is not served here and needs Google Play
 * services models to run. Only the members the app calls exist. It finds nothing in any image:
 * no faces, no labels, no text.
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(Collections.<Face>emptyList());
    }

    public void close() {
    }
}
