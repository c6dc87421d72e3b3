package de.a.a.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Stand-in for the app-rating prompt library, which no registry serves. a() counts the
 * launches in the preferences and says whether to ask now; c() builds the dialog. Once it is
 * answered, it asks no more.
 */
public class a_2 {

    private static final int LAUNCHES_BEFORE_ASKING = 5;
    private final Context context;
    private final SharedPreferences prefs;

    public a_2(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean a() {
        int launches = prefs.getInt("rate_launches", 0) + 1;
        prefs.edit().putInt("rate_launches", launches).apply();
        return !prefs.getBoolean("rate_answered", false) && launches >= LAUNCHES_BEFORE_ASKING;
    }

    public Dialog c() {
        return new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("rate_answered", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("rate_answered", true).apply();
                    }
                })
                .setNeutralButton("Later", null)
                .create();
    }
}
