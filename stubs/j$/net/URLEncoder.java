// Stand-in for the name that Android's desugaring gives java.net.URLEncoder; hands on to it.
package j$.net;

import java.io.UnsupportedEncodingException;

public class URLEncoder {

    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        return java.net.URLEncoder.encode(s, enc);
    }
}
