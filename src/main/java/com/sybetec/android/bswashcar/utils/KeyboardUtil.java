/*
 * Drives a KeyboardView in the activity's layout as a plate-entry keyboard for one EditText. A
 * province keyboard is shown while the text is empty and a letter-and-digit keyboard otherwise.
 * onKey edits the text at the cursor and then re-picks the keyboard from the new length, and
 * callers toggle the keyboard's visibility and suppress the system keyboard themselves.
 */
package com.sybetec.android.bswashcar.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sybetec.android.bswashcar.R;

/**
 * 车牌键盘：输入框为空时显示省份简称，之后显示字母和数字；用页面里的 R.id.keyboard_view
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {
    private final Activity activity;
    private final EditText editText;
    private final KeyboardView keyboardView;
    private final Keyboard province;
    private final Keyboard plate;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        province = new Keyboard(activity, R.xml.keyboard_province);
        plate = new Keyboard(activity, R.xml.keyboard_plate);
        // The activity's current content must already contain R.id.keyboard_view, or the calls
        // below fail.
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        // Starts on the keyboard that matches any text already in the field.
        keyboardView.setKeyboard(editText.length() == 0 ? province : plate);
        // Turns off the enlarged key preview shown on press.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 不让系统输入法弹出
     */
    public void hideSoftInputMethod() {
        // setShowSoftInputOnFocus exists only from API 21; on older devices the soft keyboard is
        // only hidden once here and can appear again on focus.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        // A negative selection means no cursor, so input goes at the end.
        if (start < 0) {
            start = text.length();
        }
        if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            // Manual switch; the return skips the length rule at the end, which would otherwise
            // undo the switch at once.
            keyboardView.setKeyboard(keyboardView.getKeyboard() == province ? plate : province);
            return;
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            hideKeyboard();
            return;
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Deletes the character before the cursor; at position 0 nothing changes.
            if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // Key codes in the keyboard XML are character code points; for example, code 65
            // inserts 'A'.
            text.insert(start, Character.toString((char) primaryCode));
        }
        // Deleting the last character brings back the province keyboard, and typing the first one
        // switches to plate keys.
        keyboardView.setKeyboard(text.length() == 0 ? province : plate);
    }

    /**
     * The remaining listener methods are required by the interface; presses, releases, text input
     * and swipes are ignored.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
