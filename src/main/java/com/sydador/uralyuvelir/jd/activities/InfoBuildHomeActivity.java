/*
 * Shows an info screen built only from the starting intent's string extras. info_text is the
 * message, info_text_button the button label, info_show decides whether the button appears, and
 * info_url is the page the button opens.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydador.uralyuvelir.jd.R;

public class InfoBuildHomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // Declared final so the click listener can read info_url from it at click time.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.info_text)).setText(intent.getStringExtra("info_text"));

        Button button = findViewById(R.id.info_button);
        button.setText(intent.getStringExtra("info_text_button"));
        // Only the exact string "true" shows the button. A missing extra, or "TRUE", hides it with
        // GONE, so it also takes no space.
        button.setVisibility("true".equals(intent.getStringExtra("info_show")) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("info_url"))));
            }
        });
    }
}
