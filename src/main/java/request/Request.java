/*
 * Builds the whole multipart body in memory when Volley asks for it. Parameters are written as
 * parts in the order they were added, each opened by the boundary line. File parts carry a file
 * name and a content type and are streamed from disk, while text parts carry their UTF-8 bytes.
 * Subclasses supply response parsing and delivery.
 */
package request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Volley request that sends its parameters as multipart/form-data: a parameter whose value is
 * the path of an existing file is sent as that file's content, any other as a text field.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    /**
     * One boundary per request, used both in the content type header and in every part, so the two
     * always match.
     */
    private final String boundary = "----Boundary" + System.nanoTime();
    /**
     * LinkedHashMap keeps the parts in insertion order, and adding a name twice replaces the
     * earlier value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Every value is tested as a path, so a text value that happens to name an
                // existing file is sent as that file's content.
                File file = new File(param.getValue());
                StringBuilder head = new StringBuilder("--" + boundary + "\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
                if (file.isFile()) {
                    // The type is guessed from the extension, for example "meal.jpg" gives
                    // image/jpeg. An unknown extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
                }
                // A blank line (CRLF CRLF) ends the part headers, and the content follows.
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read no longer returns a positive count.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    out.write(param.getValue().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary carries a trailing "--" to end the body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a read failure is wrapped in one.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }
}
