/*
 * Sits between the raw reply text and a BaseCallback. Each text is first read as a BaseResponse to
 * check its status, then parsed again whole into typeReference's type. An exception thrown in map
 * ends the stream, and BaseCallback.onError turns a ServerException into onError(code, msg).
 */
package app.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.http.base.ServerException;
import com.dradator.shopcore.model.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Turns a reply's text into the TypeReference's type; a reply that is empty or not a success
 * (BaseResponse status) becomes a ServerException.
 */
public final class TypeReferenceMapper implements ObservableTransformer<String, Object> {
    public final HttpClient httpClient;
    public final TypeReference<?> typeReference;

    public TypeReferenceMapper(HttpClient httpClient, TypeReference<?> typeReference) {
        this.httpClient = httpClient;
        this.typeReference = typeReference;
    }

    @Override
    public ObservableSource<Object> apply(Observable<String> upstream) {
        return upstream.map(text -> {
            BaseResponse response = HttpClient.parseBaseResponse(text);
            if (response == null) {
                // The code -1 here is the same code BaseCallback gives to other failures.
                throw new ServerException(-1, "empty response", text);
            }
            if (!response.isSuccess()) {
                // The raw text goes with the exception along with status and msg.
                throw new ServerException(response.status, response.msg, text);
            }
            return JSON.parseObject(text, typeReference.getType());
        });
    }
}
