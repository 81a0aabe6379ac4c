/*
 * Each social_media array entry is both the label shown in the list and the address that is
 * loaded, so the text a user sees is exactly what BrowserActivity opens.
 */
package gr.brivetia.ccta.Activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gr.brivetia.ccta.R;

// Lists the conference's social media pages; a tapped one opens in BrowserActivity.
public class SocialActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.social_media)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent myIntent = new Intent(this, BrowserActivity.class);
        // getItemAtPosition returns the adapter's String for that row, so position 1 gives the
        // array's second entry.
        myIntent.putExtra("url", (String) l.getItemAtPosition(position));
        startActivity(myIntent);
    }
}
