/*
 * Runs one Parse query for the current user's ads, newest first, and ends in one of the base
 * activity's states. The empty state covers no user or no results, offline covers no connection,
 * progress covers the wait, and content appears once the adapter is set. A tapped row reaches the
 * editor through EditActivity's static anuncio field, which must be set before that activity
 * starts.
 */
package co.elrarix.ayudamotos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;
import co.elrarix.ayudamotos.adapter.ParseListHistoryAdapter;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * Lists the signed-in user's ads; a tap opens the ad in the editor.
 */
public class AccountActivity extends MainActivity {

    private ListView list;

    public static Intent newIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setupToolbar();
        setTitle("Mis anuncios");

        list = (ListView) findViewById(R.id.list_account);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before startActivity so the ad is already in place when the editor is
                // created.
                EditActivity.anuncio = (ParseObject) parent.getItemAtPosition(position);
                startActivity(EditActivity.newIntent(AccountActivity.this));
            }
        });
        setupAds();
    }

    private void setupAds() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        // With no signed-in user the query is skipped entirely.
        if (currentUser == null) {
            showEmpty();
        } else if (AyudaMotosApplication.connection(getApplicationContext())) {
            showProgress();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("anuncio");
            // Matches on the pointer to the current user object.
            query.whereEqualTo("usuario", currentUser);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> ads, ParseException e) {
                    // A failed query and an empty result both end in the empty state; only the
                    // failure is logged.
                    if (e == null && ads.size() > 0) {
                        list.setAdapter(new ParseListHistoryAdapter(getApplicationContext(), R.layout.parse_list_item_history, ads));
                        showContent();
                    } else {
                        if (e != null) {
                            Log.d("score", "Error: " + e.getMessage());
                        }
                        showEmpty();
                    }
                }
            });
        } else {
            showOffline();
        }
    }
}
