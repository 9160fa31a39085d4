/*
 * Stand-in for libVLC: dialogs libVLC asks the app to show (questions, logins, progress, error
 * messages) and the app's callbacks for them, set per library instance.
 */
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.ILibVLC;

public abstract class Dialog {
    private final String title;
    private final String text;
    private Object context;

    Dialog(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public static void setCallbacks(ILibVLC libVLC, Callbacks callbacks) {
        ((LibVLC) libVLC).dialogCallbacks = callbacks;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Object getContext() {
        return context;
    }

    public void dismiss() {
    }

    public interface Callbacks {
        void onDisplay(ErrorMessage dialog);

        void onDisplay(LoginDialog dialog);

        void onDisplay(QuestionDialog dialog);

        void onDisplay(ProgressDialog dialog);

        void onCanceled(Dialog dialog);

        void onProgressUpdate(ProgressDialog dialog);
    }

    public static class ErrorMessage extends Dialog {
        ErrorMessage(String title, String text) {
            super(title, text);
        }
    }

    public static class QuestionDialog extends Dialog {
        QuestionDialog(String title, String text) {
            super(title, text);
        }
    }

    public static class LoginDialog extends Dialog {
        LoginDialog(String title, String text) {
            super(title, text);
        }
    }

    public static class ProgressDialog extends Dialog {
        ProgressDialog(String title, String text) {
            super(title, text);
        }
    }
}
