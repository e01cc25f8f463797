package com.sybetec.android.bswashcar.app.Main.UI;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Main.Fragment.UserFragment1;
import com.sybetec.android.bswashcar.app.Main.Fragment.UserFragment3;

/**
 * Car owner's home screen (loginType 1): home tab UserFragment1, me tab UserFragment3.
 */
@ContentView(R.layout.activity_main_tab)
public class UserMainActivity extends MainTabActivity {
    public UserMainActivity() {
        super(new UserFragment1(), new UserFragment3());
    }
}
