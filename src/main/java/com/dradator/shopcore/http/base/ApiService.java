/*
 * Retrofit endpoint definitions for generic requests, where each call takes its URL at run time.
 * The GET, POST and multipart calls return the body as a String, while DELETE, PUT, the downloads
 * and the XML post return the raw ResponseBody. Each overload with a key sends it in a Domain-Name
 * request header.
 */
package com.dradator.shopcore.http.base;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import io.reactivex.rxjava3.core.Observable;

public interface ApiService {

    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> map);

    @GET
    Observable<String> get(@Header("Domain-Name") String key, @Url String url, @QueryMap Map<String, String> map);

    @POST
    Observable<String> postBody(@Url String url, @Body RequestBody body);

    @POST
    Observable<String> postBody(@Header("Domain-Name") String key, @Url String url, @Body RequestBody body);

    /**
     * The path is inserted already encoded, so slashes in url are kept rather than escaped; the
     * same holds for put below.
     */
    @DELETE("{url}")
    Observable<ResponseBody> delete(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, String> map);

    @PUT("{url}")
    Observable<ResponseBody> put(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, String> map);


    @Multipart
    @POST
    Observable<String> postBodyFile(@Url String url, @Part List<MultipartBody.Part> parts);

    @Multipart
    @POST
    Observable<String> postBodyFile(@Header("Domain-Name") String key, @Url String url, @Part List<MultipartBody.Part> parts);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("Domain-Name") String key, @Url String fileUrl);

    //专用xml
    @XmlConverter
    @POST
    Observable<ResponseBody> postXml(@Header("Domain-Name") String key, @Url String url, @Body RequestBody reqBody);

}
