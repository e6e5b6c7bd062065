/*
 * Startup screen that makes sure the device holds an account token, prepares local market data on
 * a background thread, and then opens either the welcome flow or the main coins screen. onCreate
 * applies the stored theme, copies incoming coin, pair and screen extras into extrasToPass, and
 * calls generateTempAccount. When already authenticated, that method starts loadingThread at once;
 * otherwise it first creates an account through the REST service and saves the returned JWT. On
 * any account failure the thread is not started, and an error toast is shown while the screen
 * stays. The worker reports progress and errors through sendStatus and sendError, which post
 * Bundles to two Handlers so that the TextView and Toasts are touched on the main thread.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.WebService;
import com.sellalin.elegant.coinalarm.ExchangeWebClient;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.UI.IntialScreens.WelcomeAppActivity;
import com.sellalin.elegant.coinalarm.Utils.AppConstants;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.api.models.CreateAccountDto;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.controllers.AuthController;
import com.sellalin.elegant.coinalarm.controllers.InfoController;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadingScreen extends AppCompatActivity {
	private static final String TAG = "LoadingScreen";
	
	/** Whether there is an internet connection. */
	boolean is_internet_connection = true;
	ProgressBar loadingWheel;
	TextView statusTextView;
	Context context;
	DatabaseController dbController;
	/**
	 * Stays null when the activity was opened without extras. loadingThread uses that to pick its
	 * status text, and openMainActivity uses it to decide whether to forward anything.
	 */
	Bundle extrasToPass = null;

	AuthController authController;
	InfoController infoController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);

		// -1 means no theme mode has been stored yet
		if(AppPreferences.getInstance().getAppThemeMode() != -1){
			AppCompatDelegate.setDefaultNightMode(AppPreferences.getInstance().getAppThemeMode());
		}

		context = LoadingScreen.this;

		loadingWheel = findViewById(R.id.loadingWheel);
		statusTextView = findViewById(R.id.statusTextView);

		TextView loadingTextView = findViewById(R.id.loadingTextView);
		loadingTextView.setText(R.string.app_loading);
		statusTextView.setText(R.string.loading_activity);

		// Connectivity is sampled once here, and the worker thread later reads this value without
		// checking again.
		is_internet_connection = ExchangeWebClient.checkInternetConnection(this);

		// check if opened with extras
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String coinSymbolFromExtras = b.getString("coin_symbol");
			String pairSymbolFromExtras = b.getString("pair_symbol");
			String exchangeNameFromExtras = b.getString("screen_name");

			Log.d(TAG, "---------------> LoadingScreen has extras: coin_symbol = " +
					coinSymbolFromExtras + " | pair_symbol = " + pairSymbolFromExtras
					+ " | exchange_name = " + exchangeNameFromExtras
			);

			extrasToPass = new Bundle();
			extrasToPass.putString("screen_name", exchangeNameFromExtras);
			extrasToPass.putString("coin_symbol", coinSymbolFromExtras);
			extrasToPass.putString("pair_symbol", pairSymbolFromExtras);

			if(b.containsKey("is_wake_alarm")){
				// A push hands the flag over as the text "true", the wake screen as a boolean.
				extrasToPass.putBoolean("is_wake_alarm", Boolean.parseBoolean(String.valueOf(b.get("is_wake_alarm"))));
			}

		}else {
			Log.e(TAG, "---------> LoadingScreen has no extras!");
		}

		authController = new AuthController(context);
		infoController = new InfoController(context);

		// This is the only path that starts loadingThread, so every later step depends on this
		// call.
		generateTempAccount();
	}

	/**
	 * After the layout is inflated, the stored language is applied to the base context resources.
	 * Strings resolved later, such as those set in onCreate, then use that locale.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// The return value is discarded; the call is made before initLanguage and
		// getLanguageSymbol read the settings.
		SettingsModel.getInstance(LoadingScreen.this);
		SettingsModel.initLanguage(getApplicationContext());

		String lang = SettingsModel.getLanguageSymbol();
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs off the main thread, so all UI updates go through sendStatus and sendError. A Thread
	 * can be started only once, and a second start() throws IllegalThreadStateException.
	 */
	final Thread loadingThread = new Thread() {
		@Override
		public void run() {

			if(extrasToPass != null) {
				sendStatus("Loading Coin Details");
			}else {
				sendStatus("Loading Exchange Markets");
			}

			/*
				init database
			 */
			dbController = new DatabaseController(context);

			/*
				check initial data exists
			 */
			if(is_internet_connection) {
				// Initial data
				if (!dbController.checkMarketExists("Kucoin")) {
					// A non-empty return is treated as an error message and shown as a toast, but
					// loading continues either way.
					String msg = dbController.initExchangeMarkets();
					if (msg.length() > 0) {
						sendError(msg);
					}
				}

				// A missing EUR rates table is taken as a first run, so rates, the icons version
				// and per-market coins are requested only in that case.
				if (dbController.getRatesTable("EUR") == null){
					Log.d(TAG, "----------> loadCurrencyRates: #1");
					infoController.loadCurrencyRates();

					infoController.requestIconsVersion();
					loadExchangesInitialData();
				}

				// When no theme is stored yet, the system's current night mode is recorded, and
				// onCreate applies it on the next launch.
				if(AppPreferences.getInstance().getAppThemeMode() == -1){
					int nightModeFlags = getResources().getConfiguration().uiMode &
							Configuration.UI_MODE_NIGHT_MASK;

					boolean isNightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

					AppPreferences.getInstance().setAppThemeMode((isNightMode) ?
							AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
				}


			}else{
				// Offline, all data setup is skipped, but the thread still goes on to open the
				// next screen.
				sendError( "No internet connection" );
			}

			sendStatus(getResources().getString(R.string.loading_activity));

			// This is a synchronous call, and it runs here on the worker thread. A failure is
			// ignored and does not stop navigation.
			updateAndroidSecurityProvider();

			// A first run goes to the welcome screens; after they have been shown, the main screen
			// opens directly.
			if(AppPreferences.getInstance().getIsWelcomeScreensShowed()){
				openMainActivity();
			}else{
				openWelcomeAppActivity();
			}
		}
	};

	/**
	 * Sends one updateMarketCoinsAPI request per market stored in the database, through the
	 * WebService singleton tied to dbController.
	 */
	private void loadExchangesInitialData(){
		for (ExchangeMarketTable market : dbController.getExchangeMarkets()) {
			WebService.getInstance(dbController).updateMarketCoinsAPI(market.getName());
		}
	}

	/**
	 * These handlers are created while the activity is constructed on the main thread, so they
	 * handle messages on the main looper. A message without a status key is ignored.
	 */
	final Handler loadingProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String statusStr = msg.getData().getString("status");
			if(statusStr != null) {
				statusTextView.setText(statusStr);
			}
		}
	};

	final Handler loadingErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String errorMsg = msg.getData().getString("error");
			if(errorMsg != null) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * extrasToPass is not attached here, so the welcome flow starts without the coin details.
	 */
	private void openWelcomeAppActivity(){
		Intent intent = new Intent(context, WelcomeAppActivity.class);
		context.startActivity(intent);
		finish();
	}

	private void openMainActivity(){
		Log.d(TAG, "--------------> openMainActivity() ");
		Intent intent = new Intent(context, MainCoinsActivity.class);

		if(extrasToPass != null) {
			intent.putExtras(extrasToPass);
		}

		// NEW_TASK with CLEAR_TOP starts the main screen in a task cleared above it, and finish()
		// removes the loading screen so Back does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	// Communication with Main Thread
	public void sendStatus(String message) {
		// Wraps the text under the key "status", the only key loadingProgressHandler reads, and
		// queues it for the main thread.
		Bundle bundle = new Bundle();
		Message msg = new Message();
		bundle.putString("status", message);
		msg.setData(bundle);
		loadingProgressHandler.sendMessage(msg);
	}

	public void sendError(String message) {
		// Uses the key "error" so the message reaches loadingErrorHandler, which shows it as a
		// long Toast.
		Bundle bundle = new Bundle();
		Message msg = new Message();
		bundle.putString("error", message);
		msg.setData(bundle);
		loadingErrorHandler.sendMessage(msg);
	}

	private void updateAndroidSecurityProvider() {
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignored) {
			// security provider could not be updated; continue without it
		}
	}

	/**
	 * An existing JWT skips the network call. Otherwise a temporary account is created with the
	 * device id as its username.
	 */
	private void generateTempAccount(){
		Log.d(TAG, "------------> generateTempAccount() authController.isAuthenticated() = " + authController.isAuthenticated());
		if (!authController.isAuthenticated()) {
			String generatedUsername = AppConstants.getDeviceId();
			CreateAccountDto dto = new CreateAccountDto(generatedUsername);
			Application.getRestService().createAccount(dto).enqueue(new Callback<MyResponse<JwtResponseModel, ErrorApi>>() {
				@Override
				public void onResponse(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Response<MyResponse<JwtResponseModel, ErrorApi>> response) {
					// Retrofit leaves the body null for non-2xx replies. In that case, and when
					// the body carries an error, the error is shown and the screen stays.
					if (response.body() != null) {
						MyResponse<JwtResponseModel, ErrorApi> myResponse = response.body();

						if (myResponse.getResult() != null) {
							Log.d(TAG, "-------------> generateAccount: success");
							JwtResponseModel createTempAccountResponse = response.body().getResult();
							// The token is saved before the worker starts, so it is already stored
							// by the time loading begins.
							authController.saveJwtToken(createTempAccountResponse);
							loadingThread.start();

						} else if (myResponse.getError() != null) {
							Log.e(TAG, "------------> myResponse.getError() = " + myResponse.getError().getMessage());
							sendError(myResponse.getError().getMessage());

						} else {
							Log.e(TAG, "-----------> unknown error!");
							sendError("Unknown error");
						}
						return;
					}

					Log.e(TAG, "------------> response.body is null !");
					sendError("Unknown error");
				}

				@Override
				public void onFailure(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Throwable t) {
					Log.e(TAG, "------------> onFailure ! t.msg = "+t.getMessage());
					// Any transport failure is shown as a missing internet connection, whatever
					// the actual cause in t.
					sendError(getString(R.string.err_missing_internet_connection));
				}
			});
		}else{
			// Already authenticated, so loading starts at once without a network round trip.
			loadingThread.start();
		}
	}
}
