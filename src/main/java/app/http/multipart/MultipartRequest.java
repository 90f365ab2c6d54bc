/*
 * Builds a multipart/form-data body for Volley from string parameters and file parts and returns
 * the response as text. getBody writes each text parameter, then each file part, split by a
 * boundary taken from the construction time, and getBodyContentType announces that same boundary.
 * Subclasses supply content through getParams and getFileParts, as NetworkTask does with an
 * anonymous subclass. Responses are decoded by the header charset and handed to the listeners
 * given to the constructor.
 */
package app.http.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MultipartRequest extends Request<String> {
    /**
     * Hex of the construction time in milliseconds, e.g. 1000 ms gives "3e8"; getBody and
     * getBodyContentType both use this field, so the header and body delimiters match.
     */
    private final String boundary = Long.toHexString(System.currentTimeMillis());


    /**
     * Only name and bytes are set here; contentType stays null, so writeFilePart writes no
     * Content-Type line for these parts.
     */
    public class FilePart {
        private String fileName;
        private byte[] bytes;
        private String contentType;

        public FilePart(String name, byte[] byteArray) {
            fileName = name;
            bytes = byteArray;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public String getFileName() {
            return fileName;
        }

        public String getContentType() {

            return contentType;
        }
    }

    private Response.Listener<String> successListener;
    private Response.ErrorListener errorListener;


    public MultipartRequest(int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // The error listener goes to the base class and is kept here too; deliverResponse and
        // deliverError call the stored listeners directly.
        super(method, url, errorListener);

        this.successListener = successListener;
        this.errorListener = errorListener;

    }

    /**
     * One part: boundary line, Content-Disposition with field and file name, optional
     * Content-Type, blank line, the bytes, then CRLF.
     */
    private void writeFilePart(DataOutputStream dataOutputStream, FilePart filePart, String key) throws IOException {
        dataOutputStream.writeBytes("--" + boundary + "\r\n");
        dataOutputStream.write(("Content-Disposition:form-data;name=\"" + key + "\";filename=\"" + filePart.getFileName() + "\"\r\n").getBytes("utf-8"));
        if (filePart.getContentType() != null && !filePart.getContentType().trim().isEmpty()) {
            dataOutputStream.writeBytes("Content-Type:" + filePart.getContentType() + "\r\n");
        }
        dataOutputStream.writeBytes("\r\n");

        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(filePart.getBytes());
        // Copies through a buffer of at most 1 MiB; for an empty array the first read yields no
        // bytes, the loop is skipped and the part body stays empty.
        int bufferSize = Math.min(fileInputStream.available(), 1048576);
        byte[] buffer = new byte[bufferSize];

        int size = fileInputStream.read(buffer, 0, bufferSize);

        while (size > 0) {

            dataOutputStream.write(buffer, 0, bufferSize);

            bufferSize = Math.min(fileInputStream.available(), 1048576);
            size = fileInputStream.read(buffer, 0, bufferSize);
        }

        dataOutputStream.writeBytes("\r\n");
    }

    private void writeTextPart(DataOutputStream dataOutputStream, String key, String parameter) throws IOException {
        dataOutputStream.writeBytes("--" + boundary + "\r\n");
        dataOutputStream.write(("Content-Disposition:form-data;name=\"" + key + "\"\r\n").getBytes("utf-8"));
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write(parameter.getBytes("utf-8"));
        dataOutputStream.writeBytes("\r\n");
    }

    private void writeFileParts(DataOutputStream dataOutputStream, Map<String, FilePart> multiPartMap) throws IOException {
        for (Map.Entry<String, FilePart> multiPart : multiPartMap.entrySet()) {
            writeFilePart(dataOutputStream, multiPart.getValue(), multiPart.getKey());
        }
    }

    /**
     * The third argument, which getBody passes getParamsEncoding() into, appears only in the
     * exception message.
     */
    private void writeTextParts(DataOutputStream dataOutputStream, Map<String, String> params, String boundary) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + boundary, e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            // Decodes with the charset named in the response headers, falling back to the platform
            // default if that name is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        successListener.onResponse(response);
    }

    /**
     * Returns null here, so a plain MultipartRequest sends only text parts; NetworkTask's
     * anonymous subclass overrides it to supply the files.
     */
    protected Map<String, FilePart> getFileParts() {

        return null;
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bos);

        try {

            // Text parts are written before file parts, each map in its own iteration order; null
            // or empty maps add nothing.
            Map<String, String> parameters = getParams();
            if (parameters != null && parameters.size() > 0) {
                writeTextParts(dataOutputStream, parameters, getParamsEncoding());
            }

            Map<String, FilePart> data = getFileParts();
            if (data != null && data.size() > 0) {
                writeFileParts(dataOutputStream, data);
            }

            // Closing delimiter; with no parameters and no files the body is just this line.
            dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, once its stack trace is printed.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }


}
