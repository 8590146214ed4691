/*
 * Downloads a URL's body as text with a blocking HttpURLConnection request.
 */
package net.syrorio.universalradio.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

  public static String fetch(final String url) {
    String str = null;
    InputStream in;
    URL urlObj;
    ByteArrayOutputStream out;
    int b;
    byte[] bytes;
    HttpURLConnection connection = null;
    try {
      urlObj = new URL(url);
      connection = (HttpURLConnection) urlObj.openConnection();
      // Returns null for any status other than 200 and for any exception, which is only printed;
      // the connection is disconnected in every case.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        in = connection.getInputStream();
        out = new ByteArrayOutputStream();
        while ((b = in.read()) != -1) {
          out.write(b);
        }
        bytes = out.toByteArray();
        // The bytes are decoded with the platform default charset.
        str = new String(bytes);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return str;
  }

}
