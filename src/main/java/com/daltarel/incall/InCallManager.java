/*
 * Holds the single incoming-call window that is shown at a time. showIncomingCall first closes any
 * earlier window and builds a new floating one. It fills in the number and, when the contacts have
 * a match, the name and contact address, then starts the animation and shows the window. The
 * window's close and answer actions both end in dismiss, which stops the animation, hides the
 * window and drops it, so a later dismiss does nothing.
 */
package com.daltarel.incall;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.daltarel.incall.ui.InCallFloatView;
import com.daltarel.incall.ui.InCallView;
import com.ox.component.AppContext;

import java.io.File;

/**
 * Shows and hides the incoming-call window.
 */
public class InCallManager {

    /**
     * The window covers the screen and status bar and takes touches, so its buttons act.
     */
    public static boolean useFullCover = true;

    private static InCallManager instance;

    /**
     * The window on screen, or null when none is shown.
     */
    private InCallView inCallView;
    private InCallSessionListener sessionListener;

    public static synchronized InCallManager getInstance() {
        if (instance == null) {
            instance = new InCallManager();
        }
        return instance;
    }

    /**
     * A new window for each call, with the caller's number, the contact's name and photo when the
     * contacts have them, and the chosen style animating.
     */
    public void showIncomingCall(String number) {
        // Closes a window still open from an earlier call, so two never stack.
        dismiss();
        final Context context = AppContext.getContext();
        inCallView = new InCallFloatView(context);
        inCallView.setActionListener(new InCallView.ActionListener() {
            @Override
            public void onClose() {
                dismiss();
            }

            @Override
            public void onAnswer() {
                // Answering needs the answer-calls permission; a refusal or any other runtime
                // failure is printed, and the window still closes.
                try {
                    ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        String name = null;
        String contactUri = null;
        // The number is URI-encoded so that characters such as + or # survive in the lookup path.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // A null cursor is allowed here, and try-with-resources skips closing it.
        try (Cursor cursor = context.getContentResolver().query(lookup,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first match is used; with no match, or when the query fails, name and
            // contactUri stay null and are passed on as null.
            if (cursor != null && cursor.moveToFirst()) {
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)).toString();
                name = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        inCallView.setInCallNumber(number);
        inCallView.setInCallName(name);
        inCallView.setCallerUri(contactUri);
        // Started before showWindow, so the style is already moving when the window appears.
        inCallView.startAnimation(0, 0);
        inCallView.showWindow();
    }

    public void dismiss() {
        if (inCallView != null) {
            inCallView.stopAnimation();
            inCallView.hideWindow();
            inCallView = null;
        }
    }

    public InCallSessionListener getSessionListener() {
        return sessionListener;
    }

    /**
     * The folder of the unzipped call-style plugins and their downloads.
     */
    public String getPluginRootDir() {
        // Only builds the path under the app's files folder; the folder is not created here.
        return new File(AppContext.getContext().getFilesDir(), "incall_plugins").getPath();
    }

    /**
     * Told of the call's course and of the window.
     */
    public interface InCallSessionListener {
        void onIncomingCall(String number);

        void onCallAnswered();

        void onCallIdle();

        void onWindowShown();

        void onWindowHidden();

        void start();

        void stop();
    }
}
