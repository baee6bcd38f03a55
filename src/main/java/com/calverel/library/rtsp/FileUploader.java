/*
 * Uploads a local file to an HTTP URL over a raw TCP socket bound to a given local IP, reporting
 * through an UploadListener. uploadFileAsync runs uploadFileViaSocket on a new thread for each
 * call. uploadFileViaSocket sends the request headers, waits for one status line, and streams the
 * file body only if that line contains OK. Outcomes reach the listener as onSuccess or onFailure
 * with text, while the returned boolean reaches only direct callers.
 */
package com.calverel.library.rtsp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calverel.library.callback.UploadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class FileUploader {

    private static final String TAG = FileUploader.class.getSimpleName();

    /**
     * Returns at once and drops the boolean result; the listener is called on the new thread, so
     * callers learn the outcome only there.
     */
    public static void uploadFileAsync(final Context context, final String localIP, final String filePath,
                                       final String url, final UploadListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFileViaSocket(context, localIP, filePath, url, listener);
            }
        }).start();
    }

    public static boolean uploadFileViaSocket(final Context context, final String localIP, final String filePath,
                                              final String url, final UploadListener listener) {
        boolean result = false;
        SocketChannel socketChannel = null;
        FileInputStream fis = null;

        DebugLog.info("test1", "uploadFileViaSocket " + filePath);

        try {
            File file = new File(filePath);
            // A missing file is only logged: length() then gives 0, and opening it after an OK
            // status line throws, which reaches onFailure through the generic catch.
            if (!file.exists()) {
                DebugLog.info("test1", "not exists " + filePath);
            }

            DebugLog.info("test1", url);

            long fileLength = file.length();

            URL mUrl = new URL(url);
            int port = (mUrl.getPort() == -1 ? 80 : mUrl.getPort());

            socketChannel = SocketChannel.open();
            // Limits blocking reads such as the readLine below to 30 seconds; when that runs out,
            // control lands in the SocketTimeoutException branch.
            socketChannel.socket().setSoTimeout(30 * 1000);
            socketChannel.configureBlocking(true);
            socketChannel.socket().setReuseAddress(true);
            // Binding localIP on port 9696 before connecting fixes the outgoing address and source
            // port; reuse-address only takes effect when set before bind.
            socketChannel.socket().bind(new InetSocketAddress(localIP, 9696));
            socketChannel.connect(new InetSocketAddress(InetAddress.getByName(mUrl.getHost()), port));
            Socket socket = socketChannel.socket();

            DebugLog.info("test1", "uploadFileViaSocket");

            OutputStream out = socket.getOutputStream();

            // The request line carries getPath only, without the URL's query part.
            out.write(("POST " + mUrl.getPath() + " HTTP/1.1\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*" + "\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("Accept-Language: zh-CN" + "\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("Content-Type: multipart/form-data; boundary=---------------------------7da2137580612" + "\r\n").getBytes(Charset.forName("UTF-8")));
            // The file's byte count at this moment, e.g. 614400 for a 600 KiB file.
            out.write(("Content-Length: " + fileLength + "\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("Connection: Keep-Alive" + "\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("Host: " + mUrl.getHost() + ":" + port + "\r\n").getBytes(Charset.forName("UTF-8")));
            out.write(("\r\n").getBytes(Charset.forName("UTF-8")));

            InputStream sockIn = socket.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(sockIn, Charset.forName("UTF-8")));

            // Reads one status line before any body byte is sent; a closed connection yields null,
            // which isEmpty treats as empty, so onFailure receives null.
            String resultLine = bufferedReader.readLine();

            DebugLog.info("test1", "uploadFileViaSocket");

            // Any line containing OK passes, e.g. HTTP/1.1 200 OK.
            if (!TextUtils.isEmpty(resultLine) && resultLine.contains("OK")) {
                //send file
                int len;
                fis = new FileInputStream(file);
                // Sends chunks of up to 262144 bytes, and onProgress gets running totals: a 600
                // KiB file reports 262144, 524288, then 614400.
                byte[] buffer = new byte[256 * 1024];
                long current = 0;
                while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    listener.onProgress(current, file.length());
                    Log.d(TAG,"len:"+len+",current:"+current+" / "+file.length());
                }
                // Two-second pause before the closing CRLF, and another before the streams close,
                // so a successful upload takes at least four extra seconds; an interrupt during
                // either pause goes to the generic catch and calls onFailure.
                Thread.sleep(2000);
                fis.close();

                out.write("\r\n".getBytes(Charset.forName("UTF-8")));
                out.flush();

                // onSuccess receives the status line read before the body, not any reply to the
                // body.
                listener.onSuccess(resultLine);
            } else {
                listener.onFailure(resultLine);
            }

            Thread.sleep(2000);

            out.close();
            bufferedReader.close();
            socket.close();
            result = true;

        } catch (SocketTimeoutException e) {
            DebugLog.info("test1", e.getMessage());
            e.printStackTrace();
            listener.onFailure(e.getMessage());
            result = false;
        } catch (Exception ee) {
            DebugLog.info("test1", ee.getMessage());
            listener.onFailure(ee.getMessage());
            ee.printStackTrace();
            result = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            // Closing the channel also closes its socket and streams when an exception skipped the
            // explicit closes; closing fis a second time has no effect.
            if (socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }
}
