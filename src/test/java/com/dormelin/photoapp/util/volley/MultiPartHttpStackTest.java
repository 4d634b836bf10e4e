package com.dormelin.photoapp.util.volley;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MultiPartHttpStackTest {

    @Test
    public void postsEveryStringAndFilePartAsParseableMultipart() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final String[] contentType = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                contentType[0] = exchange.getRequestHeaders().getFirst("Content-Type");
                InputStream in = exchange.getRequestBody();
                for (int b; (b = in.read()) != -1; ) received.write(b);
                byte[] answer = "<ok/>".getBytes("utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            File photo = File.createTempFile("photo ç", ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 13, 10, 0, 45, 45});
            out.close();
            StringMultiPartRequest request = new StringMultiPartRequest(Request.Method.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", null, null);
            request.addStringUpload("filetype", "image");
            request.addStringUpload("checksum", "1a2b");
            request.addFileUpload("file", photo);

            HttpResponse response = new MultiPartHttpStack(false).executeRequest(request,
                    Collections.<String, String>emptyMap());

            assertEquals(200, response.getStatusCode());
            assertEquals("multipart/form-data; boundary=xxxxxxxxteste", contentType[0]);
            Map<String, String> parts = new LinkedHashMap<String, String>();
            String body = new String(received.toByteArray(), "ISO-8859-1");
            String[] chunks = body.split("--xxxxxxxxteste");
            assertEquals("--\r\n", chunks[chunks.length - 1]);
            for (int i = 1; i < chunks.length - 1; i++) {
                String chunk = chunks[i];
                int split = chunk.indexOf("\r\n\r\n");
                String headers = new String(chunk.substring(0, split).getBytes("ISO-8859-1"), "utf-8");
                String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
                String filename = headers.contains("filename=") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + ":" : "";
                parts.put(name, filename + chunk.substring(split + 4, chunk.length() - 2));
            }
            Map<String, String> expected = new LinkedHashMap<String, String>();
            expected.put("filetype", "image");
            expected.put("checksum", "1a2b");
            expected.put("file", photo.getName() + ":" + new String(new byte[] {(byte) 0xFF, (byte) 0xD8, 13, 10, 0, 45, 45}, "ISO-8859-1"));
            assertEquals(expected, parts);
        } finally {
            server.stop(0);
        }
    }
}
