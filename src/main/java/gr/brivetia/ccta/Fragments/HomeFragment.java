/*
 * Shows a conference home screen: it loads one Event from DataBaseHelper, fills the title, date
 * range and intro text, and wires each link row to open BrowserActivity with a URL or to open
 * SocialActivity. onAttach stores the context that every later step uses. onCreateView builds the
 * helpers, binds the event and registers homeUpdateReceiver, which rebinds whenever its update
 * action is broadcast. onResume rebinds and registers the version receiver through
 * LocalBroadcastManager, and onPause removes it. While registered, that receiver asks the Manager
 * for data versions only when check_time allows, which is at most about once an hour per stored
 * timestamp.
 */
package gr.brivetia.ccta.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.brivetia.ccta.Activities.BrowserActivity;
import gr.brivetia.ccta.Activities.SocialActivity;
import gr.brivetia.ccta.Database.DataBaseHelper;
import gr.brivetia.ccta.Database.Event;
import gr.brivetia.ccta.R;
import gr.brivetia.ccta.Receivers.MyBroadcastReceiver;
import gr.brivetia.ccta.Utils.Manager;
import gr.brivetia.ccta.Utils.MiscUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeFragment extends Fragment {

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The view fields are looked up again on every setUpLinks call, so they refer to the children
     * of the view passed in last.
     */
    TextView conf_title;
    TextView conf_date;
    TextView conf_intro;
    TextView SponsorsLink;
    TextView socialLink;
    TextView sponsors_button;

    LinearLayout eventLink;
    LinearLayout CommiteLink;
    LinearLayout VenueLink;
    LinearLayout forumsLink;
    LinearLayout workshopLink;
    LinearLayout ExhibitorsLink;
    LinearLayout SocialMediaLink;
    LinearLayout rasLink;
    LinearLayout techLink;
    LinearLayout awardsLink;
    LinearLayout tutorialLink;
    LinearLayout industrialLink;
    LinearLayout competitionsLink;
    LinearLayout front;

    /**
     * Created in onCreateView; onResume and homeUpdateReceiver call it, so they rely on
     * onCreateView having run first.
     */
    DataBaseHelper dbH;
    MiscUtils utils;
    Manager manager;

    /**
     * Root view inflated in onCreateView, reused by onResume and the update receiver to rebind.
     */
    View view ;
    /**
     * Assigned in onAttach; intents, preferences, the database helper and receiver registration
     * all read it, so it is null before attach.
     */
    Context context;

    /**
     * Returns a fragment carrying an empty argument Bundle; param1 and param2 are not put into it.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * empty.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads event 8 and rebinds on every resume, so the first resume binds a second time
        // right after onCreateView.
        Event event = dbH.getEvent(8);
        setUpLinks(event, view);

        // Registered here and removed in onPause, so version checks only run while the fragment is
        // resumed.
        LocalBroadcastManager.getInstance(context).registerReceiver(version,
                new IntentFilter("versioning"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view =  inflater.inflate(R.layout.fragment_home, container, false);
        manager = new Manager();
        // Uses the context stored by onAttach, which runs before onCreateView.
        dbH = new DataBaseHelper(context);
        Event event = dbH.getEvent(8);
        dbH.getProfiles();
        utils = new MiscUtils();
        // When no event is stored, manager.sync_from_json runs before binding; the local event
        // passed to setUpLinks is still the one read above.
        if (event != null)
            setUpLinks(event, view);
        else {
            manager.sync_from_json(context);
            setUpLinks(event, view);
        }

        // Only created here; it is registered in onResume, which always follows onCreateView, so
        // it exists by then.
        version = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("Data Version","check data version");
                // The data version request is only sent when check_time returns true. check_time
                // reads the timestamp that returnDataVersions stores.
                if (check_time())
                    manager.returnDataVersions(context);
            }
        };

        // Reads event 8 again on each broadcast, so the screen shows whatever the database holds
        // at that moment.
        homeUpdateReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Event event = dbH.getEvent(8);
                setUpLinks(event, view);
            }
        };

        // Registered on the context rather than LocalBroadcastManager, so it receives broadcasts
        // sent through Context.sendBroadcast with this action. It is unregistered in onDestroyView.
        context.registerReceiver(homeUpdateReceiver, new IntentFilter("gr.infovaya.updateHome"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the context registration in onCreateView; each new view registers a fresh
        // receiver, and this call removes it.
        context.unregisterReceiver(homeUpdateReceiver);
    }

    BroadcastReceiver version;
    MyBroadcastReceiver homeUpdateReceiver;

    // True when no home timestamp is stored or more than an hour has passed since it
    boolean check_time(){
        // The default shared preferences, which is where the home timestamp is read.
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

        Date now = new Date();
        // Starts as the current time, so if parsing the stored string throws, the difference is
        // about zero and the method returns false.
        Date time_passed= new Date();
        long diffMinutes;
        if (sf.contains("time_passed_home")) {
            try {
                String time = sf.getString("time_passed_home", "");
                // Parsed with the legacy Date(String) constructor; any exception is only logged
                // and the fallback above is kept.
                time_passed = new Date(time);
            } catch (Exception e) {
                Log.e("erroe", e.toString());
            }
            long diff = now.getTime() - time_passed.getTime();
            // Integer division drops partial minutes: 3,659,999 ms gives 60 and returns false,
            // while 3,660,000 ms gives 61 and returns true.
            diffMinutes = diff / (60 * 1000);
            Log.i("diffMinutes", String.valueOf(diffMinutes));
            return diffMinutes > 60;
        }
        else return true;
    }

    /**
     * Binds one event into the given view. With a null event, each try block stops at its first
     * call on the event and only logs, so the date, texts and click listeners stay unset.
     */
    public void setUpLinks(Event event, View view){
        SponsorsLink = view.findViewById(R.id.sponsors_label);
        socialLink = view.findViewById(R.id.social_label);
        eventLink = view.findViewById(R.id.event_link);
        CommiteLink = view.findViewById(R.id.commite_link);
        VenueLink = view.findViewById(R.id.venue_link);
        forumsLink = view.findViewById(R.id.forums_link);
        workshopLink = view.findViewById(R.id.workshop_link);
        ExhibitorsLink = view.findViewById(R.id.exhibitors_link);
        SocialMediaLink = view.findViewById(R.id.social_media_link);
        rasLink = view.findViewById(R.id.ras_link);
        techLink = view.findViewById(R.id.tech_link);
        awardsLink = view.findViewById(R.id.awards_link);
        tutorialLink = view.findViewById(R.id.tutorial_link);
        industrialLink = view.findViewById(R.id.industrial_link);
        competitionsLink = view.findViewById(R.id.competitions_link);

        conf_title = view.findViewById(R.id.conf_title);
        conf_date = view.findViewById(R.id.conf_date);


        try {
            String date1 = event.getEventStartDate();
            String date2 = event.getEventEndDate();

            // The output uses English month abbreviations whatever the device locale is; the input
            // is parsed with the default locale.
            SimpleDateFormat month_date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Every double quote is removed before parsing. For example, a quoted yyyy-MM-dd value
            // is reprinted as day, three-letter month and year. Any failure in either date skips
            // setting conf_date.
            Date date1_dateObject = sdf.parse(date1.replace("\"",""));
            Date date2_dateObject = sdf.parse(date2.replace("\"",""));
            String date1_finalFormat = month_date.format(date1_dateObject);
            String date2_finalFormat =  month_date.format(date2_dateObject);
            conf_date.setText(date1_finalFormat+" - "+date2_finalFormat );
        }
        catch (Exception e) {
            Log.e("error","exception in date format");
        }

        // Any exception in this block stops the wiring of every listener after the failing line,
        // because the title and intro lookups come first.
        try {
            conf_intro = view.findViewById(R.id.conf_intro);
            conf_title.setText(event.getEventTitle().replace("\"", ""));
            conf_intro.setText(event.getEventHeaderInfo().replace("\"", ""));
            // Event fields hold a host and path without a scheme; after quote stripping each one
            // is prefixed to form an https URL.
            final String url_prefix = "https://";
            final String event_url = url_prefix + event.getEventWebsite().replace("\"", "");
            final String commite_url = url_prefix + event.getWebsiteOrganizingCommittee().replace("\"", "");
            final String venue_url = url_prefix + event.getVenueUrl().replace("\"", "");

            // The listener captures the URL built during this call, so a later setUpLinks replaces
            // it with the freshly read value.
            eventLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", event_url);
                    startActivity(myIntent);
                }
            });
            CommiteLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", commite_url);
                    startActivity(myIntent);
                }
            });
            VenueLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", venue_url);
                    startActivity(myIntent);
                }
            });
            // Resource-based links read their string when clicked, not when bound.
            SponsorsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.sponsor));
                    startActivity(myIntent);
                }
            });

            ExhibitorsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.exhibitor));
                    startActivity(myIntent);
                }
            });

            // Opens SocialActivity with no extras, unlike the other rows.
            SocialMediaLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, SocialActivity.class);
                    startActivity(myIntent);
                }
            });

            forumsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.forums));
                    startActivity(myIntent);
                }
            });

            workshopLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.workshops));
                    startActivity(myIntent);
                }
            });

            rasLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.ras));
                    startActivity(myIntent);
                }
            });

            // socialLink is the TextView label and opens R.string.social in the browser, while
            // SocialMediaLink above starts SocialActivity.
            socialLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.social));
                    startActivity(myIntent);
                }
            });

            // The tech row opens the R.string.tours address.
            techLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.tours));
                    startActivity(myIntent);
                }
            });

            awardsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.awards));
                    startActivity(myIntent);
                }
            });

            tutorialLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.tutorials));
                    startActivity(myIntent);
                }
            });

            industrialLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.industrial));
                    startActivity(myIntent);
                }
            });

            competitionsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, BrowserActivity.class);
                    myIntent.putExtra("url", getResources().getString(R.string.competitions));
                    startActivity(myIntent);
                }
            });
        }
        catch (Exception e){
            Log.e("exception","error");
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Any host that does not implement the listener makes attach fail with a RuntimeException,
        // so the fragment cannot be used in such an activity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached; the context field keeps its value.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the version receiver never stays registered
        // past a pause.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(version);
    }
}
