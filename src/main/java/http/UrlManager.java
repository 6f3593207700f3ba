/*
 * Rewrites where outgoing requests go. putDomain and setGlobalDomain fill a name-to-HttpUrl map,
 * and the interceptor from getInterceptor reads that map on every request. The static enabled flag
 * turns the rewriting off for all instances at once.
 */
package http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Domain hub: while enabled, its interceptor sends each request to the domain named in the
 * request's "Domain-Name" header (the header is removed), or else to the global domain.
 */
public final class UrlManager {
    public static final String DOMAIN_NAME_HEADER = "Domain-Name";
    public static final String GLOBAL_DOMAIN_NAME = "globalDomainName";

    public static boolean enabled = true;

    public final Map<String, HttpUrl> domainNameHub = new HashMap<>();

    private final Interceptor interceptor = chain -> chain.proceed(processRequest(chain.request()));

    /**
     * The nested holder creates the shared instance only when INSTANCE is first read.
     */
    public static final class Holder {
        public static final UrlManager INSTANCE = new UrlManager();
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public void setGlobalDomain(String url) {
        putDomain(GLOBAL_DOMAIN_NAME, url);
    }

    /** A url that does not parse (such as a blank one) leaves the name unset. */
    public void putDomain(String name, String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            domainNameHub.put(name, httpUrl);
        }
    }

    private Request processRequest(Request request) {
        if (!enabled) {
            // While disabled, the Domain-Name header stays on the request as it was sent.
            return request;
        }
        String domainName = request.header(DOMAIN_NAME_HEADER);
        Request.Builder builder = request.newBuilder();
        HttpUrl domain;
        if (!TextUtils.isEmpty(domainName)) {
            domain = domainNameHub.get(domainName);
            // The header is removed even when its name has no entry; the request then keeps its
            // own host.
            builder.removeHeader(DOMAIN_NAME_HEADER);
        } else {
            domain = domainNameHub.get(GLOBAL_DOMAIN_NAME);
        }
        if (domain == null) {
            return builder.build();
        }
        // Only the scheme, host and port change; the request's path and query stay, and a path
        // inside the stored domain is not added.
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme()).host(domain.host()).port(domain.port()).build();
        return builder.url(url).build();
    }
}
