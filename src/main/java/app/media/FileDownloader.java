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
     * @return true when saveFile holds the whole download; on a failure it is deleted, so no
     *         empty or partial file is left to be taken for a downloaded one
     */
    public static boolean download(String fileURL, File saveFile) {
        boolean complete = false;
        HttpURLConnection httpConn = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(fileURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            InputStream inputStream = httpConn.getInputStream();
            outputStream = new FileOutputStream(saveFile);

            long contentLength = httpConn.getContentLengthLong();
            // 1024 * 1024 = 1,048,576 bytes per read.
            int bufferSize = 1024 * 1024;
            int bytesRead = -1;
            long written = 0;
            byte[] buffer = new byte[bufferSize];

            // The loop ends when read returns -1 at end of stream.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
                written += bytesRead;
            }

            outputStream.close();
            inputStream.close();
            complete = contentLength < 0 || written == contentLength;

        } catch (FileNotFoundException | MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!complete) {
            saveFile.delete();
        }
        return complete;
    }
}
