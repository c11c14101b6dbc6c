/*
 * Shows a modal dialog with a message, or a title with a text field, and up to two buttons.
 * Constructors store texts and listeners, and onCreate inflates the layout and lets initDialog
 * bind them. Whether a button is shown is decided once, there, from whether its text is null. Each
 * text setter stores the value and also updates the view if it already exists, so it can be called
 * before or after show. A button click runs its listener and then dismisses the dialog unless
 * shouldUserProcess is true.
 */
package com.landavia.suizhen.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landavia.suizhen.android.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private String messageText;
    private String confirmText;
    private String cancelText;
    private String titleText;
    private DialogClickListener confirmClickListener;
    private DialogClickListener cancelClickListener;

    private TextView mContentTv;
    private TextView mTitleTv;
    private TextView mConfirmTv;
    private TextView mCancelTv;
    /**
     * Public so a listener can read what the user typed; visible only in edit mode.
     */
    public EditText mEditText;
    private View splitLine;

    private Context context;
    /**
     * When true, clicks no longer dismiss the dialog, and the listener must call dismiss itself.
     */
    private boolean shouldUserProcess = false;
    private boolean isEdited;

    public CommonDialog(Context context) {
        // Leaves every text null, so unless setters run before show, initDialog hides both
        // buttons.
        super(context, R.style.mydialog);
    }

    public CommonDialog(Context context, String message, String confirm) {
        super(context, R.style.mydialog);
        this.messageText = message;
        this.confirmText = confirm;
    }

    public CommonDialog(Context context, String message, String confirm, DialogClickListener confirmClickListener) {
        super(context, R.style.mydialog);
        this.messageText = message;
        this.confirmText = confirm;
        setConfirmListener(confirmClickListener);
    }

    public CommonDialog(Context context, String message, DialogClickListener confirmClickListener, DialogClickListener cancelClickListener) {
        super(context, R.style.mydialog);
        this.messageText = message;
        setConfirmListener(confirmClickListener);
        setCancelListener(cancelClickListener);
        // Fills default confirm and cancel labels, so both buttons show.
        this.confirmText = "确认";
        this.cancelText = "取消";
    }

    public CommonDialog(Context context, String message, String confirm, DialogClickListener confirmClickListener, String cancel, DialogClickListener cancelClickListener) {
        super(context, R.style.mydialog);
        this.messageText = message;
        this.confirmText = confirm;
        this.cancelText = cancel;
        setConfirmListener(confirmClickListener);
        setCancelListener(cancelClickListener);
    }

    /**
     * When isEditText is true, the title and mEditText replace the message view.
     */
    public CommonDialog(Context context, String title, boolean isEditText, String confirm, DialogClickListener confirmClickListener, String cancel, DialogClickListener cancelClickListener) {
        // Edit mode passes no message, because initDialog hides the message view.
        super(context, R.style.mydialog);
        this.titleText = title;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.isEdited = isEditText;
        setConfirmListener(confirmClickListener);
        setCancelListener(cancelClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_dialog);

        initDialog();

        // The back key and touches outside cannot close the dialog; only a button or dismiss()
        // can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initDialog() {
        mConfirmTv = (TextView) findViewById(R.id.dialog_right);
        mConfirmTv.setText(confirmText);
        mCancelTv = (TextView) findViewById(R.id.dialog_left);
        mCancelTv.setText(cancelText);
        mContentTv = (TextView) findViewById(R.id.dialog_content);
        mContentTv.setText(messageText);
        splitLine = findViewById(R.id.line_3);
        mEditText = (EditText) findViewById(R.id.dialog_edittext);
        mTitleTv = (TextView) findViewById(R.id.dialog_title);


        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        // A null text hides that button. A null cancel text also hides the divider and gives
        // confirm a single-button background. Setting a text after this point changes the label
        // but does not reveal a hidden button.
        if (confirmText == null) {
            mConfirmTv.setVisibility(View.GONE);
        }

        if (cancelText == null) {
            mCancelTv.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            mConfirmTv.setBackgroundResource(R.drawable.dialog_button_back_single);
        }

        if(confirmText==null&&cancelText==null){
            splitLine.setVisibility(View.GONE);
        }

        // Edit mode swaps the message view for the title and the edit field.
        if (isEdited) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(titleText);
            mContentTv.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        }
    }

    public CommonDialog setMessage(int id) {
        String msg = getString(id);
        return setMessage(msg);
    }

    public CommonDialog setMessage(String msg) {
        this.messageText = msg;
        if (mContentTv != null) {
            mContentTv.setText(messageText);
        }
        return this;
    }

    public CommonDialog setConfirmText(String text) {
        this.confirmText = text;
        if (mConfirmTv != null) {
            mConfirmTv.setText(confirmText);
        }
        return this;
    }

    public CommonDialog setConfirmText(int id) {
        String msg = getString(id);
        return setConfirmText(msg);
    }

    public CommonDialog setCancelText(String text) {
        this.cancelText = text;
        if (mCancelTv != null) {
            mCancelTv.setText(cancelText);
        }
        return this;
    }

    public CommonDialog setCancelText(int id) {
        String msg = getString(id);
        return setCancelText(msg);
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. The listener runs before dismissal, so it can still
        // read mEditText.
        if (v.getId() == R.id.dialog_right) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(CommonDialog.this);
            }
            if (!isShouldUserProcess()) {
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_left) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(CommonDialog.this);
            }
            if (!isShouldUserProcess()) {
                dismiss();
            }
        }
    }

    private String getString(int id) {
        return getContext().getResources().getString(id);
    }

    public void setConfirmListener(DialogClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setCancelListener(DialogClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * Receives the dialog itself, so a listener can dismiss it or read its input.
     */
    public interface DialogClickListener {
        void onClick(CommonDialog dialog);
    }

    public boolean isShouldUserProcess() {
        return shouldUserProcess;
    }

    public void setShouldUserProcess(boolean shouldUserProcess) {
        this.shouldUserProcess = shouldUserProcess;
    }

}
