package app.media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    /**
     * Downloads a file from a URL
     *
     * @param fileURL  HTTP URL of the file to be downloaded
     * @param saveFile file to write the downloaded data to
     */
    public static void download(String fileURL, File saveFile) {
        // Exceptions are printed and saveFile is removed, so a failed download leaves no file
        // that a later existence check would take for a saved copy.
        try {
            URL url = new URL(fileURL);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            InputStream inputStream = httpConn.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(saveFile);

            httpConn.getContentLength();
            // 1024 * 1024 = 1,048,576 bytes per read.
            int bufferSize = 1024 * 1024;
            int bytesRead = -1;
            byte[] buffer = new byte[bufferSize];

            // The loop ends when read returns -1 at end of stream.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();

        } catch (FileNotFoundException | MalformedURLException e) {
            e.printStackTrace();
            saveFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            saveFile.delete();
        }
    }
}
