package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortator.grammar.tenses.test.R;

/**
 * The app's message dialog: a title, a message, an optional view below it, a positive button that
 * runs the listener and then closes the dialog, and an optional negative button that only closes it.
 */
public class DialogLibrary {

    public interface DialogClickListener {
        void onClick();
    }

    public static class DialogBuilder {
        private final Context context;
        private String title;
        private String message;
        /**
         * 0 means not set, and the message keeps the theme's gravity.
         */
        private int messageGravity;
        private View customView;
        private String positiveText;
        private String negativeText;
        /**
         * 0 means not set, and the button keeps the theme's style.
         */
        private int positiveBackground;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Set only by setOnConfirmClick. It makes the negative button appear even with no negative
         * text.
         */
        private boolean confirm;
        private DialogClickListener positiveListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Gravity of the message text, e.g. Gravity.CENTER. */
        public DialogBuilder setGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /** A view shown below the message. */
        public DialogBuilder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /** Without a text the positive button reads "OK". */
        public DialogBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        /** The negative button is only shown with a text (or for a confirmation). */
        public DialogBuilder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public DialogBuilder setPositiveBackground(int drawableRes) {
            this.positiveBackground = drawableRes;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public DialogBuilder setOnPositiveClick(DialogClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /** A yes/no question: OK runs the listener, Cancel just closes, unless texts are set. */
        public DialogBuilder setOnConfirmClick(DialogClickListener listener) {
            this.confirm = true;
            return setOnPositiveClick(listener);
        }

        public void show() {
            // AlertDialog closes itself after either button. The negative button has no listener,
            // so it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(customView)
                    .setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (positiveListener != null) {
                                        positiveListener.onClick();
                                    }
                                }
                            });
            // A confirmation without a negative text still gets a Cancel button.
            if (negativeText != null || confirm) {
                builder.setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.text_cancel), null);
            }
            AlertDialog dialog = builder.create();
            // Cancelling by Back or by touching outside never runs the positive listener.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // The message view and the buttons exist only after show(), so the gravity and button
            // styling must come after it.
            dialog.show();
            if (messageGravity != 0) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(messageGravity);
            }
            if (positiveBackground != 0) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setBackgroundResource(positiveBackground);
                // the theme's MaterialButton tints its background; without the tint the set one shows,
                // under white text, since the theme's text colour is close to the backgrounds given
                positive.setBackgroundTintList(null);
                positive.setTextColor(context.getColor(R.color.white));
            }
        }
    }
}
