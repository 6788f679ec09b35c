/*
 * Stand-in for the camera's native renderer bridge (libEasyWebCam). It renders nothing: it keeps
 * the size it is told, counts the frames handed to DisposeCamData with their byte length, and
 * prints each call through System.out.
 */
#include <jni.h>
#include <stdio.h>

static int width, height;
static long frames, bytes;

static void print(JNIEnv *env, const char *text)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_MineRix_EasyWebCam_NatInterface_setResolution(JNIEnv *env, jclass c, jint w, jint h)
{
	char text[80];
	width = w;
	height = h;
	snprintf(text, sizeof text, "native setResolution %dx%d", width, height);
	print(env, text);
}

JNIEXPORT void JNICALL Java_com_MineRix_EasyWebCam_NatInterface_StartRunning(JNIEnv *env, jclass c)
{
	print(env, "native StartRunning");
}

JNIEXPORT void JNICALL Java_com_MineRix_EasyWebCam_NatInterface_StopRunning(JNIEnv *env, jclass c)
{
	char text[80];
	snprintf(text, sizeof text, "native StopRunning after %ld frames", frames);
	print(env, text);
}

JNIEXPORT void JNICALL Java_com_MineRix_EasyWebCam_NatInterface_Release(JNIEnv *env, jclass c)
{
	char text[80];
	snprintf(text, sizeof text, "native Release after %ld frames", frames);
	print(env, text);
}

JNIEXPORT void JNICALL Java_com_MineRix_EasyWebCam_NatInterface_DisposeCamData(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h)
{
	char text[120];
	jsize length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
	frames++;
	bytes += length;
	width = w;
	height = h;
	snprintf(text, sizeof text, "native DisposeCamData %dx%d %d bytes, frame %ld, %ld bytes in all", w, h, (int) length, frames, bytes);
	print(env, text);
}
