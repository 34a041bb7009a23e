/*
 * Shows a full-screen splash layout, then a background thread waits three seconds, starts
 * MainActivity and finishes the splash.
 */
package com.solvevia.high_school_zombi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Сплэш экран при запуске игры
 */
public class splash_screen extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**
         * делаем на три секунды задержку
         */
        Thread myThread = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(3000);
                    // Skips the launch if the splash is closing or being recreated for a
                    // configuration change; the recreated instance starts its own timer, so
                    // MainActivity opens only once.
                    if (isFinishing() || isChangingConfigurations()) {
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back does not
                    // return to it.
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        myThread.start();
    }
}
