/*
 * A Dialog placed at the bottom of the window and built through Builder. The setters store the
 * option titles, a cancel title, the outside-touch flag and a listener. show lays out one button
 * per title plus a final cancel button, stacked vertically. Every click dismisses the sheet, but
 * only option buttons reach the listener, carrying their index.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

/**
 * A bottom sheet of option buttons with a cancel button.
 */
public class OptionSheet extends Dialog {

    public interface OnOptionChosenListener {
        void onOptionChosen(OptionSheet sheet, int index);
    }

    public OptionSheet(Context context) {
        super(context);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public String cancelTitle;
        /**
         * Empty by default, so show without titles gives only the cancel button.
         */
        public String[] titles = new String[0];
        public boolean cancelableOnTouchOutside;
        public OnOptionChosenListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(OnOptionChosenListener listener) {
            this.listener = listener;
            return this;
        }

        public OptionSheet show() {
            final OptionSheet sheet = new OptionSheet(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The loop runs titles.length + 1 times, and the extra pass is cancel. With titles
            // {"A","B"}, indices 0 and 1 are options and index 2 is cancel.
            for (int i = 0; i <= titles.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(i < titles.length ? titles[i] : cancelTitle);
                button.setOnClickListener(v -> {
                    // The sheet is dismissed before the listener runs, so the listener always
                    // receives an already dismissed sheet.
                    sheet.dismiss();
                    // The cancel button, or any button when no listener is set, just closes the
                    // sheet.
                    if (index < titles.length && listener != null) {
                        listener.onOptionChosen(sheet, index);
                    }
                });
                layout.addView(button);
            }
            sheet.setContentView(layout);
            sheet.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            sheet.show();
            return sheet;
        }
    }
}
