/*
 * Stand-in for the AR camera's native point detector libPictionaryWrapper.so (absent here), for
 * the host JVM. com.elsadex.instaxair.instaxar.wrapper.PictionaryWrapper loads it and calls its
 * native detectPoint with each camera frame; the call is handed on to
 * pictionarywrapper.PenLightDetector, which finds the printer's light (the pen) in the frame.
 * Built by the pom into target/native.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_elsadex_instaxair_instaxar_wrapper_PictionaryWrapper_detectPoint(JNIEnv *env, jobject self,
        jobject bitmap, jboolean flag, jint markerCount, jint d_sx, jint d_sy, jint dev_dx_1, jint dev_dx_2,
        jint length_min, jint length_max, jint length_F1, jint length_LM, jboolean doDebug) {
    jclass detector = (*env)->FindClass(env, "pictionarywrapper/PenLightDetector");
    if (detector == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, detector, "detectPoint", "(Landroid/graphics/Bitmap;I)Landroid/graphics/Point;");
    if (method == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, detector, method, bitmap, length_F1);
}
