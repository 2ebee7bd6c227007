/* Stand-in for com.google.firebase.inappmessaging.model.InAppMessage (firebase-inappmessaging, not on Maven Central). */
package com.google.firebase.inappmessaging.model;

import java.util.Map;

public class InAppMessage {
    private final Map<String, String> data;

    public InAppMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
