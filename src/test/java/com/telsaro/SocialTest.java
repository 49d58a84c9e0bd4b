/*
 * Drives the Facebook, Google sign-in and friend-invite plugins through the app's JavaScript
 * bridge and checks the answers sent back to the page. Each test calls a plugin method, takes the
 * intent the activity launched for a result, feeds a result back with receiveResult, and idles the
 * main looper so the result callback can post its answer. The test then reads that answer's code
 * and data: code 0 is success, 1 is failure and 2 is cancellation. The helpers fbLogin,
 * googleLogin and invite wrap the launch-and-check step.
 */
package com.telsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SocialTest extends AppTest {

    /**
     * Runs before each test. It resets and re-initialises the Facebook SDK and signs Google out
     * before start(), so no token or signed-in account from an earlier test reaches the new
     * activity.
     */
    @Before
    public void reset() {
        FacebookSdk.resetForTests();
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        GoogleSignIn.signOutForTest(RuntimeEnvironment.getApplication());
        start();
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each call reads the next
     * launch; a test that logs in twice sees two separate screens.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * The comma-separated permissions string reaches the login screen as a list, which is why
     * "email,public_profile" is expected as "[email, public_profile]".
     */
    private void fbLogin(int resultCode, Intent data) throws Exception {
        call("FacebookPlugin.login", json("{permissions:'email,public_profile'}"));
        Intent screen = started();
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        assertEquals("[email, public_profile]", screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).toString());
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle();
    }

    /** Facebook init, login through the token tracker, and a Graph API call. */
    @Test
    public void facebookLogsInAndCallsGraph() throws Exception {
        // Before any login, init answers only the graph domain.
        call("FacebookPlugin.init", null);
        assertEquals("{\"graphDomain\":\"gaming\"}", answer("FacebookPlugin.init").data.toString());

        // The token, user and fourth value come back as accessToken, userID and instantUserID,
        // while the third argument is null; a non-null third value is refused in the next test.
        fbLogin(Activity.RESULT_OK, LoginManager.createLoginResultIntent("tok", "u1", null, "p1"));
        Answer login = answer("FacebookPlugin.login");
        assertEquals(0, login.code);
        assertEquals("tok", login.data.getString("accessToken"));
        assertEquals("u1", login.data.getString("userID"));
        assertEquals("p1", login.data.getString("instantUserID"));
        assertEquals("gaming", login.data.getString("graphDomain"));

        // A second init after login answers exactly the login's data, so the session outlives the
        // login call.
        call("FacebookPlugin.init", null);
        assertEquals(login.data.toString(), answers("FacebookPlugin.init").get(1).data.toString());

        // The answer echoes the params and adds the path and HTTP method, so score '7' returns as
        // "7" next to "/me/scores" and "POST".
        call("FacebookPlugin.api", json("{apiMethod:'/me/scores',httpMethod:'POST',params:{score:'7'}}"));
        idle();
        Answer api = answer("FacebookPlugin.api");
        assertEquals(0, api.code);
        assertEquals("7", api.data.getString("score"));
        assertEquals("/me/scores", api.data.getString("path"));
        assertEquals("POST", api.data.getString("method"));
    }

    /** Facebook rules: cancel fails, another app's token is logged out, an instant user needs a player id, api without a token fails. */
    @Test
    public void facebookLoginFailures() throws Exception {
        // With no login yet, api answers code 1.
        call("FacebookPlugin.api", json("{apiMethod:'/me',httpMethod:'GET',params:{}}"));
        idle();
        assertEquals(1, answer("FacebookPlugin.api").code);

        // A cancelled Facebook login answers code 1, not the cancellation code 2 that Google uses.
        fbLogin(Activity.RESULT_CANCELED, null);
        assertEquals(1, answer("FacebookPlugin.login").code);

        // Here the third argument is "999". The login fails with only the graph domain, and the
        // following init shows no one logged in, so that token was dropped.
        fbLogin(Activity.RESULT_OK, LoginManager.createLoginResultIntent("other", "u2", "999", "p2"));
        Answer foreign = answers("FacebookPlugin.login").get(1);
        assertEquals(1, foreign.code);
        assertEquals("{\"graphDomain\":\"gaming\"}", foreign.data.toString());
        call("FacebookPlugin.init", null);
        assertEquals("{\"graphDomain\":\"gaming\"}", answer("FacebookPlugin.init").data.toString());

        // With no fourth value, the login still reports userID but answers code 1 and leaves out
        // instantUserID.
        fbLogin(Activity.RESULT_OK, LoginManager.createLoginResultIntent("tok", "u3", null, null));
        Answer noPlayer = answers("FacebookPlugin.login").get(2);
        assertEquals(1, noPlayer.code);
        assertEquals("u3", noPlayer.data.getString("userID"));
        assertFalse(noPlayer.data.has("instantUserID"));
        // There are three logins and three answers, so no login was answered twice.
        assertEquals(3, answers("FacebookPlugin.login").size());
    }

    private Intent googleLogin() throws Exception {
        call("AndroidSocialPlugin.login", null);
        Intent screen = started();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.getAction());
        return screen;
    }

    /** Google sign-in, then refresh and aboutMe answer the signed-in player. */
    @Test
    public void googleSignIn() throws Exception {
        // Refresh before any sign-in answers code 1.
        call("AndroidSocialPlugin.refresh", null);
        assertEquals(1, answer("AndroidSocialPlugin.refresh").code);

        // A successful sign-in answers only the id; the name and photo are served later by
        // aboutMe.
        shadowOf(activity).receiveResult(googleLogin(), Activity.RESULT_OK,
                GoogleSignIn.resultIntentForTest("g1", "Ann", "https://p/ann.png"));
        idle();
        Answer login = answer("AndroidSocialPlugin.login");
        assertEquals(0, login.code);
        assertEquals("{\"id\":\"g1\"}", login.data.toString());

        // After sign-in, refresh answers the same id without opening another screen.
        call("AndroidSocialPlugin.refresh", null);
        Answer refresh = answers("AndroidSocialPlugin.refresh").get(1);
        assertEquals(0, refresh.code);
        assertEquals("g1", refresh.data.getString("id"));

        call("AndroidSocialPlugin.aboutMe", null);
        Answer me = answer("AndroidSocialPlugin.aboutMe");
        assertEquals(0, me.code);
        assertEquals("g1", me.data.getString("id"));
        assertEquals("Ann", me.data.getString("name"));
        assertEquals("https://p/ann.png", me.data.getString("photo"));
    }

    /** Google rules: cancel answers CODE_CANCELLED and leaves nobody signed in; aboutMe then fails; no photo gives "". */
    @Test
    public void googleSignInCancelAndNoPhoto() throws Exception {
        // A cancelled sign-in answers code 2, and aboutMe then fails with code 1 because nobody is
        // signed in.
        shadowOf(activity).receiveResult(googleLogin(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, answer("AndroidSocialPlugin.login").code);
        call("AndroidSocialPlugin.aboutMe", null);
        assertEquals(1, answer("AndroidSocialPlugin.aboutMe").code);

        // A sign-in with a null photo gives aboutMe an empty string rather than a missing key.
        shadowOf(activity).receiveResult(googleLogin(), Activity.RESULT_OK, GoogleSignIn.resultIntentForTest("g2", "Bo", null));
        idle();
        call("AndroidSocialPlugin.aboutMe", null);
        assertEquals("", answers("AndroidSocialPlugin.aboutMe").get(1).data.getString("photo"));
    }

    /**
     * The message is pasted as is between single quotes in the JSON, so callers pass text without
     * quotes.
     */
    private Intent invite(String message) throws Exception {
        call("MessagesPlugin.inviteFriends", json("{message:'" + message + "'}"));
        return started();
    }

    /** inviteFriends opens the share chooser and RESULT_OK answers CODE_SUCCEED. */
    @Test
    public void inviteFriendsShares() throws Exception {
        // The chooser wraps the plain-text SEND intent that carries the message.
        Intent chooser = invite("Play with me");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        // No answer is sent while the chooser is still open.
        assertEquals(0, answers("MessagesPlugin.inviteFriends").size());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, answer("MessagesPlugin.inviteFriends").code);
    }

    /** Invite rules: other results cancel, only once, and another screen's result is not taken. */
    @Test
    public void inviteFriendsCancelledOnce() throws Exception {
        // A result for the Google sign-in screen arrives while the invite is pending, and it must
        // not be taken as the invite's answer.
        Intent chooser = invite("hi");
        shadowOf(activity).receiveResult(googleLogin(), Activity.RESULT_OK, null);
        idle();
        assertEquals(0, answers("MessagesPlugin.inviteFriends").size());

        // A cancel followed by OK on the same chooser yields a single answer, code 2. The second
        // result is ignored and raises no exception.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, answer("MessagesPlugin.inviteFriends").code);
        assertEquals(0, exceptions().size());
    }
}
