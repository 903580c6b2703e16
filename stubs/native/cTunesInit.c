/*
 * Stand-in for the native library libcTunesInit that LauncherScreen loads, which can't be had here.
 * Each function returns the stand-in server's own settings (stubs/server): the media paths under its
 * data/http folder, its loopback address, line port 31000 and HTTP port 2048.
 */
#include <jni.h>

#define STR(name, value)                                                                  \
    JNIEXPORT jstring JNICALL Java_garneRa_products_cTunes_view_LauncherScreen_##name(     \
        JNIEnv *env, jobject self) {                                                      \
        (void) self;                                                                      \
        return (*env)->NewStringUTF(env, value);                                          \
    }

STR(mainAudioPath, "/main/music/")
STR(mainVideoPath, "/main/videos/")
STR(mainalbumArtPath, "/main/music/")
STR(mainPlaylistPath, "/playlist/")
STR(kidsAudioPath, "/kids/music/")
STR(kidsVideoPath, "/kids/videos/")
STR(kidsalbumArtPath, "/kids/music/")
STR(testiesAudioPath, "/testies/music/")
STR(testiesVideoPath, "/testies/videos/")
STR(testiesalbumArtPath, "/testies/music/")
STR(newreleaseAudioPath, "/main/music/")
STR(newreleasealbumArtPath, "/main/music/")
STR(serverIP, "127.0.0.1")
STR(secondServerIP, "127.0.0.1")
STR(serverIPLink, "http://127.0.0.1:")
STR(secondServerIPLink, "http://127.0.0.1:")
STR(streamingPortNumber, "2048")

JNIEXPORT jint JNICALL Java_garneRa_products_cTunes_view_LauncherScreen_portNumber(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    return 31000;
}
