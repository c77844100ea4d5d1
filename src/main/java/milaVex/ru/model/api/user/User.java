package milaVex.ru.model.api.user;

/**
 * User as returned by user/get.php.
 */
public class User {
    private String login;

    public String getLogin() {
        return login;
    }
}
