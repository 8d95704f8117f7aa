/*
 * Builds a simple list from one string array and, on a tap, opens a market URI built from the
 * other array at the same position.
 */
package com.welnodor.itc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the maker's other apps (string-arrays other_app_names and other_app_packages, paired by
 * position); a tap opens that app's store page.
 */
public class OtherApps extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_apps);

        String[] names = getResources().getStringArray(R.array.other_app_names);
        // Final so the click listener can read it. The arrays must match in order and length;
        // tapping a name whose position has no package entry throws
        // ArrayIndexOutOfBoundsException.
        final String[] packages = getResources().getStringArray(R.array.other_app_packages);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packages[position]));
                startActivity(intent);
            }
        });
    }
}
