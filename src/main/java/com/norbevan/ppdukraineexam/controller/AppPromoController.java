/*
 * Decides which apps from a fixed list of package names to promote. A package counts as new until
 * it has been clicked in the promo, which LocalPropertyController remembers, or until it is
 * installed on the device. getNewAppsCount applies this test over the list, and getAppPackage maps
 * a list position to a package.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.Tools;

import java.util.Arrays;
import java.util.List;

public class AppPromoController {
    private List<String> appPackageList = Arrays.asList("com.monolit.pddua",
            "com.monolit.cardriving",
            "com.monolit.carstructure",
            "com.monolit.medicalaid",
            "com.monolit.lawyer");

    private LocalPropertyController localPropertyController;

    public AppPromoController() {
        this.localPropertyController = new LocalPropertyController();
    }

    /**
     * Both conditions must hold for a package to be new: it was never clicked and it is not
     * installed.
     */
    public boolean isNewApp(String aPackage) {
        return !this.localPropertyController.isAppPromoClicked(aPackage) && !Tools.isAppInstalled(aPackage);
    }

    public int getNewAppsCount() {
        int count = 0;
        for (String app : appPackageList) {
            if (isNewApp(app)) {
                count++;
            }
        }
        return count;
    }

    /**
     * position must be 0 to 4, because the list has five entries; any other value makes get throw
     * IndexOutOfBoundsException.
     */
    public String getAppPackage(int position) {
        return this.appPackageList.get(position);
    }

    public void appClicked(String aPackage) {
        this.localPropertyController.appPromoClicked(aPackage);
    }
}
