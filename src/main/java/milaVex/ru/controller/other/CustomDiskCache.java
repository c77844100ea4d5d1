/*
 * Builds an unlimited image disk cache whose file names combine the uri hash with the uri's last
 * path segment, and whose clear removes only entries that match nothing in a keep-list. create
 * picks the primary cache directory and a uil-images reserve directory, then constructs the cache;
 * clear lists only the top level of the primary directory.
 */
package milaVex.ru.controller.other;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CustomDiskCache extends UnlimitedDiscCache{

    private static final String[] DELETE_EXCEPTIONS = {"adcamp", "ic_"};
    public CustomDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

    public static CustomDiskCache create(Context context) {
        File reserveCacheDir = createReserveDiskCacheDir(context);
        File cacheDirectory = StorageUtils.getCacheDirectory(context);
        FileNameGenerator fileNameGenerator = new FileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                // The file name is the uri's hash and everything after the last slash, e.g.
                // ".../img/a.png" gives "<hash>_a.png", so urls ending in the same name keep
                // files of their own. With no slash, lastIndexOf is -1 and the whole uri is kept.
                return imageUri.hashCode() + "_" + imageUri.substring(imageUri.lastIndexOf("/") + 1);
            }
        };
        return new CustomDiskCache(cacheDirectory, reserveCacheDir, fileNameGenerator);
    }

    private static File createReserveDiskCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File individualDir = new File(cacheDir, "uil-images");
        // If the subdirectory neither exists nor can be created, the plain cache directory from
        // the call above serves as the reserve.
        if (individualDir.exists() || individualDir.mkdir()) {
            cacheDir = individualDir;
        }
        return cacheDir;
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                boolean delete = true;
                for(String exception : DELETE_EXCEPTIONS){
                    // A match on any fragment is enough; the loop keeps scanning, but the flag
                    // cannot flip back to true.
                    if(f.getName().contains(exception)){
                        delete = false;
                    }
                }
                if(delete){
                    f.delete();
                }
            }
        }
    }
}
