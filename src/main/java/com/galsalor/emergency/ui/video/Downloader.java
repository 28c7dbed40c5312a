package com.galsalor.emergency.ui.video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    /**
     * The second argument is opened as the output file itself. Returns whether the whole body was
     * written; an error is printed and gives false, and a partly written file may remain.
     */
    public static boolean downloadFile(String fileURL,File outputFile){
        HttpURLConnection c = null;
        try (FileOutputStream f = new FileOutputStream(outputFile)) {
            URL u = new URL(fileURL);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Stops at the first read that returns 0 or less.
                while ( (len1 = in.read(buffer)) > 0 ) {
                    f.write(buffer,0, len1);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
