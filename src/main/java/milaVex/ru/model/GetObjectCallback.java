/*
 * Receives one object result on success, or a bare failure signal.
 */
package milaVex.ru.model;

public interface GetObjectCallback<T> {
    void onSuccess(T result);
    void onFailure();
}
