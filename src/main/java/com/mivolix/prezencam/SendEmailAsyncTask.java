/*
 * Sends one notification email in the background and can attach the shared cropped bitmap as a
 * JPEG. doInBackground builds a timestamped subject and attachment name, and it compresses the
 * image only when GlobalParameter.email_attach_picture is set. It then sends the mail through
 * GMailSender with the stored account. Any exception is caught and logged, and onPostExecute logs
 * the result string.
 */
package com.mivolix.prezencam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SendEmailAsyncTask extends AsyncTask<Void, Void, String> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // One timestamp feeds both the subject and the filename, so the two always match.
            Date currentTime = Calendar.getInstance().getTime();
            String subject="HomuCam detected an object "+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
            String filename="HomuCam_email_"+(new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentTime))+".jpg";

            // Stays null when no picture is attached and is passed to sendMail as null.
            ByteArrayOutputStream bytes = null;
            if (GlobalParameter.email_attach_picture) {
                bytes = new ByteArrayOutputStream();
                GlobalParameter.bitmap_cropped.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            }
            GMailSender sender = new GMailSender(GlobalParameter.gmail_address, GlobalParameter.gmail_password);
            sender.sendMail(subject,
                    "This is Body of testing mail",
                    GlobalParameter.gmail_address,
                    GlobalParameter.email_address,bytes,filename);
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
            return "Email Not Sent";
        }

        return "Email Sent";
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("SendEmailAsyncTask", "" + result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }
}
