/*
 * Replacement for the vendor's native library "aes-native-lib" (libaes-native-lib.so), which is
 * not in the tree. It implements com.fennovel.aesndk.AesEncryptionUtil, the codec of the frames
 * HomeFragment exchanges with the vehicle's Bluetooth unit (service FEE5, write FEB5, notify FEB6).
 *
 * Every frame is one 16-byte block, AES-128 ECB, no padding, with the key HomeFragment holds for
 * the same frames (its decrypt(): 16 zero bytes, a placeholder). Plain block:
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

static const uint8_t KEY[16] = {0};
static uint8_t token[4];

static uint8_t sbox[256], inv[256];

static uint8_t xt(uint8_t x) { return (uint8_t)((x << 1) ^ ((x & 0x80) ? 0x1b : 0)); }

static uint8_t mul(uint8_t a, uint8_t b) {
    uint8_t r = 0;
    while (b) { if (b & 1) r ^= a; a = xt(a); b >>= 1; }
    return r;
}

/* S-box from the multiplicative inverse in GF(2^8) and the affine map. */
static void init_sbox(void) {
    int i;
    if (sbox[0]) return;
    for (i = 0; i < 256; i++) {
        uint8_t x = 0, s;
        if (i) { int j; for (j = 1; j < 256; j++) if (mul((uint8_t)i, (uint8_t)j) == 1) { x = (uint8_t)j; break; } }
        s = (uint8_t)(x ^ (x << 1 | x >> 7) ^ (x << 2 | x >> 6) ^ (x << 3 | x >> 5) ^ (x << 4 | x >> 4) ^ 0x63);
        sbox[i] = s; inv[s] = (uint8_t)i;
    }
}

static void expand(uint8_t rk[176]) {
    int i; uint8_t rc = 1;
    memcpy(rk, KEY, 16);
    for (i = 16; i < 176; i += 4) {
        uint8_t t[4]; memcpy(t, rk + i - 4, 4);
        if (i % 16 == 0) {
            uint8_t u = t[0];
            t[0] = sbox[t[1]] ^ rc; t[1] = sbox[t[2]]; t[2] = sbox[t[3]]; t[3] = sbox[u];
            rc = xt(rc);
        }
        rk[i] = rk[i - 16] ^ t[0]; rk[i + 1] = rk[i - 15] ^ t[1];
        rk[i + 2] = rk[i - 14] ^ t[2]; rk[i + 3] = rk[i - 13] ^ t[3];
    }
}

/* State is column-major as in FIPS-197: byte r + 4c is row r, column c. */
static void shift(uint8_t *s, int dir) {
    uint8_t t[16]; int r, c;
    for (r = 0; r < 4; r++) for (c = 0; c < 4; c++) t[r + 4 * c] = s[r + 4 * ((c + dir * r + 4) % 4)];
    memcpy(s, t, 16);
}

static void mix(uint8_t *s, const uint8_t m[4]) {
    int c;
    for (c = 0; c < 4; c++) {
        uint8_t *p = s + 4 * c, a[4]; int r;
        memcpy(a, p, 4);
        for (r = 0; r < 4; r++)
            p[r] = mul(a[r], m[0]) ^ mul(a[(r + 1) % 4], m[1]) ^ mul(a[(r + 2) % 4], m[2]) ^ mul(a[(r + 3) % 4], m[3]);
    }
}

static void aes(uint8_t *s, int decrypt) {
    static const uint8_t M[4] = {2, 3, 1, 1}, MI[4] = {14, 11, 13, 9};
    uint8_t rk[176]; int round, i;
    init_sbox(); expand(rk);
    if (!decrypt) {
        for (i = 0; i < 16; i++) s[i] ^= rk[i];
        for (round = 1; round <= 10; round++) {
            for (i = 0; i < 16; i++) s[i] = sbox[s[i]];
            shift(s, 1);
            if (round < 10) mix(s, M);
            for (i = 0; i < 16; i++) s[i] ^= rk[16 * round + i];
        }
    } else {
        for (i = 0; i < 16; i++) s[i] ^= rk[160 + i];
        for (round = 9; round >= 0; round--) {
            shift(s, -1);
            for (i = 0; i < 16; i++) s[i] = inv[s[i]];
            for (i = 0; i < 16; i++) s[i] ^= rk[16 * round + i];
            if (round > 0) mix(s, MI);
        }
    }
}

static jbyteArray frame(JNIEnv *env, uint8_t fn, const uint8_t *payload, int n) {
    uint8_t b[16] = {0};
    jbyteArray out = (*env)->NewByteArray(env, 16);
    b[0] = fn; b[1] = 0x01; b[2] = (uint8_t)n;
    memcpy(b + 3, payload, n);
    aes(b, 0);
    (*env)->SetByteArrayRegion(env, out, 0, 16, (jbyte *)b);
    return out;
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
    (*env)->GetByteArrayRegion(env, data, 0, 16, (jbyte *)b);
    aes(b, 1);
    n = b[2];
    if (n > 13) return NULL;
    if (b[0] == 0x06 && b[1] == 0x02 && n == 4) memcpy(token, b + 3, 4);
    out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)(b + 3));
    return out;
}
