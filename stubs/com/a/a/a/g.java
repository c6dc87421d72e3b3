package com.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the password lock dialog library, which no registry serves: a dialog with a
 * password field under the names the app calls. A typed password goes to the callback's
 * a(g, String), which answers through k(boolean); giving up calls g_().
 */
public class g {

    private final b_2 callback;
    private final AlertDialog dialog;
    private final EditText password;

    private g(Activity activity, String title, boolean cancelable) {
        callback = (b_2) activity;
        password = new EditText(activity);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(password)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.g_();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.g_();
                    }
                })
                .show();
        // Set after show, so that a wrong password leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.a(g.this, password.getText().toString());
            }
        });
    }

    /** Whether the typed password was right. */
    public void k(boolean right) {
        if (right) {
            dialog.dismiss();
            callback.f_();
        } else {
            password.setText("");
            password.setError("Wrong password");
        }
    }

    /** The builder: activity (the callback), title, request code, cancelable, then a() shows. */
    public static class a_2 {
        private Activity activity;
        private String title;
        private boolean cancelable = true;

        public a_2 a(Activity activity) {
            this.activity = activity;
            return this;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 a(int requestCode) {
            return this;
        }

        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public g a() {
            return new g(activity, title, cancelable);
        }
    }

    /** The stage of the lock. */
    public enum c_2 {
    }

    /** What the activity answers. */
    public interface b_2 {
        void a(g frag, c_2 stage);

        void a(g frag, String password);

        void f_();

        void g_();
    }
}
