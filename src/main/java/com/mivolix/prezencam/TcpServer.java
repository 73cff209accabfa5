/*
 * The server the PC viewer connects to, on GlobalParameter.TCP_SERVER_PORT, one viewer at a time.
 * Big-endian, DataInputStream/DataOutputStream:
 *  viewer -> app: one byte, a CommandOperationType id, then its data. WIFI_PASSCODE: the passcode
 *    (writeUTF). CANCEL_FILE_TO_PC: nothing.
 *  app -> viewer: one byte, a ServerMessageType id, then its data. SOPC_DEVICE_NAME: the phone's
 *    name (writeUTF), the answer to the right passcode. SOPC_FILE_TO_PC: the file's name without
 *    its folder (writeUTF), its length (writeLong), its bytes.
 * The first command must be WIFI_PASSCODE with GlobalParameter.wifi_passcode; a wrong one closes
 * the connection. While a viewer is logged in, run_state is true, and each raised
 * request_send_file_to_pc sends file_name_to_be_sent and drops the flag again.
 */
package com.mivolix.prezencam;

import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer extends Thread {
    private static final String TAG = "TcpServer";

    private volatile boolean mStopped;

    public TcpServer() {
        super("TcpServer");
    }

    @Override
    public void run() {
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(GlobalParameter.TCP_SERVER_PORT));
            GlobalParameter.tcpServer = server;
        } catch (IOException e) {
            Log.e(TAG, "port " + GlobalParameter.TCP_SERVER_PORT + " not opened", e);
            return;
        }
        while (!mStopped) {
            try (Socket socket = server.accept()) {
                GlobalParameter.tcpSocket = socket;
                serveViewer(socket);
            } catch (IOException e) {
                if (!mStopped)
                    Log.e(TAG, "viewer connection ended", e);
            } finally {
                GlobalParameter.run_state = false;
                GlobalParameter.tcpSocket = null;
            }
        }
    }

    public void stopServer() {
        mStopped = true;
        try {
            if (GlobalParameter.tcpSocket != null)
                GlobalParameter.tcpSocket.close();
            if (GlobalParameter.tcpServer != null)
                GlobalParameter.tcpServer.close();
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
        GlobalParameter.tcpServer = null;
    }

    private void serveViewer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

        GlobalParameter.tcp_login_done = false;
        GlobalParameter.tcp_login_pass =
                GlobalParameter.CommandOperationType.getName(in.readUnsignedByte()) == GlobalParameter.CommandOperationType.WIFI_PASSCODE
                && in.readUTF().equals(GlobalParameter.wifi_passcode);
        if (!GlobalParameter.tcp_login_pass)
            return;
        GlobalParameter.tcp_login_done = true;
        out.writeByte(GlobalParameter.ServerMessageType.SOPC_DEVICE_NAME.getId());
        out.writeUTF(Build.MANUFACTURER + " " + Build.MODEL);
        out.flush();
        GlobalParameter.run_state = true;

        Thread sender = new Thread("TcpServerSender") {
            @Override
            public void run() {
                try {
                    while (GlobalParameter.run_state) {
                        if (GlobalParameter.request_send_file_to_pc) {
                            // A cancel skips the file not yet sent
                            if (!GlobalParameter.want_to_cancel_file_to_pc)
                                sendFile(out, new File(GlobalParameter.file_name_to_be_sent));
                            GlobalParameter.want_to_cancel_file_to_pc = false;
                            GlobalParameter.request_send_file_to_pc = false;
                        } else {
                            Thread.sleep(50);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "sending ended", e);
                }
            }
        };
        sender.start();
        try {
            int command;
            while ((command = in.read()) >= 0) {
                if (GlobalParameter.CommandOperationType.getName(command) == GlobalParameter.CommandOperationType.CANCEL_FILE_TO_PC) {
                    GlobalParameter.want_to_cancel_file_to_pc = true;
                    GlobalParameter.want_to_cancel_file_to_pc_for_send_request = true;
                }
            }
        } finally {
            GlobalParameter.run_state = false;
            sender.interrupt();
        }
    }

    private static void sendFile(DataOutputStream out, File file) throws IOException {
        out.writeByte(GlobalParameter.ServerMessageType.SOPC_FILE_TO_PC.getId());
        out.writeUTF(file.getName());
        out.writeLong(file.length());
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        out.flush();
    }
}
