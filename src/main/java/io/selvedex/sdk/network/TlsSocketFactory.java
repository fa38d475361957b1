/*
 * Builds an SSLSocketFactory from an SSLContext initialized with the given trust managers and
 * random source but no key managers, so no client certificate is offered. Every createSocket
 * overload creates the socket through that factory and passes it through wrapSocket before
 * returning it, and the cipher suite queries are answered by that factory as well. The context is
 * set up once in the constructor and reused for every socket.
 */
package io.selvedex.sdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSLContext("TLS")로 생성한 SSLSocketFactory에 소켓 생성을 위임하는 팩토리
 */
public class TlsSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory delegate2;

    public TlsSocketFactory(TrustManager[] trustManagers, SecureRandom secureRandom)
            throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context;
        context = SSLContext.getInstance("TLS");
        // With null trust managers or a null SecureRandom, the JSSE provider falls back to its
        // defaults.
        context.init(null, trustManagers, secureRandom);
        delegate2 = context.getSocketFactory();
    }

    /**
     * Returns the socket unchanged; since every overload calls it, a change here affects all
     * sockets this factory creates.
     */
    public final Socket wrapSocket(Socket socket) {
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket, for example one opened through a proxy;
        // with autoClose true, closing the TLS socket also closes the underlying one.
        return wrapSocket(delegate2.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate2.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate2.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is returned unconnected, so the caller must connect it before use.
        return wrapSocket(delegate2.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate2.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate2.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return wrapSocket(delegate2.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(delegate2.createSocket(address, port, localAddress, localPort));
    }
}
