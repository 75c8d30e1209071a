/*
 * JNI side of com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame, over Debian's LAME
 * (libmp3lame). One encoder at a time, as the Java class documents.
 */
#include <jni.h>
#include <lame/lame.h>

#define JNI_NAME(name) Java_com_torridex_ringtonemaker_audiorecorder_lame_SimpleLame_##name

/* The volume seek bar runs from 0 to 8; its middle, 4, is unity gain. */
#define UNITY_VOLUME 4

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL JNI_NAME(init)(JNIEnv *env, jclass cls, jint inSamplerate,
        jint outChannel, jint outSamplerate, jint outBitrate)
{
    if (glf != NULL) {
        lame_close(glf);
    }
    glf = lame_init();
    lame_set_in_samplerate(glf, inSamplerate);
    lame_set_num_channels(glf, outChannel);
    lame_set_out_samplerate(glf, outSamplerate);
    lame_set_brate(glf, outBitrate);
    if (outChannel == 1) {
        lame_set_mode(glf, MONO);
    }
    lame_init_params(glf);
}

JNIEXPORT jint JNICALL JNI_NAME(encode)(JNIEnv *env, jclass cls, jshortArray bufferLeft,
        jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    if (glf == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jsize mp3bufSize = (*env)->GetArrayLength(env, mp3buf);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);

    int result = lame_encode_buffer(glf, left, right, samples, (unsigned char *) mp3, mp3bufSize);

    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
    return result;
}

JNIEXPORT jint JNICALL JNI_NAME(flush)(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    if (glf == NULL) {
        return -1;
    }
    jsize mp3bufSize = (*env)->GetArrayLength(env, mp3buf);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(glf, (unsigned char *) mp3, mp3bufSize);
    (*env)->ReleaseByteArrayElements(env, mp3buf, mp3, 0);
    return result;
}

JNIEXPORT void JNICALL JNI_NAME(close)(JNIEnv *env, jclass cls)
{
    if (glf != NULL) {
        lame_close(glf);
        glf = NULL;
    }
}

JNIEXPORT void JNICALL JNI_NAME(trick)(JNIEnv *env, jclass cls, jshortArray buf, jint samples,
        jint volume)
{
    if (volume == UNITY_VOLUME) {
        return;
    }
    jshort *data = (*env)->GetShortArrayElements(env, buf, NULL);
    /* Each step of the seek bar adds a fifth of unity gain: 0 gives 0.2, 8 gives 1.8. */
    double gain = (volume + 1) / (double) (UNITY_VOLUME + 1);
    for (int i = 0; i < samples; i++) {
        double value = data[i] * gain;
        if (value > 32767) {
            value = 32767;
        } else if (value < -32768) {
            value = -32768;
        }
        data[i] = (jshort) value;
    }
    (*env)->ReleaseShortArrayElements(env, buf, data, 0);
}
