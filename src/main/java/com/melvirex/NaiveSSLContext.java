/*
 * Static factories that look up an SSLContext by protocol name, optionally from a given provider,
 * and return it already initialized. All three overloads go through init, which passes null key
 * managers, trust managers and random source so the platform defaults apply. A
 * KeyManagementException is rethrown unchecked, while lookup failures surface as the declared
 * checked exceptions.
 */
package com.melvirex;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.net.ssl.SSLContext;

public class NaiveSSLContext {

    public static SSLContext getInstance(String protocol)
            throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, Provider provider)
            throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);

    }

    private static SSLContext init(SSLContext context) {
        try {
            context.init(null, null, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return context;
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private NaiveSSLContext() { }

}
