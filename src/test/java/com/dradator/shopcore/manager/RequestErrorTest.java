/*
 * Sends three failing requests to the test shop server through ShopRequest and checks how each
 * failure surfaces. An unknown path reaches BaseCallback.onFailure with code -1 and the HTTP
 * message. A login without an openId reaches LoginSubscriber's error handler with the server's
 * message. A direct delete throws an HttpException whose request kept its multi-segment path.
 */
package com.dradator.shopcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.http.BaseCallback;
import app.http.ObservableSchedulers;
import app.http.TypeReferenceMapper;
import okhttp3.FormBody;
import retrofit2.HttpException;
import shop.request.ShopRequest;
import support.Shop;

/** A failed request reaches onFailure; a reply whose status is an error reaches onError(code, msg). */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorTest {
    @Test
    public void failuresReachCallbacks() {
        ShopRequest http = ShopRequest.getInstance();
        // Slot 0 takes the outcome of the first request and slot 1 the login's; each stays null
        // until its callback runs.
        String[] result = new String[2];
        http.requestData("api/missing", null, new BaseCallback(Shop.start()) {
            @Override
            public TypeReference<?> getTypeReference() {
                return new TypeReference<Object>() {};
            }

            @Override
            public void onNext(Object o) {
                // Marks an unexpected success, which the startsWith check below would then reject.
                result[0] = "next";
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = code + " " + msg;
            }
        });
        // the login without an openId: the server answers status 400
        LoginSubscriber login = new LoginSubscriber(AccountManager.getInstance(),
                (code, msg) -> result[1] = code + " " + msg, Shop.start());
        // The login call is built from the api service, the reply mapper and the schedulers
        // transformer, and the mapper parses the reply with the subscriber's type reference.
        http.getApiService().postBody("api/usercenter/cloudapilogin", new FormBody.Builder().build())
                .compose(new TypeReferenceMapper(http, login.getTypeReference()))
                .compose(new ObservableSchedulers<>()).subscribe(login);
        Shop.waitFor(() -> result[0] != null && result[1] != null);
        // The 404 is reported as -1 with the exception's message, and result[0] doubles as the
        // assertion message.
        assertTrue(result[0], result[0].startsWith("-1 HTTP 404"));
        // The status-400 reply is also reported as -1, with the server's message passed through.
        assertEquals("-1 openId is required", result[1]);

        // a relative path of several segments keeps its slashes
        HttpException e = assertThrows(HttpException.class,
                () -> http.getApiService().delete("api/missing/one", new HashMap<>()).blockingFirst());
        // encodedPath shows that the slashes were not escaped to %2F when the path went into the
        // URL.
        assertEquals("/api/missing/one", e.response().raw().request().url().encodedPath());
    }
}
