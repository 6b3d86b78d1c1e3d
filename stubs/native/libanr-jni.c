// link: -lspeexdsp -lm
/* Stand-in for the noise reduction library anr-jni of BelnetoRecorderService: each 10 ms buffer of
   16-bit PCM goes through libspeexdsp's preprocessor, with noise suppression of up to maxSupp dB and
   automatic gain control towards agcTarget dBFS, both from AcsParameters. */
#include <jni.h>
#include <math.h>
#include <speex/speex_preprocess.h>

/* The build may compile this file as C or as C++. */
#ifdef __cplusplus
#define JNI(f, ...) env->f(__VA_ARGS__)
#define EXPORT extern "C" JNIEXPORT
#else
#define JNI(f, ...) (*env)->f(env, __VA_ARGS__)
#define EXPORT JNIEXPORT
#endif
#define NAME(m) JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_##m

static SpeexPreprocessState *st;
static int sampleRate, maxSupp, agcTarget;

static int intField(JNIEnv *env, jobject params, const char *name) {
	return JNI(GetIntField, params, JNI(GetFieldID, JNI(GetObjectClass, params), name, "I"));
}

/* The settings come from the parameters object; the folder is not needed here. */
EXPORT void NAME(aecInit)(JNIEnv *env, jclass cls, jstring dirname, jobject params) {
	sampleRate = intField(env, params, "sampleRate");
	maxSupp = intField(env, params, "maxSupp");
	agcTarget = intField(env, params, "agcTarget");
}

EXPORT void NAME(createAec)(JNIEnv *env, jclass cls) {
	int on = 1, suppress = -maxSupp;
	float level = 32767 * pow(10, agcTarget / 20.0);
	if (st)
		speex_preprocess_state_destroy(st);
	st = speex_preprocess_state_init(sampleRate / 100, sampleRate);
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_DENOISE, &on);
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &suppress);
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_AGC, &on);
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_AGC_LEVEL, &level);
}

EXPORT void NAME(getXDMVersion)(JNIEnv *env, jclass cls) {
}

EXPORT void NAME(getBuffers)(JNIEnv *env, jclass cls) {
}

/* Cleans the buffer in place, 10 ms at a time; returns the number of samples processed. */
EXPORT jint NAME(updateRecordedSignal)(JNIEnv *env, jclass cls, jbyteArray buf, jint buf_length) {
	int frame = sampleRate / 100, i;
	spx_int16_t *samples;
	if (!st)
		return 0;
	samples = (spx_int16_t *) JNI(GetByteArrayElements, buf, NULL);
	for (i = 0; i + frame <= buf_length / 2; i += frame)
		speex_preprocess_run(st, samples + i);
	JNI(ReleaseByteArrayElements, buf, (jbyte *) samples, 0);
	return i;
}

EXPORT void NAME(stopAec)(JNIEnv *env, jclass cls) {
	if (st)
		speex_preprocess_state_destroy(st);
	st = NULL;
}
