/*
 * Tracks a forced-update flag in default SharedPreferences, tied to the installed versionName.
 * setMiseAJour records the flag against the current version. verifMiseAJour then launches
 * MiseAJourActicity and returns true while the stored version still equals the installed one. Once
 * an update changes the installed version, it clears the flag, stores the new version and returns
 * false.
 */
package com.lordeza.module_mise_a_jour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MiseAJour {

    public static boolean verifMiseAJour(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String version = sp.getString(context.getString(R.string.version_app), "");

        // Stays "" if the package lookup throws, so the comparisons below then run against an
        // empty version.
        String newVersion = "";
        try {
            newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On first run the current version is stored, but the local version stays "", so a flag
        // already set here is treated as an update and cleared.
        if (version.length() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(context.getString(R.string.version_app), newVersion);
            editor.commit();
        }

        //Si mise à jour obligatoire
        if (sp.getString(context.getString(R.string.maj_obligatoire), "").length() > 0) {

            //Si version (anciennement en cache) mise à jour par Google store
            if (!version.equals(newVersion)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(context.getString(R.string.maj_obligatoire), "");
                editor.putString(context.getString(R.string.version_app), newVersion);
                editor.commit();
            }
            else {
                Log.e("maj", "maj obligatoire not ok");
                Intent intent = new Intent(context, MiseAJourActicity.class);
                // NEW_TASK is needed because the context passed in may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }

        return false;
    }

    public static void setMiseAJour(Context context, boolean obligatoire) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String version = sp.getString(context.getString(R.string.version_app), "");
        String newVersion = "";
        try {
            newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the version changed, only the new version is stored and the obligatoire argument is
        // ignored; otherwise the flag becomes "true" or is emptied.
        if (!version.equals(newVersion)) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(context.getString(R.string.version_app), newVersion);
            editor.commit();
        }

        else {
            SharedPreferences.Editor editor = sp.edit();
            if (obligatoire)
                editor.putString(context.getString(R.string.maj_obligatoire), String.valueOf(obligatoire));
            else
                editor.putString(context.getString(R.string.maj_obligatoire), "");
            editor.commit();
        }
    }
}
