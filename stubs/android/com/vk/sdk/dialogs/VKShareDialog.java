/*
 * Stand-in for the VK SDK's VKShareDialog (not served by Maven Central): an AlertDialog that shows
 * the text and the attached link with "Send" and "Cancel" buttons. There is no VK server here, so
 * nothing is posted: "Send" reports onVkShareComplete with post id 0, and "Cancel" or dismissing
 * the dialog (back, outside touch) reports onVkShareCancel. The setters keep plain fields, which a
 * re-created dialog (after a configuration change) no longer has; it then shows empty text and
 * reports to no listener.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private CharSequence text;
    private String linkTitle;
    private String linkUrl;
    private VKShareDialogListener listener;

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        if (text != null) {
            message.append(text);
        }
        if (linkUrl != null) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            if (linkTitle != null && !linkTitle.equals(String.valueOf(text))) {
                message.append(linkTitle).append('\n');
            }
            message.append(linkUrl);
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onVkShareComplete(0);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onVkShareCancel();
        }
    }
}
