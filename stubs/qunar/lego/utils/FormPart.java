// Stand-in for the in-house HTTP library qunar.lego.utils (not served): one part of a multipart form.
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormPart {
    final String name;
    final String value;
    final String filePath;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public FormPart(String name, String value) {
        this(name, value, null, null);
    }

    public FormPart(String name, String filePath, String contentType) {
        this(name, null, filePath, contentType);
    }

    private FormPart(String name, String value, String filePath, String contentType) {
        this.name = name;
        this.value = value;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
