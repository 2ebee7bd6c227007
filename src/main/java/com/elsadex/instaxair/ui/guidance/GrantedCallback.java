/*
 * Adapts a no-argument callback to the Function0 form expected by the permission request,
 * forwarding the call and returning Unit; GuidanceActivity.showPermissionDialog uses it for the
 * granted path.
 */
package com.elsadex.instaxair.ui.guidance;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GrantedCallback extends Lambda implements Function0 {
    final Function0 callback;

    GrantedCallback(Function0 callback) {
        super(0);
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        this.run();
        return Unit.INSTANCE;
    }

    public final void run() {
        this.callback.invoke();
    }
}
