/*
 * Opens the wash screen as a verified owner and follows its car row to the car-edit screen, which
 * is started for a result. It checks that an empty plate, a malformed plate and a blank colour
 * each block commit with a toast, then commits a new plate and colour. The edit screen's result is
 * handed back to the wash screen directly. The change is then checked on the wash screen, on the
 * server and in the me tab of a freshly built home screen.
 */
package com.sybetec.android.bswashcar.app.Auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Auth.UI.ModifyCarActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.WashCar.UserWashCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J10: the wash screen's car row edits plate and colour; the wash screen and the "me" tab show the new ones. */
@RunWith(RobolectricTestRunner.class)
public class ModifyCarActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
        // Location and phone-state permissions are granted before any screen is built, so the
        // screens here run as if the user had allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void changedCarShowsOnWashScreenAndMeTab() {
        String userId = TestBackend.owner("13900000101", true);
        UserWashCarActivity wash = Robolectric.buildActivity(UserWashCarActivity.class,
                new Intent().putExtra("title", "我要洗车")).setup().get();
        // The plate and colour arrive from a request, so the looper is pumped until the row shows
        // them joined by two spaces.
        TestBackend.waitUntil(() -> "京A12345  白色".equals(text(wash, R.id.car_num)));
        wash.findViewById(R.id.car).performClick();
        // The edit screen is started for a result, which Robolectric only records, so it is built
        // from that same intent.
        ShadowActivity.IntentForResult ask = shadowOf(wash).getNextStartedActivityForResult();
        assertEquals(ModifyCarActivity.class.getName(), ask.intent.getComponent().getClassName());
        ModifyCarActivity modify = Robolectric.buildActivity(ModifyCarActivity.class, ask.intent).setup().get();
        EditText plate = modify.findViewById(R.id.car_num);
        EditText colour = modify.findViewById(R.id.car_color);
        assertEquals("京A12345/白色", plate.getText() + "/" + colour.getText());

        // Each row holds a plate, a colour and the expected toast. A single space counts as no
        // colour. Every mistake must leave the edit screen open.
        String[][] mistakes = {{"", "白色", "请输入车牌号"}, {"京A1234", "白色", "车牌号格式不正确，请重新输入"},
                {"粤B67890", " ", "请输入车身颜色"}};
        for (String[] mistake : mistakes) {
            plate.setText(mistake[0]);
            colour.setText(mistake[1]);
            modify.findViewById(R.id.commit).performClick();
            assertEquals(mistake[2], ShadowToast.getTextOfLatestToast());
            assertFalse(modify.isFinishing());
        }
        colour.setText("黑色");
        modify.findViewById(R.id.commit).performClick();
        // Commit saves to the server off the main thread, and the screen finishes once the save
        // returns.
        TestBackend.waitUntil(modify::isFinishing);
        Intent result = shadowOf(modify).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("car", result.getStringExtra("type"));
        // The result is delivered to the wash screen directly, and the assertion right after
        // expects the row to update at once, with no further wait.
        shadowOf(wash).receiveResult(ask.intent, Activity.RESULT_OK, result);
        assertEquals("粤B67890  黑色", text(wash, R.id.car_num));

        JSONObject user = TestBackend.call("/api/v1_user/user", "userId", userId).getJSONObject("user");
        assertEquals("粤B67890/黑色", user.getString("userCarNum") + "/" + user.getString("carColor"));
        // A home screen built afresh reads the changed user, so its me tab must show the new plate
        // and colour.
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        home.findViewById(R.id.tab_me).performClick();
        TestBackend.waitUntil(() -> "车牌号：粤B67890".equals(text(home, R.id.car_num)));
        assertEquals("车身颜色：黑色", text(home, R.id.car_color));
    }
}
