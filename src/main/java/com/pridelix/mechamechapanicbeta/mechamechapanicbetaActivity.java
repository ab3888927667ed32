package com.pridelix.mechamechapanicbeta;

import android.os.Bundle;

import com.calderix.CaldeRix;

public class mechamechapanicbetaActivity extends CaldeRix {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
		// Runs only after super.onCreate, which Android requires to be called first.
		startGame();
    }
}
