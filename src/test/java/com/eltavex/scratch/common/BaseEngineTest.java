/*
 * Replaces the SecurityHttpClient singleton with one that returns a fixed Response, then runs
 * ApiEngine requests through both of its execute overloads and collects the first result. answer()
 * installs the fake, call() builds an engine and subscribes, and tearDown puts the real client
 * back. The test checks that a response with no HTTP response inside, or with an empty body, comes
 * out as a ResultInfo with code 708 rather than as an error.
 */
package com.eltavex.scratch.common;

import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.common.network.ApiEngine;
import com.google.gson.reflect.TypeToken;
import com.sc.securityhttp.domain.ResultInfo;
import com.sc.securityhttp.net.client.SecurityHttpClient;
import com.sc.securityhttp.net.entry.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scratch SDK's HTTP engine: answers it cannot use come out as failure results. */
@RunWith(RobolectricTestRunner.class)
public class BaseEngineTest {

    private static final String URL = "http://server.example/api/card/index";
    /**
     * Captured when each test instance is created, before answer() replaces the singleton, so
     * tearDown can restore it.
     */
    private final SecurityHttpClient real = SecurityHttpClient.getInstance();

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SecurityHttpClient.class, "instance", real);
    }

    /** Every request, the log upload included, gets this answer. */
    private static void answer(Response response) {
        // Both send methods are overridden, so plain and secure calls, and the log upload, all get
        // the same answer.
        ReflectionHelpers.setStaticField(SecurityHttpClient.class, "instance", new SecurityHttpClient() {
            @Override
            public Response sendRequest(String url, Map<String, String> params, Map<String, String> headers, boolean retry200) {
                return response;
            }

            @Override
            public Response sendSecureRequest(String url, Map<String, String> params, Map<String, String> headers,
                                              boolean retry200, boolean mustKey, boolean extracted) {
                return response;
            }
        });
    }

    private static ResultInfo<JSONObject> call(boolean secure) {
        ApiEngine<JSONObject> engine = ApiEngine.create(RuntimeEnvironment.getApplication());
        // A TypeToken carries the generic ResultInfo<JSONObject> type that the engine parses into.
        Type type = new TypeToken<ResultInfo<JSONObject>>() {
        }.getType();
        // secure chooses the seven-argument execute, which goes through sendSecureRequest, and
        // otherwise the four-argument one.
        Observable<ResultInfo<JSONObject>> call = secure ? engine.execute(URL, type, null, null, false, false, false)
                : engine.execute(URL, type, null, false);
        // The result can be delivered on another thread, so the list is synchronized and polled.
        List<ResultInfo<JSONObject>> results = Collections.synchronizedList(new ArrayList<>());
        call.subscribe(results::add);
        assertTrue(TestSupport.waitFor(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void aMissingResponseOrAnEmptyBodyIsAFailureResult() {
        // The body is valid JSON, but the wrapped OkHttp response is null, and that alone yields
        // 708 on both paths.
        answer(new Response(200, "{\"code\":1,\"msg\":\"ok\"}", null));
        assertEquals(708, call(false).getCode());
        assertEquals(708, call(true).getCode());

        // OkHttp's Response.Builder needs a request, protocol, code and message before build
        // succeeds.
        okhttp3.Response ok = new okhttp3.Response.Builder().request(new Request.Builder().url(URL).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        // With a real OkHttp response present, an empty body still yields 708.
        answer(new Response(200, "", ok));
        assertEquals(708, call(false).getCode());
    }
}
