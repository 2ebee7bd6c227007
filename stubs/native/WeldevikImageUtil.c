/*
 * Stand-in for the app's native image library libWeldevikImageUtil.so (absent here), for the
 * host JVM. WeldevikImageUtilWrapper loads it and calls its two natives; each is handed on to
 * weldevikimageutil.NativeResize, which resizes through android.graphics. Built by the pom into
 * target/native.
 */
#include <jni.h>

static jint call_resize(JNIEnv *env, const char *name, const char *signature, jobject source, jint width, jstring target) {
    jclass resize = (*env)->FindClass(env, "weldevikimageutil/NativeResize");
    if (resize == NULL) return -1;
    jmethodID method = (*env)->GetStaticMethodID(env, resize, name, signature);
    if (method == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, resize, method, source, width, target);
}

JNIEXPORT jint JNICALL Java_jp_co_elsadex_imagepickerlibrary_jni_WeldevikImageUtilWrapper_resizeImageFile(JNIEnv *env, jobject self, jstring file, jint width, jstring imagePath) {
    return call_resize(env, "resizeImageFile", "(Ljava/lang/String;ILjava/lang/String;)I", file, width, imagePath);
}

JNIEXPORT jint JNICALL Java_jp_co_elsadex_imagepickerlibrary_jni_WeldevikImageUtilWrapper_resizeBitmap(JNIEnv *env, jobject self, jobject bitmap, jint width, jstring imagePath) {
    return call_resize(env, "resizeBitmap", "(Landroid/graphics/Bitmap;ILjava/lang/String;)I", bitmap, width, imagePath);
}
