/*
 * Abstract-class form of the same list success-or-failure callback.
 */
package milaVex.ru.model;

import java.util.List;

public abstract class GetListCallback2<T> {
    public abstract void onSuccess(List<T> result);
    public abstract void onFailure();
}
