/*
 * Shows the user's alarms from the local SQLite store in a list, with active/total counts and an
 * empty-state label, then refreshes them from the server. onCreateView binds the views and
 * onViewCreated builds the adapter over the stored alarms. onActivityCreated subscribes to the
 * notifications subject before sending the request, and hides the progress bar when any response
 * arrives. A successful response is written to the database on the disk executor, after which
 * updateAdapter reloads the list and recomputes the counts on the main thread. The static
 * updateListView flag lets other screens ask for a reload on the next onResume.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsDataProviderSQLite;
import com.sellalin.elegant.coinalarm.AlarmsData.AlarmsListAdapter;
import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.SettingsRepository;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose.CreateAlarmComposeActivity;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.NotificationsListDto;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;
import com.sellalin.elegant.coinalarm.controllers.AlertsController;
import com.sellalin.elegant.coinalarm.controllers.AuthController;

import io.reactivex.functions.Consumer;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmsListFragment extends Fragment {
    private static final String TAG = "AlarmsListFragment";
    private Toolbar alarms_list_toolbar;


    Context context;
    ListView alarmsListView;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    AlarmsListAdapter mAlarmsListAdapter;
    AlarmsDataProviderSQLite alarmsDataProviderSQLite;
    TextView activeAlarmsTextView;
    TextView allAlarmsTextView;
    TextView emptyTextView;
    ConstraintLayout rootLayout;
    AlertsController alertsController;
    AuthController authController;
    AppCompatImageView bannerImageView;

    /**
     * Static, so it is shared by every instance and outlives this fragment's view;
     * setUpdateListView raises it, onResume reloads only when it is set, and updateAdapter clears
     * it.
     */
    static boolean updateListView = false;

    private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the layout is inflated, so the layout's strings use the chosen language.
        SettingsModel.initLanguage(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_alarms_list, container, false);

        rootLayout = rootView.findViewById(R.id.root_layout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        progressBar = rootView.findViewById(R.id.progressBar);

        ActivityUtils.initBackgroundColor(rootLayout);

        alarmsListView = rootView.findViewById(R.id.alarmsListView);

        activeAlarmsTextView = rootView.findViewById(R.id.activeAlarmsTextView);
        allAlarmsTextView = rootView.findViewById(R.id.allAlarmsTextView);

        emptyTextView = rootView.findViewById(R.id.emptyTextView);
        bannerImageView = rootView.findViewById(R.id.banner_image_view);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainCoinsActivity.setToolbarTitle(R.string.notifications, true);
        alertsController = new AlertsController();
        authController = new AuthController(view.getContext());

        context = view.getContext();
        // Plays the bundled banner drawable as an animated GIF; DiskCacheStrategy.SOURCE caches
        // the source data rather than resized results, and crossFade fades the image in once it is
        // loaded.
        Glide.with(context)
                .load(R.drawable.baner_rus)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(bannerImageView);

        // The adapter starts from the alarms already stored in the database, so the list has
        // content before the server request made in onActivityCreated returns.
        alarmsDataProviderSQLite = new AlarmsDataProviderSQLite(DatabaseController.getDatabase());
        mAlarmsListAdapter = new AlarmsListAdapter(context, activeAlarmsTextView, allAlarmsTextView, alarmsDataProviderSQLite.getAllAlarms(), getActivity(), new DatabaseController(getContext()));
        // Must come after the adapter is created, since both counts are read from it.
        updateAlarmsCountTitle();

        alarmsListView.setAdapter(mAlarmsListAdapter);
        alarmsListView.setOnItemClickListener(mAlarmsListAdapter);

        checkListEmpty();

        bannerImageView.setOnClickListener(v -> {
            ActivityUtils.openGooglePlayAppLink(context);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The subscriber handles three cases: success, an API error and a response with neither
        // result nor error. It hides the progress bar in all three.
        alertsController.getRequestNotificationsSubject()
                .subscribe(new Consumer<MyResponse<NotificationsListDto, ErrorApi>>() {
                    @Override
                    public void accept(MyResponse<NotificationsListDto, ErrorApi> response) throws Exception {
                        Log.d(TAG, "------------> getRequestNotificationsSubject.subscribe: (accept)");
                        // The response may arrive on the network thread; views change on the main thread.
                        AppExecutors.getInstanse().getMainThread().execute(() -> hideProgress());

                        // A non-null result counts as success even if an error is also set; the
                        // error branch is reached only when the result is null.
                        if (response.getResult() != null) {
                            Log.d(TAG, "----------> notifList: success");

                            Set<AlertResponseDto> userAlerts = response.getResult().getNotificationsList();
                            Log.d(TAG, "----------> userAlerts.size = " + userAlerts.size());

                            // The database write runs on the disk executor, off the main thread.
                            // updateAdapter is posted to the main thread only after the write
                            // finishes, so the reload reads the server's alerts.
                            AppExecutors
                                    .getInstanse()
                                    .getDiskIO()
                                    .execute(() -> {
                                        alarmsDataProviderSQLite.updateAlertsFromServer(userAlerts);
                                        AppExecutors.getInstanse()
                                                .getMainThread()
                                                .execute(() -> {
                                                    updateAdapter();
                                                });
                                    });
                        } else if (response.getError() != null) {
                            Log.e(TAG, "-----------> notifList: error: " + response.getError().getMessage());
                        } else {
                            Log.e(TAG, "----------> notifList: unknown error!");
                        }
                    }
                });

        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed;
        // only a true value repaints the background.
        SettingsRepository.getInstance().getThemeChangedTrigger().observe(getViewLifecycleOwner(), isThemeChanged -> {
            Log.d(TAG, "----------> getThemeChangedTrigger.observe: isThemeChanged = " + isThemeChanged);
            if (isThemeChanged) {
                ActivityUtils.initBackgroundColor(rootLayout);
            }
        });

        // The content stays hidden until the subscriber above receives a response, because
        // hideProgress is called only from there.
        showProgress();

        // Requested only once subscribed: the subject replays nothing.
        alertsController.requestNotificationsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateListView)
            updateAdapter();

    }

    /**
     * Update count display title
     */
    private void updateAlarmsCountTitle() {
        // String.valueOf comes first, so '/' is appended as a text character rather than added as
        // a number; with 3 active alarms and a maximum of 10, the first label reads 3/10.
        activeAlarmsTextView.setText(String.valueOf(mAlarmsListAdapter.getCountActive()) + '/' + SettingsModel.getAlarmsCountMax());
        allAlarmsTextView.setText(String.valueOf(mAlarmsListAdapter.getCount()));
    }

    /**
     * Show the empty text when the list has no alarms
     */
    public void checkListEmpty() {
        // With 0 alarms the empty label is shown; any count above 0 hides it.
        if (mAlarmsListAdapter.getCount() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update data in AlarmsListAdapter
     */
    private void updateAdapter() {
        // Clears the flag first, so a later onResume does not reload again. The adapter then gets
        // a fresh query of all alarms, the list redraws its rows, and the counts and empty label
        // are recomputed from the new data.
        updateListView = false;
        mAlarmsListAdapter.updateAlarmsList(alarmsDataProviderSQLite.getAllAlarms());
        alarmsListView.deferNotifyDataSetChanged();
        alarmsListView.invalidateViews();
        alarmsListView.refreshDrawableState();
        updateAlarmsCountTitle();
        checkListEmpty();
    }

    /**
     * Add menu icons on parent Activity
     *
     * @param deleteAllIcon  -  delete all alarms icon
     * @param addIcon        -  add alarm icon
     */
    public void setToolbarIcons(AppCompatImageView deleteAllIcon,
                                AppCompatImageView addIcon) {

        deleteAllIcon.setOnClickListener(v -> {
            onDeleteClicked();
        });

        addIcon.setOnClickListener(v -> {
            onAddClicked();
        });
    }

    /**
     * Delete all alarms
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        // Both buttons of the delete-all dialog share this listener and are told apart by which;
        // only the positive button acts.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    // The server request is queued and answered in the background. The local
                    // alarms are deleted and the list reloaded straight away, without waiting for
                    // the server's answer.
                    Application.getRestService()
                            .deleteAllNotifications()
                            .enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
                                @Override
                                public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                                    if (response.body() != null
                                            && response.body().getResult() != null) {
                                        Log.d(TAG, "-------> delete all alerts on server success");
                                    }
                                }

                                @Override
                                public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {

                                }
                            });
                    alarmsDataProviderSQLite.deleteAllAlarms();

                    Toast.makeText(context, "All alarms where deleted", Toast.LENGTH_LONG).show();
                    updateAdapter();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Delete all button pressed
     */
    private void onDeleteClicked() {

        // The message and button labels come from string resources, so they follow the language
        // set in onCreateView.
        new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.delete_all_question)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Add alarms button pressed
     */
    private void onAddClicked() {
        // Opens the alarm creation screen as a separate activity on top of the current one.
        Intent intent = new Intent(context, CreateAlarmComposeActivity.class);
        startActivity(intent);
    }


    public static void setUpdateListView(boolean updateListView) {
        // Raises the flag checked by onResume, so the next resume of this fragment reloads the
        // list from the database.
        AlarmsListFragment.updateListView = true;
    }

    /**
     * Hide progress bar and display main content
     */
    private void hideProgress() {
        // Called from the response subscriber through the main-thread executor, since it changes
        // views.
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Show progressbar and hide main content
     */
    private void showProgress() {
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
}
