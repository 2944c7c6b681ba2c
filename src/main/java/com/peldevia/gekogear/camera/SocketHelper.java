/*
 * Each startSocket call starts a thread that runs read: it connects, calls onConnected, cuts the
 * character stream into messages and passes each one on, then calls onDisconnect when the stream
 * ends or fails. release may run on any thread; it sets mReleased and closes the socket held in
 * mSocket, which makes a blocked connect or read throw, and the flag then keeps the listeners from
 * being called.
 */
package com.peldevia.gekogear.camera;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP client for the camera's push messages. It connects on its own thread and hands each whole
 * message (up to and including &lt;/Function&gt;) to the listeners, on that thread.
 */
public class SocketHelper {
    private static final String MESSAGE_END = "</Function>";

    private final String mHost;
    private final int mPort;
    private final int mTimeout;
    /**
     * Copy-on-write, so listeners can be added while the read thread is looping over them.
     */
    private final List<SocketListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile Socket mSocket;
    private volatile boolean mReleased;

    /**
     * @param timeout connect timeout in ms
     */
    public SocketHelper(String host, int port, int timeout) {
        mHost = host;
        mPort = port;
        mTimeout = timeout;
    }

    public void addSocketListener(SocketListener listener) {
        mListeners.add(listener);
    }

    public void startSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "SocketHelper").start();
    }

    private void read() {
        Socket socket = new Socket();
        // Published before connecting so that a release during a slow connect can close it;
        // connect then fails and mReleased hides onConnectFail.
        mSocket = socket;
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), mTimeout);
        } catch (IOException e) {
            close(socket);
            if (!mReleased) {
                for (SocketListener l : mListeners) l.onConnectFail();
            }
            return;
        }
        // Release may have come after connect returned but before this check.
        if (mReleased) {
            close(socket);
            return;
        }
        for (SocketListener l : mListeners) l.onConnected();
        StringBuilder pending = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            for (int n; (n = in.read(buffer)) != -1; ) {
                pending.append(buffer, 0, n);
                // Loops because one read may hold several messages: with pending
                // "<a/></Function><b/></Fun" the first is delivered and "<b/></Fun" waits for the
                // next read.
                for (int end; (end = pending.indexOf(MESSAGE_END)) >= 0; ) {
                    String message = pending.substring(0, end + MESSAGE_END.length()).trim();
                    pending.delete(0, end + MESSAGE_END.length());
                    for (SocketListener l : mListeners) l.onReadData(message);
                }
            }
        } catch (IOException e) {
            // closed by release or by the camera
        }
        close(socket);
        if (!mReleased) {
            for (SocketListener l : mListeners) l.onDisconnect();
        }
    }

    /**
     * Closes the connection; no listener is called after this.
     */
    public void release() {
        // Set before closing so the woken read thread sees it and skips onDisconnect.
        mReleased = true;
        Socket socket = mSocket;
        if (socket != null) {
            close(socket);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public interface SocketListener {
        void onConnected();

        void onDisconnect();

        void onConnectFail();

        void onReadData(String data);
    }
}
