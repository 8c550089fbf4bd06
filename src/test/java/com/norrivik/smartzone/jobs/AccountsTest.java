/*
 * Drives the account screens end to end through AppHost: each test starts the app or opens a
 * screen, types, taps and selects as a user would, then checks three places, namely what the
 * screen shows, what UtilityApp keeps for the session and what host.server holds for that user.
 * setUp marks the first run as done so that starts land on MainActivity, and tearDown stops the
 * host after each test. The private helpers read field errors, strings of the current activity,
 * the drawer's item count and values held on the server. The last tests pin down the order in
 * which login and sign-up check their input and how server errors are shown.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.AboutActivity;
import com.norrivik.smartzone.Activity.ConfirmAccountActivity;
import com.norrivik.smartzone.Activity.FragmentShowActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.RegisterActivity;
import com.norrivik.smartzone.Activity.ResetPasswordActivity;
import com.norrivik.smartzone.Activity.SettingActivity;
import com.norrivik.smartzone.Activity.SuccessRegisterActivity;
import com.norrivik.smartzone.Activity.SuccessResetPasswordActivity;
import com.norrivik.smartzone.Activity.TermsActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Jobs 2-6 (log in and out, sign up, forgotten password, settings, profile) run from the start
 * against the API stand-in, with the mistakes the screens check; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * A fresh host is made for each test in setUp and stopped in tearDown, so no screen or server
     * state carries from one test to the next.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The first run is done (FirstRunTest): later starts open MainActivity.
        UtilityApp.setIsSelectLanguage(true);
        // Both flags must be set before any start, or host.start would stop at the language or
        // walkthrough screens instead of MainActivity.
        UtilityApp.setIsShowWalkthrough(true);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, so a failed assertion still leaves the
        // host stopped.
        host.stop();
    }

    private Activity openLogin() {
        // Opens LoginActivity directly rather than from the drawer, so here it has no calling
        // activity, unlike the drawer path checked in the first test.
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private String error(int id) {
        CharSequence e = ((EditText) host.find(id)).getError();
        // Null when the field shows no error, so assertions can compare against a string resource
        // or expect null.
        return e == null ? null : e.toString();
    }

    private String text(int resId) {
        // Resolved through the current activity, so after a language change the expected text
        // follows that activity's strings.
        return host.current.getString(resId);
    }

    private int menuSize() {
        // Counts the drawer's adapter items; the tests see 6 for a visitor and 9 for a logged-in
        // owner.
        return ((RecyclerView) host.find(R.id.navRV)).getAdapter().getItemCount();
    }

    private String token(String login) {
        JsonObject u = host.server.user(login);
        // Null once the server has dropped the user's api_token, as after sign-out; otherwise it
        // matches the form UtilityApp stores, with the "Bearer " prefix.
        return u.has("api_token") ? "Bearer " + u.get("api_token").getAsString() : null;
    }

    private static String str(JsonObject o, String key) {
        // The key must exist in the object: Gson returns null for a missing key, and the
        // isJsonNull call would then throw. A JSON null maps to Java null.
        return o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static byte[] picture(String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/api-server/files/img/" + name));
    }

    /** Job 2: a visitor logs in from the drawer (for a result), signs out, goes on as a visitor. */
    @Test
    public void ownerLogsInByMobileFromTheDrawerThenSignsOut() {
        host.start();
        // Started with no one logged in, so the drawer holds the visitor's 6 entries.
        assertEquals(6, menuSize());
        Activity a = host.click(R.id.profileLY);
        assertTrue(a instanceof LoginActivity);
        // A non-null calling activity shows the login screen was started for a result from the
        // drawer.
        assertNotNull(a.getCallingActivity());

        host.type(R.id.mobileTxt, "91234562");
        host.type(R.id.passwordTxt, "654321");
        host.click(R.id.loginBtn);
        // Wrong password: the server's message comes back in a dialog and no session is stored.
        assertEquals(Arrays.asList("Sorry", "The mobile/email or password is wrong", "OK"), host.dialogTexts());
        assertFalse(UtilityApp.isLogin());

        // Dismissing the dialog keeps the typed mobile, so only the password needs retyping.
        host.click(R.id.okBtn);
        host.type(R.id.passwordTxt, "123456");
        a = host.click(R.id.loginBtn);
        assertTrue(a instanceof MainActivity);
        assertTrue(UtilityApp.isLogin());
        assertEquals("owner", UtilityApp.getUserType());
        assertEquals(1, UtilityApp.getOwnerPlace().id);
        assertEquals(token("owner@example.com"), UtilityApp.getUserToken());
        assertEquals("Omar Owner", ((TextView) host.find(R.id.usernameTxt)).getText().toString());
        // An owner's drawer grows from 6 to 9 entries.
        assertEquals(9, menuSize());

        // Position 8 is the last of the 9 owner entries; tapping it signs out and returns to
        // LoginActivity.
        a = host.clickItem(R.id.navRV, 8);
        assertTrue(a instanceof LoginActivity);
        assertFalse(UtilityApp.isLogin());
        assertNull(UtilityApp.getUserData());
        assertNull(UtilityApp.getUserToken());
        // Sign-out also clears the token on the server side, not only in UtilityApp.
        assertNull(token("owner@example.com"));

        a = host.click(R.id.skipLoginBtn);
        assertTrue(a instanceof MainActivity);
        assertTrue(UtilityApp.isSkipLogin());
        // Skipping login brings back the visitor's 6-entry drawer.
        assertEquals(6, menuSize());
    }

    /** Job 3: an owner signs up, enters a wrong code, has it sent again, confirms, starts. */
    @Test
    public void ownerSignsUpAndConfirmsTheCode() {
        openLogin();
        host.click(R.id.registerBtn);
        // Choosing the place-owner picture is what makes the new account an owner; the later test
        // that skips it gets a client.
        host.click(R.id.placeOwnerImg);
        Activity a = host.click(R.id.confirmBtn);
        assertTrue(a instanceof RegisterActivity);
        host.type(R.id.usernameTxt, "Nadia Shop");
        host.type(R.id.mobileTxt, "097654321");
        host.type(R.id.passwordTxt, "abcdef");
        host.click(R.id.femaleBtn);
        // The district is picked before the state, since the state list is loaded for the chosen
        // district.
        host.select(R.id.dictricsSpinner, 2);
        host.select(R.id.statesSpinner, 2);
        a = host.click(R.id.registerBtn);

        assertTrue(a instanceof ConfirmAccountActivity);
        // Typed as 097654321, the number is shown as +96897654321: the leading 0 gives way to the
        // +968 prefix.
        assertTrue(host.texts().contains("+96897654321"));
        JsonObject u = host.server.user("+96897654321");
        assertEquals("owner", str(u, "account_type"));
        assertEquals("female", str(u, "gender"));
        assertEquals(2, u.get("governorate_id").getAsInt());
        // Spinner positions are not ids: district 2 and state position 2 give state_id 4 in the
        // server's data.
        assertEquals(4, u.get("state_id").getAsInt());
        // The account stays unconfirmed until the right code is entered.
        assertEquals(0, u.get("confirmed").getAsInt());

        // "0000" is rejected by the server, which keeps the user logged out and on this screen.
        host.type(R.id.confirmCodeTxt, "0000");
        host.click(R.id.confirmBtn);
        assertTrue(host.dialogTexts().contains("The code is wrong"));
        assertFalse(UtilityApp.isLogin());
        host.click(R.id.okBtn);
        host.click(R.id.resendCodeBtn);
        assertEquals(text(R.string.success_send_confirm_code), ShadowToast.getTextOfLatestToast());

        // The right code is read from the server's record of the last code sent to this number,
        // after the resend.
        host.type(R.id.confirmCodeTxt, host.server.lastCode("+96897654321"));
        a = host.click(R.id.confirmBtn);
        assertTrue(a instanceof SuccessRegisterActivity);
        a = host.click(R.id.startNowBtn);
        assertTrue(a instanceof MainActivity);
        // u is not fetched again; the check reads the same object obtained before the code was
        // confirmed.
        assertEquals(1, u.get("confirmed").getAsInt());
        assertEquals(token("+96897654321"), UtilityApp.getUserToken());
        assertEquals("owner", UtilityApp.getUserType());
        // The owner's place takes its English name from the name given at sign-up.
        assertEquals("Nadia Shop", UtilityApp.getOwnerPlace().nameEn);
        assertEquals(9, menuSize());
    }

    /** Job 4: a client resets a forgotten password with the code (a wrong one first), logs in. */
    @Test
    public void clientResetsAForgottenPassword() {
        openLogin();
        host.click(R.id.forgetPasswordBtn);
        host.type(R.id.mobileTxt, "91234561");
        host.click(R.id.resetBtn);
        // The confirm dialog shows the number with the +968 prefix before the reset screen opens.
        assertTrue(host.dialogTexts().contains("+96891234561"));
        Activity a = host.click(R.id.confirmBtn);
        assertTrue(a instanceof ResetPasswordActivity);

        host.type(R.id.confirmCodeTxt, "0000");
        host.type(R.id.passwordTxt, "sara2024");
        // The confirmation differs from the new password, so the screen's own check stops the
        // request before the code reaches the server.
        host.type(R.id.confirmPasswordTxt, "sara2025");
        host.click(R.id.resetPasswordBtn);
        assertEquals(a.getString(R.string.invalid_repassword), ((EditText) host.find(R.id.confirmPasswordTxt)).getError().toString());
        assertFalse(host.dialogTexts().contains("The code is wrong")); // nothing was sent

        host.type(R.id.confirmPasswordTxt, "sara2024");
        host.click(R.id.resetPasswordBtn);
        assertTrue(host.dialogTexts().contains("The code is wrong"));
        // A wrong code leaves the stored password at its old value.
        assertEquals("123456", str(host.server.user("client@example.com"), "password"));

        host.click(R.id.okBtn);
        // The new password and its confirmation typed earlier stay in place; only the code
        // changes.
        host.type(R.id.confirmCodeTxt, host.server.lastCode("+96891234561"));
        a = host.click(R.id.resetPasswordBtn);
        assertTrue(a instanceof SuccessResetPasswordActivity);
        assertEquals("sara2024", str(host.server.user("client@example.com"), "password"));

        // From the success screen, the login button opens LoginActivity, where the new password is
        // then used.
        a = host.click(R.id.loginBtn);
        assertTrue(a instanceof LoginActivity);
        host.type(R.id.mobileTxt, "91234561");
        host.type(R.id.passwordTxt, "sara2024");
        a = host.click(R.id.loginBtn);
        assertTrue(a instanceof MainActivity);
        assertEquals(1, UtilityApp.getUserData().id);
    }

    /** Job 5: notifications switch, change password (mismatch, wrong old one), pages, share. */
    @Test
    public void settingsSwitchPasswordPagesAndShare() {
        host.login("lina@example.com", "123456");
        // Kept so the later check can show that saving a setting does not replace the session
        // token.
        String token = UtilityApp.getUserToken();
        Activity a = host.click(R.id.settingBtn);
        assertTrue(a instanceof SettingActivity);

        // The switch starts off, matching the user's stored notification setting.
        assertFalse(((Switch) host.find(R.id.followedSW)).isChecked());
        host.click(R.id.followedSW);
        // One tap sends the change to the server and updates the stored user data to match.
        assertEquals(1, host.server.user("lina@example.com").get("receive_notifications_of_places").getAsInt());
        assertTrue(UtilityApp.getUserData().IsRecieveNotification());
        assertEquals(token, UtilityApp.getUserToken());

        host.click(R.id.changePasswordLY);
        host.type(R.id.oldPasswordTxt, "123456");
        host.type(R.id.newPasswordTxt, "lina2024");
        // New password and confirmation differ by one character, so the field error appears and
        // nothing is sent.
        host.type(R.id.confirmPasswordTxt, "lina2025");
        host.click(R.id.sendBtn);
        assertEquals(text(R.string.invalid_repassword), error(R.id.confirmPasswordTxt));
        // The wrong old password is sent with a matching confirmation, so this time the server
        // answers.
        host.type(R.id.oldPasswordTxt, "111111");
        host.type(R.id.confirmPasswordTxt, "lina2024");
        host.click(R.id.sendBtn);
        assertTrue(host.dialogTexts().contains("The old password is wrong"));
        assertEquals("123456", str(host.server.user("lina@example.com"), "password"));
        host.click(R.id.okBtn);
        host.type(R.id.oldPasswordTxt, "123456");
        host.click(R.id.sendBtn);
        assertEquals("lina2024", str(host.server.user("lina@example.com"), "password"));
        // After a successful change, the send button is no longer on screen.
        assertNull(host.find(R.id.sendBtn));

        a = host.click(R.id.aboutAppLY);
        assertTrue(a instanceof AboutActivity);
        assertTrue(host.texts().contains("Smart Zone helps you find places, offers and events near you."));
        // Back returns to the settings screen, where the terms entry is tapped next.
        host.back();
        a = host.click(R.id.useTermsLY);
        assertTrue(a instanceof TermsActivity);
        assertTrue(host.texts().contains("We keep your data private. Your account details are used only to run the service and are never sold."));
        a = host.back();
        assertTrue(a instanceof SettingActivity);

        host.click(R.id.shareLY);
        // Intents that leave the app are recorded in host.outside; the share action adds a chooser
        // last.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, whose text ends with the store
        // link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.norrivik.smartzone"));
    }

    /** Job 5: the language dialog restarts the app at SplashScreen in the chosen language. */
    @Test
    public void changingTheLanguageReopensTheAppInIt() {
        host.login("client@example.com", "123456");
        host.click(R.id.settingBtn);
        host.click(R.id.languageLY);
        // Position 0 of the language list is the one that, as the next checks show, sets the
        // language to "ar".
        host.clickItem(R.id.rv, 0);
        // The app restarts and, with the first-run flags set in setUp, settles on MainActivity.
        Activity a = host.click(R.id.selectLangBtn);

        assertTrue(a instanceof MainActivity);
        assertEquals("ar", UtilityApp.getLanguage());
        // The chosen language is also saved for the user on the server.
        assertEquals("ar", str(host.server.user("client@example.com"), "lang"));
        // The Arabic strings show the drawer and the main screen were rebuilt in the new language.
        assertTrue(host.texts().containsAll(Arrays.asList("الرئيسية", "مطاعم")));
        host.click(R.id.settingBtn);
        assertTrue(host.texts().contains("الإعدادات"));
    }

    /** Job 6: profile fields saved (an empty name first), avatar from the camera, then the gallery. */
    @Test
    public void profileSavesFieldsAndAvatars() throws Exception {
        host.login("ahmed@example.com", "123456");
        // Kept to show that saving the profile leaves the session token unchanged.
        String token = UtilityApp.getUserToken();
        Activity a = host.click(R.id.profileLY);
        assertTrue(a instanceof FragmentShowActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("Ahmed Saleh", "91234563", "1990-01-20", "North District", "Al Yasmin")));

        // An empty name is caught on the screen with the invalid_input error before anything is
        // saved.
        host.type(R.id.usernameTxt, "");
        host.click(R.id.saveBtn);
        assertEquals(text(R.string.invalid_input), error(R.id.usernameTxt));
        host.type(R.id.usernameTxt, "Ahmed S. Saleh");
        // The "other" gender button is saved as "both".
        host.click(R.id.otherBtn);
        host.select(R.id.dictricsSpinner, 3);
        host.select(R.id.statesSpinner, 2);

        // The camera: permission, then the host's camera writes the photo where it was asked to.
        host.click(R.id.changeImgBtn);
        // The permission request is answered first; the capture button is used after that.
        host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        host.click(R.id.captureBtn);
        // The camera intent is the last one that left the app; its EXTRA_OUTPUT Uri is where the
        // app expects the photo.
        Intent camera = host.outside.get(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the picture to that Uri plays the camera's part before the result is delivered.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(picture("green.png"));
        }
        // Delivers RESULT_OK for the camera intent to the activity showing the profile, which then
        // reads the photo.
        shadowOf(host.current).receiveResult(camera, Activity.RESULT_OK, new Intent());
        host.click(R.id.saveBtn);

        JsonObject u = host.server.user("ahmed@example.com");
        assertEquals("Ahmed S. Saleh", str(u, "name"));
        assertEquals("both", str(u, "gender"));
        // District position 3 and state position 2 give state_id 6.
        assertEquals(6, u.get("state_id").getAsInt());
        // The server stores exactly the bytes written for the camera, under the path now in the
        // user's avatar field.
        assertArrayEquals(picture("green.png"), host.server.file(str(u, "avatar")));
        assertEquals("Ahmed S. Saleh", UtilityApp.getUserData().getName());
        assertEquals(str(u, "avatar"), UtilityApp.getUserData().avatar);
        assertEquals(token, UtilityApp.getUserToken());

        // The gallery: the host's picker answers with a content Uri of a picture.
        host.click(R.id.changeImgBtn);
        host.click(R.id.pickBtn);
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Any content Uri will do, as long as it is registered on the next line before the result
        // arrives; otherwise the app would find nothing to read.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture("blue.png")));
        shadowOf(host.current).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        host.click(R.id.saveBtn);
        // The avatar path is read again from u, and the stored file now holds the gallery
        // picture's bytes.
        assertArrayEquals(picture("blue.png"), host.server.file(str(u, "avatar")));
        assertEquals(str(u, "avatar"), UtilityApp.getUserData().avatar);

        // A new e-mail ends the session: the user logs in again with it.
        host.type(R.id.emailTxt, "ahmed.saleh@example.com");
        // Saving a new e-mail ends the session and opens LoginActivity.
        a = host.click(R.id.saveBtn);
        assertTrue(a instanceof LoginActivity);
        assertEquals("ahmed.saleh@example.com", str(u, "email"));
        assertFalse(UtilityApp.isLogin());
    }

    /** A profile with no gender opens; so does the screen with no one logged in (districts cached). */
    @Test
    public void profileWithoutGenderOrUser() {
        // Removed before login, so the profile screen gets user data with no gender and must still
        // open.
        host.server.user("ahmed@example.com").remove("gender");
        host.login("ahmed@example.com", "123456");
        host.click(R.id.profileLY);
        assertTrue(host.texts().containsAll(Arrays.asList("Ahmed Saleh", "North District")));

        // With no one logged in, the profile fragment is opened directly through the extra that
        // names it.
        UtilityApp.logOut();
        host.launch(new Intent(host.current, FragmentShowActivity.class).putExtra("key_fragment_type", "frag_profile"));
        // The district spinner shows its select_district prompt because no user is there to fill
        // it.
        assertTrue(host.texts().contains(text(R.string.select_district)));
    }

    /** LoginActivity checks only the input of its mode, then the password; "0" becomes +968. */
    @Test
    public void loginChecksTheActiveFieldThenThePassword() {
        openLogin();
        host.click(R.id.loginBtn);
        // An empty mobile gets the mobile error; the password is not checked yet.
        assertEquals(text(R.string.enter_mobile_number), error(R.id.mobileTxt));
        host.type(R.id.mobileTxt, "81234561");
        host.click(R.id.loginBtn);
        // A number beginning with 8 is rejected just like the empty one.
        assertEquals(text(R.string.enter_mobile_number), error(R.id.mobileTxt));
        host.type(R.id.mobileTxt, "091234561");
        host.click(R.id.loginBtn);
        // With a leading 0 the mobile passes, so the check moves on to the missing password.
        assertEquals(text(R.string.login_enter_password), error(R.id.passwordTxt));

        // Switching to e-mail mode means only the e-mail field is checked; it is empty, so no
        // request goes out.
        host.click(R.id.changeLoginBtn);
        host.type(R.id.passwordTxt, "123456");
        host.click(R.id.loginBtn);
        assertEquals(text(R.string.enter_email), error(R.id.emailTxt));
        // No token was issued, confirming nothing reached the server.
        assertNull(token("client@example.com"));
        assertFalse(UtilityApp.isLogin());

        // Back in mobile mode, the mobile and password typed earlier are still there, so the login
        // succeeds.
        host.click(R.id.changeLoginBtn);
        Activity a = host.click(R.id.loginBtn);
        assertTrue(a instanceof MainActivity);
        assertEquals(token("client@example.com"), UtilityApp.getUserToken());
    }

    /** Register: a state of the district picked before is not sent; a failed state list is told. */
    @Test
    public void signUpAsksForAStateOfTheDistrictNowPicked() {
        openLogin();
        host.click(R.id.registerBtn);
        host.click(R.id.confirmBtn);
        host.type(R.id.usernameTxt, "Mona");
        host.type(R.id.passwordTxt, "abcdef");
        host.type(R.id.emailTxt, "mona@example.com");
        host.select(R.id.dictricsSpinner, 2);
        host.select(R.id.statesSpinner, 2);
        host.server.stop(); // the device goes offline
        // Picking a new district now fails to load its states, and a toast tells the user.
        host.select(R.id.dictricsSpinner, 3);
        assertEquals(text(R.string.fail_to_get_data), ShadowToast.getTextOfLatestToast());
        host.click(R.id.registerBtn);
        // The state picked under the earlier district is not sent; the user is told to pick a
        // state.
        assertEquals(text(R.string.not_select_state), ShadowToast.getTextOfLatestToast());
    }

    /**
     * RegisterActivity: Saripaar fields, then mobile or email, phone, district, state; the
     * server's several errors as a list; an e-mail-only account, whose login asks for the code.
     */
    @Test
    public void signUpChecksItsFieldsAndShowsTheServersErrors() {
        openLogin();
        host.click(R.id.registerBtn);
        host.click(R.id.confirmBtn);
        // Counted before sign-up so the rejected attempt can be shown to add no user.
        int users = host.server.users().size();
        host.click(R.id.registerBtn);
        // Both required-field errors appear at once after the first tap.
        assertEquals(text(R.string.enter_username), error(R.id.usernameTxt));
        assertEquals(text(R.string.enter_password), error(R.id.passwordTxt));

        host.type(R.id.usernameTxt, "Mona");
        host.type(R.id.passwordTxt, "abcdef");
        host.click(R.id.registerBtn);
        // With neither mobile nor e-mail, a toast asks for one.
        assertEquals(text(R.string.should_enter_mobile_email), ShadowToast.getTextOfLatestToast());
        host.type(R.id.mobileTxt, "1234");
        host.click(R.id.registerBtn);
        // A four-digit mobile fails the phone check.
        assertEquals(text(R.string.enter_mobile_number), error(R.id.mobileTxt));
        host.type(R.id.mobileTxt, "91234561");
        // Both values belong to an existing client, so the server rejects them once district and
        // state are set.
        host.type(R.id.emailTxt, "client@example.com");
        host.click(R.id.registerBtn);
        assertEquals(text(R.string.not_select_district), ShadowToast.getTextOfLatestToast());
        host.select(R.id.dictricsSpinner, 1);
        host.click(R.id.registerBtn);
        assertEquals(text(R.string.not_select_state), ShadowToast.getTextOfLatestToast());
        host.select(R.id.statesSpinner, 1);
        host.click(R.id.registerBtn);
        // The server's two errors are shown as one text, each on its own bullet line.
        assertTrue(host.dialogTexts().contains("\u2022 The mobile has already been taken\n\u2022 The email has already been taken"));
        assertEquals(users, host.server.users().size());

        host.click(R.id.okBtn);
        // Clearing the mobile leaves an e-mail-only account, which the server accepts.
        host.type(R.id.mobileTxt, "");
        host.type(R.id.emailTxt, "mona@example.com");
        Activity a = host.click(R.id.registerBtn);
        assertTrue(a instanceof ConfirmAccountActivity);
        assertTrue(host.texts().contains("mona@example.com"));
        // No owner picture was chosen, so the account is a client.
        assertEquals("client", str(host.server.user("mona@example.com"), "account_type"));

        // Back from the confirm screen lands on LoginActivity.
        a = host.back();
        assertTrue(a instanceof LoginActivity);
        host.click(R.id.changeLoginBtn);
        host.type(R.id.emailTxt, "mona@example.com");
        host.type(R.id.passwordTxt, "abcdef");
        a = host.click(R.id.loginBtn);
        // An unconfirmed account is sent to the confirm screen instead of being logged in, and no
        // user data is stored.
        assertTrue(a instanceof ConfirmAccountActivity);
        assertFalse(UtilityApp.isLogin());
        assertNull(UtilityApp.getUserData());
    }
}
