/*
 * Shows a fixed list of printed-book rows; tapping a row hands a web address to the shared
 * controller's openUrlInBrowser. onCreateView inflates the layout and caches each row view.
 * onActivityCreated runs after it and attaches the click handlers, so every row field is already
 * set when addListeners dereferences it. Two rows choose their address only at click time, from
 * the current app language, so a language change takes effect on the next tap without rebuilding
 * the fragment.
 */
package com.norbevan.ppdukraineexam.view.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class PaperLibraryViewFragment extends BaseFragment {

    /**
     * Bound to the layout's examContainer row; the field name and the view id differ.
     */
    private View testContainer;

    private View pdd1Container;
    private View pdd2Container;

    private View carDrivingContainer;
    private View carStructureContainer;
    private View medicalAidContainer;

    private View lawyerContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout_* attributes are not applied;
        // the result goes into the view field inherited from BaseFragment, which the findViewById
        // calls below search.
        view = inflater.inflate(R.layout.paper_library_view, null);

        testContainer = view.findViewById(R.id.examContainer);

        pdd1Container = view.findViewById(R.id.pdd1Container);
        pdd2Container = view.findViewById(R.id.pdd2Container);

        carDrivingContainer = view.findViewById(R.id.carDrivingContainer);
        carStructureContainer = view.findViewById(R.id.carStructureContainer);
        medicalAidContainer = view.findViewById(R.id.medicalAidContainer);

        lawyerContainer = view.findViewById(R.id.lawyerContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handlers are attached here and not in onCreateView; the fields they use were assigned
        // during onCreateView, which runs first.
        addListeners();
    }

    private void addListeners() {
        // Each fixed-address handler builds its address on every click and passes it straight to
        // the controller; the handlers share no state.
        testContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://bizlit.com.ua/ru/avtoliteratura/testy-za-pravylamy-dorozhnogo-ruhu-ukrainy-21.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                controller.openUrlInBrowser(uri);
            }
        });

        pdd1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri;
                // The locale is read on each click: LanguageEnum.UA selects the first address, and
                // every other language value falls through to the else branch.
                if(DataControllerHelper.getLocale() == LanguageEnum.UA) {
                    uri = "https://bizlit.com.ua/avtoliteratura/pravyla-dorozhnogo-ruhu-ukrainy-2022.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                } else {
                    uri = "https://bizlit.com.ua/avtoliteratura/pravila-dorozhnogo-dvizhenija-ukrainy-2022-s-kommentarijami-i-illjustracijami.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                }
                controller.openUrlInBrowser(uri);
            }
        });

        pdd2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri;
                // Same language switch as the row above, with its own pair of addresses.
                if(DataControllerHelper.getLocale() == LanguageEnum.UA) {
                    uri = "https://bizlit.com.ua/avtoliteratura/pravyla-dorozhnogo-ruhu-ukrainy-2022-iljustrovanyj-navchalnyj-posibnyk.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                } else {
                    uri = "https://bizlit.com.ua/avtoliteratura/pravila-dorozhnogo-dvizhenija-ukrainy-2022.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                }
                controller.openUrlInBrowser(uri);
            }
        });

        carDrivingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://bizlit.com.ua/avtoliteratura/uchebnik-po-vozhdeniju-avtomobilja-izdanie-trete.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                controller.openUrlInBrowser(uri);
            }
        });

        carStructureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://bizlit.com.ua/avtoliteratura/uchebnik-po-ustrojstvu-avtomobilja-izdanie-vtoroe.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                controller.openUrlInBrowser(uri);
            }
        });

        medicalAidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://bizlit.com.ua/avtoliteratura/jekstrennaja-pomoshh-pri-dtp.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                controller.openUrlInBrowser(uri);
            }
        });

        // Last row; it follows the same pattern as the other fixed-address rows.
        lawyerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://bizlit.com.ua/ru/avtoliteratura/vash-advokat-na-dorozi-bez-konfliktiv.html?utm_source=partner&tracking=PARTNER_TRACKING_ID";
                controller.openUrlInBrowser(uri);
            }
        });
    }
}
