// Stand-in for the in-house HTTP library qunar.lego.utils (not served): request headers.
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeader {
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
