/*
 * Serves a line-based query protocol over an already bound ServerSocket, accepting one client at a
 * time and reading its text lines. It answers getAccount with the signed-in user's Adobe ID and
 * getDeviceName with the name given at construction, and ignores any other line with a warning.
 * The outer loop runs until another thread closes the server socket. Each client is served until
 * it ends its stream or an I/O error occurs, after which the next accept begins.
 */
package com.adobe.symposium2017.proofing;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.symposium2017.debug.log.DpsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import static com.adobe.symposium2017.debug.log.DpsLogCategory.PROOFING;

/**
 * A Runnable that continuously listens on the port corresponding to the specified ServerSocket
 * and answers simple text commands from connected clients.
 */
public class MDnsSocketListenerRunnable implements Runnable {

    private final ServerSocket _socket;
    private final String _deviceName;

    /**
     * Fetched once per instance, but getUserProfile is called on every getAccount, so each reply
     * reflects the profile at the time of the request.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();

    public MDnsSocketListenerRunnable(ServerSocket socket, String deviceName) {
        _socket = socket;
        _deviceName = deviceName;
    }

    @Override
    public void run() {
        // Closing the server socket from another thread makes a blocked accept throw; the error is
        // logged, the finally block runs, and this check then ends the loop.
        while (!_socket.isClosed()) {

            DpsLog.d(PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());

            BufferedReader in = null;
            PrintWriter out = null;

            try {
                // Blocks until a client connects; clients are served strictly one after another,
                // because the next accept happens only after this client's inner loop ends.
                Socket client = _socket.accept();
                DpsLog.d(PROOFING, "Connected to client %s", client);
                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Auto-flush is on, so each println below reaches the client without an explicit
                // flush.
                out = new PrintWriter(client.getOutputStream(), true);

                // isConnected() stays true after close(), so the closed state is checked too
                while (client.isConnected() && !client.isClosed()) {
                    try {
                        String input = in.readLine();

                        // readLine returns null once the client shuts down its side of the stream,
                        // so closing here is what ends the inner loop.
                        if (input == null) {
                            DpsLog.d(PROOFING, "No more client commands. Closing client connection.");
                            client.close();
                        } else {
                            switch (input) {
                                case "getAccount":
                                    String account = _uxAuthManager.getUserProfile().getAdobeID();
                                    DpsLog.d(PROOFING, "getAccount: %s", account);
                                    out.println(account);
                                    break;
                                case "getDeviceName":
                                    DpsLog.d(PROOFING, "getDeviceName: %s", _deviceName);
                                    out.println(_deviceName);
                                    break;
                                default:
                                    DpsLog.w(PROOFING, "Unrecognized command %s", input);
                                    break;
                            }
                        }
                    } catch (final IOException e) {
                        DpsLog.e(PROOFING, e);
                        // If this close throws, the exception leaves the inner loop and is logged
                        // by the outer handler before the finally block runs.
                        if (!client.isClosed()) {
                            client.close();
                        }
                    }
                }
            } catch (final IOException e) {
                DpsLog.e(PROOFING, e);
            } finally {
                // The reader and writer stay null when accept or stream setup failed, so each is
                // closed only if it was actually created.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        DpsLog.e(PROOFING, e);
                    }
                }

                if (out != null) {
                    out.close();
                }
            }
        }

        // Reached only after the server socket has been closed.
        DpsLog.d(PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
    }
}
