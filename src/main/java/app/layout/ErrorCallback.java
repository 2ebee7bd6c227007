/*
 * Handles OK on the error dialog that checkPermissions shows, by starting
 * InitSimultaneousEditingActivity with CLEAR_TOP and SINGLE_TOP, so an instance already in the
 * task is reused and the activities above it are finished.
 */
package app.layout;

import android.app.Activity;
import android.content.Intent;

import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity;

public final class ErrorCallback implements MessageDialog.OkListener {

    final Activity activity;

    ErrorCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onOk() {
        Intent intent = new Intent(this.activity, InitSimultaneousEditingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
    }
}
