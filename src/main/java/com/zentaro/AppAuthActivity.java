/*
 * Builds a white screen in code with one centered text above one button, and picks its content
 * from the intent's "ttype" extra: "welcome" shows text and a visible button, while "logout", any
 * other value or no extra shows text only. The static activity field points at the live instance,
 * so other code can retext the screen that is already up instead of starting another one. The
 * button only finishes the activity.
 */
package com.zentaro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The waiting/welcome screen that AppAuthManager shows. It keeps itself in activity while it
 * lives, so the module can switch its text in place or close it.
 */
public class AppAuthActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer screen created before an older one's onDestroy stays reachable.
     */
    public static AppAuthActivity activity = null;

    private TextView textView;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(textView);
        layout.addView(button);
        setContentView(layout);

        // A missing or unknown type falls through to the login text, and a missing text extra
        // gives setText(null), which shows an empty text.
        String type = getIntent().getStringExtra("ttype");
        if ("welcome".equals(type)) {
            showWelcome(getIntent().getStringExtra("twelcome"), getIntent().getStringExtra("tbutton"));
        } else if ("logout".equals(type)) {
            showLogout(getIntent().getStringExtra("tlogout"));
        } else {
            showLogin(getIntent().getStringExtra("tlogin"));
        }
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public void showLogin(String text) {
        textView.setText(text);
        // GONE rather than INVISIBLE, so the hidden button takes no space and the text is centered
        // alone.
        button.setVisibility(View.GONE);
    }

    public void showWelcome(String text, String buttonText) {
        textView.setText(text);
        button.setText(buttonText);
        // Made visible again because an earlier showLogin or showLogout on the same instance may
        // have hidden it.
        button.setVisibility(View.VISIBLE);
    }

    public void showLogout(String text) {
        textView.setText(text);
        button.setVisibility(View.GONE);
    }
}
