// Issue 6: the signed-out flow (welcome, home, sign in, sign up, email verification) and the private profile, driven
// through the app's own screens against the local server.
package com.jalverel.helpontour

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jalverel.helpontour.Components.BackButton
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.SelectButton
import com.jalverel.helpontour.Modules.Profile.Views.ProfileAvatarItemView
import com.jalverel.helpontour.Modules.Signup.LoginActivity
import com.jalverel.helpontour.Modules.privateProfile.PrivateProfileTurbolinksParser
import com.jalverel.helpontour.main_activity.openPrivateProfile
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.answerImagePick
import com.jalverel.helpontour.support.clickText
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.follow
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.shownViews
import com.jalverel.helpontour.support.startNextActivity
import com.jalverel.helpontour.support.tap
import com.jalverel.helpontour.support.visibleTexts
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignupProfileTest {
    /**
     * A getter rather than a stored value, so every read returns the TestServer.server current at
     * that moment, which is the instance fresh() restarted for this test.
     */
    private val server get() = TestServer.server

    /**
     * Runs before each test, so users, codes and attributes changed by an earlier test (a renamed
     * or deleted account, a new password) are not seen by the next.
     */
    @Before fun fresh() {
        TestServer.restart()
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due; the 600 ms default leaves
     * time for delayed UI work, while idle(0) runs only tasks already due.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Matches the hint exactly and takes the last shown field with it, so when two shown screens
     * both have, say, a "Username" field, the later one in shownViews order wins; with no match
     * the test fails with NoSuchElementException.
     */
    private fun field(hint: String) = shownViews().filterIsInstance<EditText>().last { it.hint?.toString() == hint }
    /**
     * Running the looper right after setText lets work posted in response to the change (such as
     * enabling or disabling Save) happen before the next step or assertion.
     */
    private fun type(hint: String, text: String) { field(hint).setText(text); idle(0) }
    /**
     * The text must match exactly and case matters, which is why the phone screen is pressed as
     * "UPDATE" while other screens use "Save".
     */
    private fun button(text: String) = shownViews().filterIsInstance<PrimaryButton>().last { it.text.toString() == text }
    private fun tap(text: String) {
        // The wait makes a tap on text that appears after a network round trip block until it
        // shows, instead of failing on the first look.
        idle(); waitUntil("\"$text\" shows") { shownViews().any { it is TextView && it.text.toString() == text } }
        // Exact, whole-text match; callers that find a row with waitForText pass its full text
        // back in so this comparison still matches.
        shownViews().filterIsInstance<TextView>().last { it.text.toString() == text }.tap()
    }
    /**
     * Clicks the PrimaryButton directly with performClick after idling, then runs work that is
     * already due, so a disabled button here still gets the click call.
     */
    private fun press(text: String) { idle(); button(text).performClick(); idle(0) }
    /**
     * Reads the user from the server's state by login; the !! fails the test at once if no such
     * user exists there.
     */
    private fun user(login: String) = server.state { userByLogin(login)!! }

    /** The signed-out app, past the welcome page, with [action] tapped on Home. */
    private fun home(action: String): Activity {
        // launchApp(null) starts without a signed-in user, which welcomeThenHome shows ends on
        // LoginActivity.
        val activity = launchApp(null)
        // Continue passes the welcome page, after which Home offers the Sign up and Sign in
        // actions.
        clickText("Continue")
        tap(action)
        return activity
    }

    private fun signIn(login: String, password: String) {
        // Fields are found by hint, so a change to a hint string in the layouts breaks these
        // helpers.
        type("Email or username", login)
        type("Password", password)
        press("Sign in")
    }

    /**
     * Fills every field except the country: signUp shows Sign up stays disabled until a country is
     * picked.
     */
    private fun signUpForm(username: String, email: String) {
        type("Username", username)
        type("Email", email)
        type("Password", "secret-pass")
        type("Postal code", "10115")
        // Ticks the last shown checkbox, the form's only box that the test has to tick before the
        // form can be sent.
        shownViews().filterIsInstance<CheckBox>().last().isChecked = true
        idle(0)
    }

    private fun openProfile(): MainActivity {
        // The default launchApp() starts signed in as the seeded test user, so the private profile
        // can open straight away.
        val main = launchApp() as MainActivity
        main.openPrivateProfile()
        // The profile shows the user's email once it has loaded, so this wait marks the screen as
        // ready.
        waitForText("test@helpontour.local")
        return main
    }

    @Test fun welcomeThenHome() {
        val activity = launchApp(null)
        assertTrue(activity is LoginActivity)
        clickText("Continue")
        waitForText("Sign up"); waitForText("Sign in")
        // Once Continue is tapped, the welcome page is gone, not merely covered.
        assertFalse(visibleTexts().contains("Continue"))
        assertTrue(App.welcomePageRepository.welcomePagePassed)
    }

    @Test fun signIn() {
        home("Sign in")
        // A wrong password keeps the user on the sign-in screen with the server's message.
        signIn("test@helpontour.local", "wrong")
        waitForText("Wrong email or password")
        tap("Forgot password?")
        waitForText("Reset password")
        val web = shownViews().filterIsInstance<WebView>().last()
        // "Forgot password?" opens the server's reset page in a WebView, not in a native screen.
        assertEquals("${server.url}/reset_password", shadowOf(web).lastLoadedUrl)
        signIn("test@helpontour.local", "password123")
        // A successful sign-in hands over to MainActivity, and the stored credentials then count
        // as signed in.
        assertTrue(startNextActivity() is MainActivity)
        assertTrue(App.credentialsStore.isSignedIn())
    }

    @Test fun signUp() {
        Locale.setDefault(Locale.ENGLISH) // a phone without a region: the country is picked last
        val activity = home("Sign up")
        waitForText("Sign up")
        signUpForm("new_fan", "test@helpontour.local")
        // Every field is filled and the box ticked, yet with no country the button stays disabled.
        assertFalse(button("Sign up").isEnabled)
        // Opens the country picker and picks Albania; with the default locale set to English
        // without a region, no country is preselected.
        shownViews().first { it is SelectButton }.tap(); tap(waitForText("Albania").text.toString())
        assertTrue(button("Sign up").isEnabled)
        // Clearing the postal code disables the button again, so each required field is checked on
        // every change.
        type("Postal code", "")
        assertFalse(button("Sign up").isEnabled)
        type("Postal code", "10115")
        press("Sign up")
        waitForText("has already been taken")
        type("Email", "new@helpontour.local")
        press("Sign up")
        waitForText("Verify your email")
        val created = user("new@helpontour.local")
        assertEquals("new_fan", created.username)
        // The picked country is stored as its two-letter code, Albania as "AL".
        assertEquals("AL", created.attributes["country_code"])
        assertEquals("10115", created.attributes["postal_code"])
        // The account is signed in as soon as it is created, before its email is verified.
        assertTrue(App.credentialsStore.isSignedIn())
        // A turn of the phone on the verification screen recreates the activity and its fragments.
        activity.recreate(); waitForText("Sign in")
    }

    @Test fun emailVerification() {
        home("Sign up")
        signUpForm("new_fan", "new@helpontour.local")
        press("Sign up")
        waitForText("Verify your email")
        // "000000" is refused as invalid, and the OK below closes the error dialog.
        type("Verification code", "000000")
        press("Submit")
        waitForText("Code is invalid")
        tap("OK")
        // Kept so the code issued after the email change can be shown to be a new one.
        val signedUp = user("new@helpontour.local").verificationCode
        tap("Change email"); type("New email", "moved@helpontour.local"); press("Save")
        // The verification screen names the new address, and the server moves the account to it
        // with a fresh code.
        waitForText("we sent to moved@helpontour.local.")
        val moved = user("moved@helpontour.local")
        val first = moved.verificationCode
        assertTrue(first != null && first != signedUp)
        tap("Resend code")
        // Resend replaces the code on the server, so only the latest code is typed in below.
        waitUntil("A new code") { moved.verificationCode != first }
        type("Verification code", moved.verificationCode!!)
        press("Submit")
        assertTrue(startNextActivity() is MainActivity)
        // Submitting the current code marks the moved email as verified and opens MainActivity.
        assertTrue(moved.emailVerified)
    }

    /** Skip on the verification screen after sign-up goes on to the app, signed in, the email left unverified. */
    @Test fun emailVerificationSkip() {
        home("Sign up")
        signUpForm("new_fan", "new@helpontour.local")
        press("Sign up")
        waitForText("Verify your email")
        tap("Skip")
        assertTrue(startNextActivity() is MainActivity)
        // Skip signs the user in without verifying, so emailVerified stays false on the server.
        assertFalse(user("new@helpontour.local").emailVerified)
        assertTrue(App.credentialsStore.isSignedIn())
    }

    @Test fun profile() {
        val main = openProfile()
        // The password row shows a fixed mask of twelve asterisks, never the password itself.
        waitForText("TestUser"); waitForText("SW1A 1AA"); waitForText("************")
        // Avatar: the gallery pick comes back as an activity result, then the image is uploaded.
        shownViews().first { it is ProfileAvatarItemView }.descendants().first { it.hasOnClickListeners() }.tap()
        // Choosing Gallery starts an image pick; answerImagePick returns a picked image as the
        // activity result.
        tap("Gallery")
        answerImagePick(main)
        // The upload counts as done once the server has stored an avatar URL under /uploads/.
        waitUntil("The avatar upload") { user("test@helpontour.local").avatarUrl?.contains("/uploads/") == true }
        // Password: a wrong old password shows the server's error under its field.
        tap("Password")
        type("Current password", "wrong"); type("New password", "newpass1"); type("Repeat new password", "newpass2")
        // New and repeated passwords differ ("newpass1" and "newpass2"), so Save is disabled
        // before anything is sent.
        assertFalse(button("Save").isEnabled)
        type("Repeat new password", "newpass1")
        press("Save")
        // With the passwords matching, the wrong current password reaches the server, and its "is
        // incorrect" error shows.
        waitForText("is incorrect")
        type("Current password", "password123"); press("Save")
        // The right current password changes it on the server, and the profile row goes back to
        // the mask.
        waitUntil("The password change") { user("test@helpontour.local").password == "newpass1" }
        waitForText("************")
        // Username and postal code (ChangeAttribute), then email.
        tap("Username"); type("Username", "Renamed"); press("Save")
        waitForText("Renamed")
        tap("Postal code"); type("Postal code", "75001"); press("Save")
        waitForText("75001")
        tap("Email"); type("New email", "renamed@helpontour.local"); press("Save")
        waitForText("renamed@helpontour.local")
        // Changing the email changes the login, so the user is looked up by the new address
        // afterwards.
        waitUntil("The email change") { server.state { userByLogin("renamed@helpontour.local") } != null }
        val changed = user("renamed@helpontour.local")
        // One record carries both earlier edits, username "Renamed" and postal code "75001",
        // showing that the email change kept them.
        assertEquals("Renamed" to "75001", changed.username to changed.attributes["postal_code"])
        // Phone, then country.
        tap("Phone number")
        shownViews().first { it is SelectButton }.tap()
        // The phone screen's picker lists each country with its dialling prefix, here Argentina
        // with +54.
        tap(waitForText("Argentina +54").text.toString())
        type("Phone", "1155551234"); press("UPDATE")
        waitForText("1155551234")
        // Saving the phone also stores the picker's country as the two-letter code "AR".
        waitUntil("The phone change") { changed.attributes["phone_number_country_code"] == "AR" }
        // The Country row's choices can be tapped at once, with no SelectButton first; Uruguay is
        // stored as "UY".
        tap("Country"); tap(waitForText("Uruguay").text.toString())
        waitUntil("The country change") { changed.attributes["country_code"] == "UY" }
        waitForText("Uruguay")
        // Links: the public profile, an outside link in the modal browser.
        tap("Help")
        // Help opens the server's /help page in a WebView.
        assertEquals("${server.url}/help", shadowOf(shownViews().filterIsInstance<WebView>().last()).lastLoadedUrl)
        tap("Public profile"); waitForText("Name")
        // On the public profile "Renamed" appears twice, so the new username has reached the
        // public profile as well.
        assertEquals(2, visibleTexts().count { it == "Renamed" })
    }

    @Test fun profileSignOut() {
        // Logging out returns to LoginActivity and clears the stored credentials.
        openProfile(); tap("Log out")
        assertTrue(startNextActivity() is LoginActivity)
        assertFalse(App.credentialsStore.isSignedIn())
        // openProfile launches signed in again, so the delete half starts from the profile.
        openProfile(); tap("Delete account")
        waitForText("Delete your account?"); tap("Delete")
        assertTrue(startNextActivity() is LoginActivity)
        // After Delete is confirmed, the server no longer knows the login.
        assertEquals(null, server.state { userByLogin("test@helpontour.local") })
    }

    /** ChangeAttribute's error path: a username the server refuses shows its field error and changes nothing. A turn
     *  of the phone keeps the phone number screen; the web profile's edit links open their screens;
     *  a picker link's options. */
    @Test fun updateFieldRules() {
        val main = openProfile()
        // "a" is too short, so the server's length rule shows under the field.
        tap("Username"); type("Username", "a"); press("Save")
        waitForText("must be 3 to 30 letters")
        // A refused change leaves the server's username as it was.
        assertEquals("TestUser", user("test@helpontour.local").username)
        shownViews().last { it is BackButton }.tap(); tap("Phone number")
        // Recreating the activity keeps the phone number screen on top rather than going back to
        // the profile list.
        main.recreate(); waitForText("Enter your phone number")
        // From here the server sends the private profile as a web page instead of native rows.
        server.profileType = "turbolinks"
        (launchApp() as MainActivity).openPrivateProfile()
        var page: String? = null
        // The web profile is loaded with loadDataWithBaseURL; its HTML is kept in page for the
        // link search below.
        waitUntil("The web profile") { shownViews().filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data }?.also { page = it } != null }
        // Picks the first href that has "=username" after at least one character and follows it as
        // if the link were tapped.
        follow(shownViews().filterIsInstance<WebView>().last(), Regex("href=\"([^\"]+=username[^\"]*)\"").find(page!!)!!.groupValues[1])
        waitForText("Change username")
        // A picker link's options are read as sent: "%25" a percent sign, "%2B" a plus, "+" a space.
        val picker = PrivateProfileTurbolinksParser("${server.url}/fans/users/1/edit?attribute=size&type=picker" +
            "&picker_options%5B%5D=50%25+off&picker_options%5B%5D=C%2B%2B").parse() as PrivateProfileTurbolinksParser.ChangePickerAttributeDestination
        // Each repeated picker_options%5B%5D (picker_options[]) value becomes one option, in the
        // order the URL gives them.
        assertEquals(listOf("50% off", "C++"), picker.pickerOptions)
    }
}
