/*
 * Tags four views with an attribute and a JSON field name separated by a comma, leaves a fifth
 * untagged, and binds one JSONObject to all of them. Text fields are checked right after bind. The
 * two image fields point at files on the test backend and are checked once their drawables appear.
 * A second bind of the same views with a changed field checks that the values are written again.
 */
package com.sybetec.android.bswashcar.views.simpleRecyclerView;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J28: views tagged "attr@attr,field@field" take their values from the JSON, again on the next bind. */
@RunWith(RobolectricTestRunner.class)
public class DataBindHelperTest {
    @Test
    public void bindFillsTaggedViews() {
        String files = TestBackend.server().url() + "/files/";
        Application app = RuntimeEnvironment.getApplication();
        TextView name = new TextView(app);
        name.setTag("text,pointName");
        EditText phone = new EditText(app);
        phone.setTag("text,phone");
        ImageView banner = new ImageView(app);
        banner.setTag("url,filePath");
        ImageView head = new ImageView(app);
        head.setTag("head,headPath");
        TextView untagged = new TextView(app);
        untagged.setText("keep");
        Map<Integer, View> views = new HashMap<>();
        views.put(1, name);
        views.put(2, phone);
        views.put(3, banner);
        views.put(4, head);
        views.put(5, untagged);

        DataBindHelper helper = DataBindHelper.getInstance();
        helper.setShowValueImpl(new BaseShowValueImpl(app));
        JSONObject row = new JSONObject();
        row.put("pointName", "天安门服务点");
        row.put("phone", "13800000003");
        row.put("filePath", files + "banner1.png");
        row.put("headPath", files + "banner2.png");
        helper.bind(views, row);
        assertEquals("天安门服务点", name.getText().toString());
        assertEquals("13800000003", phone.getText().toString());
        assertEquals("keep", untagged.getText().toString());
        // The images arrive later than the text, so the test waits until both views hold a
        // drawable.
        TestBackend.waitUntil(() -> banner.getDrawable() != null && head.getDrawable() != null);
        // The url tag shows the image as a plain bitmap, here 64 pixels wide, while the head tag
        // gives a rounded one.
        assertEquals(64, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        assertTrue(head.getDrawable() instanceof RoundedBitmapDrawable);

        // Reuses the same views and row, with only this field changed.
        row.put("pointName", "王府井服务点");
        helper.bind(views, row);
        assertEquals("王府井服务点", name.getText().toString());
    }
}
