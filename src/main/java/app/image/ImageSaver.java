/*
 * Copies an image file into the app's Pictures subfolder and reports success or failure through a
 * Boolean callback. On API 29 and later it writes through MediaSaver's media store call using a
 * relative path; earlier versions copy to the absolute folder and scan the copy. When the target
 * name is taken, a time-stamped name is used instead. With overwriteExisting set, the write waits
 * for the OverwriteConfirmDialog answer, so the callback fires after save has returned.
 */
package app.image;

import android.content.Context;
import android.os.Build;
import android.os.Environment;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;

public final class ImageSaver {
    private final Context context;
    private final String inputImagePath;
    /**
     * Base name without extension; the unique variant appends epoch seconds and imageExtension to
     * it.
     */
    private String fileName;
    private final MemeType memeType;
    private final String imageExtension;

    public ImageSaver(Context context, String inputImagePath, String fileName, MemeType memeType, String imageExtension) {
        this.context = context;
        this.inputImagePath = inputImagePath;
        this.fileName = fileName;
        this.memeType = memeType;
        this.imageExtension = imageExtension;
    }

    /**
     * Saves the image into the "mini Link" pictures folder. When a file with the name
     * already exists and overwriteExisting is set, the user is asked first.
     */
    public final void save(boolean overwriteExisting, Function1 onCompletion) {
        // Seconds since the epoch: millis 1234567890123 give "1234567890", so fileName "photo"
        // with ".jpg" becomes "photo1234567890.jpg". Two saves within the same second get the same
        // name.
        String generateUniqueFileName2 = String.valueOf(System.currentTimeMillis() / 1000);
        final String uniqueFileName = this.fileName + generateUniqueFileName2 + this.imageExtension;
        // Stays null unless a write returns non-null, so null afterwards means failure and the
        // callback gets false.
        Unit unit = null;
        if (Build.VERSION.SDK_INT >= 29) {
            final String relativePath = "Pictures/mini Link/";
            final MediaSaver instance = MediaSaver.INSTANCE;
            // Existence is checked against fileName as given, with no extension appended.
            boolean fileExisting = instance.mediaExists(this.context, this.fileName, relativePath);
            // Nothing is written unless the user answers OK, and then it is written under the
            // time-stamped name.
            if (fileExisting && overwriteExisting) {
                saveWithOverwriteConfirm(this.context, new Function1() {
                    public final void onAnswer(boolean overwrite) {
                        if (overwrite) {
                            Unit unit = null;
                            if (MediaSaver.INSTANCE.writeFileToMediaStore(new File(ImageSaver.this.inputImagePath), uniqueFileName, relativePath, ImageSaver.this.context, ImageSaver.this.memeType.getMimeType()) != null) {
                                onCompletion.invoke(Boolean.valueOf(true));
                                unit = Unit.INSTANCE;
                            }
                            if (unit == null) {
                                onCompletion.invoke(Boolean.valueOf(false));
                            }
                        } else {
                            onCompletion.invoke(Boolean.valueOf(false));
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        onAnswer((Boolean) o);
                        return Unit.INSTANCE;
                    }
                });
                // Returns before the answer arrives; the callback runs later from the dialog's
                // button listener.
                return;
            } else if (fileExisting) {
                if (instance.writeFileToMediaStore(new File(this.inputImagePath), uniqueFileName, relativePath, this.context, this.memeType.getMimeType()) != null) {
                    onCompletion.invoke(Boolean.valueOf(true));
                    return;
                }
                onCompletion.invoke(Boolean.valueOf(false));
                return;
            } else {
                // No clash, so the plain fileName is used, with no timestamp or extension appended
                // here.
                if (instance.writeFileToMediaStore(new File(this.inputImagePath), this.fileName, relativePath, this.context, this.memeType.getMimeType()) != null) {
                    onCompletion.invoke(Boolean.valueOf(true));
                    unit = Unit.INSTANCE;
                }
                if (unit == null) {
                    onCompletion.invoke(Boolean.valueOf(false));
                    return;
                }
                return;
            }
        }
        // The directory string ends in a slash, so the name is appended directly.
        File photoFile = new File(getPicturesDirectory() + this.fileName + this.imageExtension);
        boolean fileExisting = photoFile.isFile();
        // A clash switches the target to the time-stamped path before any prompt, so confirming
        // copies to that other path.
        if (fileExisting) {
            photoFile = new File(getPicturesDirectory() + uniqueFileName);
        }
        if (fileExisting && overwriteExisting) {
            // Effectively final copy for the anonymous callback, because photoFile is reassigned
            // above.
            final File targetFile = photoFile;
            saveWithOverwriteConfirm(this.context, new Function1() {
                public final void onAnswer(boolean overwrite) {
                    if (overwrite) {
                        Unit unit = null;
                        if (MediaSaver.INSTANCE.copyFileAndScan(ImageSaver.this.context, ImageSaver.this.inputImagePath, targetFile) != null) {
                            onCompletion.invoke(Boolean.valueOf(true));
                            unit = Unit.INSTANCE;
                        }
                        if (unit == null) {
                            onCompletion.invoke(Boolean.valueOf(false));
                        }
                    } else {
                        onCompletion.invoke(Boolean.valueOf(false));
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onAnswer((Boolean) o);
                    return Unit.INSTANCE;
                }
            });
            return;
        }
        // Any non-null result from copyFileAndScan counts as saved.
        if (MediaSaver.INSTANCE.copyFileAndScan(this.context, this.inputImagePath, photoFile) != null) {
            onCompletion.invoke(Boolean.valueOf(true));
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            onCompletion.invoke(Boolean.valueOf(false));
        }
    }

    private final String getPicturesDirectory() {
        // Only reached below API 29, where the absolute public folder is written directly.
        return Environment.getExternalStoragePublicDirectory("Pictures").getAbsolutePath() + "/mini Link/";
    }

    /**
     * The context parameter shadows the field. The dialog object fills in the builder that
     * AppUtils shows and carries completion to its buttons.
     */
    private final void saveWithOverwriteConfirm(Context context, Function1 completion) {
        AppUtils.INSTANCE.showAlertDialog(
                context,
                new OverwriteConfirmDialog(completion)
        );
    }
}
