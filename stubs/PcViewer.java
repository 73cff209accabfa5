/*
 * Stand-in for the PC viewer, another program that is not rebuilt here. It speaks the app's
 * PC viewer protocol (see TcpServer): logs in with the passcode, prints the phone's name, writes
 * every file it receives into FOLDER and prints its name and length. A line "cancel" on standard
 * input sends CANCEL_FILE_TO_PC.
 *   java stubs/PcViewer.java HOST PORT PASSCODE FOLDER
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class PcViewer {
    static final int WIFI_PASSCODE = 193;
    static final int CANCEL_FILE_TO_PC = 196;
    static final int SOPC_DEVICE_NAME = 0;
    static final int SOPC_FILE_TO_PC = 4;

    public static void main(String[] args) throws Exception {
        File folder = new File(args[3]);
        folder.mkdirs();
        Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out.writeByte(WIFI_PASSCODE);
        out.writeUTF(args[2]);
        out.flush();

        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().equals("cancel")) {
                        out.writeByte(CANCEL_FILE_TO_PC);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            }
        });
        console.setDaemon(true);
        console.start();

        int type;
        while ((type = in.read()) >= 0) {
            if (type == SOPC_DEVICE_NAME) {
                System.out.println("logged in to " + in.readUTF());
            } else if (type == SOPC_FILE_TO_PC) {
                String name = new File(in.readUTF()).getName();
                long length = in.readLong();
                try (OutputStream file = new FileOutputStream(new File(folder, name))) {
                    byte[] buffer = new byte[65536];
                    for (long left = length; left > 0; ) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0)
                            throw new IOException("connection ended inside " + name);
                        file.write(buffer, 0, n);
                        left -= n;
                    }
                }
                System.out.println("received " + name + " (" + length + " bytes)");
            } else {
                System.out.println("unknown message " + type);
                break;
            }
        }
        System.out.println("connection closed");
    }
}
