// link: -lspeexdsp -lm
/* Stand-in for the noise reduction library anr-jni of BelnetoRecorderService: each 10 ms buffer of
   16-bit PCM goes through libspeexdsp's preprocessor, with noise suppression of up to maxSupp dB and
   automatic gain control towards agcTarget dBFS, both from AcsParameters. */
#include <jni.h>
#include <math.h>
#include <speex/speex_preprocess.h>

static SpeexPreprocessState *st;
static int sampleRate, maxSupp, agcTarget;

static int intField(JNIEnv *env, jobject params, const char *name) {
	return (*env)->GetIntField(env, params, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, params), name, "I"));
}

/* The settings come from the parameters object; the folder is not needed here. */
JNIEXPORT void JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_aecInit(JNIEnv *env, jclass cls, jstring dirname, jobject params) {
	sampleRate = intField(env, params, "sampleRate");
	maxSupp = intField(env, params, "maxSupp");
	agcTarget = intField(env, params, "agcTarget");
}

JNIEXPORT void JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_createAec(JNIEnv *env, jclass cls) {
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

JNIEXPORT void JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_getXDMVersion(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_getBuffers(JNIEnv *env, jclass cls) {
}

/* Cleans the buffer in place, 10 ms at a time; returns the number of samples processed. */
JNIEXPORT jint JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_updateRecordedSignal(JNIEnv *env, jclass cls, jbyteArray buf, jint buf_length) {
	int frame = sampleRate / 100, i;
	spx_int16_t *samples;
	if (!st)
		return 0;
	samples = (spx_int16_t *) (*env)->GetByteArrayElements(env, buf, NULL);
	for (i = 0; i + frame <= buf_length / 2; i += frame)
		speex_preprocess_run(st, samples + i);
	(*env)->ReleaseByteArrayElements(env, buf, (jbyte *) samples, 0);
	return i;
}

JNIEXPORT void JNICALL Java_com_belneto_clearrecordV2_BelnetoRecorderService_stopAec(JNIEnv *env, jclass cls) {
	if (st)
		speex_preprocess_state_destroy(st);
	st = NULL;
}
