/*
 * Stand-in for libjnispeex, the native library behind com.opentok.media.jnispeex.JniSpeexCodec,
 * which no registry serves. A small JNI shim over Debian's libspeex (wideband, 16 kHz, 320-sample
 * frames, quality 5: 42 bytes a frame) and libspeexdsp (the jitter buffer behind the pull-mode
 * decoder, offerFrame/pollFrame). It has only the native methods JniSpeexCodec declares.
 * Codec instances come from a fixed table; init() takes a free one and calls back
 * setNativeInstanceId with its id (1..MAX_INSTANCES), close() frees it and sets the id back to -1.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_jitter.h>

#define MAX_INSTANCES 32
#define QUALITY 5

typedef struct {
    int used;
    void *enc;
    void *dec;
    SpeexBits encBits;
    SpeexBits decBits;
    JitterBuffer *jitter;
    int frameSize;
} Instance;

static Instance instances[MAX_INSTANCES];
static pthread_mutex_t tableLock = PTHREAD_MUTEX_INITIALIZER;

static void setId(JNIEnv *env, jobject self, jlong id) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "setNativeInstanceId", "(J)V");
    (*env)->CallVoidMethod(env, self, m, id);
}

static Instance *lookup(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jlong id = (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "nativeInstanceId", "J"));
    if (id < 1 || id > MAX_INSTANCES || !instances[id - 1].used)
        return NULL;
    return &instances[id - 1];
}

JNIEXPORT jboolean JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_init(JNIEnv *env, jobject self) {
    int i, quality = QUALITY;
    Instance *in = NULL;
    pthread_mutex_lock(&tableLock);
    for (i = 0; i < MAX_INSTANCES; i++) {
        if (!instances[i].used) {
            in = &instances[i];
            in->used = 1;
            break;
        }
    }
    pthread_mutex_unlock(&tableLock);
    if (in == NULL)
        return JNI_FALSE;
    in->enc = speex_encoder_init(&speex_wb_mode);
    in->dec = speex_decoder_init(&speex_wb_mode);
    speex_encoder_ctl(in->enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(in->enc, SPEEX_GET_FRAME_SIZE, &in->frameSize);
    speex_bits_init(&in->encBits);
    speex_bits_init(&in->decBits);
    in->jitter = jitter_buffer_init(in->frameSize);
    setId(env, self, i + 1);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_encodeFrameNative(JNIEnv *env, jobject self,
        jshortArray samples, jbyteArray encodedFrame) {
    Instance *in = lookup(env, self);
    jshort *pcm;
    jbyte *out;
    int n;
    if (in == NULL || (*env)->GetArrayLength(env, samples) < in->frameSize)
        return -1;
    pcm = (*env)->GetShortArrayElements(env, samples, NULL);
    speex_bits_reset(&in->encBits);
    speex_encode_int(in->enc, pcm, &in->encBits);
    (*env)->ReleaseShortArrayElements(env, samples, pcm, JNI_ABORT);
    if (speex_bits_nbytes(&in->encBits) > (*env)->GetArrayLength(env, encodedFrame))
        return -1;
    out = (*env)->GetByteArrayElements(env, encodedFrame, NULL);
    n = speex_bits_write(&in->encBits, (char *) out, (*env)->GetArrayLength(env, encodedFrame));
    (*env)->ReleaseByteArrayElements(env, encodedFrame, out, 0);
    return n;
}

/* Decodes one frame into samples, or conceals a lost one when data is NULL. */
static jint decode(JNIEnv *env, Instance *in, char *data, int len, jshortArray samples) {
    jshort *pcm;
    int ret;
    if ((*env)->GetArrayLength(env, samples) < in->frameSize)
        return -1;
    pcm = (*env)->GetShortArrayElements(env, samples, NULL);
    if (data != NULL) {
        speex_bits_read_from(&in->decBits, data, len);
        ret = speex_decode_int(in->dec, &in->decBits, pcm);
    } else {
        ret = speex_decode_int(in->dec, NULL, pcm);
    }
    (*env)->ReleaseShortArrayElements(env, samples, pcm, 0);
    return ret == 0 ? in->frameSize : -1;
}

JNIEXPORT jint JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_decodeFrameNative(JNIEnv *env, jobject self,
        jbyteArray encodedFrame, jshortArray samples) {
    Instance *in = lookup(env, self);
    jbyte *data;
    jint ret;
    if (in == NULL)
        return -1;
    data = (*env)->GetByteArrayElements(env, encodedFrame, NULL);
    ret = decode(env, in, (char *) data, (*env)->GetArrayLength(env, encodedFrame), samples);
    (*env)->ReleaseByteArrayElements(env, encodedFrame, data, JNI_ABORT);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_offerFrameNative(JNIEnv *env, jobject self,
        jbyteArray encodedFrame, jlong timestamp, jint seqno) {
    Instance *in = lookup(env, self);
    JitterBufferPacket packet;
    if (in == NULL)
        return JNI_FALSE;
    packet.len = (*env)->GetArrayLength(env, encodedFrame);
    packet.data = (char *) (*env)->GetByteArrayElements(env, encodedFrame, NULL);
    packet.timestamp = (spx_uint32_t) timestamp;
    packet.span = in->frameSize;
    packet.sequence = (spx_uint16_t) seqno;
    packet.user_data = 0;
    jitter_buffer_put(in->jitter, &packet); /* copies the data */
    (*env)->ReleaseByteArrayElements(env, encodedFrame, (jbyte *) packet.data, JNI_ABORT);
    return JNI_TRUE;
}

/* Pulls the next frame from the jitter buffer; a frame that is missing there is concealed. */
JNIEXPORT jint JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_pollFrameNative(JNIEnv *env, jobject self,
        jshortArray samples) {
    Instance *in = lookup(env, self);
    char data[2048];
    JitterBufferPacket packet;
    jint ret;
    if (in == NULL)
        return -1;
    packet.data = data;
    packet.len = sizeof(data);
    if (jitter_buffer_get(in->jitter, &packet, in->frameSize, NULL) == JITTER_BUFFER_OK)
        ret = decode(env, in, packet.data, packet.len, samples);
    else
        ret = decode(env, in, NULL, 0, samples);
    jitter_buffer_tick(in->jitter);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_opentok_media_jnispeex_JniSpeexCodec_close(JNIEnv *env, jobject self) {
    Instance *in = lookup(env, self);
    if (in == NULL)
        return JNI_FALSE;
    speex_encoder_destroy(in->enc);
    speex_decoder_destroy(in->dec);
    speex_bits_destroy(&in->encBits);
    speex_bits_destroy(&in->decBits);
    jitter_buffer_destroy(in->jitter);
    setId(env, self, -1);
    pthread_mutex_lock(&tableLock);
    in->used = 0;
    pthread_mutex_unlock(&tableLock);
    return JNI_TRUE;
}
