/*
 * Stand-in for Christmas Makeup's native game library, libgame.so (the cocos2d-x game logic, which
 * can't be had here). It defines the natives that com.cocos2d.diguo.template.DDJni declares and
 * prints what the game receives, through System.out so that it stays in order with the Java side.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_cocos2d_diguo_template_DDJni_removeAD(JNIEnv *env, jclass cls)
{
    say(env, "game: removeAD");
}

JNIEXPORT void JNICALL Java_com_cocos2d_diguo_template_DDJni_didReceiveRewardResponse(JNIEnv *env, jclass cls,
        jboolean hasReward, jstring iconUrl, jstring appName, jstring appAddress, jstring appID, jstring appLocalUrl)
{
    jstring values[5] = { iconUrl, appName, appAddress, appID, appLocalUrl };
    const char *texts[5];
    char line[2048];
    int i;
    for (i = 0; i < 5; i++) {
        texts[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : "null";
    }
    snprintf(line, sizeof line, "game: reward offer %s: icon %s, name %s, address %s, id %s, local url %s",
             hasReward ? "received" : "empty", texts[0], texts[1], texts[2], texts[3], texts[4]);
    for (i = 0; i < 5; i++) {
        if (values[i]) {
            (*env)->ReleaseStringUTFChars(env, values[i], texts[i]);
        }
    }
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_cocos2d_diguo_template_DDJni_didFailToReceiveRewardResponse(JNIEnv *env, jclass cls)
{
    say(env, "game: no reward offer");
}
