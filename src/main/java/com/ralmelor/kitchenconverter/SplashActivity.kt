/*
 * A plain View-based start screen that shows its layout briefly, then hands off to the converter
 * activity.
 */
package com.ralmelor.kitchenconverter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/** Shows the cup for a moment, then opens the converter. */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // After one second on the main looper, it starts MainActivity and finishes itself, so Back
        // cannot return to the splash.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 1000)
    }
}
