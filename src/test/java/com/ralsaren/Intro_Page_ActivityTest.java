package com.ralsaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralsaren.Chat_App_Files.BuynowForm;
import com.ralsaren.Chat_App_Files.ChatMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Intro_Page_ActivityTest {
    static int tileCount(Intro_Page_Activity game) {
        int count = 0;
        for (int[] row : game.board)
            for (int value : row)
                if (value != 0)
                    count++;
        return count;
    }

    static void swipe(Intro_Page_Activity game, float dx, float dy) {
        game.glBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        game.glBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void swipeMergesEachTileOnceAddsOneTileAndKeepsBestScore() {
        Intro_Page_Activity game = Robolectric.buildActivity(Intro_Page_Activity.class).setup().get();
        game.board = new int[][]{{2, 2, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {4, 4, 4, 4}};

        swipe(game, -150, 20);

        assertArrayEquals(new int[]{4, 4}, new int[]{game.board[0][0], game.board[0][1]});
        assertArrayEquals(new int[]{8, 8}, new int[]{game.board[3][0], game.board[3][1]});
        assertEquals(5, tileCount(game));
        assertEquals("8", game.tiles[3][1].getText().toString());
        assertEquals("Score: 20", game.tvScore.getText().toString());

        Intro_Page_Activity restarted = Robolectric.buildActivity(Intro_Page_Activity.class).setup().get();
        assertEquals("Best: 20", restarted.tvBestScore.getText().toString());

        game.btnNewGame.performClick();
        assertEquals("Score: 0", game.tvScore.getText().toString());
        assertEquals(2, tileCount(game));
    }

    @Test
    public void swipeThatChangesNothingAddsNoTileAndStuckBoardIsGameOver() {
        Intro_Page_Activity game = Robolectric.buildActivity(Intro_Page_Activity.class).setup().get();
        game.board = new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 8}, {8, 16, 8, 0}};
        swipe(game, -150, 0);
        assertEquals(15, tileCount(game));
        // Now full, but the two 8s in the last column can still merge.
        swipe(game, 150, 0);
        assertEquals(16, tileCount(game));
        assertNull(ShadowToast.getTextOfLatestToast());

        // After this swipe the new tile lands beside an 8 and a 16, so nothing can move.
        game.board = new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {16, 4, 2, 4}, {8, 16, 32, 0}};
        swipe(game, 150, 0);
        assertEquals(16, tileCount(game));
        assertEquals("Game Over", ShadowToast.getTextOfLatestToast());
    }

    static String submit(BuynowForm form, String name, String card, String mm, String yy, String cvv) {
        int[] ids = {R.id.etName, R.id.etCardNumber, R.id.etMm, R.id.etYy, R.id.etCvv};
        String[] values = {name, card, mm, yy, cvv};
        for (int i = 0; i < ids.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.btnSubmit).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage();
    }

    @Test
    public void buyNowOpensFormThatChecksInputAndHidesTheChat() {
        Intro_Page_Activity game = Robolectric.buildActivity(Intro_Page_Activity.class).setup().get();
        game.btnBuyNow.performClick();
        Intent buyNow = shadowOf(game).getNextStartedActivity();
        assertEquals(BuynowForm.class.getName(), buyNow.getComponent().getClassName());
        BuynowForm form = Robolectric.buildActivity(BuynowForm.class, buyNow).setup().get();

        assertEquals("Alert..!! Enter All Details...", submit(form, "Ann", "", "01", "30", "123"));
        assertEquals("Alert..!! Enter Valid Card Number", submit(form, "Ann", "123456781234567", "01", "30", "123"));
        submit(form, "Ann", "1234567812345678", "13", "13", "XXX");
        assertEquals(ChatMainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Thank You..!!  ", submit(form, "Ann", "1234567812345678", "01", "30", "123"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intro_Page_Activity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
