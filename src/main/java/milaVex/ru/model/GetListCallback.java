/*
 * Receives a list result on success, or a failure signal without details.
 */
package milaVex.ru.model;

import java.util.List;

public interface GetListCallback<T> {
    void onSuccess(List<T> result);
    void onFailure();
}
