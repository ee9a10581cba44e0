/*
 * Replacement for the vendor's native library "jimimd5" (libjimimd5.so), which is not in the
 * tree. It implements com.fennovel.md5.DataUtils.encode(String in, String par, String key):
 * the lower-case hex MD5 of the UTF-8 bytes of in + par + key (a null argument counts as ""),
 * computed by the app's MD5Utils.encryption.
 * The registration screens call it on the way to sending an SMS code.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux jimimd5.c -o libjimimd5.so
 */
#include <jni.h>

static jstring or_empty(JNIEnv *env, jstring s) {
    return s != NULL ? s : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_fennovel_md5_DataUtils_encode(JNIEnv *env, jobject thiz,
        jstring in, jstring par, jstring key) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jclass md5 = (*env)->FindClass(env, "com/fennovel/md5/MD5Utils");
    jmethodID encryption = (*env)->GetStaticMethodID(env, md5, "encryption", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring text = (*env)->CallObjectMethod(env, or_empty(env, in), concat, or_empty(env, par));
    text = (*env)->CallObjectMethod(env, text, concat, or_empty(env, key));
    return (*env)->CallStaticObjectMethod(env, md5, encryption, text);
}
