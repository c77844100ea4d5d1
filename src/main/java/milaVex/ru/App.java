package milaVex.ru;

import android.app.Application;

import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.db.Database;
import milaVex.ru.util.AuthenticationUtils;

/**
 * Sets up the database, the image loader and the stored user token before any screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Database.init(this);
        ImageLoaderHelper.init(this);
        NewApi.setUserToken(AuthenticationUtils.getUserToken(this));
    }
}
