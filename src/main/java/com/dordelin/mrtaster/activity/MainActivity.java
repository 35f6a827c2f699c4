/*
 * Hosts the main screen: a five-item bottom bar whose taps stack fragments in the fragmentMain
 * container. onCreate adds a HomeFragment with no back-stack entry and then builds the bar. The
 * other tabs add their fragment on top, using the tab position as both tag and back-stack name,
 * and replaceFragment copies that position into currentTab. Back presses and the home tab pop that
 * stack, and the bar is reset to currentTab whenever it reports a position change. Static
 * references to the activity and the bar let the static logout dialog and permission request reach
 * them, so both need onCreate to have run first.
 */
package com.dordelin.mrtaster.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.fragment.CartFragment;
import com.dordelin.mrtaster.fragment.HomeFragment;
import com.dordelin.mrtaster.fragment.MoreFragment;
import com.dordelin.mrtaster.fragment.ProfileFragment;
import com.dordelin.mrtaster.fragment.RestaurantFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class MainActivity extends AppCompatActivity {
  
    
    /**
     * Assigned in initItems, so it holds the bar of the most recently created MainActivity.
     */
    public static AHBottomNavigation bottomNavigation;
    /**
     * Added in this order, which fixes the positions 0 to 4 that the tab listener and
     * onBackPressed switch on.
     */
    AHBottomNavigationItem item1, item2, item3, item4, item5;
    /**
     * Tracks the tab the bar shows: set by replaceFragment, the home tab and back. It starts at 4,
     * the home item, to match setCurrentItem(4) and the HomeFragment added in initItems.
     */
    int currentTab = 4;

    
    
    /**
     * Reassigned for each change, because a FragmentTransaction can be committed only once.
     */
    FragmentTransaction ft;
    
    
    /**
     * Set in onCreate and used by dialogLogout and requestPermission as their context and
     * activity.
     */
    public static MainActivity thisContext;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        thisContext = this;
        
        // initItems must come first: it looks up bottomNavigation, which initBottomBar then
        // configures.
        initItems();
        initBottomBar();
    }

    
    
    private void initItems()
    {
        bottomNavigation = findViewById (R.id.bottom_navigation);

        ft = getSupportFragmentManager().beginTransaction();
        // No addToBackStack here, so HomeFragment stays at the bottom of the container and popping
        // every entry always returns to it.
        ft.add (R.id.fragmentMain, new HomeFragment());
        ft.commit();

    }
    
    /**
     * Adds goToFragment on top of what the container already holds, instead of replacing it, and
     * records the step under request so back or the home tab can undo it. request must be a tab
     * position as text, such as "3", because it becomes currentTab; a non-numeric value throws
     * NumberFormatException after the transaction has been committed.
     */
    public void replaceFragment (Fragment goToFragment, String request)
    {
        ft = getSupportFragmentManager().beginTransaction();
        ft.add (R.id.fragmentMain, goToFragment, request);
        ft.addToBackStack (request);
        ft.commit();

        currentTab = Integer.parseInt (request);
    }

    private void initBottomBar()
    {
        // Starting from an empty bar makes the five items below take positions 0 to 4.
        bottomNavigation.removeAllItems();
        
        item1 = new AHBottomNavigationItem ("بیشتر", R.mipmap.ic_dots, R.color.orange);
        item2 = new AHBottomNavigationItem ("پروفایل", R.mipmap.ic_account, R.color.orange);
        item3 = new AHBottomNavigationItem ("باشگاه مشتریان", R.mipmap.ic_club, R.color.orange);
        item4 = new AHBottomNavigationItem ("رستوران", R.mipmap.ic_rest, R.color.orange);
        item5 = new AHBottomNavigationItem ("خانه", R.mipmap.ic_home, R.color.orange);

        bottomNavigation.addItem (item1);
        bottomNavigation.addItem (item2);
        bottomNavigation.addItem (item3);
        bottomNavigation.addItem (item4);
        bottomNavigation.addItem (item5);
        bottomNavigation.disableItemAtPosition (2);
          
        bottomNavigation.setDefaultBackgroundColor (Color.parseColor ("#ffffff"));
        bottomNavigation.setForceTint (true);
        bottomNavigation.setTitleState (AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored (false);
        bottomNavigation.setCurrentItem (4);       
        bottomNavigation.setAccentColor (getResources().getColor (R.color.orange));
        bottomNavigation.setUseElevation (true, 4);
        bottomNavigation.setNotificationBackgroundColor (getResources().getColor (R.color.orange));
          
        bottomNavigation.setOnTabSelectedListener (new AHBottomNavigation.OnTabSelectedListener()
        {
            @Override
            public boolean onTabSelected (int position, boolean wasSelected)
            {
                // Tapping the shown tab again adds nothing; home still pops back to itself.
                if (wasSelected && position != 4) return true;
                switch (position)
                {
                    case 0:
                        replaceFragment (new MoreFragment(), "0");
                        break;
                    case 1:
                        replaceFragment (new ProfileFragment(), "1");
                        break;
                    case 2:
                        replaceFragment (new CartFragment(), "2");
                        break;
                    case 3:
                        replaceFragment (new RestaurantFragment(), "3");
                        break;
                    case 4:

                        currentTab = 4;
                        // Home empties the back stack instead of adding a fragment, leaving the
                        // HomeFragment from initItems. The loop runs count + 1 times; once the
                        // stack is empty, popBackStackImmediate returns false and changes nothing,
                        // so the extra pass has no effect.
                        int count = getSupportFragmentManager().getBackStackEntryCount();
                        for (int i = 0; i <= count; i++) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                          
                        break;
                }
                
                return true;
            }
        });
          
          
          
        bottomNavigation.setOnNavigationPositionListener (new AHBottomNavigation.OnNavigationPositionListener()
        {
            @Override
            public void onPositionChange (int y) 
            {
                // Forcing the selection back to currentTab keeps the highlight on the tab whose
                // fragment is actually shown.
                bottomNavigation.setCurrentItem (currentTab);
            }
        });
    }


    
    /**
     * Shows a bottom-sheet confirmation. The exit button clears the login flag, mobile and token
     * both in User and in the stored preferences, finishes this activity and starts LoginActivity
     * in a new task; the other button only dismisses.
     */
    public static void dialogLogout()
    {
        new CFAlertDialog.Builder (thisContext)
                .setDialogStyle (CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle ("آیا برای خروج از حسابتان مطمئنید؟")
                .setTextGravity (Gravity.CENTER)
                .setMessage ("")
                .addButton ("خروج", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        User.isLogin = false;
                        User.mobile = "";
                        User.token = "";

                        G.editor.putBoolean ("isLogin",false);
                        G.editor.putString ("userMobile",User.mobile);
                        G.editor.putString ("userToken",User.token);
                        G.editor.apply();
                        G.editor.commit();

                        dialog.dismiss();
                        thisContext.finish();
                        Intent goToLogin = new Intent (G.context,LoginActivity.class);
                        goToLogin.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        thisContext.startActivity (goToLogin);
                    }
                })
                .addButton ("بازگشت", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    

    
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible. Tabs
     * are stacked with add, so earlier fragments stay visible underneath and can be the one
     * returned.
     */
    public Fragment getVisibleFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null){
            for (Fragment fragment : fragments){
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
    
    
    @Override
    protected void attachBaseContext(Context newBase) 
    {
        // Wraps the base context so ViewPump's inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())   //click in action bar
        {
            case android.R.id.home: // actionbar back arrow
                // Calling the superclass directly means the arrow skips this class's tab sync and
                // its double-press exit.
                super.onBackPressed();
                return true;
                
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * With tabs on the back stack, one entry is popped and the bar moves to the tab of the
     * fragment now on top; the false argument keeps the tab listener from firing. With an empty
     * stack, the first press only warns and arms the flag for 3000 ms, and a second press inside
     * that window leaves. For example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s
     * show the warning twice.
     */
    @Override
    public void onBackPressed()
    {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) 
        {
            getSupportFragmentManager().popBackStackImmediate();
            
            // After the pop, findFragmentById gives the topmost fragment still in the container,
            // which is the tab being returned to.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
            if (fragment instanceof HomeFragment) {
                bottomNavigation.setCurrentItem(4, false);
            }
            else if (fragment instanceof RestaurantFragment) {
                bottomNavigation.setCurrentItem(3, false);
            }
            else if (fragment instanceof CartFragment) {
                bottomNavigation.setCurrentItem(2, false);
            }
            else if (fragment instanceof ProfileFragment) {
                bottomNavigation.setCurrentItem(1, false);
            }
            else if (fragment instanceof MoreFragment) {
                bottomNavigation.setCurrentItem(0, false);
            }
            // Copying the bar back keeps currentTab equal to what is shown, so the position
            // listener does not move the selection again.
            currentTab = bottomNavigation.getCurrentItem();
        } 
        else 
        {
            if (doubleBackToExitPressedOnce)
            {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره کلید back را لمس کنید.",
                    Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 3000);
        }
    }
    boolean doubleBackToExitPressedOnce = false;



    /**
     * The missing location permissions are asked for in one call, with request code 1: a second
     * request while the first is pending would be refused.
     */
    public static void requestPermission() {
        int GPS_REQUEST_CODE = 1;
        // If fine location is missing, fine and coarse are requested together. Coarse is asked for
        // alone only when fine is already granted. With both granted, nothing happens.
        if (ContextCompat.checkSelfPermission (thisContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions (thisContext, permissions, GPS_REQUEST_CODE);
        }
          
        else if (ContextCompat.checkSelfPermission (thisContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions (thisContext, permissions, GPS_REQUEST_CODE);
        }
    }
    
}
