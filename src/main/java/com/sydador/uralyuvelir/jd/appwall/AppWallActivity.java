/*
 * Fetches a JSON array of games from R.string.app_wall_url with AQuery and lists each entry's name
 * in a plain ListView. Tapping a row sends that entry's package to openMarket. The list stays
 * empty until the callback runs. A null result shows a connection message and closes the screen.
 */
package com.sydador.uralyuvelir.jd.appwall;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydador.uralyuvelir.jd.R;
import com.sydador.uralyuvelir.jd.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppWallActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);

        AQuery aq = new AQuery(AppWallActivity.this);
        // AQuery fetches off the main thread and parses the body as a JSONArray. The callback runs
        // on the main thread, so it can set the adapter directly.
        aq.ajax(getString(R.string.app_wall_url), JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, final JSONArray games, AjaxStatus status) {
                // games is null when the request or the parsing fails; finishing here leaves no
                // empty wall behind.
                if (games == null) {
                    Toast.makeText(AppWallActivity.this, R.string.internet_connection_message, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                List<String> names = new ArrayList<>();
                for (int i = 0; i < games.length(); i++) {
                    // optString gives an empty string for an entry without a name, so such a row
                    // shows blank rather than failing.
                    names.add(games.optJSONObject(i).optString("name"));
                }
                // Row i shows names.get(i), so a row's position is also its index in games. For
                // example, tapping row 1 reads games[1].package.
                list.setAdapter(new ArrayAdapter<>(AppWallActivity.this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the same array that built the rows, kept final by the callback, so
                        // the positions line up.
                        openMarket(games.optJSONObject(position).optString("package"));
                    }
                });
            }
        });
    }
}
