// Stand-in for com.sc.securityhttp.net.client.SecurityHttpClient of the "securityhttp" client
// library, which the project cannot obtain. Written from its caller (BaseEngine): a plain okhttp
// POST with no encryption layer.
package com.sc.securityhttp.net.client;

import android.text.TextUtils;

import com.sc.securityhttp.domain.GoagalInfo;
import com.sc.securityhttp.net.a.a;
import com.sc.securityhttp.net.entry.Response;
import com.sc.securityhttp.net.request.HttpRequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Every request is a POST with an application/x-www-form-urlencoded body made of the default
 * parameters (com.sc.securityhttp.net.a.a.j) and then the call's params, which win on the same
 * name; null values are left out. Headers: the common ones from HttpRequestSigner.addHeaders, then
 * the call's headers, which win on the same name. okhttp's default proxy selector honours the
 * http.proxyHost / http.proxyPort system properties.
 */
public class SecurityHttpClient {

    private static volatile SecurityHttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    public static SecurityHttpClient getInstance() {
        if (instance == null) {
            synchronized (SecurityHttpClient.class) {
                if (instance == null) {
                    instance = new SecurityHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the request once; with retry200 an answer whose HTTP status is not 200 is asked for
     * once more and the second answer is returned.
     */
    public Response sendRequest(String url, Map<String, String> params, Map<String, String> headers, boolean retry200) throws IOException {
        return send(url, params, headers, retry200, false);
    }

    /**
     * As sendRequest. mustKey: the request may only go out while the library holds a key (else
     * IOException). extracted: the answer is asked for gzip-compressed and unpacked here.
     */
    public Response sendSecureRequest(String url, Map<String, String> params, Map<String, String> headers,
                                      boolean retry200, boolean mustKey, boolean extracted) throws IOException {
        if (mustKey && TextUtils.isEmpty(GoagalInfo.get().publicKey)) {
            throw new IOException("no key for a secure request to " + url);
        }
        return send(url, params, headers, retry200, extracted);
    }

    private Response send(String url, Map<String, String> params, Map<String, String> headers,
                          boolean retry200, boolean gzip) throws IOException {
        Map<String, String> fields = a.defaultParams();
        if (params != null) {
            fields.putAll(params);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey() != null && field.getValue() != null) {
                form.add(field.getKey(), field.getValue());
            }
        }
        FormBody body = form.build();

        Map<String, String> allHeaders = new LinkedHashMap<>();
        HttpRequestSigner.addHeaders(allHeaders);
        if (headers != null) {
            allHeaders.putAll(headers);
        }
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : allHeaders.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (gzip) {
            request.header("Accept-Encoding", "gzip");
        }
        Request built = request.build();

        int attempts = retry200 ? 2 : 1;
        Response answer = null;
        for (int i = 0; i < attempts; i++) {
            okhttp3.Response response = client.newCall(built).execute();
            answer = new Response(response.code(), readBody(response, gzip), response);
            if (answer.code == 200) {
                break;
            }
        }
        return answer;
    }

    private static String readBody(okhttp3.Response response, boolean gzip) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return "";
        }
        try {
            if (gzip && "gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                InputStream in = new GZIPInputStream(body.byteStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                Charset charset = body.contentType() != null && body.contentType().charset() != null
                        ? body.contentType().charset() : Charset.forName("UTF-8");
                return new String(out.toByteArray(), charset);
            }
            return body.string();
        } finally {
            body.close();
        }
    }
}
