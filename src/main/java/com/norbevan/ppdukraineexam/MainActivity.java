/*
 * Hosts the app's single activity: it loads local state, applies the chosen display locale, and
 * routes every screen change through ViewStateController via setState, with the bottom navigation
 * bar mapping tabs to states. Other classes reach it through the static getInstance and use it as
 * a hub: a read-once key/value map passes values between screens, and the loader overlay, back
 * handling and links to other apps, store pages and browser pages are all driven from here. Pro
 * status combines two flags: one computed from the stored user's site end date, the other from
 * Google Play purchases that BillingManager reports to the inner UpdateListener, which also stores
 * the purchase token and re-checks the server session. Lifecycle callbacks count sessions for the
 * rate prompt and refresh purchases on resume. onCreate must run before anything else, because it
 * assigns instance, the controllers and the views that the other methods dereference without null
 * checks.
 */
package com.norbevan.ppdukraineexam;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.billing.BillingManager;
import com.norbevan.ppdukraineexam.controller.AppPromoController;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.UserController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.data.UserDataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.LinkToPdd;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;
import com.norbevan.ppdukraineexam.view.RateDialogFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Key under which checkSession stores true in the communication map when the server forces a
     * relogin, so the login screen can read it once through getCommunicationValue.
     */
    public static final String IS_RELOGIN_NEEDED_KEY = "IS_RELOGIN_NEEDED_KEY";
    /**
     * Set false in onPause and true at the end of onResume; read by other classes through
     * isForeground().
     */
    private boolean isForeground = false;
    private ViewStateController viewStateController;
    /**
     * Hand-off store between screens; entries are cleared to null when read, so each value is
     * delivered once.
     */
    private HashMap<String, Object> communicationMap;
    private View loaderContainer;
    /**
     * When false, onBackPressed returns at once and neither hides the loader nor forwards to
     * viewStateController.
     */
    private boolean isBackAllowed;
    private UpdateListener updateListener;
    private BillingManager billingManager;
    /**
     * Filled asynchronously by getPrices, keyed by SKU string; it stays null until billing setup
     * finishes and may stay empty if the query returns no details.
     */
    private HashMap<String, SkuDetails> priceData;
    private RateDialogFragment rateDialog;
    private BottomNavigationView bottomNavigationView;
    /**
     * Only ever holds -1 in the code shown, because selectBottomNavigationTab resets it and
     * nothing else assigns it.
     */
    private int prevBottomTab = -1;
    private OnPropertyChangeListener isProAccountListener;
    private User registrationData;
    private boolean isFromActivationEmail;
    private Tracker tracker;
    private boolean isProAccountFromGoogle; // is pro account from google play
    private long proAccountEndDateFromGoogle; // time stamp in seconds
    /**
     * True while the stored user's site end date, in seconds, is still in the future; recomputed
     * only by updateProAccountStatusFromSite.
     */
    private boolean isProAccountFromSite;
    /**
     * Points to the most recently created activity; it is null until the first onCreate and is
     * never cleared in onDestroy.
     */
    private static MainActivity instance;

    public static final String PDD_APP = "com.monolit.pddua";
    public static final String LAWYER_APP = "com.monolit.lawyer";
    public static final String CAR_DRIVING_APP = "com.monolit.cardriving";
    public static final String CAR_TUTORIAL_APP = "com.monolit.carstructure";
    public static final String MEDICAL_AID_APP = "com.monolit.medicalaid";

    /**
     * Pixel size of the default display, written once per onCreate by initScreenSize and shared
     * statically.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Captured in onCreate before applyLocale replaces the default, so the device language stays
     * available through getSystemLocale.
     */
    private Locale systemLocale;

    private static final String PRO_ACCOUNT_SKU = "pro_account_test_subs";

    /**
     * Requests subscription details for the single pro SKU and fills priceData when the callback
     * arrives. A fresh empty map replaces priceData before the request, so a purchase attempted
     * before the response finds no entry. A null detail list leaves the map empty and is not
     * retried here.
     */
    private void getPrices() {
        if (billingManager == null) {
            return;
        }
        priceData = new HashMap<>();
        List<String> skuList = new ArrayList<>();
        skuList.add(PRO_ACCOUNT_SKU);
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                priceData.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });
    }

    /**
     * The equality check makes a repeated call with the same value a no-op.
     */
    private void setForeground(boolean isForeground) {
        if (this.isForeground != isForeground) {
            this.isForeground = isForeground;
        }
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one. It is notified only when
     * the Google Play pro flag actually flips.
     */
    public void setIsProAccountPropertyListener(OnPropertyChangeListener isProAccountListener) {
        this.isProAccountListener = isProAccountListener;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateResources();
        // Purchases are re-queried on every resume, but only once the billing client reports OK,
        // and any exception from the query is swallowed so resuming never fails here.
        try {
            if (billingManager != null &&
                    billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
                billingManager.queryPurchases();
            }
        } catch (Exception e){
        }
        // Runs on every resume, but updateSessionCount counts a new session only after the
        // required gap, so quick pause and resume cycles add nothing.
        updateSessionCount();
        setForeground(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before applyLocale in handleIntent overwrites the configuration locale.
        systemLocale = getResources().getConfiguration().locale;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the shared DataController before any controller or view reads it, so a recreated
        // activity starts from fresh data.
        DataController.getInstance().clear();
        isBackAllowed = true;
        // Assigned early so code reached from the controller and view setup below can already call
        // getInstance.
        instance = this;
        initScreenSize();
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
        viewStateController = new ViewStateController(this);
        communicationMap = new HashMap<>();
        // Must come before every findViewById below; loaderContainer in particular is needed by
        // handleIntent's setLoaderVisibility call.
        setContentView(R.layout.activity_main);
        loaderContainer = findViewById(R.id.loaderContainer);
        updateListener = new UpdateListener();
        // updateListener must exist before this call, because BillingManager reports setup and
        // purchase results to it; setup completion triggers getPrices.
        billingManager = new BillingManager(this, updateListener);
        setupBottomNavigation();
        registrationData = new User();
        // Called last because every branch ends in setState, which needs viewStateController and
        // the views to be ready.
        handleIntent();
    }

    /**
     * Serialises every question from DataControllerHelper into a JSON array and writes it to the
     * file "result" through AssetsStorage. Ids are shifted by 4000 and section ids by 100 before
     * writing; for example, question id 12 in section 3 is written with id 4012 and sectionId 103.
     * The image source is looked up in the asset map under the shifted id and falls back to the
     * question's own image content. The section fields are written only for questions that carry a
     * section title.
     */
    private void createNewQuestions() throws JSONException {
        AssetsStorage assetsStorage = new AssetsStorage();
        Map<Integer, String> data = assetsStorage.loadQuestionIdsAndImagesKeys();
        JSONArray jsonArray = new JSONArray();
        List<QuestionData> list = DataControllerHelper.getQuestions();
        for (int i = 0; i < list.size(); i++) {
            QuestionData questionData = list.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("question", questionData.getContent());
            JSONArray answers = new JSONArray();
            for (String s : questionData.getAnswerOptions()) {
                answers.put(s);
            }
            jsonObject.put("answers", answers);
            int id = questionData.getId() + 4000;
            jsonObject.put("id", id);
            jsonObject.put("sectionId", questionData.getSectionId() + 100);
            jsonObject.put("rightAnswerIndex", questionData.getRightAnswer());
            String imageContent = questionData.getImageContent();
            if (imageContent != null) {
                String imgSrc = data.get(id);
                if (imgSrc == null) {
                    imgSrc = imageContent;
                }
                jsonObject.put("imgSrc", imgSrc);
            }
            if (questionData.getPddSectionTittle() != null) {
                jsonObject.put("pddSectionTittle", questionData.getPddSectionTittle());
                jsonObject.put("pddSectionTarget", questionData.getPddSectionTarget());
                jsonObject.put("sectionType", questionData.getPddSectionType().toString());
            }
            jsonArray.put(jsonObject);
        }
        assetsStorage.writeToFile("result", jsonArray.toString());
    }

    /**
     * Resolves the launch intent into the first screen. A VIEW intent whose data contains
     * activate= sends everything after that marker to the server as an activation code; for
     * example, data ending in ?activate=abc yields abc, and any later parameters would be included
     * as well. Every path, whether the response succeeds, fails or has an error, ends in the
     * SPLASH state.
     */
    private void handleIntent() {
        applyLocale();
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String data = intent.getData().toString();
            int codeIndex = data.indexOf("activate=");
            if (codeIndex > -1) {
                codeIndex = codeIndex + "activate=".length();
                String activationCode = data.substring(codeIndex);
                final User user = DataControllerHelper.getUser();
                // The activation request needs a device id, so one is created and persisted the
                // first time it is missing.
                if (user.getDeviceId() == null) {
                    user.setDeviceId(UUID.randomUUID().toString());
                    DataControllerHelper.saveUser(user);
                }
                // The false argument gives the loader a fully white background, hiding the screen
                // while the request is in flight.
                setLoaderVisibility(true, false);
                WebManager.getInstance().activateUser(activationCode, user.getDeviceId())
                        .enqueue(new Callback<LoginResponseWebData>() {
                            @Override
                            public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                                setLoaderVisibility(false);
                                LoginResponseWebData result = response.body();
                                if (result != null) {
                                    if (result.getError() == null) {
                                        UserDataProvider.update(user, result);
                                        DataControllerHelper.saveUser(user);
                                        // goToHomeScreen reads this flag once, clears it, and
                                        // opens LOGIN instead of the home tab.
                                        isFromActivationEmail = true;
                                    }
                                }
                                setState(ViewStateController.ViewStateEnum.SPLASH);
                            }

                            @Override
                            public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                                setLoaderVisibility(false);
                                setState(ViewStateController.ViewStateEnum.SPLASH);
                            }
                        });
            } else {
                setState(ViewStateController.ViewStateEnum.SPLASH);
            }
        } else {
            setState(ViewStateController.ViewStateEnum.SPLASH);
        }
    }

    /**
     * Re-applies the locale after data loads, because DataControllerHelper.getLocale may return a
     * different language once the stored data is available.
     */
    public void dataLoaded() {
        applyLocale();
    }

    /**
     * Makes the stored language both the JVM default locale and the locale of the base context's
     * resources, so later string lookups use it. It relies on getLocale finding a match for the
     * stored language.
     */
    private void applyLocale() {
        Locale displayLocale = getLocale(DataControllerHelper.getLocale());
        Locale.setDefault(displayLocale);
        Configuration configuration = new Configuration();
        configuration.locale = displayLocale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Re-selecting the tab recorded in prevBottomTab is rejected with false,
                        // leaving the selection unchanged.
                        if (menuItem.getItemId() == prevBottomTab) {
                            return false;
                        }
                        // Each known tab maps to one view state and returns true so the bar
                        // highlights it; an unknown id returns false and is not selected.
                        switch (menuItem.getItemId()) {
                            case R.id.profile: {
                                setState(ViewStateController.ViewStateEnum.PROFILE);
                                return true;
                            }
                            case R.id.tests: {
                                setState(ViewStateController.ViewStateEnum.EDUCATION);
                                return true;
                            }
                            case R.id.library: {
                                setState(ViewStateController.ViewStateEnum.LIBRARY);
                                return true;
                            }
                            case R.id.top_result: {
                                setState(ViewStateController.ViewStateEnum.RATING);
                                return true;
                            }
                        }
                        return false;
                    }
                });
        // The badge is set once during setup; other code must call updateLibraryBadge again to
        // refresh the count.
        updateLibraryBadge();
    }

    /**
     * Shows the number of new apps from AppPromoController as a green badge on the library tab; a
     * count of zero hides the badge instead of showing 0.
     */
    public void updateLibraryBadge() {
        int newApps = new AppPromoController().getNewAppsCount();
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.library);
        if (newApps == 0) {
            badgeDrawable.setVisible(false);
        } else {
            badgeDrawable.setBackgroundColor(getColor(R.color.green));
            badgeDrawable.setNumber(newApps);
            badgeDrawable.setVisible(true);
        }
    }

    /**
     * After a 5000 ms delay on a Timer thread, switches to the UI thread and, for each exam
     * section key, makes it the user's question category and creates 1000 random tickets, printing
     * progress to standard output. The whole run blocks the UI thread until it completes.
     */
    private void createRandomTicketTest() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TicketsController ticketsController = new TicketsController();
                        System.out.println("*** test: STARTED");
                        for (String categoryId : DataControllerHelper.getExamSectionsForQuestions().keySet()) {
                            DataController.getInstance().updateDataOnLocal(DataProviderEnum.USER_QUESTIONS_CATEGORIES, categoryId);
                            for (int i = 0; i < 1000; i++) {
                                System.out.println("*** test: " + DataControllerHelper.getUserQuestionsCategories().toString() + ": " + (i + 1) + "/1000");
                                ticketsController.createRandomTicket();
                            }
                        }
                        System.out.println("*** test: PASSED");
                    }
                });

            }
        }, 5000);
    }

    /**
     * Returns the first available Locale whose toString equals the enum's toString exactly, or
     * null when none matches. A language-only form such as uk and a form with a country such as
     * uk_UA are different strings here.
     */
    public Locale getLocale(LanguageEnum languageEnum) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.toString().equals(languageEnum.toString())) {
                return locale;
            }
        }
        return null;
    }

    private void initScreenSize() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize gives the usable display size in pixels, which can differ from the physical
        // screen size when system bars are present.
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;

    }

    /**
     * Convenience overload with no bundle; any exception from the state change is printed and
     * swallowed, whereas the two-argument form lets it propagate.
     */
    public void setState(ViewStateController.ViewStateEnum state) {
        try {
            setState(state, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setState(ViewStateController.ViewStateEnum state, Bundle bundle) {
        viewStateController.setState(state, bundle);
    }

    @Override
    public void onBackPressed() {
        if (!isBackAllowed) {
            return;
        }
        // The loader is hidden before the state controller handles back, so it does not stay over
        // the previous screen.
        setLoaderVisibility(false);
        viewStateController.onBackPressed();
    }

    public synchronized Tracker getTracker() {
        return tracker;
    }

    /**
     * Read-once lookup: the stored value is returned and the key is reset to null, so a second
     * read, and isHasCommunicationValue, report no value. A missing key returns null and leaves a
     * null entry behind.
     */
    public Object getCommunicationValue(String key) {
        Object result = communicationMap.get(key);
        communicationMap.put(key, null);
        return result;
    }

    public void setCommunicationValue(String key, Object value) {
        communicationMap.put(key, value);
    }

    /**
     * A key whose stored value is null counts as absent, which is exactly the state
     * getCommunicationValue leaves after a read.
     */
    public boolean isHasCommunicationValue(String key) {
        return communicationMap.get(key) != null;
    }


    /**
     * NEW_TASK combined with CLEAR_TASK discards the current task and starts a fresh MainActivity,
     * so onCreate runs again and DataController is cleared.
     */
    public void restartApp() {
        Intent mStartActivity = new Intent(getBaseContext(), MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
    }

    /**
     * Unlike applyLocale, this updates the activity's own resources configuration in place and
     * leaves the default Locale alone; onResume calls it so returning screens pick up a language
     * change.
     */
    public void updateResources() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = getLocale(DataControllerHelper.getLocale());
        resources.updateConfiguration(configuration, displayMetrics);

    }

    /**
     * Counts a package as installed only when it has a launchable activity, so an installed
     * package without a launcher entry reports false.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public void runAppOrOpenPlayMarket(String packageName) {
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            openGooglePlayPage(packageName);
        }

    }

    /**
     * Opens the companion app with the current language and the link's target, type and term as
     * extras; CLEAR_TOP reuses an existing instance of the target activity. When that app has no
     * launch intent, an install prompt dialog is shown instead.
     */
    public void runPddApp(LinkToPdd data) {

        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(PDD_APP);
        if (launchIntent != null) {
            launchIntent.putExtra("locale", DataControllerHelper.getLocale().toString());
            launchIntent.putExtra("data", data.getTarget());
            launchIntent.putExtra("type", data.getType().toString());
            launchIntent.putExtra("term", data.getTerm());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        } else {
            new MessageController().showInstallPddDialog(this);
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page in a
     * browser when no activity can handle that scheme.
     */
    public void openGooglePlayPage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onDestroy() {
        // The billing connection is released before the activity is torn down; the null check
        // covers a destroy before onCreate finished.
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * The result depends only on whether getActiveNetworkInfo returns an object; the network's
     * connection state is not inspected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        //return true (if connected) and false (if not connected)
        return activeNetwork != null;
    }

    /**
     * Receives BillingManager callbacks: setup completion triggers the price query, and purchase
     * updates recompute the Google Play pro flag, store the purchase token and acknowledge the
     * purchase.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {
            getPrices();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Despite its name, this ends up meaning that a purchased pro subscription was found,
            // and it is passed below as the new Google Play pro status.
            boolean proAccountStatusChanged = false;
            Purchase proPurchase = null;
            String purchaseToken = null;
            // If several purchased entries match the pro SKU, the last one in the list determines
            // the end date, the token and the purchase acknowledged.
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(PRO_ACCOUNT_SKU)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    proPurchase = purchase;
                    proAccountStatusChanged = true;
                    Date purchasingDate = new Date(purchase.getPurchaseTime());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(purchasingDate);
                    // The end date is taken as purchase time plus three calendar months and stored
                    // in seconds; for example, a purchase on 15 January gives an end of 15 April
                    // at the same time of day.
                    calendar.add(Calendar.MONTH, 3);
                    proAccountEndDateFromGoogle = calendar.getTimeInMillis() / 1000L;
                    purchaseToken = purchase.getPurchaseToken();

                }
            }
            LocalPropertyController propertyController = new LocalPropertyController();
            // No active pro purchase clears the stored token, so a later purchase will count as
            // new.
            if (purchaseToken == null) {
                propertyController.setProperty("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN", null);
            } else {

                String localToken = propertyController.getGoogleSubscriptionThreeMothsPurchaseToken();
                // The server session is re-checked only when the token is new or differs from the
                // stored one, which avoids a login request on every purchase refresh.
                if (localToken == null || (localToken != null && !localToken.equals(purchaseToken))) {
                    propertyController.setProperty("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN", purchaseToken);
                    checkSession();
                }
            }
            updateProAccountStatusProGoogle(proAccountStatusChanged);

            // Acknowledgement runs after the status update and only for a purchased pro
            // subscription; the loop skipped any purchase that was not in the PURCHASED state.
            if (proAccountStatusChanged && proPurchase != null) {
                billingManager.acknowledgePurchase(proPurchase);
            }
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
        }
    }

    /**
     * Starts the subscription purchase with the cached SKU details and logs an analytics event
     * labelled with the caller's origin. Any exception, including one raised because prices have
     * not been loaded yet, is shown to the user as a check-your-connection toast.
     */
    public void buyProAccountUsingGoogle(String from) {
        if (billingManager == null) {
            return;
        }
        try {
            SkuDetails priceObj = priceData.get(PRO_ACCOUNT_SKU);
            billingManager.initiatePurchaseFlow(priceObj);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PRO_ACCOUNT")
                    .setAction("BUY")
                    .setLabel(from)
                    .build());
        } catch (Exception e) {
            Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    public ViewStateController.ViewStateEnum getCurrentViewState() {
        return viewStateController.getCurrentViewState();
    }

    /**
     * True when either source grants pro status; the site flag is only as fresh as the last
     * updateProAccountStatusFromSite call.
     */
    public Boolean isProAccount() {
        return isProAccountFromSite || isProAccountFromGoogle;
    }

    /**
     * A rating of 5 opens this app's store page, and any other rating shows a thank-you style
     * toast. Both paths log the submitted value and set IS_RATED, which stops tryShowRateDialog
     * from ever showing the dialog again.
     */
    public void rate(int rate) {
        if (rate == 5) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("RATING")
                    .setAction("SUBMIT_5")
                    .build());
            openGooglePlayPage(getPackageName());

        } else {
            Toast.makeText(this, getString(R.string.reward_item_2), Toast.LENGTH_SHORT).show();
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("RATING")
                .setAction("CLICK")
                .setLabel("SUBMIT")
                .setValue(rate)
                .build());

        new LocalPropertyController().setProperty("IS_RATED", true);

    }

    public void tryShowRateDialog() {
        LocalPropertyController propertyController = new LocalPropertyController();
        boolean isRated = propertyController.isRated();
        boolean isRateDialogShowed = propertyController.isRateDialogShowed();
        long localSessionCount = propertyController.getSessionCount();
        // All four conditions must hold: never rated, never shown, at least five counted sessions,
        // and a network available.
        if (!isRated && !isRateDialogShowed && localSessionCount >= 5 && isNetworkAvailable()) {
            showRateDialog();
        }
    }

    public void showRateDialog() {
        // The shown flag is saved before the dialog is displayed, so it appears at most once even
        // if the user closes it without rating.
        new LocalPropertyController().setProperty("IS_RATE_DIALOG_SHOWED", true);
        rateDialog = new RateDialogFragment();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("RATING")
                .setAction("SHOW")
                .build());
    }

    /**
     * Counts a new session when no earlier session date is stored or when at least 10 minutes,
     * measured with Tools.getDuration and Tools.toMinutes, have passed since the last one, and
     * then stores the current time as the last session date. A stored value of 0 is normalised to
     * -1 and always counts. The first launch date is written only once. Returns whether a session
     * was counted, although onResume ignores the result.
     */
    private Boolean updateSessionCount() {
        long now = System.currentTimeMillis();
        LocalPropertyController propertyController = new LocalPropertyController();
        if (propertyController.getFirstLaunchDate() == 0) {
            propertyController.setProperty("FIRST_LAUNCH_DATE", now);
        }
        long lastSessionDate = propertyController.getLastSessionDate();
        lastSessionDate = lastSessionDate > 0 ? lastSessionDate : -1;
        int localSessionCount = propertyController.getSessionCount();
        if (lastSessionDate == -1 || Tools.toMinutes(Tools.getDuration(lastSessionDate, now)) >= 10) {
            propertyController.setProperty("SESSION_COUNT", localSessionCount + 1);
            propertyController.setProperty("LAST_SESSION_DATE", now);
            return true;
        } else {
            return false;
        }
    }

    public void goToHomeScreen() {
        updateProAccountStatusFromSite();
        // The menu is cleared and re-inflated before selecting the tests tab; the selection passes
        // through the navigation listener, which sets the EDUCATION state.
        bottomNavigationView.getMenu().clear();
        bottomNavigationView.inflateMenu(R.menu.navigation);
        bottomNavigationView.setSelectedItemId(R.id.tests);
        if (isFromActivationEmail) {
            isFromActivationEmail = false;
            setState(ViewStateController.ViewStateEnum.LOGIN);
        } else {
            User user = DataControllerHelper.getUser();
            LocalPropertyController propertyController = new LocalPropertyController();
            // The upsell dialog appears once, only for an authorized user who has a site pro
            // account but no active pro status here, and only while online.
            if (user.isAuthorized() && user.isHasSiteProAccount() && !isProAccount() &&
                    !propertyController.isBuyAndroidPartDialogShowed() && isNetworkAvailable()) {
                new MessageController().showProAccountDialog(this, R.layout.activate_pro_account_4_layout);
                propertyController.setProperty("IS_BUY_ANDROID_PART_DIALOG_SHOWED", true);
            }
        }
    }

    /**
     * Recomputes the site pro flag by comparing the current time in seconds with the user's end
     * date in seconds. It returns true only when site pro status has just expired and Google Play
     * grants none either. For example, with the flag previously true and an end date now in the
     * past, it returns true unless the Google flag is set.
     */
    public boolean updateProAccountStatusFromSite() {
        long now = System.currentTimeMillis() / 1000;
        long siteEndDate = DataControllerHelper.getUser().getProStatusEndDate();
        boolean isProAccountFromSiteLocal = now < siteEndDate;
        boolean isProAccountStatusChanged = isProAccountFromSite && !isProAccountFromSiteLocal;
        isProAccountFromSite = isProAccountFromSiteLocal;
        return isProAccountStatusChanged && !isProAccount();
    }

    /**
     * The listener is notified only on an actual change, so repeated purchase updates with the
     * same status stay silent.
     */
    private void updateProAccountStatusProGoogle(boolean isProAccountFromGoogle) {
        if (isProAccountFromGoogle != this.isProAccountFromGoogle) {
            this.isProAccountFromGoogle = isProAccountFromGoogle;
            if (isProAccountListener != null) {
                isProAccountListener.onChanged(this.isProAccountFromGoogle);
            }
        }
    }

    public void setLoaderVisibility(boolean isVisible) {
        setLoaderVisibility(isVisible, true);
    }

    /**
     * The background is set even when hiding, so the next show keeps the last style unless it is
     * changed again. The one-argument overload always uses the semi-transparent white.
     */
    public void setLoaderVisibility(boolean isVisible, boolean isSemiWhite) {
        if (isVisible) {
            loaderContainer.setVisibility(View.VISIBLE);
        } else {
            loaderContainer.setVisibility(View.GONE);
        }
        loaderContainer.setBackgroundResource(isSemiWhite ? R.color.white_semi_alpha : R.color.white);
    }

    /**
     * Re-logs in the stored user to refresh account data, doing nothing for an unauthorized user
     * and ignoring network failures. A device id mismatch error logs the user out, records the
     * relogin flag for the login screen, and switches to LOGIN. The user is saved and site pro
     * status recomputed whenever a response body arrives, including on other errors.
     */
    public void checkSession() {
        final User user = DataControllerHelper.getUser();
        if (user.isAuthorized()) {
            WebManager.getInstance().loginUser(user, false).enqueue(new Callback<LoginResponseWebData>() {
                @Override
                public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                    LoginResponseWebData data = response.body();
                    if (data != null) {
                        boolean isReloginNeeded = false;
                        String error = data.getError();
                        if (error == null) {
                            UserDataProvider.update(user, data);
                        } else {
                            if (error.equals("device id mismatch")) {
                                isReloginNeeded = true;
                                setCommunicationValue(IS_RELOGIN_NEEDED_KEY, true);
                                new UserController().logout();
                            }
                        }
                        DataControllerHelper.saveUser(user);
                        updateProAccountStatusFromSite();
                        if (isReloginNeeded) {
                            setState(ViewStateController.ViewStateEnum.LOGIN);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                }
            });
        }
    }

    public void setBottomNavigationVisibility(boolean isVisible) {
        bottomNavigationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public int getPrevBottomTab() {
        return prevBottomTab;
    }

    /**
     * Resetting prevBottomTab first ensures the listener's same-tab guard does not block this
     * programmatic selection.
     */
    public void selectBottomNavigationTab(int id) {
        prevBottomTab = -1;
        bottomNavigationView.setSelectedItemId(id);
    }

    public void openUrlInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    public void openUserAgreementUrl() {
        openUrlInBrowser("https://pdd-site.example/" + DataControllerHelper.getLocale().toString() +
                "/test-pdd/article/subscriber_agreement");
    }

    public void openPrivacyPolicyUrl() {
        openUrlInBrowser("https://pdd-site.example/" + DataControllerHelper.getLocale().toString() +
                "/test-pdd/article/privacy_policy");
    }

    public User getRegistrationData() {
        return registrationData;
    }

    public void restartPage() {
        viewStateController.restartPage();
    }

    public ViewStateController.ViewStateEnum getBackState(ViewStateController.ViewStateEnum state) {
        return viewStateController.getBackState(state);
    }

    public void setBackAllowed(boolean backAllowed) {
        isBackAllowed = backAllowed;
    }

    public boolean isFromActivationEmail() {
        return isFromActivationEmail;
    }

    /**
     * Picks the later of the site and Google Play end dates when both are active, otherwise the
     * active one, or 0 when neither is; the value in seconds is formatted as day.month.year by
     * Tools.
     */
    public String getProAccountEndDateInString() {
        long maxEndDate;
        if (isProAccountFromGoogle && isProAccountFromSite) {
            maxEndDate = DataControllerHelper.getUser().getProStatusEndDate();
            maxEndDate = maxEndDate > proAccountEndDateFromGoogle ? maxEndDate : proAccountEndDateFromGoogle;
        } else if (isProAccountFromSite) {
            maxEndDate = DataControllerHelper.getUser().getProStatusEndDate();
        } else if (isProAccountFromGoogle) {
            maxEndDate = proAccountEndDateFromGoogle;
        } else {
            maxEndDate = 0;
        }
        return Tools.fromSecondsToString(maxEndDate, "dd.MM.yyyy");
    }

    public long getProAccountEndDateFromGoogle() {
        return proAccountEndDateFromGoogle;
    }

    public Locale getSystemLocale() {
        return systemLocale;
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }
}
