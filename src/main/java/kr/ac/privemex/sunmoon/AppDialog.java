/*
 * Shows a title-less dialog made of a message and up to two buttons, built through the nested
 * Builder. The setters only record text, alignment and listeners, and nothing is turned into views
 * until create() runs. create() stacks the message above a row of buttons, and a button appears
 * only if its text was set. Each button calls its listener with the dialog and its DialogInterface
 * constant, then closes the dialog.
 */
package kr.ac.privemex.sunmoon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/***
 * 앱 공통 알림창 (메시지 + 확인/취소 버튼)
 */
public class AppDialog extends Dialog {

    public AppDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Starts as "", so a dialog built without setTitle shows an empty message rather than
         * failing.
         */
        private String title = "";
        private boolean centerText = false;
        /**
         * Both stay null until their setter runs, and create() leaves out any button whose text is
         * still null.
         */
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** 알림창에 보여줄 메시지 */
        public Builder setTitle(String title) {
            // The text becomes the body of the message view; create() removes the window title, so
            // nothing is shown as a heading.
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Looks the string up through the builder's Context, so an id that is not a string
            // resource throws here rather than in create().
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** 메시지 가운데 정렬 */
        public Builder SetCenterText(boolean center) {
            this.centerText = center;
            return this;
        }

        public AppDialog create() {
            AppDialog dialog = new AppDialog(context);
            // Must come before setContentView below, because Android rejects window features
            // requested after the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Padding is in raw pixels, so its visible size changes with screen density.
            layout.setPadding(40, 40, 40, 20);

            TextView message = new TextView(context);
            // Uses the platform's message id so code can find the text with
            // findViewById(android.R.id.message).
            message.setId(android.R.id.message);
            message.setText(title);
            if (centerText) {
                message.setGravity(Gravity.CENTER);
            }
            layout.addView(message);

            LinearLayout buttons = new LinearLayout(context);
            // Gravity.END pushes the buttons to the trailing edge of the row.
            buttons.setGravity(Gravity.END);
            // The negative button is added first so the positive one sits last, at the far right
            // in left-to-right layouts.
            if (negativeText != null) {
                buttons.addView(button(dialog, android.R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, android.R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            }
            layout.addView(buttons);

            dialog.setContentView(layout);
            return dialog;
        }

        // 누르면 리스너를 부르고 알림창을 닫는 버튼
        private Button button(final AppDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button btn = new Button(context);
            btn.setId(id);
            btn.setText(text);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and the button then only closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Runs after the listener, so the dialog is still showing while the listener
                    // works.
                    dialog.dismiss();
                }
            });
            return btn;
        }
    }
}
