/*
 * A full-screen translucent dialog with a title, body text, one text input and two buttons that
 * report clicks through a DialogManager callback. Texts passed to a constructor are held in fields
 * and shown only in onCreate, after the layout has been inflated and its views looked up. The
 * setters write only to views that already exist, so they have no effect before the dialog is
 * created. destroy drops the held views and the callback, so later clicks report nothing.
 */
package com.welvavex.moo.baduktv.om.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.moo.baduktv.om.R;

public class CustomDialog1 extends Dialog {

    private Context mBaseContext;
    /**
     * May be null; each click handler checks it before reporting.
     */
    private DialogManager.IDialogCustomCallback mCallback;

    /**
     * Held until onCreate copies them into the views; any of them may be null.
     */
    private String mTitleText;
    private String mContentText;
    private String mEditTextMessage;

    private TextView mTitleView;
    private TextView mContentView;
    private EditText mEditText;

    private Button mBtn1;
    private Button mBtn2;

    /**
     * The window dim setting and the layout must be in place before initLayout, because the
     * setText calls below need the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.8f;
        getWindow().setAttributes(wl);

        setContentView(R.layout.custom_dialog1);

        initLayout();
        setTitle(mTitleText);
        setContent(mContentText);
        setInputText(mEditTextMessage);
        super.onCreate(savedInstanceState);
    }

    public CustomDialog1(Context context, DialogManager.IDialogCustomCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mBaseContext = context;
        mCallback = callback;
    }

    /**
     * This form passes message into the text input, not the body text, so the content view is left
     * unset.
     */
    public CustomDialog1(Context context, String titleText, String message,
            DialogManager.IDialogCustomCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mBaseContext = context;
        mTitleText = titleText;
        mEditTextMessage = message;
        mCallback = callback;
    }

    public CustomDialog1(Context context, String titleText, String contentText,
            String editTextMessage, DialogManager.IDialogCustomCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mBaseContext = context;
        mTitleText = titleText;
        mContentText = contentText;
        mEditTextMessage = editTextMessage;
        mCallback = callback;
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes only the custom title view in the
     * layout.
     */
    public void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (mContentView != null) {
            mContentView.setText(content);
        }
    }

    public void setInputText(String message) {
        if (mEditText != null) {
            mEditText.setText(message);
        }
    }

    /**
     * Returns the empty string before onCreate has found the input view, or after destroy has
     * cleared it.
     */
    public String getInputText() {
        String retString = "";
        if (mEditText != null) {
            retString = mEditText.getText().toString();
        }
        return retString;
    }

    /**
     * The first button reports BUTTON_NEGATIVE and the second BUTTON_POSITIVE. Neither handler
     * dismisses the dialog, so it stays open until something else closes it.
     */
    private void initLayout() {
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mContentView = (TextView) findViewById(R.id.dialog_content_text);

        mEditText = (EditText) findViewById(R.id.dialog_item1_edit);

        mBtn1 = (Button) findViewById(R.id.dialog_btn1);
        mBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onBtnClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });

        mBtn2 = (Button) findViewById(R.id.dialog_btn2);
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onBtnClick(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * The button listeners remain attached, but with mCallback now null their clicks are ignored,
     * and getInputText returns the empty string.
     */
    public void destroy() {
        mTitleText = null;
        mContentView = null;
        mEditText = null;

        mBtn1 = null;
        mBtn2 = null;

        mCallback = null;
    }

}
