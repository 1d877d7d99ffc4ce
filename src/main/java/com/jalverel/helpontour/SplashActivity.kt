/*
 * Shows the splash screen and runs the app's startup chain before handing off to MainActivity. The
 * remote app configuration is fetched first, then the archive at its archiveUrl is downloaded,
 * then at most one credentials migration runs, and only then is MainActivity started. Each step
 * continues in the previous step's success callback, and each failure shows a dialog whose Retry
 * button repeats only the failed step. When the chain ends, the string extras of the launching
 * intent are passed on and a local broadcast announces the end of preloading.
 */
package com.jalverel.helpontour

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnknownError
import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.Requests.AppConfigurationRequest
import com.jalverel.helpontour.API.Requests.AppConfigurationRequestImpl
import com.jalverel.helpontour.Extensions.applyUIConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.jalverel.helpontour.migrations.MigrationFromShawnTokenManager
import com.jalverel.helpontour.migrations.MigrationToTokensManager
import java.net.URI

class SplashActivity : AppCompatActivity() {

    val migrationToTokensManager = MigrationToTokensManager(App.credentialsStore)
    val migrationFromShawnTokenManager = MigrationFromShawnTokenManager(
        this, App.credentialsStore)

    /**
     * hasBeenInitialized can only be changed from inside this class, and onCreate sets it to true
     * as its first step.
     */
    companion object Constants {
        var hasBeenInitialized: Boolean = false
            private set

        // This is the action of the local broadcast sent by proceedToTheApp after MainActivity is
        // started.
        val PRELOADING_COMPLETE_EVENT = "PRELOADING_COMPLETE_EVENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        hasBeenInitialized = true

        // Set before the layout is inflated, so its views use it.
        setTheme(R.style.AppTheme)

        // It runs again after the archive is downloaded, once the shared artist config has been
        // reloaded.
        applyUIConfig()

        setContentView(R.layout.splash_screen_layout)

        // Views are looked up inside the root child of the content frame
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            ?.findViewById<ImageView>(R.id.splash_layout_bg_id)?.setImageDrawable(
                DrawableBuilder.getImage("splash_screen_bg")
            )
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            ?.findViewById<ImageView>(R.id.splash_layout_logo_id)?.setImageDrawable(
                DrawableBuilder.getImage("logo")
            )

        super.onCreate(savedInstanceState)

        loadConfiguration { config ->

            loadConfigArchive(url = config.archiveUrl) {
                // The token migration is checked first. If it is needed, the other migration is
                // not checked in this run, even if it is also needed.
                when {
                    migrationToTokensManager.migrationNeeded -> migrateToTokens { proceedToTheApp() }
                    migrationFromShawnTokenManager.migrationNeeded -> migrateFromShawnToken { proceedToTheApp() }
                    else -> proceedToTheApp()
                }
            }

        }

    }

    /**
     * Only String values are copied. Bundle.getString returns null for a value of any other type,
     * so extras that are not strings are dropped.
     */
    private fun Intent.addExtrasFromBundle(bundle: Bundle) {
        bundle.keySet()?.forEach { key ->
            val str = bundle.getString(key)
            if (str != null) {
                putExtra(key, str)
            }
        }
    }

    private fun loadConfigArchive(url: String, onComplete: () -> Unit) {

        // The download calls back on an OkHttp thread; the dialogs and the start of MainActivity
        // need the main thread.
        App.artistConfigurationRepository.downloadConfigurationArchive(
            url, { runOnUiThread {
                // The shared config is reloaded before the UI config is applied again, so the
                // remaining screens use the downloaded archive.
                ArtistConfig.reloadSharedConfig()
                applyUIConfig()
                onComplete.invoke()

            } }, { runOnUiThread {
                displayErrorDialog(ApiUnknownError()) {
                    // On Retry, the download runs again with the same url and the same
                    // continuation.
                    loadConfigArchive(url, onComplete)
                }
            } }
        )
    }

    private fun loadConfiguration(onComplete: (AppConfiguration) -> Unit) {
        val urlString = this.resources.getString(R.string.app_config_url)
        // Resolving "/" keeps the scheme, host and port and drops the path. NetworkService gets
        // this root, while the full urlString is passed to execute.
        val baseUrl = URI(urlString).resolve("/").toString()

        val requester = AppConfigurationRequestImpl(NetworkService(baseUrl, null, null))
        requester.execute(urlString, object : AppConfigurationRequest.Completion {
            override fun failure(error: ApiError) {
                displayErrorDialog(error) {
                    loadConfiguration(onComplete)
                }
            }

            override fun success(appConfiguration: AppConfiguration?) {
                appConfiguration?.let {
                    // The configuration is stored in the shared slot before the chain continues,
                    // so later steps and screens can read it.
                    AppConfiguration.shared = it
                    onComplete(it)
                } ?: run {
                    displayErrorDialog(ApiUnknownError()) {
                        loadConfiguration(onComplete)
                    }
                }
            }

        })
    }

    private fun migrateToTokens(onComplete: () -> Unit) {
        migrationToTokensManager.migrate(
            {
                onComplete.invoke()

            }, { error ->
                displayErrorDialog(error) {
                    migrateToTokens(onComplete)
                }
            })
    }

    private fun migrateFromShawnToken(onComplete: () -> Unit) {
        migrationFromShawnTokenManager.migrate(
            {
                onComplete.invoke()
            }, { error ->
                displayErrorDialog(error) {
                    migrateFromShawnToken (onComplete)
                }
            })
    }

    private fun displayErrorDialog(error: ApiError, onRetry: () -> Unit) {
        // No dialog is built for an activity that is finishing, and in that case the chain stops
        // here.
        if (this.isFinishing) {
            return
        }

        val alertDialogBuilder = AlertDialog.Builder(this)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setMessage(error.description)
        // Retry is the dialog's only button, and it restarts only the step that failed.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry") { dialog, _ ->
            dialog.dismiss()
            onRetry()
        }

        alertDialog.show()
    }

    private fun proceedToTheApp() {
        val intent = Intent(this, MainActivity::class.java).apply {

            // The launching intent's extras are copied onto the new intent through
            // addExtrasFromBundle.
            this@SplashActivity.intent.extras?.let { bundle ->

                addExtrasFromBundle(bundle)
            }
        }

        startActivity(intent)
        // The broadcast is sent after startActivity and finish, and it uses the application
        // context.
        finish()
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(Intent(PRELOADING_COMPLETE_EVENT))
    }

}
