/*
 * Combines two X509TrustManagers built by the default TrustManagerFactory, one over the given
 * KeyStore and one over the system store. A server chain goes to the local manager first and falls
 * back to the system one, whose exception then decides the outcome. Client checks use the system
 * manager alone, and the accepted issuers are the two lists joined.
 */
package com.sydaro.connect;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server that the local trust store vouches for, and otherwise one that the platform's
 * own trust store does.
 */
public class MobTrustManager implements X509TrustManager {
  private final X509TrustManager local;
  private final X509TrustManager platform;

  public MobTrustManager(KeyStore localTrustStore) throws GeneralSecurityException {
    local = trustManagerOf(localTrustStore);
    // A null KeyStore makes TrustManagerFactory.init use the runtime's default trust store.
    platform = trustManagerOf(null);
  }

  private static X509TrustManager trustManagerOf(KeyStore store) throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(store);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    throw new GeneralSecurityException("No X509TrustManager");
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platform.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    try {
      local.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      platform.checkServerTrusted(chain, authType);
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    List<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(local.getAcceptedIssuers()));
    issuers.addAll(Arrays.asList(platform.getAcceptedIssuers()));
    // Issuers present in both stores appear twice, with the local ones first.
    return issuers.toArray(new X509Certificate[issuers.size()]);
  }
}
