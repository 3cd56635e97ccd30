/*
 * Trust manager that loads an optional BKS keystore from app assets and delegates certificate
 * checks to the platform's default trust manager built on it. setHttpsBKS fills static settings
 * (application context, asset name, password) that getDefaultKeyStore reads later, so it must run
 * before a manager is built with a null keystore. Server checks add a validity-date check for
 * single-certificate chains before delegating.
 */
package com.mellelio.sdk.lightvolley;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager 
{
    private X509TrustManager standardTrustManager = null;
    private static Context appContext = null;
    private static String bksFileName = "androidhttps.bks";
    private static String bksPassword = "";
    
    /**
     * A null context or an empty name or password leaves the previous value; for example, passing
     * an empty name keeps the default asset name.
     */
    public static void setHttpsBKS(final Context pContext, final String pBKSFileName, final String pBKSPassword) {
    	if (!TextUtils.isEmpty(pBKSFileName))
    		bksFileName = pBKSFileName;
    	if (!TextUtils.isEmpty(pBKSPassword))
    		bksPassword = pBKSPassword;
    	if (pContext != null)
    		appContext = pContext.getApplicationContext();
    }
    
    // 需先调用 setHttpsBKS 进行初始化，否则返回 null；
	public static KeyStore getDefaultKeyStore() {
		KeyStore trustStore = null;
		// Returns null if the context was never set or the name or password is empty, which is the
		// case with the default empty password.
		if (null == appContext || TextUtils.isEmpty(bksFileName)
				|| TextUtils.isEmpty(bksPassword)) {
			return trustStore;
		}
		// Exceptions are printed and swallowed, so the caller gets whatever getInstance produced,
		// loaded or not, or null if getInstance itself failed.
		try {
			trustStore = KeyStore.getInstance("BKS");
			InputStream is = appContext.getAssets().open(bksFileName);
			try {
				trustStore.load(is, bksPassword.toCharArray());
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trustStore;
	}

    /**
     * Constructor for EasyX509TrustManager.
     */
    public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException 
    {
	    super();
	    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    // A null keystore passed to init makes the factory use the system's default trust store.
	    factory.init((null == keystore) ? getDefaultKeyStore() : keystore);
	    
	    TrustManager[] trustmanagers = factory.getTrustManagers();
	    if (trustmanagers.length == 0) {
	        throw new NoSuchAlgorithmException("no trust manager found");
	    }
	    this.standardTrustManager = (X509TrustManager)trustmanagers[0];
    }
     
    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String authType)
     */
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException 
    {
    	standardTrustManager.checkClientTrusted(certificates, authType);
    }
 
    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String authType)
     */
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException 
    {
    	if (certificates != null && certificates.length == 1) {
    		// For a one-certificate chain, checkValidity throws if the current date is outside
    		// that certificate's validity period, before the delegate runs.
    		certificates[0].checkValidity();
    	}
    	standardTrustManager.checkServerTrusted(certificates, authType);
    }
 
    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    public X509Certificate[] getAcceptedIssuers() 
    {
    	return this.standardTrustManager.getAcceptedIssuers();
    }
}
