/*
 * Drives the real-name form through its checks. Each commit with a missing or malformed field must
 * show a specific toast and start no screen. The sex is then picked in a wheel dialog and the
 * plate is typed by tapping the on-screen plate keyboard. The final commit must finish the form,
 * start the success screen, mark the stored login as verified and change the server's user record.
 * The owner is registered unverified beforehand, so the form starts empty.
 */
package com.sybetec.android.bswashcar.app.Auth;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthActivity;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthSuccessActivity;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.views.WhileView.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: real-name auth: the form's warnings, then name, sex, ID number and a plate typed on the plate keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone tall enough for the form above the plate keyboard
public class AuthActivityTest {
    private AuthActivity auth;

    @Before
    public void setUp() {
        // Resets the shared server and points the app's API settings at it, so it must run before
        // any screen is built.
        TestBackend.server();
    }

    private void type(int id, String text) {
        ((EditText) auth.findViewById(id)).setText(text);
    }

    /**
     * Each call proves that one more rule blocks submission: the toast must match and no next
     * screen may be recorded. getNextStartedActivity also removes the intent it returns.
     */
    private void commitWarns(String warning) {
        auth.findViewById(R.id.commit).performClick();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    /**
     * Sends a down event and then an up event 50 ms later at the same point, relative to the view.
     * It then runs queued main-thread work so each tap takes effect before the next one.
     */
    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the keys of the plate keyboard as they are laid out on screen. */
    private void press(KeyboardView keyboard, String labels) {
        // A character with no matching key label is skipped without error, and the text assertion
        // after the typing then catches it.
        for (char c : labels.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.label != null && key.label.toString().equals("" + c)) {
                    // Taps the middle of the key. For example, a key at x=40 with width 30 is hit
                    // at x=55, so the keyboard resolves the key it drew there.
                    tap(keyboard, key.x + key.width / 2f, key.y + key.height / 2f);
                    break;
                }
            }
        }
    }

    @Test
    public void warnsThenVerifiesTheOwner() {
        String userId = TestBackend.owner("13900000091", false);
        auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("title", "实名认证")).setup().get();
        commitWarns("请输入姓名");
        type(R.id.name, "李四");
        commitWarns("请选择性别");

        auth.findViewById(R.id.sex).performClick();
        // Index 1 of the wheel is chosen; the next assertion expects it to read 女, and the server
        // later stores it as userSex 1.
        ShadowDialog.getLatestDialog().<WheelView>findViewById(R.id.wheel_view).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.wheel_confirm).performClick();
        assertEquals("女", text(auth, R.id.sex));
        commitWarns("请输入身份证号");
        // This number differs from the accepted one only in its last character, so it passes the
        // emptiness check and fails the ID format check.
        type(R.id.idcard, "110105194912310021");
        commitWarns("身份证号码格式不正确，请核对后重新输入");
        type(R.id.idcard, "11010519491231002X");
        // This plate is one character shorter than the accepted seven, so it fails the plate
        // format check.
        type(R.id.car_num, "京A1234");
        commitWarns("车牌号格式不正确，请重新输入");

        EditText carNum = auth.findViewById(R.id.car_num);
        carNum.setText("");
        // Tapping the cleared plate field must bring up the custom plate keyboard.
        tap(carNum, 10, 10);
        KeyboardView keyboard = auth.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        press(keyboard, "粤B67890");
        assertEquals("粤B67890", carNum.getText().toString());
        type(R.id.car_color, "黑色");
        auth.findViewById(R.id.commit).performClick();
        // The commit's request finishes off the main thread, so the looper is pumped until the
        // form finishes itself.
        TestBackend.waitUntil(auth::isFinishing);
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The login stored in the app's preferences must now carry realNameStatus 1, not just the
        // server's record.
        assertEquals(1, PreferencesUtil.getInstatnce(auth).getUser().getJSONObject("loginUser").getIntValue("realNameStatus"));

        // The server's record must hold every field exactly as typed or picked, with 女 stored as
        // 1.
        JSONObject user = TestBackend.call("/api/v1_user/user", "userId", userId).getJSONObject("user");
        assertEquals(1, user.getIntValue("realNameStatus"));
        assertEquals("李四/1/11010519491231002X/粤B67890/黑色", user.getString("userName") + "/" + user.getString("userSex") + "/"
                + user.getString("userIdCard") + "/" + user.getString("userCarNum") + "/" + user.getString("carColor"));
    }
}
