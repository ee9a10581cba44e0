/*
 * Replacement for the vendor's native library "jimimd5" (libjimimd5.so), which is not in the
 * tree. It implements com.fennovel.md5.DataUtils.encode(String in, String par, String key):
 * the lower-case hex MD5 of the UTF-8 bytes of in + par + key (a null argument counts as "").
 * The registration screens call it on the way to sending an SMS code.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux jimimd5.c -o libjimimd5.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint32_t h[4]; uint64_t len; unsigned char buf[64]; size_t n; } md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478,0xe8c7b756,0x242070db,0xc1bdceee,0xf57c0faf,0x4787c62a,0xa8304613,0xfd469501,
    0x698098d8,0x8b44f7af,0xffff5bb1,0x895cd7be,0x6b901122,0xfd987193,0xa679438e,0x49b40821,
    0xf61e2562,0xc040b340,0x265e5a51,0xe9b6c7aa,0xd62f105d,0x02441453,0xd8a1e681,0xe7d3fbc8,
    0x21e1cde6,0xc33707d6,0xf4d50d87,0x455a14ed,0xa9e3e905,0xfcefa3f8,0x676f02d9,0x8d2a4c8a,
    0xfffa3942,0x8771f681,0x6d9d6122,0xfde5380c,0xa4beea44,0x4bdecfa9,0xf6bb4b60,0xbebfbc70,
    0x289b7ec6,0xeaa127fa,0xd4ef3085,0x04881d05,0xd9d4d039,0xe6db99e5,0x1fa27cf8,0xc4ac5665,
    0xf4292244,0x432aff97,0xab9423a7,0xfc93a039,0x655b59c3,0x8f0ccc92,0xffeff47d,0x85845dd1,
    0x6fa87e4f,0xfe2ce6e0,0xa3014314,0x4e0811a1,0xf7537e82,0xbd3af235,0x2ad7d2bb,0xeb86d391};
static const int R[64] = {7,12,17,22,7,12,17,22,7,12,17,22,7,12,17,22,5,9,14,20,5,9,14,20,5,9,14,20,5,9,14,20,
    4,11,16,23,4,11,16,23,4,11,16,23,4,11,16,23,6,10,15,21,6,10,15,21,6,10,15,21,6,10,15,21};

static void md5_block(md5_ctx *c, const unsigned char *p) {
    uint32_t w[16], a = c->h[0], b = c->h[1], cc = c->h[2], d = c->h[3], f, t;
    int i, g;
    for (i = 0; i < 16; i++)
        w[i] = p[i * 4] | (p[i * 4 + 1] << 8) | (p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    for (i = 0; i < 64; i++) {
        if (i < 16) { f = (b & cc) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & cc); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ cc ^ d; g = (3 * i + 5) % 16; }
        else { f = cc ^ (b | ~d); g = (7 * i) % 16; }
        t = d; d = cc; cc = b;
        f += a + K[i] + w[g];
        b += (f << R[i]) | (f >> (32 - R[i]));
        a = t;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t len) {
    c->len += len;
    while (len--) {
        c->buf[c->n++] = *p++;
        if (c->n == 64) { md5_block(c, c->buf); c->n = 0; }
    }
}

static void md5_hex(md5_ctx *c, char out[33]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lenb[8];
    int i;
    md5_update(c, &pad, 1);
    while (c->n != 56) md5_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (unsigned char) (bits >> (8 * i));
    md5_update(c, lenb, 8);
    for (i = 0; i < 16; i++) {
        unsigned char byte = (unsigned char) (c->h[i / 4] >> (8 * (i % 4)));
        out[i * 2] = "0123456789abcdef"[byte >> 4];
        out[i * 2 + 1] = "0123456789abcdef"[byte & 15];
    }
    out[32] = 0;
}

/* UTF-8 bytes of a Java string, through String.getBytes("UTF-8") (not JNI's modified UTF-8). */
static void update_jstring(JNIEnv *env, md5_ctx *c, jstring s) {
    jclass cls;
    jmethodID mid;
    jbyteArray bytes;
    jsize n;
    jbyte *p;
    if (s == NULL) return;
    cls = (*env)->GetObjectClass(env, s);
    mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, (*env)->NewStringUTF(env, "UTF-8"));
    if (bytes == NULL) return;
    n = (*env)->GetArrayLength(env, bytes);
    p = (*env)->GetByteArrayElements(env, bytes, NULL);
    md5_update(c, (const unsigned char *) p, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
}

JNIEXPORT jstring JNICALL Java_com_fennovel_md5_DataUtils_encode(JNIEnv *env, jobject thiz,
        jstring in, jstring par, jstring key) {
    md5_ctx c = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}, 0};
    char hex[33];
    update_jstring(env, &c, in);
    update_jstring(env, &c, par);
    update_jstring(env, &c, key);
    md5_hex(&c, hex);
    return (*env)->NewStringUTF(env, hex);
}
