/*
 * Fixes the photo step to file type "0" and posts START_WASH once the photos are uploaded.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * Photos before the wash (file type 0), then START_WASH.
 */
@ContentView(R.layout.activity_wash_car_up_pic)
public class BeforeWashCarUpPicActivity extends WashCarUpPicActivity {
    public BeforeWashCarUpPicActivity() {
        super("0", UrlConfig.START_WASH);
    }
}
