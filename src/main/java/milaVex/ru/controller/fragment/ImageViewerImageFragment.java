/*
 * Shows one image full-screen and lets the user save it as a JPEG in the public Pictures folder.
 * onCreate reads the image path from the arguments and enables the options menu. onCreateView
 * finds the image and loading views. onResume starts loading the image into the image view and
 * hides the loading indicator when the load is cancelled, fails or completes. The Save menu item
 * writes whatever bitmap the image view currently holds, so saving only works once a load has put
 * a bitmap drawable there.
 */
package milaVex.ru.controller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import milaVex.ru.R;
import milaVex.ru.controller.helper.ImageLoaderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// Фрагмент отображающий изображение на весь экран
public class ImageViewerImageFragment extends Fragment
{

    //----------------------------------------------------------------------------------------------
    private String imageUrl;//адрес картинки
    private View vLayout;
    private View vLoading;//вид индикатора загрузки
    private ImageView ivImage;//вид с картинкой

    //----------------------------------------------------------------------------------------------
    // методы работы с данными
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Извлекает данные из Bundle arguments
    private void extractArguments()
    {
        // The creator must supply arguments; without them getArguments() returns null and this
        // line throws.
        Bundle arguments = getArguments();
        // This is a relative path; onResume prepends the fixed base address before loading.
        imageUrl = arguments.getString("ImagesViewer_KEY_IMAGE_URL");
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        extractArguments();
        // Without this flag onCreateOptionsMenu is never called for this fragment, and the Save
        // item does not appear.
        setHasOptionsMenu(true);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.image_viewer_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        vLayout = inflater.inflate(R.layout.image_screen, null);
        ivImage = (ImageView) vLayout.findViewById(R.id.image);
        vLoading = vLayout.findViewById(R.id.loading);
        return vLayout;
    }

    //----------------------------------------------------------------------------------------------
    // Обрабатывает нажатие на кнопку в Option Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.save:
                saveImage();
                // Returning true marks the menu event as handled, so it does not propagate
                // further.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //----------------------------------------------------------------------------------------------
    // сохранение изображения во внешнюю память
    private void saveImage()
    {
        String state = Environment.getExternalStorageState();
        // Writing is attempted only when external storage is mounted; any other state just shows
        // the failure toast.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // Images go into a subfolder named after the app. If mkdirs fails, createNewFile
            // throws below, and the catch reports the failure.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            directory.mkdirs();
            // The name has one-second resolution. Two saves within the same second give the same
            // name; createNewFile then returns false, and the stream overwrites the earlier file.
            SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyyyy_HHmmss");
            String strDate = sdfDate.format(new Date());
            String imageFileName = "image_" + strDate + ".jpg";
            try
            {
                File outFile = new File(directory, imageFileName);
                outFile.createNewFile();
                // try-with-resources closes the stream before the success toast and the scan
                // request.
                try (FileOutputStream fOutStream = new FileOutputStream(outFile.getAbsolutePath()))
                {
                    // If the image has not loaded, the drawable may be null or not a
                    // BitmapDrawable. The resulting exception is caught below and shown as a
                    // failure toast.
                    BitmapDrawable bmpDrawable = (BitmapDrawable) ivImage.getDrawable();
                    Bitmap bitmap = bmpDrawable.getBitmap();
                    // Quality 90 on the 0–100 JPEG scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutStream);
                }
                Toast.makeText(getActivity(), R.string.saving_image_success, Toast.LENGTH_SHORT).show();
                // Asks the media scanner to index the new file so that gallery apps can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(outFile));
                getActivity().sendBroadcast(intent);

            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), R.string.saving_image_failure, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getActivity(), R.string.saving_image_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume()
    {
        // Loading starts on every resume, so the image is requested again each time the fragment
        // returns to the foreground.
        ImageLoaderHelper.loadImageForImageViewer(getActivity(), ivImage, "https://www.newsportal.example/" + imageUrl, new ImageLoadingListener()
        {
            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                // Callbacks can arrive after the fragment is detached or while its activity is
                // finishing; in that case the views are left alone.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                vLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                vLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                vLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
            }
        });
        super.onResume();
    }

}
