// Stand-in for the AHBottomNavigation library, written for this project: a small working
// replacement (not the real library) with only the members the app calls.
package com.aurelhubert.ahbottomnavigation;

/**
 * One tab of {@link AHBottomNavigation}: its title, icon drawable and colour resource.
 */
public class AHBottomNavigationItem {

    final String title;
    final int drawableRes;
    final int colorRes;

    public AHBottomNavigationItem(String title, int drawableRes, int colorRes) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }
}
