/*
 * Stand-in for the native AndMusic engine (libAndMusic.so), whose source is not available.
 * It hands the decoding on to served libraries, at 44100 Hz:
 *  - SoundOpen type 0 (IMS) and 1 (ROL): AdPlug with its OPL emulator, 16-bit mono; every
 *    instrument bank AdPlug asks for (.bnk) is answered with the bank file AndBird chose.
 *  - SoundOpen type 10 (MSF), which neither library loads: six seconds of silence.
 *  - MusicOpen (IT): libxmp, 16-bit stereo.
 * It makes no lyric or instrument callbacks into Java, and the operator parameters are ignored.
 */
#include <jni.h>
#include <adplug/adplug.h>
#include <adplug/emuopl.h>
#include <adplug/fprovide.h>
#include <xmp.h>
#include <mutex>
#include <string>
#include <cstdio>
#include <cstring>

#define RATE 44100
#define FN(name) Java_aboard_and_andbird_AndBird_##name

namespace {

std::mutex lock;

// AdLib side: IMS, ROL (AdPlug) and MSF (silent)
CEmuopl *opl = nullptr;
CPlayer *player = nullptr;
int soundType = -1;        // 0 IMS, 1 ROL, 10 MSF, -1 nothing open
long soundPos = 0;         // samples rendered
long soundTotal = 0;       // samples in the song
double untilUpdate = 0;    // samples left before the next player update
bool soundEnded = false;

// Ticks per second: seek steps are 3000 ticks for IMS and MSF and 50 for ROL, 5 s each.
int tickTime() { return soundType == 1 ? 10 : 600; }

/** Opens files from disk, but gives every instrument bank request the chosen bank. */
class BankProvider : public CFileProvider {
public:
    std::string bank;
    binistream *open(std::string name) const override {
        if (CFileProvider::extension(name, ".bnk") && !bank.empty())
            name = bank;
        return fs.open(name);
    }
    void close(binistream *f) const override { fs.close(f); }
private:
    CProvider_Filesystem fs;
};

void closeSound() {
    delete player;
    delete opl;
    player = nullptr;
    opl = nullptr;
    soundType = -1;
    soundPos = soundTotal = 0;
}

// IT side: libxmp
xmp_context xmp = nullptr;
long musicPos = 0;         // frames rendered
long musicTotal = 0;       // frames in the module
bool musicEnded = false;

void closeMusic() {
    if (xmp) {
        xmp_end_player(xmp);
        xmp_release_module(xmp);
        xmp_free_context(xmp);
        xmp = nullptr;
    }
    musicPos = musicTotal = 0;
}

jbyteArray bytes(JNIEnv *env, const std::string &s) {
    jbyteArray a = env->NewByteArray(s.size());
    env->SetByteArrayRegion(a, 0, s.size(), (const jbyte *) s.data());
    return a;
}

} // namespace

extern "C" {

JNIEXPORT jint JNICALL FN(SoundOpen)(JNIEnv *env, jobject, jstring path, jstring params, jstring, jint type) {
    std::lock_guard<std::mutex> g(lock);
    closeSound();
    const char *p = env->GetStringUTFChars(path, nullptr);
    const char *b = env->GetStringUTFChars(params, nullptr);
    std::string file(p), bank(b);
    env->ReleaseStringUTFChars(path, p);
    env->ReleaseStringUTFChars(params, b);
    if (type == 10) {
        FILE *f = fopen(file.c_str(), "rb");
        if (!f)
            return -1;
        fclose(f);
        soundType = 10;
        soundTotal = 6L * RATE;
    } else if (type == 0 || type == 1) {
        BankProvider provider;
        provider.bank = bank;
        opl = new CEmuopl(RATE, true, false);
        player = CAdPlug::factory(file, opl, CAdPlug::players, provider);
        if (!player) {
            closeSound();
            return -1;
        }
        soundType = type;
        soundTotal = (long) player->songlength() * RATE / 1000;
        player->rewind();
    } else {
        return -1;
    }
    soundPos = 0;
    untilUpdate = 0;
    soundEnded = false;
    return 0;
}

JNIEXPORT jint JNICALL FN(SoundBuffer)(JNIEnv *env, jobject, jint count, jshortArray buffer) {
    std::lock_guard<std::mutex> g(lock);
    jshort *out = env->GetShortArrayElements(buffer, nullptr);
    int n = count < env->GetArrayLength(buffer) ? count : env->GetArrayLength(buffer);
    memset(out, 0, n * sizeof(jshort));
    if (player) {
        for (int done = 0; done < n && !soundEnded;) {
            if (untilUpdate <= 0) {
                soundEnded = !player->update();
                untilUpdate += RATE / player->getrefresh();
            }
            int chunk = (int) untilUpdate + 1;
            if (chunk > n - done)
                chunk = n - done;
            opl->update(out + done, chunk);
            done += chunk;
            untilUpdate -= chunk;
        }
    }
    soundPos += n;
    if (soundType == 10 && soundPos >= soundTotal)
        soundEnded = true;
    if (soundEnded && soundPos < soundTotal)
        soundPos = soundTotal;
    env->ReleaseShortArrayElements(buffer, out, 0);
    return soundEnded || soundType < 0 ? 3 : 0;
}

JNIEXPORT jint JNICALL FN(GetCurrentTick)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return (jint) (soundPos * tickTime() / RATE);
}

JNIEXPORT jint JNICALL FN(GetTotalTick)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return (jint) (soundTotal * tickTime() / RATE);
}

JNIEXPORT jint JNICALL FN(GetTickTime)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return tickTime();
}

JNIEXPORT jint JNICALL FN(SetPosition)(JNIEnv *, jobject, jint tick) {
    std::lock_guard<std::mutex> g(lock);
    long pos = (long) tick * RATE / tickTime();
    if (pos < 0)
        pos = 0;
    if (pos > soundTotal)
        pos = soundTotal;
    if (player) {
        player->seek(pos * 1000 / RATE);
        untilUpdate = 0;
    }
    soundPos = pos;
    soundEnded = false;
    return tick;
}

JNIEXPORT void JNICALL FN(SoundClose)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    closeSound();
}

JNIEXPORT jbyteArray JNICALL FN(GetTitle)(JNIEnv *env, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return bytes(env, player ? player->gettitle() : std::string());
}

JNIEXPORT jint JNICALL FN(GetLyrics)(JNIEnv *, jobject) { return 0; }

JNIEXPORT jint JNICALL FN(MusicOpen)(JNIEnv *env, jobject, jstring path, jint) {
    std::lock_guard<std::mutex> g(lock);
    closeMusic();
    const char *p = env->GetStringUTFChars(path, nullptr);
    xmp = xmp_create_context();
    int loaded = xmp_load_module(xmp, (char *) p);
    env->ReleaseStringUTFChars(path, p);
    if (loaded < 0 || xmp_start_player(xmp, RATE, 0) < 0) {
        if (loaded >= 0)
            xmp_release_module(xmp);
        xmp_free_context(xmp);
        xmp = nullptr;
        return -1;
    }
    xmp_frame_info fi;
    xmp_get_frame_info(xmp, &fi);
    musicTotal = (long) fi.total_time * RATE / 1000;
    musicPos = 0;
    musicEnded = false;
    return 0;
}

JNIEXPORT jint JNICALL FN(MusicBuffer)(JNIEnv *env, jobject, jint count, jbyteArray buffer) {
    std::lock_guard<std::mutex> g(lock);
    int n = count < env->GetArrayLength(buffer) ? count : env->GetArrayLength(buffer);
    n &= ~3;
    jbyte *out = env->GetByteArrayElements(buffer, nullptr);
    memset(out, 0, n);
    if (xmp && !musicEnded && xmp_play_buffer(xmp, out, n, 1) < 0)
        musicEnded = true;
    musicPos += n / 4;
    if (musicEnded && musicPos < musicTotal)
        musicPos = musicTotal;
    env->ReleaseByteArrayElements(buffer, out, 0);
    return musicEnded || !xmp ? 3 : 0;
}

JNIEXPORT jint JNICALL FN(GetMusicCurrentTick)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return (jint) musicPos;
}

JNIEXPORT jint JNICALL FN(GetMusicTotalTick)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    return (jint) musicTotal;
}

JNIEXPORT jint JNICALL FN(SetMusicPosition)(JNIEnv *, jobject, jint frame) {
    std::lock_guard<std::mutex> g(lock);
    if (!xmp)
        return 0;
    long pos = frame < 0 ? 0 : frame > musicTotal ? musicTotal : frame;
    xmp_seek_time(xmp, (int) (pos * 1000 / RATE));
    musicPos = pos;
    musicEnded = false;
    return (jint) musicPos;
}

JNIEXPORT void JNICALL FN(MusicClose)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> g(lock);
    closeMusic();
}

JNIEXPORT jbyteArray JNICALL FN(GetMusicTitle)(JNIEnv *env, jobject) {
    std::lock_guard<std::mutex> g(lock);
    if (!xmp)
        return bytes(env, "");
    xmp_module_info mi;
    xmp_get_module_info(xmp, &mi);
    return bytes(env, mi.mod ? mi.mod->name : "");
}

JNIEXPORT jint JNICALL FN(getMusicChannel)(JNIEnv *env, jobject, jintArray levels, jintArray notes, jintArray) {
    std::lock_guard<std::mutex> g(lock);
    if (!xmp)
        return 0;
    xmp_frame_info fi;
    xmp_get_frame_info(xmp, &fi);
    xmp_module_info mi;
    xmp_get_module_info(xmp, &mi);
    int n = mi.mod ? mi.mod->chn : 0;
    if (n > env->GetArrayLength(levels))
        n = env->GetArrayLength(levels);
    jint *level = env->GetIntArrayElements(levels, nullptr);
    jint *note = env->GetIntArrayElements(notes, nullptr);
    for (int i = 0; i < n; i++) {
        level[i] = fi.channel_info[i].volume * 4;
        note[i] = fi.channel_info[i].volume ? fi.channel_info[i].note : 0;
    }
    env->ReleaseIntArrayElements(levels, level, 0);
    env->ReleaseIntArrayElements(notes, note, 0);
    return n;
}

// The type-2 module path has no caller that reaches it; it plays nothing.
JNIEXPORT jint JNICALL FN(ModBuffer)(JNIEnv *, jobject, jint, jshortArray) { return 3; }
JNIEXPORT jint JNICALL FN(getModChannel)(JNIEnv *, jobject, jintArray, jintArray, jintArray) { return 0; }

// Operator parameters: nothing calls them in a reachable path; they change nothing here.
JNIEXPORT jint JNICALL FN(SetParam)(JNIEnv *, jobject, jint, jint, jint, jint, jint, jint, jint, jint,
                                    jint, jint, jint, jint, jint, jint) { return 0; }
JNIEXPORT jint JNICALL FN(SetParamPitch)(JNIEnv *, jobject, jint, jint) { return 0; }
JNIEXPORT jint JNICALL FN(SetParamTempo)(JNIEnv *, jobject, jint, jint) { return 0; }
JNIEXPORT jint JNICALL FN(SetParamVolume)(JNIEnv *, jobject, jint, jint) { return 0; }

// Declared by AndBird without a Java caller.
JNIEXPORT jbyteArray JNICALL FN(GetComposer)(JNIEnv *env, jobject) { return bytes(env, ""); }
JNIEXPORT jbyteArray JNICALL FN(GetSinger)(JNIEnv *env, jobject) { return bytes(env, ""); }
JNIEXPORT jbyteArray JNICALL FN(GetWriter)(JNIEnv *env, jobject) { return bytes(env, ""); }
JNIEXPORT jint JNICALL FN(UpdateLyrics)(JNIEnv *, jobject) { return 0; }
JNIEXPORT void JNICALL FN(SongIndex)(JNIEnv *, jobject, jint) {}

} // extern "C"
