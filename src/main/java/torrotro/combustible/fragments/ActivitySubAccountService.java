/*
 * Shows a sticky-header list of services whose title and rows come from the application object.
 * onCreate casts getApplication() to GlobalVars, puts getNameKaeruService() in the toolbar
 * subtitle and feeds getListKaeruService() to a StickyAdapterServices. Nothing is loaded here, so
 * a previous screen must have filled those values before starting this activity.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.StickyAdapterServices;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivitySubAccountService extends AppCompatActivity {

    private View parent_view;
    private StickyListHeadersListView stickyList;
    private StickyAdapterServices stickyAdapter;
    private Activity activity;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_account_service);
        activity = this;
        parent_view = findViewById(android.R.id.content);
        stickyList = (StickyListHeadersListView) parent_view.findViewById(R.id.listServices);

        // initializing toolbar
        toolbar = (Toolbar) parent_view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        final TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // The toolbar's back arrow closes this screen and returns to the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_subtitle.setText(((GlobalVars) activity.getApplication()).getNameKaeruService());

        ArrayList<HashMap<String, String>> list = ((GlobalVars) activity.getApplication()).getListKaeruService();

        // If the layout has no listServices view, no adapter is built and only the toolbar shows.
        if (stickyList != null) {
            stickyAdapter = new StickyAdapterServices(getApplicationContext(), list);
            stickyList.setAdapter(stickyAdapter);
        }
    }
}
