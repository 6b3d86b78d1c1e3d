// link: -lSoundTouch
// Stand-in for the time-scale library that service/PlayBackService and EditScreenFragment load as ""
// (file lib.so): their createtsm/controltsm/processtsm/deletetsm hand 16-bit mono PCM to libsoundtouch,
// which changes the tempo (in percent, 100 = normal) and keeps the pitch.
#include <jni.h>
#include <algorithm>
#include <mutex>
#include <vector>
#include <soundtouch/SoundTouch.h>

namespace {
struct Tsm {
	std::mutex lock;
	soundtouch::SoundTouch *st = nullptr;
};

// Every caller passes the tempo in percent as the second argument.
jint create(Tsm &t, jint sampleRate, jint tempo) {
	std::lock_guard<std::mutex> g(t.lock);
	delete t.st;
	t.st = new soundtouch::SoundTouch();
	t.st->setChannels(1);
	t.st->setSampleRate(sampleRate);
	t.st->setTempo(tempo / 100.0);
	return 0;
}

jint control(Tsm &t, jint tempo) {
	std::lock_guard<std::mutex> g(t.lock);
	if (t.st)
		t.st->setTempo(tempo / 100.0);
	return 0;
}

// Takes the 1024-byte block the playback threads read, and returns the number of bytes of
// stretched audio put in samples (at most its length and maxSampleCount samples).
jint process(Tsm &t, JNIEnv *env, jbyteArray input, jbyteArray samples, jint maxSampleCount) {
	std::lock_guard<std::mutex> g(t.lock);
	if (!t.st)
		return 0;
	int inCount = std::min(env->GetArrayLength(input), 1024) / 2;
	int outCount = std::min(env->GetArrayLength(samples) / 2, (int) maxSampleCount);
	std::vector<short> pcm(std::max(inCount, outCount));
	std::vector<float> buf(pcm.size());
	env->GetByteArrayRegion(input, 0, inCount * 2, (jbyte *) pcm.data());
	for (int i = 0; i < inCount; i++)
		buf[i] = pcm[i] / 32768.0f;
	t.st->putSamples(buf.data(), inCount);
	int n = t.st->receiveSamples(buf.data(), outCount);
	for (int i = 0; i < n; i++)
		pcm[i] = (short) std::max(-32768.0f, std::min(32767.0f, buf[i] * 32768.0f));
	env->SetByteArrayRegion(samples, 0, n * 2, (jbyte *) pcm.data());
	return n * 2;
}

jint destroy(Tsm &t) {
	std::lock_guard<std::mutex> g(t.lock);
	delete t.st;
	t.st = nullptr;
	return 0;
}
}

// One time-scaler per declaring class.
#define TSM(cls) \
	static Tsm tsm_##cls; \
	extern "C" { \
	JNIEXPORT jint JNICALL Java_##cls##_createtsm(JNIEnv *, jobject, jint rate, jint tempo) { return create(tsm_##cls, rate, tempo); } \
	JNIEXPORT jint JNICALL Java_##cls##_controltsm(JNIEnv *, jobject, jint tempo) { return control(tsm_##cls, tempo); } \
	JNIEXPORT jint JNICALL Java_##cls##_processtsm(JNIEnv *env, jobject, jbyteArray in, jbyteArray out, jint max) { return process(tsm_##cls, env, in, out, max); } \
	JNIEXPORT jint JNICALL Java_##cls##_deletetsm(JNIEnv *, jobject) { return destroy(tsm_##cls); } \
	}

TSM(com_belneto_clearrecordV2_service_PlayBackService)
TSM(com_belneto_clearrecordV2_EditScreenFragment)
