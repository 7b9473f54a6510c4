package com.oblazo.android.commons.utils

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.oblazo.android.commons.models.KeyExchange

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Device side of the push key exchange. A random AES key travels RSA-OAEP encrypted, data travels
 * AES encrypted, and both are passed as Base64 text.
 */
class SecretDataUtils {

    /**
     * Overwritten by every getDeviceSecuredKeys call.
     */
    private var keyByteArray: ByteArray? = null
    private val ANDROID_KEYSTORE = "AndroidKeyStore"
    private val KEYALIAS = "KEYALIAS"
    private val ALGORITHM_RSA = "RSA"
    /**
     * The same transformation is used to encrypt and decrypt. Keys generated in generateKeys are
     * restricted to OAEP padding to match it.
     */
    private val ALGORITHM_RSA_PADDING_OAEP = "RSA/ECB/OAEPPadding"
    private val ALGORITHM_AES = "AES"
    private val ALGORITHM_AES_PADDING = "AES/ECB/PKCS7Padding"
    /**
     * Every character here is in the Base64 alphabet, so a string built from it decodes without
     * error.
     */
    private val ALLOWED_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * decryptAES
     * @param: (randomAESKey: ByteArray, encryptedText: ByteArray)
     *
     * This function is used to decrypt with AES algorithm
     *
     * - randomAESKey: ByteArray - AES key | [ByteArray]
     * - encryptedText: ByteArray - Buffer to decrypt | [ByteArray]
     * :return: ByteArray decryted push object | [ByteArray]

     */
    private fun decryptAES(randomAESKey: ByteArray, encryptedText: ByteArray): ByteArray? {
        // A wrong key length or bad padding throws. The error is logged and null is returned.
        try {
            val secretKeyAES = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, secretKeyAES)
            return cipher.doFinal(encryptedText)
        } catch (e: Exception) {
            Log("${TAG}#decryptAES").e("decryptAES: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
            return null
        }
    }

    /**
     * decryptPushRSA
     * @param: (privateKey: PrivateKey?, securedKey: String)
     *
     * This function is used to decrypt with private Key object
     *
     * - privateKey: PrivateKey? - Private key to decrypt push | [PrivateKey?]
     * - securedKey: String, - Secured key to do the decrypt | [String]
     * :return: ByteArray decryPted push object | [ByteArray]
     */
    private fun decryptPushRSA(privateKey: PrivateKey?, securedKey: String): ByteArray? {
        try {

            val cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            // securedKey is Base64 text of the RSA ciphertext. A null privateKey makes init throw,
            // which ends in null.
            return cipher.doFinal(Base64.decode(securedKey, Base64.DEFAULT))
        }catch (e: Exception) {
            Log("${TAG}#decryptPushRSA").e("decryptPushRSA: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
            return null
        }
    }

    /**
     * encryptAES
     * @param: (randomAESKey: ByteArray, plainText: ByteArray)
     *
     * This function is used to encrypt data with AES algorithm
     *
     * - randomAESKey: ByteArray - AES key | [ByteArray]
     * - plainText: ByteArray - Buffer to encrypt | [ByteArray]
     * :return: ByteArray encryted object | [ByteArray]

     */
    private fun encryptAES(randomAESKey: ByteArray, plainText: ByteArray): ByteArray? {
        try {
            val secretKeyAES = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyAES)
            return cipher.doFinal(plainText)
        } catch (e: Exception) {
            Log("${TAG}#encryptAES").e("encryptAES: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
            return null
        }
    }

    /**
     * encryptRSA
     * @param: (publicKey: ByteArray, plainText: ByteArray)
     *
     * This function is used to encrypt with public Key object
     *
     * - publicKey: ByteArray - Here we put the public key get from our server - | [ByteArray]
     * - plainText: ByteArray - Buffer to encrypt | [ByteArray]
     * :return: ByteArray encrypted object | [ByteArray]
     */
    private fun encryptRSA(publicKey: ByteArray, plainText: ByteArray): ByteArray? {
        try {

            // publicKey must be the DER bytes of an X.509 SubjectPublicKeyInfo, that is the
            // decoded PEM body.
            val keySpec = X509EncodedKeySpec(publicKey)
            val factory = KeyFactory.getInstance(ALGORITHM_RSA)
            val key = factory.generatePublic(keySpec)

            val cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return cipher.doFinal(plainText)
        }catch (e: Exception){
            Log("${TAG}#encryptRSA").e("encryptRSA: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
            return null
        }
    }

    /**
     * generateKeys
     *
     * This function is used to get key pair to decrypt push
     *
     * :return pair of keys to decrypt push | KeyPair
     *
     */
    private fun generateKeys(context: Context): KeyPair? {
        try {
            // From M on, the pair lives in the Android keystore under KEYALIAS and is never
            // written to preferences. Earlier versions keep it in preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    ANDROID_KEYSTORE
                )
                val parameterSpec = KeyGenParameterSpec.Builder(
                    KEYALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )

                run {
                    // The key may only be used with the digests listed. The OAEP transformation
                    // above relies on one of them.
                    parameterSpec.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                    parameterSpec.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    parameterSpec.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    parameterSpec.setKeySize(2048)
                }

                kpg.initialize(parameterSpec.build())
                return kpg.genKeyPair()
            } else {
                // A software-generated pair is saved so that getKeyPair can rebuild it on later
                // calls.
                val pairKey: KeyPair?
                val kpg = KeyPairGenerator.getInstance(ALGORITHM_RSA)
                kpg.initialize(2048, SecureRandom())
                pairKey = kpg.genKeyPair()
                setKeyPair(context, pairKey)
                return pairKey
            }

        } catch (e: Exception) {
            // Any failure returns null instead of a pair.
            e.printStackTrace()
            return null
        }

    }
    /**
     * getRandomString
     * @param: (sizeOfRandomString: Int)
     *
     * This function is used to generate a random string
     *
     * - sizeOfRandomString  Int - Size of the string with random character | [Int]
     * :return: String
     */
    private fun getRandomString(sizeOfRandomString: Int): String {
        val random = SecureRandom()
        val sb = StringBuilder(sizeOfRandomString)
        // Each character is drawn from 62 choices with SecureRandom.
        for (i in 0 until sizeOfRandomString)
            sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        return sb.toString()
    }

    /**
     * setKeyPair
     * @param: (context: Context, keyPair: KeyPair?)
     *
     * This function is used to set privatKey and publicKey to save it in sharePreferences manager
     *
     * - keyPair  KeyPair - key Pair for decrypt push | [KeyPair]
     */
    private fun setKeyPair(context: Context, keyPair: KeyPair?) {
        // The private key is stored as Base64 PKCS#8 and the public key as Base64 X.509.
        // getKeyPair reads them back in those formats.
        if (keyPair?.private != null) {
            CorePreferenceUtils.setPrivateKey(context, Base64.encodeToString(keyPair.private.encoded, Base64.DEFAULT))
        }
        if (keyPair?.public != null) {
            CorePreferenceUtils.setPublicKey(context, Base64.encodeToString(keyPair.public.encoded, Base64.DEFAULT))
        }
    }


    companion object {
        private const val TAG = "[IND]SecretDataUtils"
    }

    /**
     * decryptPush
     * @param: (privateKey: PrivateKey?, securedKey: String, securedData: String)
     *
     * This function is used to decrypt push
     *
     * - privateKey  PrivateKey - private key for decrypt push | [PrivateKey?]
     * - securedKey  String - Secured key to do the decrypt | [String]
     * - securedData  String - Secured data to do the decrypt | [String]
     * :return: String decryted push object | [String?]
     *
     */
    fun decryptPush(
        privateKey: PrivateKey?,
        securedKey: String,
        securedData: String
    ): String? {
        // Returns null if either the RSA or the AES step fails.
        try {
            //Decrypt key buffer
            val aesKey = decryptPushRSA(privateKey, securedKey)
            aesKey?.let {

                //Convert data to ArrayByte
                val encryptedData = Base64.decode(securedData, Base64.DEFAULT)

                //Decrypt data buffer
                val plainText = decryptAES(aesKey, encryptedData)
                plainText?.let {

                    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                    return String(plainText)
                }
            }
        } catch (e: Exception) {
            Log("${TAG}#decryptPush").e("decryptPush:  ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * getDeviceSecuredKeys
     * @param: (keyPair: KeyPair?, publicKeyServerString: String)
     *
     * This function is used to get the device keys encrypted for the server
     *
     * - keyPair  KeyPair - key Pair for decrypt push | [KeyPair?]
     * - publicKeyServerString  String - Public key get from our server to encrypt data | [String]
     * :return: KeyExchange - Object that contains the encrypted public key and the encrypted AES key | [KeyExchange]
     *
     */

    fun getDeviceSecuredKeys(keyPair: KeyPair?, publicKeyServerString: String): KeyExchange? {

        var keyExchange: KeyExchange? = null

        try {
            // The server key arrives in PEM form. Only its Base64 body is kept for decoding.
            val publicKeyServer = cleanKey(publicKeyServerString)

            val publicKey = keyPair?.public

            // 32 Base64 characters decode to 24 bytes (32 / 4 * 3), so the AES key is 192 bits.
            // Since 32 is a multiple of 4, no padding is needed.
            val randomKey = getRandomString(32)
            keyByteArray = Base64.decode(randomKey, Base64.DEFAULT)

            keyByteArray?.let {key ->

                /*****           Public key encrypt                *****/

                val keyPublicEncode = publicKey?.encoded

                var encryptPublicKeyBufferAESAlgorithm: ByteArray? = null

                // With a null keyPair nothing is encrypted here, so the method returns null.
                keyPublicEncode?.let {
                    encryptPublicKeyBufferAESAlgorithm = encryptAES(key, it)
                }


                val encryptPublicKey = encryptPublicKeyBufferAESAlgorithm?.let {
                    Base64.encodeToString(
                        it,
                        Base64.DEFAULT
                    )
                }

                /*****           Aes key encrypt                   *****/
                val publicBytes = Base64.decode(publicKeyServer, Base64.DEFAULT)

                //Get encrypt Key
                val encryptKeyBufferRSAPAdding = encryptRSA(publicBytes, key)

                val encryptKey = encryptKeyBufferRSAPAdding?.let {
                    Base64.encodeToString(
                        it,
                        Base64.DEFAULT
                    )
                }

                // Both values are required. If either encryption failed, no KeyExchange is built.
                if (encryptPublicKey?.isNotEmpty() == true && encryptKey?.isNotEmpty() == true) {

                    keyExchange = KeyExchange(encryptPublicKey, encryptKey)

                }
            }
        } catch (e: Exception) {
            // Errors are logged and the method returns null.
            Log("${TAG}#getDeviceSecuredKeys").e("exception getDeviceSecuredKeys: ${e.localizedMessage}").e(e.stackTrace.toString())
                .writeLog()
        }

        return keyExchange
    }

    /**
     * getKeyPair
     * @param: (context: Context)
     *
     * This function is used to get key pair to decrypt push
     *
     * - context  Context
     * :return: KeyPair object.
     *
     */

    fun getKeyPair(context: Context): KeyPair? {
        // Lookup order: keystore entry first, then the pair saved in preferences, then a newly
        // generated pair.
        val log = Log("${TAG}#getKeyPair", context)

        //Get KeyStore private and public keys
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore?.let {
                log.d("generateKey path")
                // The Android keystore must be loaded before entries can be read. It takes no
                // stream or password.
                keyStore.load(null, null)
                val privateKey = keyStore.getKey(KEYALIAS, null)
                val publicKey = keyStore.getCertificate(KEYALIAS)?.publicKey
                // A missing alias or certificate gives nulls here. Lookup then moves on to
                // preferences.
                if (privateKey is PrivateKey && publicKey != null) {
                    return KeyPair(publicKey, privateKey)
                }
            }
        } catch (e: Exception) {
            log.w("KeyPair path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
        }

        //Get sharedPreferences private and public keys
        try {
            // Reached when the keystore has no usable entry, which is the case for pairs generated
            // before M.
            if (CorePreferenceUtils.getPrivateKey(context) != null && CorePreferenceUtils.getPublicKey(context) != null) {
                log.d("SharedPreferences path")
                val decodePrivate = Base64.decode(CorePreferenceUtils.getPrivateKey(context), Base64.DEFAULT)
                val privateKeySpec = PKCS8EncodedKeySpec(decodePrivate)
                val kf = KeyFactory.getInstance(ALGORITHM_RSA)
                val privateKey = kf.generatePrivate(privateKeySpec)

                val decodePublic = Base64.decode(CorePreferenceUtils.getPublicKey(context), Base64.DEFAULT)
                val publicKeySpec = X509EncodedKeySpec(decodePublic)
                val keyPublic = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(publicKeySpec)
                return KeyPair(keyPublic, privateKey)
            }
        } catch (e: Exception) {
            log.w("SharedPreferences path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
        }

        //Generate privae and public keys
        return try {
            log.d("generateKey path")
            // On M and later the new pair is created under KEYALIAS in the keystore. Before M it
            // is also saved to preferences.
            generateKeys(context)
        } catch (e: Exception) {
            log.w("generateKey path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * cleanKey
     * @param: (key: String)
     *
     * This function is used to clean public key string get from server to encode
     *
     * - key  String - Public key get from our server to encrypt data | [String]
     * :return: String
     */
    fun cleanKey(key: String): String =
        key.replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\r", "")
            .replace("\n", "")

    /**
     * getPrivateKey
     * @param: (context: Context)
     *
     * This function is used to get privateKey
     *
     * :return: PrivateKey or null
     */
    fun getPrivateKey(context: Context): PrivateKey? {
        // Each call repeats the whole lookup in getKeyPair, which generates a pair if none is
        // found.
        return getKeyPair(context)?.private
    }

    /**
     * getPublicKey
     * @param: (context: Context)
     *
     * This function is used to get PublicKey
     *
     * :return: PublicKey or null
     */
    fun getPublicKey(context: Context): PublicKey? {
        // Each call repeats the whole lookup in getKeyPair, which generates a pair if none is
        // found.
        return getKeyPair(context)?.public
    }
}
