/*
 * Writes log messages as HTML paragraphs appended to a file in a given directory, and offers
 * helpers to find, list and export those files. Each write appends one timestamped paragraph
 * either to the fixed file name or, when that is null, to a file named for the current day. The
 * companion finds a dated log folder under the first external cache directory, collects the .html
 * files in it recursively, and copies each one into a folder the user picks through a
 * document-tree intent.
 */
package app.log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class FileLogger extends BaseLogger {
    public static final Companion Companion = new Companion(null);

    private final File directory;
    /**
     * May be null, in which case write works out a per-day file name on each call.
     */
    private String fileName;

    public FileLogger(File directory, String fileName) {
        super();
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * Creates the folder if it is missing and returns null only when it cannot be created; the
     * caller then drops the message.
     */
    private final File ensureLogFile(String folder, String fileName) {
        File logDir = new File(folder);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                logDir = null;
            }
        }

        if (logDir != null) {
            return new File(logDir, fileName);
        } else {
            return null;
        }
    }


    @Override
    public void write(int level, String message, Throwable throwable) {
        String logFileName;
        // With no fixed name, all messages from the same day share one file named
        // day-month-year.html.
        if (this.fileName == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            logFileName = dateFormat.format(new Date()) + ".html";
        } else {
            logFileName = this.fileName;
        }
        String folder = this.directory.getAbsolutePath();
        File logFile = ensureLogFile(folder, logFileName);
        if (logFile != null) {
            // Opens the file in append mode, so each call adds to its end and earlier entries
            // stay.
            try (FileWriter it = new FileWriter(logFile, true)) {
                Writer append = it.append("<p style=\"background:#e4e4e4;\"><strong style=\"background:#e4e4e4;\">&nbsp&nbsp");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault());
                // Only the time and the message are written; the level and throwable passed in are
                // not.
                append.append(dateFormat2.format(new Date())).append(" :&nbsp&nbsp</strong><strong>&nbsp&nbsp").append("</strong> - ").append(message).append("</p>");
                it.flush();
                it.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class Companion {
        /**
         * Creates a same-named HTML document in the picked folder and copies the file into it,
         * reading the whole file into memory first.
         */
        private final void exportFile(File f, DocumentFile folderPickerDoc, Context context) {
            try {
                DocumentFile docuFile = folderPickerDoc.createFile("text/html", f.getName());
                // createFile returns null when the document cannot be made, and that file is then
                // skipped.
                if (docuFile == null) {
                    return;
                }
                OutputStream out = context.getContentResolver().openOutputStream((docuFile != null ? docuFile : null).getUri());
                if (out != null) {
                    try (OutputStream o = out; FileInputStream fis = new FileInputStream(f)) {
                        o.write(ByteStreamsKt.readBytes(fis));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public final Intent createOpenTreeIntent() {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // Requests write access and a grant that can be persisted, so the picked folder can
            // still be written after the picker closes.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            return intent;
        }

        public final boolean exportAll(Uri uri, Context usingContext) {
            // Mask 2 leaves the directory null, so today's log folder is searched.
            ArrayList list = collectHtmlFiles$default(this, usingContext, null, 2, null);
            DocumentFile fromTreeUri = DocumentFile.fromTreeUri(usingContext, uri);

            // Returns false only when the tree URI cannot be opened; a failed copy of a single
            // file is not reported.
            if (fromTreeUri != null) {
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    FileLogger.Companion.exportFile((File) (iter.next()), fromTreeUri, usingContext);
                }
            }
            return fromTreeUri != null;
        }

        public final File getLogDirectory(Context context) {
            // Uses the first entry returned by getExternalCacheDirs.
            File cacheDir = ArraysKt.first(ContextCompat.getExternalCacheDirs(context));

            // Dated subfolder under the first external cache directory
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateStr = dateFormat.format(new Date());
            // One folder per day, Log/year-month-day; the result of mkdirs is ignored, so the
            // returned folder may not exist.
            File cacheLogDirectory = new File(cacheDir, "Log/" + dateStr);
            if (!cacheLogDirectory.exists()) {
                cacheLogDirectory.mkdirs();
            }
            return cacheLogDirectory;
        }

        public final String timestampedFileName() {
            // Builds a name of the form year-month-day-hour_minute_second with an .html suffix.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh_mm_ss", Locale.getDefault());
            String dateStr = dateFormat.format(new Date()) + ".html";
            return dateStr;
        }

        public final ArrayList collectHtmlFiles(Context context, File dir) {
            ArrayList result = new ArrayList();
            File dir2 = dir;
            // When dir is null or cannot be listed, today's log folder is listed instead.
            File[] listFiles = dir2 != null ? dir2.listFiles() : null;
            if (listFiles == null) {
                listFiles = getLogDirectory(context).listFiles();
            }
            if (listFiles == null) {
                return result;
            }
            for (File file : listFiles) {
                // Subfolders are searched recursively, and only files whose extension is exactly
                // html are kept.
                if (file.isDirectory()) {
                    result.addAll(collectHtmlFiles(context, file));
                } else {
                    String extension = FilesKt.getExtension(file);
                    if ("html".equals(extension)) {
                        result.add(file);
                    }
                }
            }
            return result;
        }

        /**
         * Delegates to the private no-argument constructor; the marker is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Bit 2 of the mask means the directory argument was omitted.
        public static ArrayList collectHtmlFiles$default(FileLogger.Companion companion, Context context, File dir, int mask, Object marker) {
            if ((mask & 2) != 0) {
                dir = null;
            }

            return companion.collectHtmlFiles(context, dir);
        }
    }
}
