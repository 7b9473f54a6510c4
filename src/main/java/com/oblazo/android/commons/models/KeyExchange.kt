package com.oblazo.android.commons.models

/**
 * The device's public key encrypted with a random AES key, and that AES key encrypted with the
 * platform's public key; both Base64.
 */
class KeyExchange(val encryptPublicKey: String, val encryptKey: String)
