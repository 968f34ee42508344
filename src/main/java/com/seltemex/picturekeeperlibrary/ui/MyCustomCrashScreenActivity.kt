/*
 * Shows the crash details that CustomActivityOnCrash puts in its launch intent and offers a
 * restart. The stack-trace view gets every error detail read from that intent, and the restart
 * button reads the library config from the same intent.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.seltemex.picturekeeperlibrary.databinding.ActivityMyCustomCrashScreenBinding

class MyCustomCrashScreenActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMyCustomCrashScreenBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyCustomCrashScreenBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        val errorDetails = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)
        binding.textViewStackTrace.text = errorDetails
        binding.buttonRestartApp.setOnClickListener {
            val config = CustomActivityOnCrash.getConfigFromIntent(intent)
            // If the intent carries no config, the value is null and the button click does
            // nothing.
            config?.let { CustomActivityOnCrash.restartApplication(this, it) }
        }
    }
}
