/*
 * Downloads an image in the background and writes it to a local file, taking the URL in params[0]
 * and the destination path in params[1]. The response body is decoded into a Bitmap, re-encoded as
 * PNG or JPEG at quality 100 depending on the URL text, and written to the path. On success the
 * optional listener is called with the path, still on the background thread, and the path is
 * returned. A non-200 status, a missing body or stream, or any exception yields null.
 */
package com.sollario.phone.news12.isend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThirdPartyImageDownloader extends AsyncTask<String, String, String> {

    public interface ImageDownloadListener {
        void downloadComplete(String path);
    }

    /**
     * Public and may stay null; it is invoked from doInBackground, so code in downloadComplete
     * runs off the UI thread.
     */
    public ImageDownloadListener listener;

    @Override
    @SuppressLint("DefaultLocale")
    protected String doInBackground(String... params) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            String url = params[0];
            String filePath = params[1];
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = null;
            InputStream inputStream = null;
            try {

            if (httpGet != null && httpClient != null) {
                httpResponse = httpClient.execute(httpGet);
                // Any status other than 200 skips decoding and falls through the finally block to
                // a null result.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        inputStream = httpEntity.getContent();
                        if (inputStream != null) {
                            // The options keep full ARGB_8888 color, no downsampling (sample size
                            // 1) and a 16 KB decode buffer; the purgeable and shareable flags are
                            // legacy decoder hints.
                            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                            bfOptions.inDither = false;
                            bfOptions.inPurgeable = true;
                            bfOptions.inInputShareable = true;
                            bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bfOptions.inTempStorage = new byte[16 * 1024];
                            bfOptions.inSampleSize = 1;
                            // decodeStream returns null when the bytes are not a decodable image;
                            // the compress call below then throws, and the outer catch turns that
                            // into a null result.
                            Bitmap image = BitmapFactory.decodeStream(inputStream, null, bfOptions);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            // The format is picked from the URL text alone: "a/b.PNG" lowercases
                            // to end with "png" and is saved as PNG, as are .aspx URLs with or
                            // without a query, while "a/b.jpg" or anything else becomes JPEG.
                            if(url.toLowerCase().endsWith("png") || url.toLowerCase().endsWith("aspx") || url.toLowerCase().contains(".aspx?"))
                            {
                                image.compress(CompressFormat.PNG, 100, bytes);
                            }
                            else
                            {
                                image.compress(CompressFormat.JPEG, 100, bytes);
                            }
                            // The file is written from the in-memory buffer, and close runs even
                            // if the write fails.
                            FileOutputStream fos = new FileOutputStream(filePath);
                            try {
                                fos.write(bytes.toByteArray());
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            if (listener != null) {
                                listener.downloadComplete(filePath);
                            }
                            return filePath;
                        }
                    }
                }
            }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                // The connection manager is shut down on every path, whether the download
                // succeeded, returned early or threw.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
