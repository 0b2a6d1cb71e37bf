/*
 * Keeps the user on a permission screen until three runtime permissions are held: storage write,
 * storage read and fine location. onCreate loads the current grant state into three Boolean flags
 * through checkPermissions, and setOKStatus then works out OKFlag from them. If all three are
 * held, it launches EvtaNex at once and closes. Otherwise setButtonStatus shows a prompt and a
 * button for each permission. Each button asks for one permission under its own request code.
 * onRequestPermissionsResult maps that code back to its flag, then refreshes the buttons and
 * OKFlag, which decides whether the OK button proceeds or exits.
 */
package com.EvtaNex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class permActivity extends AppCompatActivity implements View.OnClickListener{

    //Constants
    public static final int GPS_RC = 3;
    public static final int READ_RC = 2;
    public static final int WRITE_RC = 1;

    // UI references
    private TextView pmlb01;
    private TextView pmlb02;
    private TextView pmlb03;
    private Button btnSDwrite;
    private Button btnSDread;
    private Button btnGPS;
    private Button btnOK;

    // Global variables

    private Boolean writeFlag, readFlag, GPSFlag,OKFlag;

    // *************************************************************
    //   INITIALISATION ROUTINE
    // *************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  In Android 6.0 (Marshmallow) and beyond, permissions must be granted at runtime.

        super.onCreate(savedInstanceState);

        // setup display
        setContentView(R.layout.activity_perm);

        // get screen input handles
        pmlb01 = findViewById(R.id.pmlb01);
        pmlb02 = findViewById(R.id.pmlb02);
        pmlb03 = findViewById(R.id.pmlb03);
        btnSDwrite = findViewById(R.id.pmSDwrite);
        btnSDwrite.setOnClickListener(this);
        btnSDread = findViewById(R.id.pmSDread);
        btnSDread.setOnClickListener(this);
        btnGPS = findViewById(R.id.pmGPS);
        btnGPS.setOnClickListener(this);
        btnOK = findViewById(R.id.pmOK);
        btnOK.setOnClickListener(this);

        // initialise global variables
        writeFlag = false;
        readFlag = false;
        GPSFlag = false;
        OKFlag = false;

        // Get current status for SD and GPS permissions
        checkPermissions();

        // if all permissions OK immediately proceed to next screen
        setOKStatus();
        if (OKFlag) {
            // proceed immediately
            startActivity(new Intent(this, EvtaNex.class));
            // Finishing removes this screen from the back stack, so Back from EvtaNex does not
            // return to the permission prompt.
            finish();
        } else {
            // put up display asking for appropriate permissions
            setButtonStatus();
        }
    }

    // *************************************************************
    //  Set status of OKFlag on output of checkpermissions
    // *************************************************************
    private void setOKStatus(){

        // Counts the granted flags, and only a count of 3 sets OKFlag. For example, with write and
        // GPS granted but read denied, bitFlag is 2, so OKFlag is false and the button reads
        // "Exit". Whatever value checkPermissions left in OKFlag is overwritten here.
        int bitFlag = 0;
        if (writeFlag) bitFlag += 1;
        if (readFlag) bitFlag += 1;
        if (GPSFlag) bitFlag += 1;
        if (bitFlag == 3) {
            OKFlag = true;
            btnOK.setText("Proceed");
        } else {
            OKFlag = false;
            btnOK.setText("Exit");
        }
    }
    // *************************************************************
    //  Set button status & prompt text based on permission status
    // *************************************************************
    private void setButtonStatus(){

        // A missing permission enables its button so it can be requested. A granted one disables
        // its button so it cannot be requested again.
        if (!writeFlag) {
            pmlb01.setText("Permission needed to write to storage:");
            btnSDwrite.setText("Click to enable write access to storage");
            btnSDwrite.setEnabled(true);}
        else {
            pmlb01.setText("(write permission granted)");
            btnSDwrite.setText("(write access granted)");
            btnSDwrite.setEnabled(false);
        }

        if (!readFlag) {
            pmlb02.setText("Permission needed to read to storage:");
            btnSDread.setText("Click to enable read access to storage");
            btnSDread.setEnabled(true);}
        else {
            pmlb02.setText("(read permission granted)");
            btnSDread.setText("(read access granted)");
            btnSDread.setEnabled(false);
        }

        if (!GPSFlag) {
            pmlb03.setText("Permmission needed for GPS fine location:");
            btnGPS.setText("Click to enable GPS fine location");
            btnGPS.setEnabled(true);}
        else {
            pmlb03.setText("(GPS fine location granted)");
            btnGPS.setText("(GPS access granted)");
            btnGPS.setEnabled(false);
        }


    }

    // *************************************************************
    //   CHECK APP SOFTWARE PERMISSIONS
    // *************************************************************
    private void checkPermissions(){
        //
        // This routine determines if the program has been granted software permissions
        //   on this version of operating system and records each result in its flag.
        //   Before Android 6.0 all permissions are treated as granted.
        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each check reads the current grant state without prompting the user. Only the three
            // flags matter afterwards, because setOKStatus recomputes OKFlag from them.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permissions", "Write permission is granted");
                writeFlag = true;
           } else {
                Log.v("Permissions", "Write permission is revoked");
                writeFlag = false;
                OKFlag = false;
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permissions", "Read permission is granted");
                readFlag = true;
            } else {
                Log.v("Permissions", "Read permission is revoked");
                readFlag = false;
                OKFlag = false;
            }

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permissions", "GPS fine permission is granted");
                GPSFlag = true;
            } else {
                Log.v("Permissions", "GPS fine permission is revoked");
                GPSFlag = false;
                OKFlag = false;
            }


        } else {
            // With all flags true here, setOKStatus reaches a count of 3 and onCreate skips the
            // prompt screen entirely.
            OKFlag = true;
            writeFlag = true;
            readFlag = true;
            GPSFlag = true;
        }
    }

    // *************************************************************
    //   ACTION IF UI BUTTON PRESSED
    // *************************************************************

    public void onClick(View view){
        // set action based on button pressed

        switch (view.getId()) {

            // The request is asynchronous, and the system dialog answers later in
            // onRequestPermissionsResult under WRITE_RC. No flag changes at this point.
            case R.id.pmSDwrite:
                // request write permission

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_RC);
                break;

            // The answer arrives under READ_RC, and only readFlag is updated by it.
            case R.id.pmSDread:
                // request read permission

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_RC);
                break;

            // The answer arrives under GPS_RC, and only GPSFlag is updated by it.
            case R.id.pmGPS:
                // request GPS permission

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        GPS_RC);
                break;

            case R.id.pmOK:
                // exit either permission status or the app

                if (OKFlag) {
                    startActivity(new Intent(this, EvtaNex.class));
                    finish();
                } else finish();


                break;
        }
    }

    // *************************************************************
    //   GET PERMISSION STATUS
    // *************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_RC: {
                // grantResults can be empty when the request is cancelled. The length check guards
                // index 0 and treats an empty result as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeFlag = true;
                } else {
                    writeFlag = false;
                }
                break;
            }

            // Only the single permission asked for under READ_RC is in the arrays, so index 0 is
            // its result.
            case READ_RC: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readFlag = true;
                } else {
                    readFlag = false;
                }
                break;
            }

            // A denial here sets GPSFlag false, so setButtonStatus re-enables the GPS button and
            // the user can ask again.
            case GPS_RC: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GPSFlag = true;
                } else {
                    GPSFlag = false;
                }
                break;
            }
        }
        // Both refreshes run after the flag update, whatever the request code. An unknown code
        // changes no flag but still redraws the screen from the current flags. Once all three are
        // granted, the button switches to "Proceed" without launching EvtaNex until it is pressed.
        setButtonStatus();
        setOKStatus();

    }
}
