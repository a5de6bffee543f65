/*
 * Builds the digital library screen: five app promo tiles and, unless the system locale is uk-UA,
 * a grid of repair-manual promos three per row. setupViewComponents adds a tagged "new" badge and
 * a tagged pulse view to each tile once. On every resume, updateViewComponents finds them by tag,
 * shows badges for apps the promo controller reports as new, and pulses only the first such tile.
 * Tiles are matched to packages by their index in appContainerList, which both listeners and
 * updates rely on. Clicking a new app's tile stops the pulse, records the click and refreshes the
 * host's library badge.
 */
package com.norbevan.ppdukraineexam.view.library;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.AppPromoController;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.RepairManualPromo;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DigitalLibraryViewFragment extends BaseFragment {

    private FrameLayout pddContainer;
    private FrameLayout carDrivingContainer;
    private FrameLayout medicalAidContainer;
    private FrameLayout myLawyerContainer;
    private FrameLayout carTutorialContainer;
    private View repairManualsTotalContainer;
    private LinearLayout repairManualsContainer;

    /**
     * The list index of each tile is the index passed to AppPromoController.getAppPackage, so the
     * order here decides which package each tile opens.
     */
    private List<FrameLayout> appContainerList;
    private AppPromoController appPromoController;
    /**
     * The single pulse view currently animating, or null when no tile pulses.
     */
    private View appPromoAnimationView;
    /**
     * Schedules the next pulse after each run. It is cleared when a new app's tile is clicked.
     */
    private Handler animationHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.digital_library_view, null);
        pddContainer = (FrameLayout) view.findViewById(R.id.pddContainer);
        carDrivingContainer = (FrameLayout) view.findViewById(R.id.carDrivingContainer);
        medicalAidContainer = (FrameLayout) view.findViewById(R.id.medicalAidContainer);
        myLawyerContainer = (FrameLayout) view.findViewById(R.id.myLawyerContainer);
        carTutorialContainer = (FrameLayout) view.findViewById(R.id.carTutorialContainer);
        repairManualsTotalContainer = view.findViewById(R.id.repairManualsTotalContainer);
        repairManualsContainer = (LinearLayout) view.findViewById(R.id.repairManualsContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appPromoController = new AppPromoController();
        // This order differs from the field order, with carTutorial before medicalAid; the list
        // order, not the field order, is what maps tiles to package indexes.
        appContainerList = Arrays.asList(
                pddContainer,
                carDrivingContainer,
                carTutorialContainer,
                medicalAidContainer,
                myLawyerContainer
        );

        // Both calls iterate appContainerList, so they must follow its creation. Since
        // onActivityCreated runs before onResume, the tagged views already exist when
        // updateViewComponents looks for them.
        addListeners();
        setupViewComponents();
    }

    private void setupViewComponents() {
        for(FrameLayout appContainer : appContainerList){
            ImageView newImageView = new ImageView(controller);
            // The tag is how updateViewComponents finds this badge later through
            // Tools.getViewWithTag.
            newImageView.setTag("newImageView");
            newImageView.setImageResource(R.drawable.icon_new);
            newImageView.setLayoutParams(new LinearLayout.LayoutParams(Tools.fromDPToPX(60), Tools.fromDPToPX(60)));
            appContainer.addView(newImageView);

            View animationView = new View(controller);
            animationView.setTag("animationView");
            animationView.setBackgroundResource(R.drawable.anim_circle);
            // The pulse view starts as a 5 dp square centred in the tile; its visible growth comes
            // from the animation applied in updateViewComponents.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Tools.fromDPToPX(5), Tools.fromDPToPX(5));
            layoutParams.gravity = Gravity.CENTER;
            animationView.setLayoutParams(layoutParams);
            appContainer.addView(animationView);
        }

        setupRepairManualsContainer();
    }

    private void setupRepairManualsContainer() {
        // Locale.equals compares both language and country, so only uk-UA hides the section; for
        // example, "uk" alone or en-US still shows it.
        if(controller.getSystemLocale().equals(new Locale("uk", "UA"))){
            repairManualsTotalContainer.setVisibility(View.GONE);
        } else {
            repairManualsTotalContainer.setVisibility(View.VISIBLE);
            // The unchecked cast assumes the REPAIR_MANUAL_PROMO provider returns a list of
            // RepairManualPromo.
            List<RepairManualPromo> dataSource = (List<RepairManualPromo>)DataController.getInstance().getDataFromLocal(DataProviderEnum.REPAIR_MANUAL_PROMO);
            // Clears earlier rows, so a repeated call does not add the grid twice.
            repairManualsContainer.removeAllViews();

            // Splits the screen width, minus 52 dp, into three equal squares. For example, if
            // fromDPToPX(52) returns 156 and SCREEN_WIDTH is 1080, each item is (1080 - 156) / 3 =
            // 308 px.
            int imageItemSize = (MainActivity.SCREEN_WIDTH - Tools.fromDPToPX(52))/3;
            // Rounds up the division by three: 7 manuals give 2 + 1 = 3 rows, 6 give 2, and an
            // empty list gives 0, so no rows are added.
            int rows = dataSource.size()/3 + (dataSource.size()%3 > 0 ? 1 : 0);
            for(int i = 0; i < rows; i++){
                LinearLayout rowContainer = new LinearLayout(controller);
                LinearLayout.LayoutParams rowContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowContainerLayoutParams.setMargins(0,0,0, Tools.fromDPToPX(13));
                rowContainer.setLayoutParams(rowContainerLayoutParams);

                // Row i takes indexes i*3 up to i*3+2, capped at the list size. With 7 manuals,
                // the last row holds only index 6.
                for(int ii = i*3; ii < Math.min(i*3+3, dataSource.size()); ii++){
                    RepairManualPromo manual = dataSource.get(ii);
                    View newRowItem = LinearLayout.inflate(controller, R.layout.repair_manual_library_item_view, null);

                    TextView title = (TextView) newRowItem.findViewById(R.id.title);
                    title.setText(manual.getTitle());

                    ImageView image = (ImageView) newRowItem.findViewById(R.id.image);
                    // The file name comes from the manual's image field. When no drawable is
                    // returned, the layout's own image stays.
                    Drawable imageDrawable = Tools.getDrawableFromAssets("images/repair_manual_promo/" + manual.getImage() + ".png");
                    if (imageDrawable != null){
                        image.setImageDrawable(imageDrawable);
                    }
                    image.setLayoutParams(new LinearLayout.LayoutParams(imageItemSize, imageItemSize));

                    LinearLayout.LayoutParams rowItemContainerLayoutParams = new LinearLayout.LayoutParams(imageItemSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the second and third columns (ii%3 of 1 or 2) get a 13 dp left margin,
                    // so each row starts flush at its left edge.
                    rowItemContainerLayoutParams.setMargins(Tools.fromDPToPX((ii%3 > 0) ? 13 : 0),0,0,0);
                    newRowItem.setLayoutParams(rowItemContainerLayoutParams);
                    newRowItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            controller.runAppOrOpenPlayMarket(manual.getPackageName());
                        }
                    });

                    rowContainer.addView(newRowItem);
                }
                repairManualsContainer.addView(rowContainer);
            }
        }
    }

    /**
     * Resetting to null lets the first new app found on this pass take the pulse, even if a
     * different tile pulsed before.
     */
    private void updateViewComponents(){
        appPromoAnimationView = null;
        int index = 0;
        for(FrameLayout appContainer : appContainerList){
            // The index advances for every tile, even when its tagged views are missing, so the
            // package mapping stays aligned.
            String appPackage = appPromoController.getAppPackage(index++);
            View newImageView = Tools.getViewWithTag(appContainer, "newImageView");
            if(newImageView != null){
                boolean isNewApp = appPromoController.isNewApp(appPackage);
                newImageView.setVisibility(isNewApp ? View.VISIBLE : View.GONE);

                View animationView = Tools.getViewWithTag(appContainer, "animationView");
                if(animationView != null){
                    // Only the first new app gets the pulse; every other tile's pulse view is
                    // hidden in the else branch.
                    if(isNewApp && appPromoAnimationView == null){
                        appPromoAnimationView = animationView;
                        appPromoAnimationView.setVisibility(View.VISIBLE);
                        final Animation animation = getResizeAnimation(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Each finished run posts a restart 1000 ms later on the main
                                // looper, so the pulse repeats with a one-second pause. A new
                                // Handler replaces the field each time, and clicks cancel through
                                // the latest one.
                                animationHandler = new Handler(controller.getMainLooper());
                                animationHandler.postDelayed(new Runnable(){
                                    public void run(){
                                        // The loop ends once the view is cleared or hidden, which
                                        // is what a click on a new app does.
                                        if(appPromoAnimationView != null && appPromoAnimationView.getVisibility() == View.VISIBLE){
                                            appPromoAnimationView.startAnimation(animation);
                                        }
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        appPromoAnimationView.startAnimation(animation);
                    } else {
                        animationView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each tile's package is fixed here by its list index and captured by its listener.
     */
    private void addListeners(){
        int index = 0;
        for(FrameLayout appContainer : appContainerList){
            final String appPackage = appPromoController.getAppPackage(index++);
            appContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app is launched or its store page opened for every tile; the steps below
                    // apply only to apps still marked new.
                    controller.runAppOrOpenPlayMarket(appPackage);

                    if(appPromoController.isNewApp(appPackage)){
                        // Pending restarts are removed first, so a queued runnable cannot restart
                        // the pulse after it is hidden.
                        if(animationHandler != null){
                            animationHandler.removeCallbacksAndMessages(null);
                            animationHandler = null;
                        }
                        if(appPromoAnimationView != null){
                            if(appPromoAnimationView.getAnimation() != null) {
                                appPromoAnimationView.getAnimation().cancel();
                            }
                            appPromoAnimationView.setVisibility(View.GONE);
                            appPromoAnimationView = null;
                        }

                        appPromoController.appClicked(appPackage);
                        // After this click no tile pulses until updateViewComponents runs on the
                        // next resume and picks the next new app.
                        controller.updateLibraryBadge();
                    }
                }
            });
        }
    }

    /**
     * Loads scale_up_card or scale_down_card. setFillAfter keeps the final transformation in place
     * after each run ends.
     */
    private Animation getResizeAnimation(boolean scaleUp){
        Animation anim;
        if(scaleUp){
            anim = AnimationUtils.loadAnimation(controller, R.anim.scale_up_card);
        } else {
            anim = AnimationUtils.loadAnimation(controller, R.anim.scale_down_card);
        }

        anim.setFillAfter(true);
        return anim;
    }

    @Override
    public void onResume(){
        super.onResume();
        updateViewComponents();
    }
}
