// Stand-in for the closed licence SDK that checks an API key for a named SDK (the 3D-LUT filter), which can't be had: every check is refused.
package com.elsadex.instaxlicence;

import android.content.Context;

public final class WeldevikLicenseValidator {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** 0 when the key licenses the SDK; the stand-in refuses every key with 2001. */
        public int validate(Context context, String apiKey, String sdkName) {
            return 2001;
        }
    }
}
