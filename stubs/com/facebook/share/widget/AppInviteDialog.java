package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Facebook's app invite dialog: it keeps and logs each invite it shows. */
public class AppInviteDialog {
    public static final List<AppInviteContent> shown = new CopyOnWriteArrayList<AppInviteContent>();

    public static boolean canShow() {
        return true;
    }

    /**
     * Only keeps and logs; the real one opens a dialog.
     */
    public static void show(Activity activity, AppInviteContent content) {
        shown.add(content);
        Log.i("AppInviteDialog", content.applinkUrl + " " + content.previewImageUrl);
    }
}
