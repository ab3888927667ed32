/*
 * Launch activity that starts the game and hands each lifecycle, back-key, activity-result,
 * configuration and saved-state callback to the shared GCSocial instance.
 */
package com.pridelix.mechamechapanicbeta;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cloud.eltetor.GCSocial;

import com.calderix.CaldeRix;

public class mechamechapanicbetaActivity extends CaldeRix {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GCSocial is started with this activity after base setup and before startGame.
        GCSocial.get().start(this);
       
		startGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GCSocial.get().onResume();
    }

    @Override
    protected void onPause() {
        // GCSocial pauses before the base class, the reverse of onResume.
        GCSocial.get().onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A true result means GCSocial consumed the press, so the default back handling is
        // skipped.
        if (!GCSocial.get().onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All codes are passed on unfiltered.
        GCSocial.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GCSocial.get().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // GCSocial receives the same Bundle after the base state is written.
        GCSocial.get().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GCSocial.get().onRestoreInstanceState(savedInstanceState);
    }
}
