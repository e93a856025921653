/*
 * Stand-in for AGConnect's DefaultCrypto (com.huawei.agconnect:agconnect-core), which no registry
 * this build reaches serves. The app only names it as the crypto of a stored value; AGConnect
 * encrypts with a key in the Android key store, which this machine lacks, so the stand-in's
 * SharedPrefUtil reads values as stored, without decrypting.
 */
package com.huawei.agconnect.datastore.annotation;

public class DefaultCrypto {
}
