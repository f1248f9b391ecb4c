package com.ralnevan.android.iab;

import android.text.TextUtils;

import com.ralnevan.android.utils.Base64;
import com.ralnevan.android.utils.MLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods. For a secure implementation, all of this code should be implemented on a server that
 * communicates with the application on the device. For the sake of simplicity and clarity of this example, this code is
 * included here and is executed on the device.
 */
public class Security
{
    private static final String TAG = "Security";

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * This keeps track of the nonces that we generated and sent to the server. We need to keep track of these until we
     * get back the purchase state and its nonce.
     */
    protected static HashSet<Long> sKnownNonces = new HashSet<Long>();

    private static Stack<Long> sUnusedNonces = new Stack<Long>();

    private static Random sRandom = new Random(new Date().getTime());

    public static void removeNonce(long nonce)
    {
        sKnownNonces.remove(nonce);
    }

    public static boolean isNonceKnown(long nonce)
    {
        return sKnownNonces.contains(nonce);
    }

    public static ArrayList<VerifiedPurchase> decodePurchase(String signedData)
    {
        MLog.d(TAG, "decoding purchase data:" + signedData);
        return verifyPurchase(signedData, null);
    }
    /**
     * The multicast protocol uses a signed JSON string with the following properties: nonce: numeric,
     * notifyAllTransactions: boolean, orders: array of notification objects.
     * 
     * This method decodes the data. A non-empty signature is not supported and yields null. If the nonce is not known
     * and a signature is given, null is returned as well.
     * 
     * A notification object contains the following keys: orderId: String, purchaseState: int, productId: String,
     * purchaseTime: msec, developerPayload: String
     * 
     * @param signedData
     *            the signed JSON string (signed, not encrypted)
     * @param signature
     * @return the decoded purchases, or null on error
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature)
    {
        if ((signedData != null) && (signedData.length() != 0))
        {
            MLog.d(TAG, "signedData: " + signedData);
            // The following is only supported in Google's original sample app. So in our implementation this must be
            // null.
            if (!TextUtils.isEmpty(signature))
            {
                MLog.e(TAG, "Signature verification is not supported here.");
                return null;
            }
            JSONObject jObject;
            JSONArray jTransactionsArray = null;
            int numTransactions = 0;
            long nonce = 0L;
            try
            {
                jObject = new JSONObject(signedData);
                // use org.json.JSONObject.optLong() so we won't throw JSONException if nonce does not exist
                nonce = jObject.optLong("nonce");
                MLog.d(TAG, "nonce: " + nonce);
                jTransactionsArray = jObject.optJSONArray("orders");
                if (jTransactionsArray != null)
                {
                    numTransactions = jTransactionsArray.length();
                }
                MLog.d(TAG, "numTransactions: " + numTransactions);
            }
            catch (JSONException e)
            {
                MLog.e(TAG, "Signed data decode error", e);
                return null;
            }
            if (!Security.isNonceKnown(nonce))
            {
                if (signature != null)
                {
                    MLog.w(TAG, "Nonce not found: " + nonce);
                    return null;
                }
                MLog.d(TAG, "Nonce not found but for decoding use, ignoring previous warning.");
            }
            boolean verified = true;

            ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
            try
            {
                for (int i = 0; i < numTransactions; i++)
                {
                    MLog.d(TAG, "Transaction:# " + i);
                    JSONObject jElement = jTransactionsArray.getJSONObject(i);
                    int response = jElement.getInt("purchaseState");
                    MLog.d(TAG, "  response: " + response);
                    Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(response);
                    String productId = jElement.getString("productId");
                    String packageName = jElement.getString("packageName");
                    long purchaseTime = jElement.getLong("purchaseTime");
                    String orderId = jElement.optString("orderId", "");
                    String notifyId = null;
                    if (jElement.has("notificationId"))
                    {
                        notifyId = jElement.getString("notificationId");
                    }
                    String developerPayload = jElement.optString("developerPayload", null);

                    // If the purchase state is PURCHASED, then we require a
                    // verified nonce.
                    MLog.d(TAG, "  productId: " + productId);
                    MLog.d(TAG, "  packageName: " + packageName);
                    MLog.d(TAG, "  purchaseTime: " + purchaseTime);
                    MLog.d(TAG, "  orderId: " + orderId);
                    MLog.d(TAG, "  notifyId: " + notifyId);
                    if (purchaseState == Consts.PurchaseState.PURCHASED && !verified)
                    {
                        continue;
                    }
                    purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId, purchaseTime,
                            developerPayload));
                }
            }
            catch (JSONException e)
            {
                MLog.e(TAG, "JSON exception: ", e);
                return null;
            }
            Security.removeNonce(nonce);
            return purchases;
        }
        else
        {
            MLog.w(TAG, "data is null or empty");
            return null;
        }
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     * 
     * @param encodedPublicKey
     *            Base64-encoded public key
     * @throws IllegalArgumentException
     *             if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey)
    {
        try
        {
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            MLog.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the signature from the server matches the computed signature on the data. Returns true if the data
     * is correctly signed.
     * 
     * @param publicKey
     *            public key associated with the developer account
     * @param signedData
     *            signed data from server
     * @param signature
     *            server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature)
    {
        MLog.d(TAG, "signature: " + signature);
        Signature sig;
        try
        {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, 0)))
            {
                MLog.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e)
        {
            MLog.e(TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e)
        {
            MLog.e(TAG, "Invalid key specification.");
        }
        catch (SignatureException e)
        {
            MLog.e(TAG, "Signature exception.");
        }
        return false;
    }

    /**
     * Adds the given nonces to the pool of unused nonces.
     */
    public static void setKnownNonces(HashSet<Long> nonces)
    {
        Iterator<Long> iter = nonces.iterator();
        while (iter.hasNext())
        {
            sUnusedNonces.push(iter.next());
        }
    }

    /**
     * Generates a nonce (a random number used once). We will expect this nonce to be returned with the purchase state.
     * 
     * @return a nonce
     */
    public static long generateNonce()
    {
        if (sUnusedNonces.size() < 1)
        {
            MLog.d(TAG, "Nonce pool has no available nonces");
            loadMoreNonces();
        }
        long nonce = sUnusedNonces.pop();
        addToKnownNonces(nonce);
        MLog.d(TAG, "Nonce pool has " + sUnusedNonces.size() + " nonces");
        if (sUnusedNonces.size() < 5)
        {
            loadMoreNonces();
        }
        return nonce;
    }

    private static void loadMoreNonces()
    {
        for (int i = 0; i < 10; i++)
        {
            long timestamp = new Date().getTime();
            int random = RANDOM.nextInt(1000);
            long nonce = timestamp * 1000 + random;
            MLog.d(TAG, "Generated nonce: " + nonce);
            sUnusedNonces.push(nonce);
        }
    }

    public static void addToKnownNonces(long nonce)
    {
        sKnownNonces.add(nonce);
    }

    public static class VerifiedPurchase
    {
        public Consts.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
        public String key;
        public String unitPrice;

        public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId,
                String orderId, long purchaseTime, String developerPayload)
        {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            try
            {
                // developerPayload is expected to be a JSON object with "key" and "unitPrice"
                JSONObject json = new JSONObject(developerPayload);
                key = json.optString("key", "");
                unitPrice = json.optString("unitPrice", "");
            }
            catch (JSONException e)
            {
                MLog.e(TAG, "cannot parse developerPayload:" + developerPayload, e);
            }
        }
    }
}
