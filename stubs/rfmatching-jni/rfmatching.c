/*
 * Stand-in for the vendor's native IR matching library librfmatching-jni.so, which xhc.phone.Rf
 * loads. newMatching takes what a hub captured of one key press, mark and space lengths in
 * microseconds starting with a mark, and gives the key's code as hex bytes separated by commas
 * ("13,EC,03,FC"), the form AutoLinkIirDataTool.getID reads. A leading mark of more than 2000 us is
 * the frame's lead and is skipped with its space; then every mark and space that follows is one bit,
 * 1 when the space is more than twice the mark, most significant bit first. The closing mark has no
 * space and carries no bit; a last byte that is not full is filled with 0 bits.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_xhc_phone_Rf_newMatching(JNIEnv *env, jclass cls, jintArray payload)
{
    jsize n = (*env)->GetArrayLength(env, payload);
    jint *t = (*env)->GetIntArrayElements(env, payload, NULL);
    jsize i = (n > 1 && t[0] > 2000) ? 2 : 0;
    jsize bits = (n - i) / 2;
    jsize bytes = (bits + 7) / 8;
    char *out = calloc(bytes * 3 + 1, 1);
    for (jsize b = 0; b < bytes; b++) {
        int v = 0;
        for (int k = 0; k < 8; k++, i += 2) {
            v <<= 1;
            if (i + 1 < n && t[i + 1] > 2 * t[i]) {
                v |= 1;
            }
        }
        sprintf(out + b * 3, b + 1 < bytes ? "%02X," : "%02X", v);
    }
    (*env)->ReleaseIntArrayElements(env, payload, t, JNI_ABORT);
    jstring s = (*env)->NewStringUTF(env, out);
    free(out);
    return s;
}
