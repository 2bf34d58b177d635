/*
 * The native MP3 encoder behind com.quadavia.im.audio2.MP3Recorder, on Debian's LAME
 * (libmp3lame-dev). MP3Recorder keeps one encoder for the whole process: init, then encode for
 * each block of PCM samples, then flush, then close. Built into libmp3lame.so and loaded by
 * System.loadLibrary("mp3lame").
 *
 * The JNI header com_quadavia_im_audio2_MP3Recorder.h comes from `javac -h` on MP3Recorder, so a
 * changed Java signature fails the build here.
 */
#include <jni.h>
#include <lame/lame.h>

#include "com_quadavia_im_audio2_MP3Recorder.h"

#define EXPORT __attribute__((visibility("default")))

static lame_global_flags *lame = NULL;

/* init(inSampleRate, outChannel, outSampleRate, outBitrate kbps, quality 0 best .. 9 worst).
   A second init replaces the encoder. */
EXPORT JNIEXPORT void JNICALL Java_com_quadavia_im_audio2_MP3Recorder_init(
        JNIEnv *env, jclass clazz, jint inSampleRate, jint outChannel, jint outSampleRate,
        jint outBitrate, jint quality) {
    (void) env;
    (void) clazz;
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
    lame = lame_init();
    if (lame == NULL) {
        return;
    }
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    if (outChannel == 1) {
        lame_set_mode(lame, MONO);
    }
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
    }
}

/* Encodes samples 16-bit samples of each channel (the right one is ignored for mono) into
   mp3buf. Returns the number of MP3 bytes written (0 while LAME is still buffering) or a
   negative LAME error code; -10 when there is no encoder or the buffers are unusable. */
EXPORT JNIEXPORT jint JNICALL Java_com_quadavia_im_audio2_MP3Recorder_encode(
        JNIEnv *env, jclass clazz, jshortArray bufferLeft, jshortArray bufferRight, jint samples,
        jbyteArray mp3buf) {
    (void) clazz;
    if (lame == NULL || bufferLeft == NULL || bufferRight == NULL || mp3buf == NULL || samples < 0) {
        return -10;
    }
    if (samples > (*env)->GetArrayLength(env, bufferLeft)
            || samples > (*env)->GetArrayLength(env, bufferRight)) {
        return -10;
    }
    jsize mp3Size = (*env)->GetArrayLength(env, mp3buf);
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = -10;
    if (left != NULL && right != NULL && out != NULL) {
        result = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, mp3Size);
    }
    if (out != NULL) {
        (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    }
    if (right != NULL) {
        (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    }
    if (left != NULL) {
        (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    }
    return result;
}

/* Writes the encoder's remaining frames into mp3buf; returns the byte count or a negative
   error code (-10 without an encoder). */
EXPORT JNIEXPORT jint JNICALL Java_com_quadavia_im_audio2_MP3Recorder_flush(
        JNIEnv *env, jclass clazz, jbyteArray mp3buf) {
    (void) clazz;
    if (lame == NULL || mp3buf == NULL) {
        return -10;
    }
    jsize mp3Size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    if (out == NULL) {
        return -10;
    }
    int result = lame_encode_flush(lame, (unsigned char *) out, mp3Size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

/* Frees the encoder; safe to call without one. */
EXPORT JNIEXPORT void JNICALL Java_com_quadavia_im_audio2_MP3Recorder_close(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
