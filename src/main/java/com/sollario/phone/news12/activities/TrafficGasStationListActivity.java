/*
 * Shows one gas station's name, address and phone, and its product prices, all passed in through
 * intent extras, and lets the user call the station. setupActivity fills the views and inflates
 * one row per GasPrice, turning each update time into a relative age through processTime. Tapping
 * the phone number opens a confirmation that stores the number in mApplication.mNewNumber. On
 * Android 6.0 and later it then asks for CALL_PHONE, and the call is placed in
 * onRequestPermissionsResult from that shared field; earlier versions call at once. The field is
 * cleared after a call is started or permission is refused.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.traffic.GasPrice;
import com.sentinelbd.news12.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TrafficGasStationListActivity extends BaseActivity implements News12ActionBar.ActionBarListener
{
    private News12ActionBar _actionBar;

    @Override
    public void setupActivity(Bundle savedInstanceState)
    {
        _actionBar = (News12ActionBar) findViewById(R.id.gas_action_bar);
        _actionBar.initalise(this);
        _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
        _actionBar.setActionbarListener(this);
        _actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
        _actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
        ((TextView) _actionBar.findViewById(R.id.actionbar_alt_text)).setText("Gas Stations");

        TextView name = (TextView) findViewById(R.id.gas_station_name);
        TextView address = (TextView) findViewById(R.id.gas_station_address);
        TextView phone = (TextView) findViewById(R.id.gas_station_phone);

        LinearLayout prices = (LinearLayout) findViewById(R.id.gas_station_prices);
        // The launch intent must carry extras with "name", "address", "phone", and an ArrayList of
        // GasPrice under "products".
        Bundle extras = getIntent().getExtras();
        name.setText(extras.getString("name"));
        address.setText(extras.getString("address"));

        // The underline adds to the existing paint flags and marks the number as tappable.
        phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        phone.setText(extras.getString("phone"));
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areYouSure(((TextView) v).getText().toString());
            }
        });


        ArrayList<GasPrice> products = (ArrayList<GasPrice>) extras.getSerializable("products");

        for(GasPrice p : products){
            // Inflating against the prices layout gives the row its layout params. attachToRoot is
            // false because the row is added explicitly below.
            LinearLayout listItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gas_price_list_item, prices, false);

            TextView product = (TextView) listItem.findViewById(R.id.gas_product);
            TextView price = (TextView) listItem.findViewById(R.id.gas_price);
            TextView updated = (TextView) listItem.findViewById(R.id.gas_updated);

            product.setText(p.getName());
            price.setText(p.getPrice());
            // The raw timestamp becomes text such as "2 day(s) ago". If it cannot be parsed, it is
            // shown unchanged.
            updated.setText(processTime(p.getUpdated()));

            prices.addView(listItem);
        }
    }


    @Override
    public void setupActivityView()
    {
        setContentView(R.layout.activity_gas_station);
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise the call-permission result.
     */
    protected final int PERMISSIONS_TELEPHONE = 78;
    /**
     * Checked together with shouldShowRequestPermissionRationale, so the reasoning dialog is used
     * only while this is false.
     */
    protected boolean mPermissionsAlertDisplayed = false;
    private void areYouSure(String number)
    {
        try
        {
            // The number is kept on the application object so the permission callback can reach
            // it. A tapped "5550100" becomes "tel:+5550100".
            mApplication.mNewNumber = "tel:+" +number;
            AlertDialog.Builder sure = new AlertDialog.Builder(this);
            sure.setTitle("This action will begin a live phone call. Continue?");

            // Captured as a final local so the anonymous listener can pass the activity to
            // ActivityCompat.
            final BaseActivity activity = this;

            sure.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        dialog.dismiss();
                        // SDK levels above 22 use runtime permissions, so the call waits for the
                        // permission result instead of starting here.
                        if (Build.VERSION.SDK_INT > 22) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) activity, Manifest.permission.CALL_PHONE) && !mPermissionsAlertDisplayed) {
                                displayReasoning("Telephone", new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
                            } else {
                                // If the permission is already granted, the system reports it as
                                // granted in onRequestPermissionsResult, which then places the
                                // call.
                                ActivityCompat.requestPermissions(((Activity) activity),
                                        new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
                            }
                        }
                        else {
                            // ACTION_CALL dials immediately without the dialer's confirmation,
                            // which is why the Yes/No dialog comes first.
                            Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                            callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
                            startActivity(callGoingOut);
                            mApplication.mNewNumber = "";
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            sure.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            sure.create().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses a UTC timestamp with no zone or milliseconds and reports whole days, then whole
     * hours, then "Less than 1 hour ago". Integer division truncates, so 26 hours gives 1 day and
     * 90 minutes gives "1 hour(s) ago". A future time gives a negative difference and the last
     * message.
     */
    private String processTime(String timeToProcess){
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date oldDate = format.parse(timeToProcess);
            // The calendar's zone does not change the instant. The subtraction compares epoch
            // milliseconds.
            Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            long difference = now.getTime() - oldDate.getTime();
            long newdifference = difference / (1000 * 60 * 60 * 24);
            String output = String.format("oldDate: %s, now: %s, difference: %s, newdifference: %s", oldDate.toString(), now.toString(), difference, newdifference);
            Log.d("DevLog", output);

            // Hours are only computed when the gap is under one day.
            if (newdifference >= 1) {
                timeToProcess = newdifference + " day(s) ago";

            } else {
                newdifference = difference / (1000 * 60 * 60);
                if (newdifference >= 1) {
                    timeToProcess = newdifference + " hour(s) ago";
                } else {
                    timeToProcess = "Less than 1 hour ago";
                }
            }
        }
        catch(Exception e)
        {
            // On a parse failure, the original string falls through to the return unchanged.
            e.printStackTrace();
        }
        return timeToProcess;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onEnterForeground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onExitForeground();
        }
    }

    @Override
    public void backButton()
    {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the telephone request code is handled. grantResults is empty when the request
            // was interrupted, which counts as a refusal.
            case PERMISSIONS_TELEPHONE: {
                try {
                    if ((grantResults.length > 0)
                            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                        callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
                        startActivity(callGoingOut);
                        // Clearing the stored number afterwards means a later result cannot reuse
                        // it.
                        mApplication.mNewNumber = "";
                    }
                    else
                        mApplication.mNewNumber = "";
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
