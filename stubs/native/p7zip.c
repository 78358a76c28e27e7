/*
 * Stands in for the app's native library libp7zip.so (7-Zip built into the app), of which the app
 * calls one function: utils.ZipUtils.executeCommand(String), a 7-Zip command line such as
 * "7z x 'FILE' '-oDIR' '-pPASSWORD' -aoa". Here the line is run by /bin/sh -c with the machine's
 * 7z (Debian's p7zip-full), and its exit status is returned (0 = done, 2 = e.g. a wrong password).
 */
#include <jni.h>
#include <stdlib.h>
#include <sys/wait.h>

JNIEXPORT jint JNICALL
Java_com_android_comicsisland_utils_ZipUtils_executeCommand(JNIEnv *env, jclass type, jstring job)
{
    const char *command = (*env)->GetStringUTFChars(env, job, NULL);
    int status;

    if (command == NULL) {
        return -1;
    }
    status = system(command);
    (*env)->ReleaseStringUTFChars(env, job, command);
    if (status == -1 || !WIFEXITED(status)) {
        return -1;
    }
    return WEXITSTATUS(status);
}
