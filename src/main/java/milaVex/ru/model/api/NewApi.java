package milaVex.ru.model.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import milaVex.ru.model.GetObjectCallback;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts form parameters to the API and parses the JSON answer. Once set, the user token is sent
 * with every request as "user_token". Asynchronous callbacks run on the thread that made the
 * request (it needs a Looper); syncPost calls back on the calling thread before it returns.
 */
public class NewApi {

    private static final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static final SyncHttpClient syncClient = new SyncHttpClient();
    private static String userToken;

    protected static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Null stops sending a token.
     */
    public static void setUserToken(String token) {
        userToken = token;
    }

    /**
     * params may be null.
     */
    public <T> void post(String url, Map<String, String> params, GetObjectCallback<T> callback,
                         TypeToken<T> typeToken) {
        post(url, new RequestParams(params), createHandler(callback, typeToken.getType()));
    }

    /**
     * For worker threads: the callback has run when this returns.
     */
    public <T> void syncPost(String url, RequestParams params, GetObjectCallback<T> callback,
                             TypeToken<T> typeToken) {
        syncPost(url, params, createHandler(callback, typeToken.getType()));
    }

    public void syncPost(String url, RequestParams params, TextHttpResponseHandler handler) {
        params.put("user_token", userToken);
        syncClient.post(url, params, handler);
    }

    protected void post(String url, RequestParams params, TextHttpResponseHandler handler) {
        // RequestParams skips a null value, so no token is sent until one is set.
        params.put("user_token", userToken);
        asyncClient.post(url, params, handler);
    }

    protected <T> T parse(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * A transport error, an HTTP error status, an unparsable body or a null result calls
     * onFailure.
     */
    protected <T> TextHttpResponseHandler createHandler(final GetObjectCallback<T> callback,
                                                        final Type type) {
        return new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T result;
                try {
                    result = parse(responseString, type);
                } catch (JsonParseException e) {
                    result = null;
                }
                if (result == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(result);
                }
            }
        };
    }
}
