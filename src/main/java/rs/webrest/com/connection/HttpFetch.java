/*
 * Gives blocking HTTP helpers for strings and images. Every method opens its own connection,
 * writes an optional request body, reads the whole response into a StringBuilder and, for the
 * image methods, decodes it into a Bitmap. Failures are caught inside each method and show up as
 * an empty or partial string or a null bitmap. The exception is postJsonUrlI, which turns
 * interrupted I/O into InterruptedException. No instance state is shared between calls, and all
 * calls block on network I/O, so they belong off the main thread.
 */
package rs.webrest.com.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

/****************************************************************************
 ***  A global class for getting HTTP request for passed url              ***
 ****************************************************************************/

public class HttpFetch {

    String TAG = "connection.HttpFetch";

    /**
     * Copies the body one byte at a time into a buffer and decodes it. The result is null when the
     * request fails or when BitmapFactory cannot read the bytes as an image. No timeout is set
     * here.
     */
    public Bitmap getImgUrl(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            if (conn != null && conn.getInputStream() != null) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int i = in.read();
                while (i != -1) {
                    baos.write(i);
                    i = in.read();
                }
                in.close();
                byte[] arr = baos.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        return bitmap;
    }

    /**
     * POSTs a JSON body with a 10-second connect timeout. It expects a quoted XML string whose
     * first base64Binary element holds the image as base64.
     */
    public Bitmap imageUrl(String urlCh, String postRequest) {
        Bitmap bitmap = null;
        byte[] decodedString = null;
        StringBuilder sb = new StringBuilder();
        try {

            URL url = new URL(urlCh);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            HttpURLConnection urlConn = (HttpURLConnection) conn;
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("content-type", "application/json");

            OutputStreamWriter wr = new OutputStreamWriter(
                    urlConn.getOutputStream());
            wr.write(postRequest);
            wr.flush();

            if (conn != null && conn.getInputStream() != null) {
                InputStreamReader in = new InputStreamReader(
                        conn.getInputStream(), Charset.defaultCharset());

                BufferedReader br = new BufferedReader(in);
                int cp;
                char[] b1 = new char[1024];
                while ((cp = br.read(b1)) != -1)
                    sb.append(b1, 0, cp);
                br.close();

                String response = sb.toString();

                // response is a quoted XML string holding the base64 image
                String out = response.substring(1, response.length() - 1);
                Document doc = StatMethod.getDomElement(out);
                NodeList nl = doc.getElementsByTagName("base64Binary");
                String res = StatMethod.getElementValue(nl
                        .item(0));
                // Base64 text turns into raw image bytes here. Undecodable text throws, which is
                // logged, and the result is null.
                decodedString = Base64.decode(res, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);
            }
        } catch (Exception e) {
            System.out.println("Exception----->>>>    " + e);
            Log.e(TAG, e.toString());
        }
        return bitmap;
    }

    /**
     * Same request as imageUrl, but the response is treated as bare base64. Every double quote is
     * removed, so "\"QUJD\"" becomes QUJD before it is decoded.
     */
    public Bitmap imageUrl1(String urlCh, String postRequest) {
        Bitmap bitmap = null;
        byte[] decodedString = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlCh);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            HttpURLConnection urlConn = (HttpURLConnection) conn;
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("content-type", "application/json");
            OutputStreamWriter wr = new OutputStreamWriter(
                    urlConn.getOutputStream());
            wr.write(postRequest);
            wr.flush();
            if (conn != null && conn.getInputStream() != null) {
                InputStreamReader in = new InputStreamReader(
                        conn.getInputStream());
                BufferedReader br = new BufferedReader(in);
                int cp;
                char[] b1 = new char[1024];
                while ((cp = br.read(b1)) != -1)
                    sb.append(b1, 0, cp);
                br.close();
                String response = sb.toString();
                String res1 = response.replaceAll("\"", "");
                decodedString = Base64.decode(res1.getBytes(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);
            }
        } catch (Exception e) {
            System.out.println("Exception----->>>>    " + e);
            Log.e(TAG, e.toString());
        }
        return bitmap;
    }

    /**
     * Sends param as a form-urlencoded body in UTF-8 bytes with a 3-second connect timeout.
     * HttpURLConnection throws IOException from getInputStream on 4xx and 5xx statuses, so those
     * return an empty string.
     */
    public String postMapUrl(String url, String param) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoOutput(true); // must be true!
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "UTF-8");

            // POST body to request...
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(param.getBytes("UTF-8"));

            // Read response
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream(), Charset.defaultCharset());
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            dos.close();
            in.close();
        } catch (MalformedURLException e) {
            StatMethod.sendCrashlytics(e);
        } catch (IOException e) {
            StatMethod.sendCrashlytics(e);
        }
        return sb.toString();
    }

    /**
     * POSTs with no body at all and returns the response text, or "" on any I/O error.
     */
    public String postBlankUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(StatVar.volleyTimeOut);
            // Read response
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream(), Charset.defaultCharset());
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            in.close();
        } catch (MalformedURLException e) {
            StatMethod.sendCrashlytics(e);
        } catch (IOException e) {
            StatMethod.sendCrashlytics(e);
        }
        return sb.toString();
    }

    /**
     * POSTs param as a JSON body and returns the raw response text. The connect timeout is
     * StatVar.volleyTimeOut.
     */
    public String postJsonUrl(String url, String param) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty("content-type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoOutput(true); // must be true!
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(StatVar.volleyTimeOut);
            // POST body to request...
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(param);
            wr.flush();
            // Read response
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream(), Charset.defaultCharset());
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            wr.close();
            in.close();
        } catch (MalformedURLException e) {
            StatMethod.sendCrashlytics(e);
        } catch (IOException e) {
            StatMethod.sendCrashlytics(e);
        }
        return sb.toString();
    }

    /**
     * Same as postJsonUrl, plus an Authorization header of "Bearer " followed by the token. A null
     * token is sent as "Bearer null".
     */
    public String postJsonUrlPort(String url, String param, String token) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty("content-type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoOutput(true); // must be true!
            conn.setRequestProperty("Authorization",
                    "Bearer " + token);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(StatVar.volleyTimeOut);
            // POST body to request...
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(param);
            wr.flush();

            // Read response
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream(), Charset.defaultCharset());
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            wr.close();
            in.close();
        } catch (MalformedURLException e) {
            StatMethod.sendCrashlytics(e);
        } catch (IOException e) {
            StatMethod.sendCrashlytics(e);
        }
        return sb.toString();
    }

    /**
     * SocketTimeoutException is a subclass of InterruptedIOException, so a timeout here surfaces
     * as InterruptedException to the caller, just like an interrupted read. A malformed URL is
     * only logged.
     */
    public String postJsonUrlI(String url, String param) throws InterruptedException {
        StringBuilder sb = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty("content-type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoOutput(true); // must be true!
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(StatVar.volleyTimeOut);
            // POST body to request...
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(param);
            wr.flush();
            // Read response
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream(), Charset.defaultCharset());
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            wr.close();
            in.close();
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            if (e instanceof InterruptedIOException) {
                throw new InterruptedException();
            }
            StatMethod.sendCrashlytics(e);
        }

        return sb.toString();
    }

    /**
     * Reads the reply as UTF-8 and unwraps one JSON layer. A body of "\"{\\\"a\\\":1}\"" becomes
     * {"a":1}, and an object or array is re-serialized. If the parse fails, the raw text read so
     * far is returned. An empty body returns "".
     */
    public String postUrl(String urlStr, String param) {

        StringBuilder sb = new StringBuilder();
        String res = "";

        try {

            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(StatVar.volleyTimeOut);
            conn.setRequestProperty("content-type", "application/json");

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(param);
            wr.flush();

            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BufferedReader br = new BufferedReader(in);
            int cp;
            char[] b1 = new char[1024];
            while ((cp = br.read(b1)) != -1)
                sb.append(b1, 0, cp);
            br.close();
            wr.close();
            in.close();
            res = sb.toString();

            res = new JSONTokener(res).nextValue().toString();
        } catch (MalformedURLException e) {
            StatMethod.sendCrashlytics(e);

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        return res;
    }

    /**
     * Plain GET with a 10-second connect timeout. Any failure is logged and the text read so far,
     * often "", is returned.
     */
    public String getUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            URL gd = new URL(url);
            URLConnection obj = gd.openConnection();
            if (obj != null) {
                obj.setConnectTimeout(10000);
            }
            InputStreamReader in = null;
            if (obj != null && obj.getInputStream() != null) {
                in = new InputStreamReader(
                        obj.getInputStream(), Charset.defaultCharset());
                BufferedReader br = new BufferedReader(in);
                int cp;
                char[] b1 = new char[1024];
                while ((cp = br.read(b1)) != -1)
                    sb.append(b1, 0, cp);
                br.close();
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return sb.toString();
    }

    /**
     * Same as getUrl, but the caller sets the connect timeout in milliseconds. Per URLConnection,
     * 0 means wait indefinitely.
     */
    public String getUrl1(String url, int con) {
        StringBuilder sb = new StringBuilder();
        try {
            URL gd = new URL(url);
            URLConnection obj = gd.openConnection();
            if (obj != null) {
                obj.setConnectTimeout(con);
            }
            InputStreamReader in = null;
            if (obj != null && obj.getInputStream() != null) {
                in = new InputStreamReader(
                        obj.getInputStream(), Charset.defaultCharset());
                BufferedReader br = new BufferedReader(in);
                int cp;
                char[] b1 = new char[1024];
                while ((cp = br.read(b1)) != -1)
                    sb.append(b1, 0, cp);
                br.close();
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return sb.toString();
    }

    public String getMyIP() {
        String ip = "";
        try {
            ip = getUrl(Url.local("http://ifcfg.me/ip"));
            ip = ip.replaceAll("\\n", "");
            ip = ip.replaceAll("\\r", "");
        } catch (Exception e) {
            Log.e("getMyIP", e.toString());
        }
        return ip;
    }
}
