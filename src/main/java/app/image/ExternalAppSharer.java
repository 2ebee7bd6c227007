/*
 * Hands one image file to a companion app through an explicit intent that carries a content URI
 * for the file, and opens a store page when that app cannot be launched. The constructor fixes
 * every identifier and takes the target package from string resources according to BuildVariant.
 * shareToWeldevik does the sharing, and fallbackToStore with startViewIntent covers the
 * not-installed case. A missing image file ends the call without launching anything.
 */
package app.image;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.elsadex.instaxminiLink.R;

import country.CountryCode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

/**
 * Shares an image with an external companion app or, if not available,
 * redirects the user to the appropriate app store.
 *
 * @property context Application or activity context
 * @property imagePath Absolute path of the image file to share
 */
public final class ExternalAppSharer {
    private final Context context;
    private final String imagePath;
    private int cardType;
    private final String appName;
    private final String appId;
    private final String action;
    private final String packageName;
    private final String activityName;
    /**
     * Must match a FileProvider authority that this app declares, or getUriForFile throws
     * IllegalArgumentException.
     */
    private final String authority;
    private final String marketUri;
    private final String webUri;
    private final String fallbackUrl;

    public ExternalAppSharer(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
        this.appName = "WELDEVIK mini Link";
        this.appId = "com.elsadex.instaxminiLink";
        this.action = "com.elsadex.instaxup.linkage";
        // Choose debug/prod package from the build variant
        this.packageName = !BuildVariant.instance.isRelease()
                ? context.getString(R.string.instaxup_package_debug)
                : context.getString(R.string.instaxup_package_prod);

        this.activityName = "com.elsadex.weldevikUP.ui.splash.SplashActivity";
        this.authority = "com.elsadex.instaxminiLink.fileprovider";
        // Store deep link tried first, with webUri as the browser form used when no activity
        // handles the market scheme.
        this.marketUri = "market://details?id=" + packageName;
        this.webUri = "https://play.google.com/store/apps/details?id=" + packageName;
        this.fallbackUrl = "https://downloads.example/apk/companion_for_android.html";
    }

    private void fallbackToStore() {
        // Picks the fallback download page only when the CN country code equals "WW"; otherwise
        // the market deep link is used.
        String storeUrl = Intrinsics.areEqual("WW", CountryCode.CN.getCode())
                ? fallbackUrl
                : marketUri;
        try {
            startViewIntent(storeUrl);
        } catch (ActivityNotFoundException e) {
            startViewIntent(
                Intrinsics.areEqual("WW", CountryCode.CN.getCode())
                        ? fallbackUrl
                        : webUri
            );
        }
    }

    public final void shareToWeldevik() {
        // The catch below also sends the user to the store when startActivity finds no activity
        // for the explicit component.
        try {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // Wraps the file in a content URI so the other app can read it without file-system
                // access; this throws if the file lies outside the provider's configured paths.
                Uri fileUri = FileProvider.getUriForFile(context, authority, imageFile);
                // A null launch intent means the package is not installed, which takes the else
                // branch to the store.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    // Send the data to the app.
                    intent.setAction(action);
                    ComponentName componentName = new ComponentName(packageName, activityName);
                    intent.setComponent(componentName);
                    intent.putExtra("card_type", cardType);
                    intent.putExtra("app_id", appId);
                    intent.putExtra("app_name", appName);
                    // The stream extra is a list holding the single URI.
                    intent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM,
                        CollectionsKt.arrayListOf(new Uri[]{fileUri})
                    );
                    intent.setType(MemeType.JPEG.getMimeType());
                    // NEW_TASK lets startActivity run from a non-activity context, CLEAR_TASK
                    // replaces any existing task of the target app, and the read flag grants
                    // access to the URI carried in the intent.
                    intent.setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    // Every activity that resolves the intent also gets an explicit read grant on
                    // the URI. The two branches differ in the flags overload because
                    // ResolveInfoFlags exists only from Android 13 on.
                    List<ResolveInfo> resolveInfoList;
                    if (isAndroid13OrLater()) {
                        resolveInfoList = context.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0x10000L));
                        Intrinsics.checkNotNullExpressionValue(resolveInfoList, "{\n                      \u2026                        }");
                    } else {
                        resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        Intrinsics.checkNotNullExpressionValue(resolveInfoList, "{\n                      \u2026                        }");
                    }
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        Intrinsics.checkNotNullExpressionValue(packageName, "resolveInfo.activityInfo.packageName");
                        context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // May throw ActivityNotFoundException, which the outer catch turns into a
                    // store redirect.
                    context.startActivity(intent);
                } else {
                    // If the app is not installed, it will navigate to the download link.
                    fallbackToStore();
                }
            }
        } catch (ActivityNotFoundException e) {
            // If the app is not installed, it will navigate to the download link.
            fallbackToStore();
        }
    }

    /**
     * Checks if the Android version is 13 (TIRAMISU) or higher.
     *
     * @return true if Android version >= 33, false otherwise
     */
    private boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Starts an activity with ACTION_VIEW for the given link.
     *
     * @param link URL link to open
     */
    private void startViewIntent(String link) {
        // Throws ActivityNotFoundException when nothing can view the link; fallbackToStore catches
        // that only for its first attempt.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
    }
}
