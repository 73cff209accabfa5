/*
 * Serves HTTP on a fixed port and returns the shared cropped bitmap as a JPEG to clients that send
 * the right passcode. A request is handled only while two GlobalParameter flags are set, and its
 * body is parsed so that posted form fields join the parameters. The path /hello gets a static
 * page. A user-password that matches GlobalParameter.wifi_passcode gets the image, and any other
 * request gets a form that posts that field back.
 */
package com.mivolix.prezencam;

import android.graphics.Bitmap;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHTTPD extends NanoHTTPD {
    public static final int PORT=58765;
    private static final String TAG = "EkiEki MyHTTPD";

    public MyHTTPD() throws IOException {
        super(PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();

        // Both flags must be true; otherwise serve returns null before reading the request.
        if (!GlobalParameter.enable_web_access || !GlobalParameter.main_fragment_is_running) return null;

        try {
            Map<String, String> files = new HashMap<>();
            // Parsing first makes the posted user-password field visible to getParameters; parse
            // errors are only printed and handling goes on.
            session.parseBody(files);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ResponseException re) {
            re.printStackTrace();
        }

        System.out.println(session.getMethod()+" "+uri);

        Map<String, List<String>> getparams = session.getParameters();
        String password = getparams.containsKey("user-password")?getparams.get("user-password").get(0):"";
        if (uri.equals("/hello")) {
            return newFixedLengthResponse("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n\n" +
                    "<p>Hello World</p>" +
                    "</body></html>");
        } else if (password.equals(GlobalParameter.wifi_passcode)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Quality is 95, and the bitmap is encoded again on every authorised request.
            GlobalParameter.bitmap_cropped.compress(Bitmap.CompressFormat.JPEG,95,os);
            long size = os.size();
            ByteArrayInputStream is = new ByteArrayInputStream( os.toByteArray() );
            return newFixedLengthResponse(Response.Status.OK,"image/jpeg",is,size);
        } else {
            return newFixedLengthResponse("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n\n" +
                    "<form method=\"POST\"><label for=\"pass\">Passcode:</label><input type=\"password\" id=\"pass\" name=\"user-password\" " +
                    "value=\"\"><br><input type=\"submit\" value=\"Sign in\"></form>" +
                    "</body></html>");
        }
    }
}
