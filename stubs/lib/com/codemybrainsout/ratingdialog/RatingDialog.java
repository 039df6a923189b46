// Stand-in for codemybrainsout's RatingDialog (com.codemybrainsout.rating:ratingdialog), on AndroidX with views
// built in code: a rating at or above the threshold opens the store page, a lower one opens the feedback form.
package com.codemybrainsout.ratingdialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog {
    private static final String PREFS = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";

    private final Builder builder;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildViews(builder.context));
    }

    /** Counts the call; the dialog appears only on the builder's session-th call. */
    @Override
    public void show() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(SESSION_COUNT, 0) + 1;
        prefs.edit().putInt(SESSION_COUNT, count).apply();
        // The library shows the dialog on every call when session is 1 and resets its count on a
        // match. This stub never resets, so the dialog shows on exactly one call ever; for
        // example, session 3 shows it only on the third call.
        if (count == builder.session) super.show();
    }

    private View buildViews(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout ratingPage = column(context, root);
        text(context, ratingPage, builder.title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_HORIZONTAL;
        ratingPage.addView(ratingBar, barParams);
        LinearLayout ratingButtons = buttonRow(context, ratingPage);
        // Both buttons here only dismiss; in the library the negative button also records that the
        // dialog should never show again.
        button(context, ratingButtons, builder.negativeText, builder.negativeTextColor).setOnClickListener(v -> dismiss());
        button(context, ratingButtons, builder.positiveText, builder.positiveTextColor).setOnClickListener(v -> dismiss());

        LinearLayout formPage = column(context, root);
        formPage.setVisibility(View.GONE);
        text(context, formPage, builder.formTitle);
        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        formPage.addView(feedback);
        LinearLayout formButtons = buttonRow(context, formPage);
        button(context, formButtons, builder.formCancelText, builder.negativeTextColor).setOnClickListener(v -> dismiss());
        button(context, formButtons, builder.formSubmitText, builder.positiveTextColor).setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            if (text.isEmpty()) return;
            if (builder.formListener != null) builder.formListener.onFormSubmitted(text);
            dismiss();
        });

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingListener != null) builder.ratingListener.onRatingSelected(rating, thresholdCleared);
            if (thresholdCleared) {
                if (builder.playstoreUrl != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
                }
                dismiss();
            } else {
                ratingPage.setVisibility(View.GONE);
                formPage.setVisibility(View.VISIBLE);
            }
        });
        return root;
    }

    private static LinearLayout column(Context context, LinearLayout parent) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        parent.addView(column);
        return column;
    }

    private static LinearLayout buttonRow(Context context, LinearLayout parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        parent.addView(row);
        return row;
    }

    private void text(Context context, LinearLayout parent, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        if (builder.titleTextColor != 0) view.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        parent.addView(view);
    }

    private static Button button(Context context, LinearLayout parent, String text, int colorRes) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (colorRes != 0) button.setTextColor(ContextCompat.getColor(context, colorRes));
        parent.addView(button);
        return button;
    }

    public static class Builder {
        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private int session = 1;
        private float threshold;
        private String title;
        private String positiveText;
        private String negativeText;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private String playstoreUrl;
        private int titleTextColor;
        private int positiveTextColor;
        private int negativeTextColor;
        private int ratingBarColor;
        private RatingDialogListener ratingListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            this.positiveTextColor = colorRes;
            return this;
        }

        public Builder negativeButtonTextColor(int colorRes) {
            this.negativeTextColor = colorRes;
            return this;
        }

        public Builder formTitle(String text) {
            this.formTitle = text;
            return this;
        }

        public Builder formHint(String text) {
            this.formHint = text;
            return this;
        }

        public Builder formSubmitText(String text) {
            this.formSubmitText = text;
            return this;
        }

        public Builder formCancelText(String text) {
            this.formCancelText = text;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder playstoreUrl(String url) {
            this.playstoreUrl = url;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            this.ratingListener = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
