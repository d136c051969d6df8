/*
 * Hosts the landing screen: one container holds an exhibitors fragment and a delegates fragment,
 * and the two tab buttons switch between them by showing one and hiding the other. The favourites
 * image opens FavoritesActivityView. Creating the screen also starts
 * TouchbaseWhiteLabelUpdateService through an intent kept in the static
 * TouchbaseConstants.updateServiceIntent. onStop and onDestroy stop that service and onRestart
 * starts it again, each only while the shared preference "isSynced" holds "true". The back key
 * never leaves directly but raises an exit dialog.
 */
package com.cysanex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.featurefragments.DelegatesFragmentActivity;
import com.cysanex.featurefragments.ExhibitiorFragmentActivity;
import com.cysanex.services.TouchbaseWhiteLabelUpdateService;
import com.cysanex.widgets.TouchbaseShowAlertDialog;

//Landing Page View
public class LandingPageViewActivity extends Activity implements View.OnClickListener{

    LinearLayout fragmentContainer;
    Button btnExhibitors;
    Button btnDelegates;
    ImageView btnFavorites;
    DelegatesFragmentActivity delegatesFragment;
    ExhibitiorFragmentActivity exhibitorsFragment;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    SharedPreferences appSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Called before super.onCreate with zero for both animations, so the screen appears
        // without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_landing_page_view);

        fragmentContainer = (LinearLayout)findViewById(R.id.landingPageFragmentContainer);
        btnDelegates = (Button)findViewById(R.id.btnDelegates);
        btnExhibitors = (Button)findViewById(R.id.btnExhibitors);
        btnFavorites = (ImageView)findViewById(R.id.btnFavorites);

        btnFavorites.setOnClickListener(this);
        btnDelegates.setOnClickListener(this);
        btnExhibitors.setOnClickListener(this);
        // The preferences come from a static in TouchbaseConstants that must already be set;
        // onRestart reads it outside any try block.
        appSharedPreferences = TouchbaseConstants.touchbasePreference;

        fragmentManager = getFragmentManager();
        // Fresh instances are built on every create, but onClick never uses these fields. It finds
        // fragments by tag, so on a recreated screen it reaches the ones the manager restored
        // rather than these unattached copies.
        delegatesFragment = new DelegatesFragmentActivity();
        exhibitorsFragment = new ExhibitiorFragmentActivity();
        // A recreated screen gets both fragments, and which one is hidden, back from the fragment manager
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // The tags "exhibitor" and "delegate" are the keys onClick looks up; renaming one here
            // without the other makes findFragmentByTag return null there.
            fragmentTransaction.add(R.id.landingPageFragmentContainer,exhibitorsFragment,"exhibitor");
            fragmentTransaction.add(R.id.landingPageFragmentContainer,delegatesFragment,"delegate");
            // Both fragments stay added and the delegates one is only hidden, so switching tabs
            // keeps each fragment's views and state instead of rebuilding them; exhibitors is the
            // tab shown first.
            fragmentTransaction.hide(delegatesFragment);
            // Since onBackPressed never calls super, the back key does not pop this entry.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        btnExhibitors.setBackgroundResource(R.drawable.navigationbuttonbordercolor);

//        Start Service
        try {
            // The intent goes into a static so the lifecycle methods below stop and restart the
            // same service.
            TouchbaseConstants.updateServiceIntent  = new Intent(this,TouchbaseWhiteLabelUpdateService.class);
            startService(TouchbaseConstants.updateServiceIntent);
        }
        catch (Exception e){
            Log.d("Testing", "Error In Starting Service :  "+e.toString());
        }

    }
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.btnDelegates){
            // Each tab commits its own show/hide pair and moves the highlight; a background
            // resource of 0 clears the other button's border.
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragmentManager.findFragmentByTag("delegate"));
            fragmentTransaction.hide(fragmentManager.findFragmentByTag("exhibitor"));
            fragmentTransaction.commit();
            btnDelegates.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
            btnExhibitors.setBackgroundResource(0);

        }
        else if (view.getId() == R.id.btnExhibitors){
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragmentManager.findFragmentByTag("exhibitor"));
            fragmentTransaction.hide(fragmentManager.findFragmentByTag("delegate"));
            fragmentTransaction.commit();
            btnExhibitors.setBackgroundResource(R.drawable.navigationbuttonbordercolor);
            btnDelegates.setBackgroundResource(0);
        }
        else if (view.getId() == R.id.btnFavorites){
            Intent favoritiesIntent = new Intent(this,FavoritesActivityView.class);
            startActivity(favoritiesIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is given the mode "exitapplication"; because super.onBackPressed is not
        // called, the key does nothing else.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strTitle = "Exit Application";
                String strBody = getResources().getString(R.string.text_exit);
                TouchbaseShowAlertDialog showdialog = new TouchbaseShowAlertDialog(LandingPageViewActivity.this , strTitle , strBody ,"exitapplication");
                showdialog.showDialog();
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the update service, so it starts again when the screen comes back.
        if (appSharedPreferences.getString("isSynced","").equals("true")){
            startService(TouchbaseConstants.updateServiceIntent);
        }
    }
    @Override
    protected void onStop() {
        try {
            if (appSharedPreferences.getString("isSynced","").equals("true")){
                // stopService returns true only when a running service was stopped; false is
                // logged as still running.
                boolean status = stopService(TouchbaseConstants.updateServiceIntent);
                if (status){
                    Log.d("Testing", "Service Stopped");
                }
                else {
                    Log.d("Testing", "Service Still Running");
                }

            }
        }
        catch (Exception e){

        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        try {
            // Same check and stop as onStop; when onStop has already stopped the service,
            // stopService returns false here and "Service Still Running" is logged.
            if (appSharedPreferences.getString("isSynced","").equals("true")){
                boolean status = stopService(TouchbaseConstants.updateServiceIntent);
                if (status){
                    Log.d("Testing", "Service Stopped");

                }
                else {
                    Log.d("Testing", "Service Still Running");
                }

            }
        }
        catch (Exception e){

        }
        super.onDestroy();
    }
}
