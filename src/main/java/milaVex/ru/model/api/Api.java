/*
 * Swaps the generic Gson parsing of NewApi for two subclass hooks. parse ignores the Type, gets an
 * object from parseJsonObject, completes it with prepareObject and returns it.
 */
package milaVex.ru.model.api;

import com.loopj.android.http.RequestParams;

import milaVex.ru.model.GetObjectCallback;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of APIs whose subclass decides how every answer is parsed (parseJsonObject) and completed
 * (prepareObject).
 */
public abstract class Api extends NewApi {

    protected abstract <T> T parseJsonObject(String json);

    protected abstract <T> void prepareObject(T object);

    public <T> void post(String url, Map<String, String> params, GetObjectCallback<T> callback) {
        // A null Type is passed because the parse override below never reads it.
        post(url, new RequestParams(params), createHandler(callback, null));
    }

    @Override
    protected <T> T parse(String json, Type type) {
        T object = parseJsonObject(json);
        // A null object skips prepareObject, and createHandler then reports it as a failure.
        if (object != null) {
            prepareObject(object);
        }
        return object;
    }
}
