/*
 * Shows the tutorial layout. Tapping its start button opens MainActivity and finishes this screen,
 * so Back from the catalog does not return to the tutorial.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import uz.sapphire.assorty.R;

/**
 * Shown instead of MainActivity on the first launch. Its button leads on to the catalog.
 */
public class Tutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            }
        });
    }
}
