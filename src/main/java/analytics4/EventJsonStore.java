/*
 * Stores analytics entries as one JSON array in a single file in the app's internal files
 * directory, each entry an object with one key mapped to an object of string values. Every change
 * reads the whole file with readArray, edits the array in memory and writes the whole array back
 * with writeArray. updateAppSettings turns the current preferences into a settings object and puts
 * it into existing APP_SETTINGS entries, and filterAppSettings drops every other entry. Read,
 * parse and write failures are printed and swallowed, so a failed read behaves like an empty file.
 * One shared instance comes from a Kotlin lazy wrapper over a holder class.
 */
package analytics4;

import android.content.Context;

import analytics3.AnalyticsEvent;
import analytics3.AnalyticsKey;
import analytics3.ColorTone;
import analytics3.DateFormat2;
import analytics3.LinkTarget;
import analytics3.OnOffMode;
import analytics3.ToggleOption;
import analytics3.ToggleSwitch;
import analytics3.TrackingPermission;

import com.elsadex.instaxbod.WeldevikApplication;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventJsonStore {
    /**
     * Set in the static block below; getInstance and getInstanceDelegate both go through it, so
     * every access reaches the holder's single STORE.
     */
    private static final Lazy LAZY_INSTANCE;
    public static final StoreCompanion Companion = new StoreCompanion(null);
    private static final String TAG = "PostHogJsonFileManager";
    /**
     * Every read, write and delete builds its path from this name under getFilesDir(), so a file
     * written under another name is never read back.
     */
    private final String fileName = "post_hog_analytics.json";

    static {
        Lazy lazy;
        // This block must stay above the lazyInstance initializer: static initializers run in
        // source order, and getInstance reads LAZY_INSTANCE, which would still be null if that
        // field came first.
        lazy = LazyKt.lazy(StoreProvider.INSTANCE);
        LAZY_INSTANCE = lazy;
    }

    /**
     * The same store as a field, for callers that read it as EventJsonStore.lazyInstance.
     */
    public static final EventJsonStore lazyInstance = Companion.getInstance();

    static final class StoreSingletonHolder {
        public static final StoreSingletonHolder INSTANCE = new StoreSingletonHolder();
        private static final EventJsonStore STORE = new EventJsonStore();

        private StoreSingletonHolder() {
        }

        public final EventJsonStore getStore() {
            return STORE;
        }
    }

    public static final class StoreCompanion {
        private StoreCompanion() {
        }

        public StoreCompanion(DefaultConstructorMarker p) {
            this();
        }

        /**
         * The lazy wrapper runs StoreProvider once and returns the cached store on later calls.
         */
        public final EventJsonStore getInstance() {
            Lazy lazy = EventJsonStore.LAZY_INSTANCE;
            return (EventJsonStore) lazy.getValue();
        }

        public final EventJsonStore getLazyInstance() {
            return getInstance();
        }
    }

    public static final Lazy getInstanceDelegate() {
        return LAZY_INSTANCE;
    }

    /**
     * Replaces the file's whole content with the array's UTF-8 JSON text and creates the file if
     * needed; on failure the caller cannot tell the write did not happen.
     */
    private final void writeArray(Context context, JSONArray jsonArray) {
        try {
            File file = new File(context.getFilesDir(), this.fileName);
            String content = jsonArray.toString();
            FilesKt.writeText(file, content, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one object shaped {key: value}; for example key "K" with {"a":"1"} adds
     * {"K":{"a":"1"}} after the existing entries. Appending the same key twice gives two entries,
     * not a merged one.
     */
    public final void appendEntry(Context context, String key, Map<String, String> value) {
        JSONArray readArray = readArray(context);
        JSONObject entry = new JSONObject();
        try {
            entry.put(key, new JSONObject(value));
            readArray.put(entry);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the write, so the file keeps its previous content.
            return;
        }
        // A missing or unreadable file was read as empty, so in that case the file ends up holding
        // only the new entry.
        writeArray(context, readArray);
    }

    public final void deleteFile(Context context) {
        File file = new File(context.getFilesDir(), this.fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    // Keeps only the app settings entries in the stored file.
    public final void filterAppSettings(Context context) throws JSONException {
        // getJSONObject throws JSONException when an element is not an object, which is why this
        // method declares it.
        JSONArray readArray = readArray(context);
        JSONArray filtered = new JSONArray();
        int length = readArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject entry = readArray.getJSONObject(i);
            if (entry.has(AnalyticsEvent.APP_SETTINGS.name())) {
                filtered.put(entry);
            }
        }
        // When nothing matches, the file is left as it was rather than emptied: [{"A":{}}] stays
        // unchanged, while [{"A":{}},{"APP_SETTINGS":{}}] is rewritten to the second entry only.
        if (filtered.length() > 0) {
            writeArray(context, filtered);
        }
    }

    /**
     * Returns a new empty array when the file is missing, is not a JSON array, or cannot be read;
     * callers cannot tell these cases from a file holding [].
     */
    public final JSONArray readArray(Context context) {
        try {
            File file = new File(context.getFilesDir(), this.fileName);
            if (!file.exists()) {
                return new JSONArray();
            }
            String content = FilesKt.readText(file, Charsets.UTF_8);
            return new JSONArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        } catch (Exception e) {
            // I/O errors: Kotlin's readText declares no checked exception.
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Replaces the value of every existing APP_SETTINGS entry with the current settings; when
     * there is no such entry, nothing is appended.
     */
    public final void updateAppSettings(Context context) {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        ColorTone colorTone = companion.getPreferences().isRichMode() ? ColorTone.RICH : ColorTone.NATURAL;
        ToggleSwitch toggleSwitch = companion.getPreferences().isCameraEnabled() ? ToggleSwitch.ON : ToggleSwitch.OFF;
        OnOffMode onOffMode = companion.getPreferences().isVibrationEnabled() ? OnOffMode.ON : OnOffMode.OFF;
        ToggleOption toggleOption = companion.getPreferences().isSoundEnabled() ? ToggleOption.ON : ToggleOption.OFF;
        DateFormat2 dateFormat2 = DateFormat2.DMY;
        // Index 0 maps to MDY, 1 to YMD, and any other index keeps the DMY default; for example,
        // index 2 gives DMY.
        int formatIndex = companion.getPreferences().getDatePrintSetting().getIndex();
        if (formatIndex != 0) {
            if (formatIndex == 1) {
                dateFormat2 = DateFormat2.YMD;
            }
        } else {
            dateFormat2 = DateFormat2.MDY;
        }
        LinkTarget linkTarget = LinkTarget.LINK;
        // An app mode value of 1 selects LINK2; every other value keeps LINK.
        if (companion.getPreferences().getAppMode().getValue() == 1) {
            linkTarget = LinkTarget.LINK2;
        }
        TrackingPermission trackingPermission = companion.getPreferences().isDownloadAllowed() ? TrackingPermission.ALLOW : TrackingPermission.NOT_ALLOW;
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put(AnalyticsKey.PRINT_MODE.getLabel(), colorTone.name());
        settings.put(AnalyticsKey.CAMERA.getLabel(), toggleSwitch.name());
        settings.put(AnalyticsKey.SOUND.getLabel(), toggleOption.name());
        settings.put(AnalyticsKey.DATE_PRINT.getLabel(), dateFormat2.name());
        settings.put(AnalyticsKey.APP_MODE.getLabel(), linkTarget.name());
        settings.put(AnalyticsKey.VIBRATION.getLabel(), onOffMode.name());
        settings.put(AnalyticsKey.DOWNLOAD.getLabel(), trackingPermission.name());
        // Entries are matched by the enum constant's name, the same key that filterAppSettings
        // keeps and that appendEntry callers would pass.
        String appSettingsKey = AnalyticsEvent.APP_SETTINGS.name();
        try {
            JSONArray readArray = readArray(context);
            int length = readArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = readArray.getJSONObject(i);
                if (entry.has(appSettingsKey)) {
                    try {
                        entry.put(appSettingsKey, new JSONObject(settings));
                        // entry is the object already held at index i, so this stores it back in
                        // place and the array length does not change.
                        readArray.put(i, entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning here skips the write, so the file is not updated even if an
                        // earlier entry was already changed in memory.
                        return;
                    }
                }
            }
            // The array is written even when nothing matched; if the file was missing, this
            // creates it holding [].
            writeArray(context, readArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file reads as an empty array, so this returns false for it too.
     */
    public final boolean hasEntries(Context context) {
        JSONArray readArray = readArray(context);
        return readArray.length() > 0;
    }
}
