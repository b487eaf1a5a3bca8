// Stand-in for ksoap2's HttpTransportSE: POSTs the envelope's SOAP 1.1 request with its
// SOAPAction header and has the envelope parse the answer.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Unlike the library's call, which accepts any SoapEnvelope, this one takes only a
     * SoapSerializationEnvelope, whose createRequest and parseResponse build the request and read
     * the answer.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequest().getBytes(StandardCharsets.UTF_8);
        URL address = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setRequestProperty("Connection", "close");
        int status;
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            status = connection.getResponseCode();
        } catch (ConnectException e) {
            // Worded as Android's own HTTP stack words it; the app's callers look for this text.
            throw new IOException("failed to connect to " + address.getHost() + " (port " + address.getPort() + "): " + e.getMessage(), e);
        }
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.parseResponse(in);
        } finally {
            connection.disconnect();
        }
    }
}
