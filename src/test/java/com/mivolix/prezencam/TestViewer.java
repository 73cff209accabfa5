/*
 * The test's side of the PC viewer connection: a socket that speaks the viewer's part of
 * TcpServer's protocol.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;

import com.mivolix.prezencam.GlobalParameter.CommandOperationType;
import com.mivolix.prezencam.GlobalParameter.ServerMessageType;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

class TestViewer implements Closeable {
    /**
     * Exposed so a test can change the read timeout.
     */
    final Socket socket;
    final DataInputStream in;
    private final DataOutputStream out;

    /**
     * Waits for the server, connects and sends the passcode command: one id byte, then the
     * passcode as writeUTF's length-prefixed string; it does not wait for a reply.
     */
    TestViewer(String passcode) throws Exception {
        TestApp.waitFor(() -> GlobalParameter.tcpServer != null);
        socket = new Socket("localhost", GlobalParameter.TCP_SERVER_PORT);
        // A 10 s read timeout makes a silent server fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(socket.getOutputStream());
        out.writeByte(CommandOperationType.WIFI_PASSCODE.getId());
        out.writeUTF(passcode);
        out.flush();
    }

    /** Logs in with the right passcode and waits until the app counts the viewer as connected. */
    static TestViewer login() throws Exception {
        TestViewer viewer = new TestViewer(GlobalParameter.wifi_passcode);
        // After a right passcode the server's first message is the device name, an id byte and a
        // string, which is read and dropped.
        assertEquals(ServerMessageType.SOPC_DEVICE_NAME.getId(), viewer.in.read());
        viewer.in.readUTF();
        TestApp.waitFor(() -> GlobalParameter.run_state);
        return viewer;
    }

    /** Reads a file's header and returns its length after checking its name. */
    long fileHeader(String name) throws IOException {
        // A file header is an id byte, the name as a UTF string and an eight-byte length.
        assertEquals(ServerMessageType.SOPC_FILE_TO_PC.getId(), in.read());
        assertEquals(name, in.readUTF());
        return in.readLong();
    }

    byte[] file(String name) throws IOException {
        // The length is cast to int, so only files under 2 GB fit.
        byte[] bytes = new byte[(int) fileHeader(name)];
        // Blocks until every byte arrives, or fails on end of stream or timeout.
        in.readFully(bytes);
        return bytes;
    }

    void cancel() throws IOException {
        out.writeByte(CommandOperationType.CANCEL_FILE_TO_PC.getId());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    static byte[] write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeded by size, so the same size always gives the same bytes; the bytes are returned for
        // comparing with what the viewer gets.
        new Random(size).nextBytes(bytes);
        // Creates missing folders, so tests can write into a new folder in one step.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }
}
