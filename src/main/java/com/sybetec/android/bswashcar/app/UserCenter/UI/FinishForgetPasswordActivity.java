package com.sybetec.android.bswashcar.app.UserCenter.UI;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;

/**
 * Last step of the forgotten-password flow: the password is already changed, so, like the last step of
 * registration, this screen always returns RESULT_OK, which ForgetPasswordActivity and LoginActivity pass
 * down to the login tab. Only its layout differs.
 */
@ContentView(R.layout.activity_finish_forget_password)
public class FinishForgetPasswordActivity extends FinishRegisterActivity {
}
