/*
 * Contact screen that only inflates its layout through the @ContentView annotation; the three
 * hooks the base class requires are left empty.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;

/*联系我们*/
@ContentView(R.layout.activity_contact_us)
public class ContactUsActivity extends AsukaActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgName, JSONObject param) {

    }
}
