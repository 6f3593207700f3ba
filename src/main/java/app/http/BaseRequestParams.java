/*
 * An OkHttp interceptor that gathers a request's query parameters and url-encoded form fields into
 * one sorted map. The subclass turns that map into headers through buildHeaders, and the request
 * is sent on with them.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that buildHeaders makes from a request's parameters (its query and form fields,
 * sorted by name) to each request. A header whose name is empty is not sent.
 */
public abstract class BaseRequestParams<T> implements Interceptor {

    public abstract HashMap buildHeaders(TreeMap params);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A TreeMap orders by name, so ?b=2&a=1 reaches buildHeaders as {a=1, b=2}.
        TreeMap<String, String> params = new TreeMap<>();
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            // queryParameter returns the first value of a repeated name.
            params.put(name, url.queryParameter(name));
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                // A form field replaces a query parameter of the same name, because it is put
                // later.
                params.put(form.name(i), form.value(i));
            }
        }
        Request.Builder builder = request.newBuilder();
        for (Object entry : buildHeaders(params).entrySet()) {
            Map.Entry<?, ?> header = (Map.Entry<?, ?>) entry;
            if (!TextUtils.isEmpty(String.valueOf(header.getKey())) && header.getValue() != null) {
                // header() replaces any header of that name already on the request; entries with a
                // null value never get here.
                builder.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
        }
        return chain.proceed(builder.build());
    }
}
