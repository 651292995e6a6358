/*
 * Drives the chat screens end to end under Robolectric against a stub AppServices server. The
 * tests inspect the server's users, pairs, queues and statuses maps. setUp points Utility.URL_temp
 * at the stub and resets the static chat list and flags, which would otherwise carry over between
 * tests. Requests run on AsyncTasks and plain threads, so tests wait through waitUntil, which
 * advances the main looper until a condition holds. alert and started read the latest dialog and
 * the next started activity.
 */
package com.ralsaren.Chat_App_Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;
import com.ralsaren.SQLite_Datebase.SQLite_Helper_Class;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.AppServices;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Ten digits each, long enough for the registration and partner length checks.
     */
    static final String ANN = "1111111111", BOB = "2222222222";
    AppServices server;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = new AppServices(0);
        Utility.URL_temp = server.url();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The static list and flags below would otherwise keep values set by an earlier test.
        ChatActivity.chatArrayList.clear();
        Utility.isAnyImgSending = Utility.isRcvingAnyMsg = false;
        SettingsActivity.isSuccess = TabHostActivity.isTabChanged = ChatHomeActivity.isListClicked = false;
        ChatHomeActivity.isScreenOn = true;
    }

    @After
    public void tearDown() {
        // Stops the stub server after each test.
        server.server.stop(0);
    }

    static void serverDown() {
        // Points every request at a closed local port, so each one fails to connect and takes the
        // exception path.
        Utility.URL_temp = "http://localhost:1/inTouch2/AppServices.asmx";
    }

    // Runs the main looper, a second of its clock at a time, while background work finishes.
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of real time at most. Each pass moves the looper clock one second, which
        // also fires ChatActivity's three-second refresh posts. The short sleep gives background
        // threads time to answer. If the condition never holds, the final assert fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null before any dialog appears. After that it keeps returning the latest
        // message, so a check for a new alert must wait for different text.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /**
     * Looks on the application first, then on the activity's own shadow. peek does not consume the
     * intent, so repeated calls see the same one.
     */
    static String started(Activity activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next == null)
            next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Puts a registered user straight into preferences, skipping the registration screen.
     * isPartnerConfigured is true only when a partner number is given.
     */
    void login(String user, String name, String partner, String partnerName) {
        preferences.edit().putBoolean("isRegisteredUser", true).putString("UserNo", user).putString("Name", name)
                .putString("PartnerNumber", partner).putString("PartnerName", partnerName)
                .putBoolean("isPartnerConfigured", partner != null).commit();
        server.users.put(user, name);
    }

    /**
     * Registers both users and pairs them in both directions, as a completed pairing would.
     */
    void pair() {
        server.users.put(ANN, "Ann");
        server.users.put(BOB, "Bob");
        server.pairs.put(ANN, BOB);
        server.pairs.put(BOB, ANN);
    }

    /**
     * Walks the registration checks in their order: empty fields, a short number, an unreachable
     * server, then success.
     */
    @Test
    public void newUserRegistersAndSettingsOpen() throws Exception {
        ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.llRegister.getVisibility());
        main.btnRegister.performClick();
        assertEquals("Enter All Details...", alert());
        main.etName.setText("Ann");
        main.etContactNo.setText("12345");
        main.btnRegister.performClick();
        assertEquals("Contact Number is invalid..!!", alert());

        main.etContactNo.setText(ANN);
        serverDown();
        main.btnRegister.performClick();
        waitUntil(() -> "Could not Connect to Server".equals(alert()));

        // Restores the stub so the retry of the same click reaches it.
        Utility.URL_temp = server.url();
        main.btnRegister.performClick();
        waitUntil(() -> started(main) != null);
        assertEquals(SettingsActivity.class.getName(), started(main));
        assertEquals("Ann", server.users.get(ANN));
        assertEquals(ANN, preferences.getString("UserNo", null));
        assertEquals("Ann", preferences.getString("Name", null));
    }

    @Test
    public void passcodeChangedInProfileGuardsTheChat() throws Exception {
        login(ANN, "Ann", null, null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.tvPassword_Change.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("abc12");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc12", preferences.getString("Passcode", null));

        // A new main screen reads the saved passcode, and because the user is registered it opens
        // on the passcode panel.
        ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        main.etPasscode.setText("abc13");
        main.btnPasscode.performClick();
        assertEquals("Wrong Passcode..!!", alert());
        // A wrong code leaves the menu hidden.
        assertEquals(View.GONE, main.llMenu.getVisibility());
        main.etPasscode.setText("abc12");
        main.btnPasscode.performClick();
        assertEquals(View.VISIBLE, main.llMenu.getVisibility());
        main.btnChat.performClick();
        assertEquals(TabHostActivity.class.getName(), started(main));
    }

    @Test
    public void settingsAddOnlyARegisteredPartner() throws Exception {
        login(ANN, "Ann", null, null);
        server.users.put(BOB, "Bob");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // a Wi-Fi-only device has no mobile network
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A short number is rejected before any request is made.
        settings.etPartnerNo.setText("12345");
        settings.etPartnerNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Partner Contact Number is invalid..!!", alert());

        settings.etPartnerNo.setText("3333333333");
        settings.etPartnerNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This number is unknown to the stub, so the server answers that the partner is not
        // registered.
        waitUntil(() -> "Your Partner is still not Registered".equals(alert()));

        settings.etPartnerNo.setText(BOB);
        settings.etPartnerNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> settings.alertSuccess != null);
        settings.alertSuccess.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button of the success dialog leads on to the tab host.
        assertEquals(TabHostActivity.class.getName(), started(settings));
        assertEquals(BOB, preferences.getString("PartnerNumber", null));
        // The server stores the pairing on the partner's side, keyed by the partner's number.
        assertEquals(ANN, server.pairs.get(BOB));
        assertTrue(SettingsActivity.isSuccess);
    }

    @Test
    public void chatHomeListsPairedPartnerOrSaysNotPaired() throws Exception {
        pair();
        login(BOB, "Bob", null, null);
        ChatHomeActivity home = Robolectric.buildActivity(ChatHomeActivity.class).setup().get();
        waitUntil(() -> home.lvPartner.getAdapter() != null);
        assertEquals("Ann", home.lvPartner.getAdapter().getItem(0));
        // The code shown is the user's own number, and the copy action puts exactly that number on
        // the clipboard.
        assertEquals("Code is " + BOB, home.tvCode.getText().toString());
        home.tvCopyCode.performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(BOB, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.lvPartner.performItemClick(null, 0, 0);
        assertEquals(ChatActivity.class.getName(), started(home));

        // With no pairs the next home screen finds no partner and shows the not-paired alert.
        server.pairs.clear();
        Robolectric.buildActivity(ChatHomeActivity.class).setup();
        waitUntil(() -> "Your partner has still not registered or not paired with you..!!".equals(alert()));
        assertEquals(2, new SQLite_Helper_Class(home).getReadableDatabase()
                .rawQuery("select * from " + SQLite_Helper_Class.db_table, null).getCount());

        serverDown();
        Robolectric.buildActivity(ChatHomeActivity.class).setup();
        // The toast text has two spaces between "Could" and "not", and the match is exact.
        waitUntil(() -> "Could  not Connect to Server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeButtonSetsStatusOfflineAndReturnsToGame() throws Exception {
        login(ANN, "Ann", null, null);
        ChatHomeActivity home = Robolectric.buildActivity(ChatHomeActivity.class).setup().get();
        home.btnHome.performClick();
        // The status goes out on a background thread, so the test waits for the stub to record
        // "-1".
        waitUntil(() -> "-1".equals(server.statuses.get(ANN)));
        assertEquals(Intro_Page_Activity.class.getName(), started(home));
    }

    @Test
    public void screenOffMakesStoppedChatHomeReturnToGame() {
        login(ANN, "Ann", null, null);
        // isSuccess is set as a precondition for the stop behaviour checked below.
        SettingsActivity.isSuccess = true;
        ActivityController<ChatHomeActivity> home = Robolectric.buildActivity(ChatHomeActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping after the screen-off broadcast must start Intro_Page_Activity, and destroying
        // must leave no registered receiver.
        home.pause().stop();
        assertEquals(Intro_Page_Activity.class.getName(), started(home.get()));
        home.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void tabHostShowsChatHomeAndProfileTabs() {
        login(ANN, "Ann", null, null);
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabHost tabHost = tabs.getTabHost();
        TabHost.TabSpec home = shadowOf(tabHost).getSpecByTag("home"), profile = shadowOf(tabHost).getSpecByTag("about");
        assertEquals(ChatHomeActivity.class.getName(), shadowOf(home).getContentAsIntent().getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), shadowOf(profile).getContentAsIntent().getComponent().getClassName());
        Bitmap chatIcon = ((BitmapDrawable) shadowOf(home).getIndicatorIcon()).getBitmap();
        Bitmap profileIcon = ((BitmapDrawable) shadowOf(profile).getIndicatorIcon()).getBitmap();
        // The two tab icons are told apart only by their pixel at (24, 24).
        assertTrue(chatIcon.getPixel(24, 24) != profileIcon.getPixel(24, 24));
    }

    @Test
    public void profileShowsUserAndPartner() {
        login(ANN, "Ann", BOB, "Bob");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ann " + ANN + " Bob " + BOB + " Configured", profile.tvName.getText() + " " + profile.tvUserNo.getText()
                + " " + profile.tvPartnerName.getText() + " " + profile.tvPartnerNo.getText() + " " + profile.tvPartnerStatus.getText());
    }

    static String state(ChatActivity chat, int row) {
        // Builds a row through the adapter with no recycled view, and reads the state label shown
        // for it.
        View view = chat.chatAdapter.getView(row, null, chat.lvMessages);
        return ((TextView) view.findViewById(R.id.tvState)).getText().toString();
    }

    @Test
    public void textsAreSentInOrderAndFailWhenServerIsDown() throws Exception {
        login(ANN, "Ann", BOB, "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.etMessage.setText("  ");
        chat.btnSend.performClick();
        // Whitespace-only input adds no row.
        assertEquals(0, ChatActivity.chatArrayList.size());

        serverDown();
        chat.etMessage.setText("lost");
        chat.btnSend.performClick();
        waitUntil(() -> ChatActivity.chatArrayList.get(0).imgSentStatus == Utility.IMAGE_SENT_FAILED);
        assertEquals("Failed", state(chat, 0));

        Utility.URL_temp = server.url();
        chat.etMessage.setText("unpaired");
        chat.btnSend.performClick();
        // A reachable server still fails a send while the users are not paired.
        waitUntil(() -> ChatActivity.chatArrayList.get(1).imgSentStatus == Utility.IMAGE_SENT_FAILED);

        pair();
        chat.etMessage.setText("hello");
        chat.btnSend.performClick();
        chat.etMessage.setText("there");
        chat.btnSend.performClick();
        // Sends are serial, so once row 3 is sent, row 2 has finished too. The failed rows 0 and 1
        // are not retried, which is why exactly two entries are queued.
        waitUntil(() -> ChatActivity.chatArrayList.get(3).imgSentStatus == Utility.IMAGE_SENT);
        assertEquals("Sent", state(chat, 2));
        List<Map<String, String>> queued = server.queues.get(BOB);
        assertEquals(2, queued.size());
        // The stub's queue entries carry the plain text, IsImage "no" and the sender's number.
        assertEquals("hello there no " + ANN, queued.get(0).get("Message") + " " + queued.get(1).get("Message")
                + " " + queued.get(1).get("IsImage") + " " + queued.get(1).get("FromNo"));
    }

    @Test
    public void imageSentArrivesAtPartnerAndOpensInShowImg() throws Exception {
        pair();
        login(ANN, "Ann", BOB, "Bob");
        ActivityController<ChatActivity> annChat = Robolectric.buildActivity(ChatActivity.class).setup();
        // A 4x3 solid red bitmap. Its size and colour are checked after the round trip.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Uri uri = Uri.parse("content://pictures/red.png");
        // The content resolver serves the PNG bytes for this URI, standing in for a picked image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(ChatActivity.toPng(red)));
        annChat.get().btnSendImg.performClick();
        Intent pick = shadowOf(annChat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the pick result as if the user had chosen the image.
        shadowOf(annChat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(() -> ChatActivity.chatArrayList.get(0).imgSentStatus == Utility.IMAGE_SENT);
        // Pausing stops the first user's refresh loop, so only the partner's activity polls from
        // here.
        annChat.pause();

        // The shared static list is cleared, so only what the partner receives will be in it.
        ChatActivity.chatArrayList.clear();
        login(BOB, "Bob", ANN, "Ann");
        ChatActivity bobChat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        waitUntil(() -> ChatActivity.chatArrayList.size() == 1);
        // The colour survives PNG encoding, Base64, encryption, the stub, decryption and decoding.
        assertEquals(Color.RED, ChatActivity.chatArrayList.get(0).imgBitmap.getPixel(1, 1));
        bobChat.lvMessages.performItemClick(null, 0, 0);
        Intent show = shadowOf(bobChat).getNextStartedActivity();
        assertEquals(ShowImg.class.getName(), show.getComponent().getClassName());
        byte[] image = show.getByteArrayExtra("image");
        // The ShowImg extra holds PNG bytes that decode back to the original 4-pixel width.
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }
}
