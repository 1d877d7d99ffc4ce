// The start (README): the local server, then the app as Android starts it (App, then the launcher SplashActivity) under
// Robolectric. Given -Demail= and -Dpassword= it signs in through the app's own sign-in screen. It prints the visible
// screen's texts and writes a screenshot to target/app-start.png.
package com.jalverel.helpontour

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.support.clickText
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.startNextActivity
import com.jalverel.helpontour.support.waitForText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the whole start as one Robolectric test; NATIVE graphics mode lets the decor view really
 * draw into the bitmap saved at the end.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        var activity = launchApp(login = null)
        val email = System.getProperty("email")
        // Sign-in runs only when an email property is given and the launch has not already reached
        // MainActivity; otherwise the screen reached at launch is the one reported.
        if (email != null && activity !is MainActivity) {
            if (ArtistConfig.shared.displayWelcomePage) clickText("Continue")
            clickText(ArtistConfig.shared.home.signinButtonText)
            // The first two EditTexts in view-tree order are taken as email and password; a screen
            // with fewer than two makes the indexing throw.
            val fields = activity.window.decorView.descendants().filterIsInstance<EditText>().toList()
            fields[0].setText(email)
            fields[1].setText(System.getProperty("password").orEmpty())
            waitForText(System.getProperty("password").orEmpty())
            // Presses the last shown PrimaryButton in tree order; last throws if no such button is
            // shown.
            activity.window.decorView.descendants().last { it is PrimaryButton && it.isShown }.performClick()
            // The activity the click started replaces the launched one, so the printout and
            // screenshot show the screen after sign-in.
            activity = startNextActivity()
        }
        // The sleep gives background work time to finish; idle then runs what it posted to the
        // main looper before the screen is read.
        Thread.sleep(500)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Screen: ${activity.javaClass.simpleName}")
        activity.window.decorView.descendants().filter { it is android.widget.TextView && it.isShown }.forEach { println("  ${(it as android.widget.TextView).text}") }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the root has not been laid out
        // and its width or height is 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates the target folder so the output stream can open the PNG file.
        File("target").mkdirs()
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/app-start.png")
    }
}
