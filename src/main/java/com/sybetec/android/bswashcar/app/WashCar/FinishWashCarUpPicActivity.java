package com.sybetec.android.bswashcar.app.WashCar;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * Photos after the wash (file type 1), then END_WASH; then the technician waits for the owner to
 * confirm.
 */
@ContentView(R.layout.activity_wash_car_up_pic)
public class FinishWashCarUpPicActivity extends WashCarUpPicActivity {
    public FinishWashCarUpPicActivity() {
        super("1", UrlConfig.END_WASH);
    }

    @Override
    protected void onWashed() {
        startActivity(TechFinishWashCarWaitActivity.class, "等待确认");
        super.onWashed();
    }
}
