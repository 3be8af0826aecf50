/*
 * Uploads a firmware image to a printer over HTTPS and runs the two GET requests offered before
 * it. checkSecurity and preUpdate each open a GET connection with Basic credentials from the
 * FirmwareOption and return only the HTTP status. update first wraps the firmware file in a
 * multipart/form-data body saved in the app cache directory. It then POSTs that file chunk by
 * chunk, reporting the sent fraction to an OnProgressListener, and finally deletes the temporary
 * file. When the option turns verification off, connections accept any host name and any server
 * certificate. Diagnostics go to a logging method found by reflection, and each failure is logged
 * before it is returned as null or rethrown.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FirmwareHttpsUpdater {
    /**
     * Size of the copy buffer and of each BufferedInputStream, 256 KiB (262144 bytes); during
     * upload one progress callback follows each read of up to that many bytes.
     */
    static final int BUFFER_SIZE = 256 * 1024;
    /**
     * Connect and read timeout in milliseconds for the upload POST; the GET requests use the
     * caller's tcpTimeout instead.
     */
    static final int CONNECT_READ_TIMEOUT = 30000;

    /**
     * Logging class and its outputLogInfo(long, Object[]) method, resolved once by the static
     * initializer; both stay null if the lookup fails.
     */
    protected static Class<?> mClassOutputLog = null;
    protected static Method mOutputLogInfoMethod = null;

    static {
        // NoClassDefFoundError is an Error, so the catch of Exception inside
        // initializeOuputLogFunctions does not see it; catching it here keeps this class loadable
        // without the logging class.
        try {
            initializeOuputLogFunctions();
        } catch (NoClassDefFoundError ne) {
            //eat exception.
        }
    }

    /**
     * Multipart boundary; the same value appears in the Content-Type header set by the POST
     * createRequest and in the delimiters written by createFirmwareFileWithMultiPart, and the two
     * must match for the body to parse as multipart.
     */
    private final String BOUNDARY = "EPOS2_SDK_FIRMUPDATE";

    /**
     * Receives the fraction of the multipart file written so far, once per chunk sent by update,
     * reaching 1.0 after the last chunk.
     */
    public interface OnProgressListener {
        void OnUpdateFirmwareHttpsProgress(float progress);
    }

    /**
     * Supplies the verification switch and the printer id and password that each request reads for
     * Basic auth.
     */
    private final FirmwareOption mOption;

    public FirmwareHttpsUpdater(FirmwareOption option) {
        mOption = option;
    }

    /**
     * Looks the logging method up by reflection and makes it accessible so it can be called
     * whatever its declared visibility; any failure is printed and leaves the fields null.
     */
    protected static void initializeOuputLogFunctions() {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", long.class, Object[].class);
            mOutputLogInfoMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes 0 as the long argument and the varargs array as the Object[]; if the lookup failed,
     * invoke throws, the exception is swallowed, and logging quietly does nothing.
     */
    protected static void outputLogInfo(Object... param) {
        try {
            mOutputLogInfoMethod.invoke(mClassOutputLog, 0, param);
        } catch (Exception e) {
            //eat exception.
        }
    }

    /**
     * Exec
     * @return HTTP response code
     * @throws Exception
     */
    public int checkSecurity(String ipAddress, int tcpTimeout) throws Exception {
        if (ipAddress == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }
        // Probes the admin-check path with a GET and returns the raw status code without reading
        // the body; the caller decides what the code means.
        String url = String.format("https://%s/FIRMWAREUPDATE/ADMINCHECK", ipAddress);
        HttpsURLConnection https = createRequest(url, tcpTimeout);
        // createRequest returns null when building the connection failed, for example when
        // createSslContext returned null.
        if (https == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }

        int httpCode = 0;
        try {
            https.connect();
            httpCode = https.getResponseCode();
        }
        catch(Exception e) {
            // Connection and I/O failures are logged and rethrown unchanged, so httpCode is
            // returned only after a real response.
            outputLogInfo(e);
            throw e;
        }
        finally {
            // Disconnecting in finally releases the connection on both success and failure; errors
            // from disconnect are ignored so they cannot replace the original exception.
            try {
                https.disconnect();
            }
            catch(Exception e) {
                //eat exception.
            }
        }
        return httpCode;
    }

    /**
     * Exec
     * @return HTTP response code
     * @throws Exception
     */
    public int preUpdate(String ipAddress, int tcpTimeout) throws Exception {
        if (ipAddress == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }
        // Same GET-and-status flow as checkSecurity, sent to the FIRMWAREUPDATE path instead.
        String url = String.format("https://%s/FIRMWAREUPDATE", ipAddress);
        HttpsURLConnection https = createRequest(url, tcpTimeout);
        if (https == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }

        int httpCode = 0;
        try {
            https.connect();
            httpCode = https.getResponseCode();
        }
        catch(Exception e) {
            outputLogInfo(e);
            throw e;
        }
        finally {
            try {
                https.disconnect();
            }
            catch(Exception e) {
                //eat exception.
            }
        }
        return httpCode;
    }

    /**
     * Exec
     * @return HTTP response code
     * @throws Exception
     */
    public int update(Context context, String ipAddress, String firmwareFilePath, OnProgressListener progressListener) throws Exception {
        // All four arguments are required; the listener is called for every chunk without a
        // further null check.
        if (context == null || ipAddress == null || firmwareFilePath == null || progressListener == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }
        String url = String.format("https://%s/DOWN/FIRMWAREUPDATE/ROM1", ipAddress);
        // Fixed name used both for the temporary cache file and as the filename field in the
        // multipart header; an existing file with this name is replaced on each call.
        String outputFileName = "VLEj1FDfUB";

        String sendFilePath = createFirmwareFileWithMultiPart(context, firmwareFilePath, outputFileName);
        if (sendFilePath == null) {
            outputLogInfo();
            throw new IllegalArgumentException();
        }

        // The multipart file must be complete before this call, because the POST createRequest
        // reads its length to fix the request body size.
        HttpURLConnection https = createRequest(url, sendFilePath);
        if (https == null) {
            outputLogInfo();
            // Every failure path after the temporary file exists deletes it before throwing.
            deleteFirmwareFile(sendFilePath);
            throw new IllegalArgumentException();
        }

        FilterOutputStream httpOs = null;
        BufferedInputStream fileIs = null;


        int httpCode = 0;
        try {
            https.connect();
            // In fixed-length streaming mode the body goes out as it is written instead of being
            // buffered whole in memory.
            httpOs = new FilterOutputStream(https.getOutputStream());

            byte[] buffer = new byte[BUFFER_SIZE];
            int totalSentSize = 0;

            File sendFile = new File(sendFilePath);
            // The progress denominator is read from the same file whose length was declared to the
            // connection, so the last chunk yields exactly 1.0.
            long totalSize = sendFile.length();
            if (totalSize <= 0) {
                deleteFirmwareFile(sendFilePath);
                throw new IllegalArgumentException();
            }

            fileIs = new BufferedInputStream(new FileInputStream(sendFile), BUFFER_SIZE);
            // Example: a 614400-byte multipart file read in full 262144-byte chunks reports 0.427,
            // then 0.853, then 1.0 after the final 90112 bytes.
            while (true) {
                int read_size = fileIs.read(buffer);
                if (read_size == -1) {
                    break;
                }
                httpOs.write(buffer, 0, read_size);
                totalSentSize += read_size;
                float progress = (float)totalSentSize / (float)totalSize;
                progressListener.OnUpdateFirmwareHttpsProgress(progress);
            }
            // Reading the response code finishes the request and waits for the printer's reply,
            // bounded by CONNECT_READ_TIMEOUT.
            httpCode = https.getResponseCode();
        }
        catch(Exception e) {
            outputLogInfo(e);
            throw e;
        }
        finally {
            // Cleanup order is: close the file, flush and close the request stream, disconnect,
            // then delete the temporary file; each step swallows its own errors so the later steps
            // still run.
            if (fileIs != null) {
                try {
                    fileIs.close();
                }
                catch(Exception e) {
                    // eat exception
                }
            }
            if (null != httpOs) {
                try {
                    httpOs.flush();
                    httpOs.close();
                }
                catch(Exception e) {
                    // eat exception
                }
            }

            try {
                https.disconnect();
            }
            catch(Exception e) {
                //eat exception.
            }

            deleteFirmwareFile(sendFilePath);
        }
        return httpCode;
    }

    /**
     * Builds an unconnected GET request with Basic auth and the given connect and read timeout in
     * milliseconds; any exception is logged and becomes a null return.
     */
    private HttpsURLConnection createRequest(String url, int timeout) {
        HttpsURLConnection https = null;
        try {
            URL obj = new URL(url);
            https = (HttpsURLConnection)obj.openConnection();

            // With verification off, the connection gets a host name verifier that returns true
            // for every host and a socket factory from createSslContext, whose trust manager
            // checks nothing; if that context is null, getSocketFactory throws and the method
            // returns null.
            if (mOption.getDoVerification() == false) {
                SSLContext ctx = createSslContext();
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
                https.setSSLSocketFactory(ctx.getSocketFactory());
            }

            // Keep-Alive is requested, but each public method still disconnects after its single
            // request.
            https.setRequestMethod("GET");
            https.setRequestProperty("Connection", "Keep-Alive");

            String encodeAuth = createAuthString();
            https.setRequestProperty("Authorization", "Basic " + encodeAuth);

            https.setConnectTimeout(timeout);
            https.setReadTimeout(timeout);
        }
        catch(Exception e) {
            outputLogInfo(e);
            https = null;
        }
        return https;
    }

    /**
     * POST variant for the upload, with the same verification and auth handling plus output
     * enabled, a multipart Content-Type built from BOUNDARY and a fixed 30-second timeout; null
     * arguments return null before anything is opened.
     */
    private HttpURLConnection createRequest(String url, String sendFilePath) {
        HttpsURLConnection https = null;
        if (url == null || sendFilePath == null) {
            outputLogInfo();
            return https;
        }

        try {
            URL obj = new URL(url);
            https = (HttpsURLConnection)obj.openConnection();

            if (mOption.getDoVerification() == false) {
                SSLContext ctx = createSslContext();
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
                https.setSSLSocketFactory(ctx.getSocketFactory());
            }

            https.setRequestMethod("POST");
            https.setDoOutput(true);

            String encodeAuth = createAuthString();

            File sendFile = new File(sendFilePath);
            long totalSize = sendFile.length();

            https.setRequestProperty("Connection", "Keep-Alive");
            https.setRequestProperty("Authorization", "Basic " + encodeAuth);
            https.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The body size is declared up front from the multipart file's length, so update must
            // write exactly that many bytes.
            https.setFixedLengthStreamingMode((int)totalSize);
            https.setConnectTimeout(CONNECT_READ_TIMEOUT);
            https.setReadTimeout(CONNECT_READ_TIMEOUT);
        }
        catch(Exception e) {
            outputLogInfo(e);
            https = null;
        }
        return https;
    }

    /**
     * Builds the Basic credential as Base64 of id, colon, password with no line breaks; for
     * example id "ab" and password "cd" give "YWI6Y2Q=". getBytes uses the platform default
     * charset, and a failure is logged and returns null.
     */
    private String createAuthString() {
        String ret = null;

        try {
            String tmp = mOption.getPrinterId() + ":" + mOption.getPrinterPassword();
            ret = Base64.encodeToString(tmp.getBytes(), Base64.NO_WRAP);
        }
        catch(Exception e) {
            outputLogInfo(e);
        }

        return ret;
    }

    /**
     * Creates an SSLContext whose only trust manager accepts any client or server certificate
     * chain without checking and reports no accepted issuers; returns null after logging if the
     * protocol is unavailable or init fails.
     */
    private SSLContext createSslContext() {
        SSLContext sslcontext = null;

        try {
            TrustManager[] tm = new TrustManager[]{
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                        public void checkClientTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }
                        public void checkServerTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }
                    }
            };

            sslcontext = SSLContext.getInstance("SSL");
            // Null key managers and a null random source select the installed defaults, so only
            // the trust behaviour is replaced.
            sslcontext.init(null, tm, null);
        }
        catch(Exception e) {
            outputLogInfo(e);
        }

        return sslcontext;
    }

    /**
     * Writes raw firmware bytes to outFileName in the cache directory, replacing any existing
     * file, and returns its path; it returns null on null arguments, when the old file cannot be
     * deleted or the new one created, or when writing or closing fails, and it deletes the file
     * only in the closing case.
     */
    public String createFirmwareFile(Context context, byte[] firmwareData, String outFileName) {
        String ret = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        if ((context == null) || (firmwareData == null) || (outFileName == null)) {
            return ret;
        }

        // The path is returned only when every step succeeds; each failure branch replaces it with
        // null.
        ret = context.getCacheDir().toString() + "/" + outFileName;

        // If an old file exists, delete the file.
        File outFile = new File(ret);
        if (outFile.exists() == true) {
            if (outFile.delete() == false) {
                outputLogInfo();
                return null;
            }
        }

        try {
            if (outFile.createNewFile() == false) {
                outputLogInfo();
                return null;
            }

            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);

            bos.write(firmwareData);
        }
        catch(Exception e) {
            outputLogInfo(e);
            return null;
        }
        finally {
            // Closing bos also closes fos, so the later calls on fos act on a closed stream and
            // any error from them is ignored.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                }
                catch(Exception e) {
                    outputLogInfo(e);
                    deleteFirmwareFile(outFile.getPath());
                    ret = null;
                }
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                }
                catch(Exception e) {
                    //eat exception.
                }
            }
        }

        return ret;
    }

    /**
     * Copies the file at sendFilePath into a single-part multipart/form-data body in the cache
     * directory and returns the new file's path, or null on null arguments or any failure.
     */
    public String createFirmwareFileWithMultiPart(Context context, String sendFilePath, String outFileName) {
        String ret = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        if ((context == null) || (sendFilePath == null) || (outFileName == null)) {
            return  ret;
        }

        ret = context.getCacheDir().toString() + "/" + outFileName;

        // If an old file exists, delete the file.
        File outFile = new File(ret);
        if (outFile.exists() == true) {
            if (outFile.delete() == false) {
                outputLogInfo();
                return  null;
            }
        }

        try {
            if (outFile.createNewFile() == false) {
                outputLogInfo();
                return  null;
            }

            // Body layout: "--" plus the boundary, a Content-Disposition line with field name
            // fname and filename outFileName, Content-Type and Content-Transfer-Encoding lines, a
            // blank line, the raw file bytes, then CRLF, "--", the boundary and "--" with a final
            // CRLF; every header line ends in CRLF as multipart requires.
            FileOutputStream fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);

            // Boundary
            bos.write(String.format("--%s\r\n", BOUNDARY).getBytes("UTF-8"));
            bos.write(String.format("Content-Disposition: form-data; name=\"fname\"; filename=\"%s\"\r\n", outFileName).getBytes("UTF-8"));
            bos.write("Content-Type: application/octet-stream\r\n".getBytes("UTF-8"));
            bos.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes("UTF-8"));

            // A missing or unreadable source file throws here and is handled by the catch below.
            bis = new BufferedInputStream(new FileInputStream(sendFilePath), BUFFER_SIZE);

            // Contents
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int read_size = bis.read(buffer);
                if (read_size == -1) {
                    break;
                }
                bos.write(buffer, 0, read_size);
            }

            // Boundary
            bos.write(String.format("\r\n--%s--\r\n", BOUNDARY).getBytes("UTF-8"));
        }
        catch(Exception e) {
            // On failure the partial output is removed so no truncated body is left behind; update
            // then sees null and throws, and the finally block still closes both streams.
            if (outFile.exists() == true) {
                if (outFile.delete() == false) {
                    outputLogInfo();
                }
            }
            ret = null;
            outputLogInfo(e);
            return  ret;
        }
        finally {
            if (bis != null) {
                try {
                    bis.close();
                }
                catch(Exception e) {
                    //eat exception.
                }
            }
            // A flush or close error means the body may be incomplete, so the file is deleted and
            // null is returned.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                }
                catch(Exception e) {
                    outputLogInfo(e);
                    deleteFirmwareFile(outFile.getPath());
                    ret = null;
                }
            }
        }

        return  ret;
    }

    /**
     * Null is logged and ignored, and a missing file is not treated as an error, so update can
     * call this more than once for the same path.
     */
    public void deleteFirmwareFile(String filePath) {
        if (filePath == null) {
            outputLogInfo();
            return;
        }

        File firmwareFile = new File(filePath);
        if (firmwareFile.exists() == true) {
            if (firmwareFile.delete() == false) {
                outputLogInfo();
            }
        }
    }
}
