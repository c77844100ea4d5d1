/*
 * Reacts to the outcome of the VK share dialog for NewsItemActivity: a completed share shows a
 * short success toast in the activity, and a cancel is only logged through the activity's logger.
 */
package milaVex.ru.controller.activity;

import android.widget.Toast;

import com.vk.sdk.dialogs.VKShareDialog;

import milaVex.ru.R;

class NewsItemVkShareListener implements VKShareDialog.VKShareDialogListener {

    final NewsItemActivity activity;

    NewsItemVkShareListener(NewsItemActivity activity) {
        this.activity = activity;
    }

    public void onVkShareComplete(int count) {
        Toast.makeText(activity, R.string.vk_share_success, Toast.LENGTH_SHORT).show();
    }

    public void onVkShareCancel() {
        NewsItemActivity.logger.d("Share cancel");
    }
}
