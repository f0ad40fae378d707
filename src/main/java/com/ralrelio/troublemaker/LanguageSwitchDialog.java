/*
 * Shows a title-less dialog listing up to three language options; the caller sets the show flags
 * before it is shown, and onCreate reveals only the flagged options. Tapping an option turns it
 * white, greys the other two and closes the dialog, so the choice is kept only as the text colours
 * of these views.
 */
package com.ralrelio.troublemaker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class LanguageSwitchDialog extends Dialog implements
        android.view.View.OnClickListener {


    // Class instance. We need this for making custom dialog.
    public Activity activity;
    public Dialog d;

    /**
     * Filled in onCreate, so they are null until the dialog is first shown.
     */
    public TextView englishTextView, koreanTextView, romanTextView;

    // When set, the matching language option is made visible.
    // These should be set before the dialog is shown.
    public boolean showEnglishTextView = false;
    public boolean showKoreanTextView = false;
    public boolean showRomanTextView = false;

    public LanguageSwitchDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize a layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title bar is removed on the line above, which Android only allows before
        // setContentView.
        setContentView(R.layout.dialog);
        englishTextView = (TextView) findViewById(R.id.englishTextView);
        koreanTextView = (TextView) findViewById(R.id.koreanTextView);
        romanTextView = (TextView) findViewById(R.id.romanTextView);

        englishTextView.setOnClickListener(this);
        koreanTextView.setOnClickListener(this);
        romanTextView.setOnClickListener(this);


        // Show each language option that was requested.
        if (showEnglishTextView) {
            // The flags are read only during onCreate, so changing them after the dialog has been
            // created has no effect on which options appear.
            englishTextView.setVisibility(View.VISIBLE);
        }
        if (showRomanTextView) {
            romanTextView.setVisibility(View.VISIBLE);
        }
        if (showKoreanTextView) {
            koreanTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Highlight the chosen language and grey out the others.
        switch (v.getId())
        {
            case R.id.englishTextView:
                englishTextView.setTextColor(Color.WHITE);
                // #C9C9C9 is a light grey given to each option that was not chosen.
                koreanTextView.setTextColor(Color.parseColor("#C9C9C9"));
                romanTextView.setTextColor(Color.parseColor("#C9C9C9"));
                break;
            case R.id.koreanTextView:
                koreanTextView.setTextColor(Color.WHITE);
                englishTextView.setTextColor(Color.parseColor("#C9C9C9"));
                romanTextView.setTextColor(Color.parseColor("#C9C9C9"));

                break;
            case R.id.romanTextView:
                romanTextView.setTextColor(Color.WHITE);
                englishTextView.setTextColor(Color.parseColor("#C9C9C9"));
                koreanTextView.setTextColor(Color.parseColor("#C9C9C9"));

                break;
            // Any other view lands here, and the dialog still closes below.
            default: break;
        }
        dismiss();
    }
}
