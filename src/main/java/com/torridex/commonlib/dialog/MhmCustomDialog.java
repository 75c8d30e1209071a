/*
 * A builder collects a message or a content view, and for each button slot a label and a listener,
 * then create() inflates the custom_dialog layout and fills it. The slot constants 0, 1 and 2
 * index the builder's two arrays and match the order of the view ids and DialogInterface button
 * codes in create(), so a slot's label, listener, view and code stay in step. Each create() call
 * builds a new dialog from the builder's current state.
 */
package com.torridex.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torridex.commonlib.R;

/**
 * The maker's dialog: a message or a content view, and up to three buttons. A button that is not
 * set stays hidden; a click calls its listener, if any, and closes the dialog.
 */
public class MhmCustomDialog extends Dialog {

    /**
     * create() always passes R.style.Custom_Dialog as the theme.
     */
    public MhmCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mMessage;
        private View mContentView;
        // 0: the positive button stands out, 1: the neutral one, 2: the negative one.
        private int mEmphasizeType = POSITIVE;
        /**
         * A null label means the slot's button is hidden; a label is set only through setButton.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];

        private static final int POSITIVE = 0;
        private static final int NEUTRAL = 1;
        private static final int NEGATIVE = 2;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * getString turns the resource into a plain String, so styling in the text is dropped,
         * while button labels use getText and keep it.
         */
        public Builder setMessage(int messageId) {
            return setMessage(mContext.getString(messageId));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Only 0, 1 or 2 match a button in create(); any other value, for example 5, leaves every
         * button white with black text.
         */
        public Builder setEmphasizeType(int type) {
            mEmphasizeType = type;
            return this;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(POSITIVE, textId, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(NEUTRAL, textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(NEGATIVE, textId, listener);
        }

        /**
         * Calling it again for the same slot replaces both the label and the listener.
         */
        private Builder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = mContext.getText(textId);
            mListeners[index] = listener;
            return this;
        }

        public MhmCustomDialog create() {
            final MhmCustomDialog dialog = new MhmCustomDialog(mContext, R.style.Custom_Dialog);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);

            TextView message = (TextView) layout.findViewById(R.id.dlg_msg);
            // A content view takes priority: the message view is hidden and any message set is not
            // shown.
            if (mContentView != null) {
                message.setVisibility(View.GONE);
                ViewGroup content = (ViewGroup) layout.findViewById(R.id.dlg_content);
                content.addView(mContentView);
                content.setVisibility(View.VISIBLE);
            } else {
                message.setText(mMessage);
            }

            int[] buttonIds = {R.id.positiveButton, R.id.neutralButton, R.id.negativeButton};
            final int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                    DialogInterface.BUTTON_NEGATIVE};
            // Index i picks the same slot in every array: for example, i = 2 uses negativeButton,
            // BUTTON_NEGATIVE and the negative label and listener.
            for (int i = 0; i < 3; i++) {
                Button button = (Button) layout.findViewById(buttonIds[i]);
                if (mButtonTexts[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                button.setText(mButtonTexts[i]);
                boolean emphasized = i == mEmphasizeType;
                button.setBackgroundResource(emphasized
                        ? R.drawable.custom_dialog_btn_green : R.drawable.custom_dialog_btn_white);
                button.setTextColor(emphasized ? Color.WHITE : Color.BLACK);
                // Copied into final locals so each click handler keeps its own slot's listener and
                // code, not the loop's last values.
                final DialogInterface.OnClickListener listener = mListeners[i];
                final int buttonWhich = which[i];
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, buttonWhich);
                        }
                        // Dismissed after the listener returns, and also when no listener was set,
                        // so every visible button closes the dialog.
                        dialog.dismiss();
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
