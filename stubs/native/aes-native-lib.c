/*
 * Replacement for the vendor's native library "aes-native-lib" (libaes-native-lib.so), which is
 * not in the tree. It implements com.fennovel.aesndk.AesEncryptionUtil, the codec of the frames
 * HomeFragment exchanges with the vehicle's Bluetooth unit (service FEE5, write FEB5, notify FEB6).
 *
 * Every frame is one 16-byte block, AES-128 ECB, no padding (javax.crypto's), with the key
 * HomeFragment holds for the same frames (its decrypt(): 16 zero bytes, a placeholder). Plain block:
 *   [0] function  06 = token, 05 = vehicle command
 *   [1] direction 01 = app -> vehicle, 02 = vehicle -> app
 *   [2] n = payload length (at most 13), [3 .. 3+n) payload, the rest zero.
 *   token request   06 01 01 | 01
 *   token reply     06 02 04 | T0 T1 T2 T3            (the session token)
 *   command         05 01 05 | id T0 T1 T2 T3         (id: 01 arm, 02 disarm, 05 seat, 06 power on,
 *                                                      07 power off, 08 find car, 0B state)
 *   command reply   05 02 02 | id result              (result 01 = done, 00 = refused)
 * fetchTokenCommand() builds the token request; decryptCommand() returns the payload of any
 * frame (null when it is not one block or n is too large) and keeps the token of a token reply;
 * encryptCommand(id) builds a command carrying the kept token.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux aes-native-lib.c -o libaes-native-lib.so
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static uint8_t token[4];

/* One block through the platform's AES/ECB/NoPadding with the zero key: mode 1 encrypts, 2 decrypts. */
static jbyteArray aes(JNIEnv *env, jbyteArray block, jint mode) {
    jclass spec = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jclass cipher = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject key = (*env)->NewObject(env, spec, (*env)->GetMethodID(env, spec, "<init>", "([BLjava/lang/String;)V"),
            (*env)->NewByteArray(env, 16), (*env)->NewStringUTF(env, "AES"));
    jobject c = (*env)->CallStaticObjectMethod(env, cipher,
            (*env)->GetStaticMethodID(env, cipher, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "AES/ECB/NoPadding"));
    (*env)->CallVoidMethod(env, c, (*env)->GetMethodID(env, cipher, "init", "(ILjava/security/Key;)V"), mode, key);
    return (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cipher, "doFinal", "([B)[B"), block);
}

static jbyteArray frame(JNIEnv *env, uint8_t fn, const uint8_t *payload, int n) {
    uint8_t b[16] = {0};
    jbyteArray block = (*env)->NewByteArray(env, 16);
    b[0] = fn; b[1] = 0x01; b[2] = (uint8_t)n;
    memcpy(b + 3, payload, n);
    (*env)->SetByteArrayRegion(env, block, 0, 16, (jbyte *)b);
    return aes(env, block, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennovel_aesndk_AesEncryptionUtil_encryptCommand(JNIEnv *env, jclass cls, jint id) {
    uint8_t p[5];
    p[0] = (uint8_t)id; memcpy(p + 1, token, 4);
    return frame(env, 0x05, p, 5);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennovel_aesndk_AesEncryptionUtil_fetchTokenCommand(JNIEnv *env, jclass cls) {
    static const uint8_t p[1] = {0x01};
    return frame(env, 0x06, p, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennovel_aesndk_AesEncryptionUtil_decryptCommand(JNIEnv *env, jclass cls, jbyteArray data) {
    uint8_t b[16]; int n; jbyteArray out;
    if (data == NULL || (*env)->GetArrayLength(env, data) != 16) return NULL;
    (*env)->GetByteArrayRegion(env, aes(env, data, 2), 0, 16, (jbyte *)b);
    n = b[2];
    if (n > 13) return NULL;
    if (b[0] == 0x06 && b[1] == 0x02 && n == 4) memcpy(token, b + 3, 4);
    out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)(b + 3));
    return out;
}
