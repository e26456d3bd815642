package it.evnetor.dizionarizanichelli;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry activity that immediately forwards the user to {@link Main}.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launches the Main activity
        navigateToMainActivity();

    }

    /**
     * Navigates to the Main activity.
     * {@code SplashActivity} is no longer needed, we call {@code finish()} here.
     */
    private void navigateToMainActivity(){

        Intent intent = new Intent( this, Main.class );
        startActivity( intent );
        finish();

    }
}
