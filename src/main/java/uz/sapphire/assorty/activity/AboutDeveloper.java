/*
 * Shows the about_developer layout and nothing more; the screen keeps no state and sets no
 * listeners of its own.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.os.Bundle;

import uz.sapphire.assorty.R;

/**
 * The developers' info text.
 */
public class AboutDeveloper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_developer);
    }
}
