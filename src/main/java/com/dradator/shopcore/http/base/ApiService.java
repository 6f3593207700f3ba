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

import response.ResponseCall;

/**
 * Retrofit endpoints. Overloads that take key send it in a "Domain-Name" header; the other
 * overloads send no such header.
 */
public interface ApiService {

    @GET
    ResponseCall<String> get(@Url String url, @QueryMap Map<String, String> map);

    @GET
    ResponseCall<String> get(@Header("Domain-Name") String key, @Url String url, @QueryMap Map<String, String> map);

    @POST
    ResponseCall<String> postBody(@Url String url, @Body RequestBody body);

    @POST
    ResponseCall<String> postBody(@Header("Domain-Name") String key, @Url String url, @Body RequestBody body);

    @DELETE("{url}")
    ResponseCall<ResponseBody> delete(@Path("url") String url, @QueryMap Map<String, String> map);

    @PUT("{url}")
    ResponseCall<ResponseBody> put(@Path("url") String url, @QueryMap Map<String, String> map);


    @Multipart
    @POST
    ResponseCall<String> postBodyFile(@Url String url, @Part List<MultipartBody.Part> parts);

    @Multipart
    @POST
    ResponseCall<String> postBodyFile(@Header("Domain-Name") String key, @Url String url, @Part List<MultipartBody.Part> parts);

    @Streaming
    @GET
    ResponseCall<ResponseBody> download(@Url String fileUrl);

    @Streaming
    @GET
    ResponseCall<ResponseBody> download(@Header("Domain-Name") String key, @Url String fileUrl);

    //专用xml
    @MultiConverters$Xml
    @POST
    ResponseCall<ResponseBody> postXml(@Header("Domain-Name") String key, @Url String url, @Body RequestBody reqBody);

}
