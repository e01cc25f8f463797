package com.sybetec.android.bswashcar.app.Main.UI;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Main.Fragment.TechFragment1;
import com.sybetec.android.bswashcar.app.Main.Fragment.TechFragment3;

/**
 * Home screen of technicians (loginType 2) and service-point staff (loginType 3): home tab
 * TechFragment1, me tab TechFragment3.
 */
@ContentView(R.layout.activity_main_tab)
public class TechMainActivity extends MainTabActivity {
    public TechMainActivity() {
        super(new TechFragment1(), new TechFragment3());
    }
}
