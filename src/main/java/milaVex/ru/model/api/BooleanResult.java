package milaVex.ru.model.api;

/**
 * Answer of the form {"success": true}. A missing key reads as false.
 */
public class BooleanResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
