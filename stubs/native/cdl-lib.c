/*
 * Stand-in for the app's native library "cdl-lib" (loaded by main/JNIUtil; the original is not
 * available). It holds nothing hidden: getServerAudioVip returns the base URL of the question-audio
 * server from a setting, first the environment variable GRAMMAR_AUDIO_SERVER, else the Java system
 * property grammar.audio.server, else http://127.0.0.1:8080/ . Callers append "<voice>/<file>.mp3",
 * so a "/" is added when the setting lacks one. JNIUtil.apiKey has no caller and no stand-in.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_AUDIO_SERVER "http://127.0.0.1:8080/"

static jstring with_slash(JNIEnv *env, const char *url) {
    size_t n = strlen(url);
    char *s = malloc(n + 2);
    jstring result;
    if (s == NULL) {
        return NULL;
    }
    memcpy(s, url, n + 1);
    if (n == 0 || url[n - 1] != '/') {
        s[n] = '/';
        s[n + 1] = '\0';
    }
    result = (*env)->NewStringUTF(env, s);
    free(s);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_tortator_grammar_tenses_test_main_JNIUtil_getServerAudioVip(JNIEnv *env, jclass cls, jobject context) {
    const char *url = getenv("GRAMMAR_AUDIO_SERVER");
    jclass system;
    jmethodID getProperty;
    jstring property;

    if (url != NULL && url[0] != '\0') {
        return with_slash(env, url);
    }
    system = (*env)->FindClass(env, "java/lang/System");
    getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    property = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                         (*env)->NewStringUTF(env, "grammar.audio.server"));
    if (property != NULL) {
        const char *value = (*env)->GetStringUTFChars(env, property, NULL);
        jstring result = value[0] != '\0' ? with_slash(env, value) : NULL;
        (*env)->ReleaseStringUTFChars(env, property, value);
        if (result != NULL) {
            return result;
        }
    }
    return with_slash(env, DEFAULT_AUDIO_SERVER);
}
