/*
 * Stand-in for the app's native-lib, whose source is not part of this project. The real library
 * holds the app's ad and analytics keys; this one holds none: every IDProvider function returns an
 * empty string. Built for the host with gcc and loaded by System.loadLibrary("native-lib").
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_googleAnalytics(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_facebookInterstitial(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_facebookBanner(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_facebookNativeLarge(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_facebookNativeBanner(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_rsaPriKey(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobAppId(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobRewardHome(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobInterstitialHome(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobInterstitialHelp(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobInterstitialSetting(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobInterstitialDefault(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobBanner(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobNativeSetting(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobNativeHomeHolder(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobNativeDisconnect(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_free_fast_unlimited_unblock_hotspot_vpn_free_util_IDProvider_adMobNativeCountryList(JNIEnv *env, jclass clazz) {
    return empty(env);
}
