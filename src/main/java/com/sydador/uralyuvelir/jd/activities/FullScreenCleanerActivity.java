/*
 * Shows a full-screen offer from the cleaner layout. The install button hands the package name
 * from R.string.cleaner_package to openMarket, which saves it and opens its store page. The close
 * button finishes the screen.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.os.Bundle;
import android.view.View;

import com.sydador.uralyuvelir.jd.R;

public class FullScreenCleanerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner);

        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openMarket does not finish this screen, so the offer is still here when the user
                // comes back from the store.
                openMarket(getString(R.string.cleaner_package));
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
