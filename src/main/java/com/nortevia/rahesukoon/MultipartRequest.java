/*
 * Volley request whose body is built by hand as multipart/form-data. Subclasses override getParams
 * for text fields and getFileParams for files, and getBody writes each of them as a part between
 * boundary delimiters. getBodyContentType announces the same boundary field, so the header and the
 * body agree. A successful response goes unparsed, with its cache headers read, to the listener
 * given at construction.
 */
package com.nortevia.rahesukoon;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends getParams() as form fields and getFileParams() as file parts of one multipart/form-data
 * body, and hands the raw NetworkResponse to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Computed once per instance from the clock, so the Content-Type header and every delimiter in
     * the body carry the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name. None by default.
     */
    protected Map<String, FilePart> getFileParams() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Part headers and field text are encoded with Volley's params encoding.
        Charset charset = Charset.forName(getParamsEncoding());

        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text field becomes a delimiter line, a Content-Disposition line with its
                // name, an empty line, then the value and CRLF.
                write(outputStream, (TWO_HYPHENS + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END
                        + entry.getValue() + LINE_END).getBytes(charset));
            }
        }

        Map<String, FilePart> files = getFileParams();
        if (files != null) {
            for (Map.Entry<String, FilePart> entry : files.entrySet()) {
                FilePart file = entry.getValue();
                // File parts add filename and Content-Type headers before the empty line. The raw
                // bytes follow, and a CRLF ends the part before the next delimiter.
                write(outputStream, (TWO_HYPHENS + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getFileName() + "\"" + LINE_END
                        + "Content-Type: " + file.getMimeType() + LINE_END
                        + LINE_END).getBytes(charset));
                write(outputStream, file.getContent());
                write(outputStream, LINE_END.getBytes(charset));
            }
        }

        // The closing delimiter ends with two hyphens. It is written even when both maps are null,
        // which gives a body with no parts.
        write(outputStream, (TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(charset));
        return outputStream.toByteArray();
    }

    private static void write(ByteArrayOutputStream outputStream, byte[] bytes) {
        outputStream.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Callers read the status code and data bytes from the NetworkResponse themselves.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body: its file name, bytes and mime type.
     */
    public static class FilePart {

        private String fileName;
        private byte[] content;
        private String mimeType;

        public FilePart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
