/*
 * Runs one screen that works as a toy belt. Four weapon buttons each pick a weapon and start its
 * looping waiting sound. The henshin button, or a near reading from the proximity sensor, turns
 * that pick into a swipe beep, a belt image and a change sound. The button listeners and the
 * sensor listener share the four weapon flags and henshinDone and run the same decision chain, so
 * the first henshin after a pick plays the change and later ones play full charge. The players are
 * released when the second screen opens, and the screen is recreated on return so that new ones
 * exist.
 */
package com.ixravio.deno_drives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * All state lives in instance fields, and every listener is an anonymous inner class built in
 * onCreate, so the listeners read and write these fields directly.
 */
public class MainActivity extends AppCompatActivity {
    Button swordButton;
    Button rodButton;
    Button axeButton;
    Button gunButton;
    Button secondScreenButton;
    Button resetButton;
    Button henshinButton;
    ImageView belt;
    /**
     * One looping player per weapon. A weapon button pauses whichever other loop is playing, then
     * restarts its own loop from the start.
     */
    private MediaPlayer waitingSword;
    private MediaPlayer waitingRod;
    private MediaPlayer waitingAxe;
    private MediaPlayer waitingGun;
    /**
     * Played at each henshin. Its completion listener is replaced at every henshin, so the change
     * sound that follows matches the weapon chosen at that moment.
     */
    private MediaPlayer beepSwipe;
    private MediaPlayer changeSword;
    private MediaPlayer changeRod;
    private MediaPlayer changeAxe;
    private MediaPlayer changeGun;
    /**
     * Played when henshin is triggered after a completed henshin while no weapon is chosen.
     */
    private MediaPlayer fullCharge;
    /**
     * swordChosen to gunChosen mark which weapon is chosen, and the buttons keep at most one of them at 1.
     * henshinDone is 1 after a henshin has played and stays 1 until reset.
     */
    float swordChosen;
    float rodChosen;
    float axeChosen;
    float gunChosen;
    float henshinDone;
    private SensorManager sensorManager;
    /**
     * Stays null on a device without a proximity sensor; the toast in onCreate then points the
     * user to the henshin button instead.
     */
    private Sensor proximitySensor;
    private SensorEventListener proximitySensorListener;
    private AdView mAdView;
    /**
     * Set to true once the second screen is opened and the players are released; onRestart reads
     * it. A recreated instance starts with it false again.
     */
    private boolean playersReleased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initializes the Mobile Ads SDK with the app id before the banner below requests an ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        // A request with default options, loaded into the banner view from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Proximity Sensor

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type, which the
        // check below reports.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            Toast.makeText(this, "Proximity Sensor Is Not Available On Your Device, Tap Middle Of The Belt To Henshin",
                    Toast.LENGTH_LONG).show();
        }

        // MediaPlayer.create returns a player that is already prepared, so these can be started
        // directly without a prepare call.
        beepSwipe = MediaPlayer.create(this, R.raw.beep_swipe);
        changeSword = MediaPlayer.create(this, R.raw.change_sword);
        changeRod = MediaPlayer.create(this, R.raw.change_rod);
        changeAxe = MediaPlayer.create(this, R.raw.change_axe);
        changeGun = MediaPlayer.create(this, R.raw.change_gun);
        fullCharge = MediaPlayer.create(this, R.raw.full_charge);

        proximitySensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // A reading below the sensor's maximum range counts as something near the sensor.
                // For example, with a range of 5, a reading of 0 triggers henshin and a reading of
                // 5 does nothing.
                if (sensorEvent.values[0] < proximitySensor.getMaximumRange()) {

                    // Same chain as the henshin button. The first weapon flag found at 1 wins, and
                    // the last branch plays full charge only after a henshin and while no weapon
                    // is chosen.
                    if (swordChosen == 1) {
                        // Pausing rather than stopping leaves the player able to seekTo and start
                        // again when the weapon is picked next time.
                        if (waitingSword.isPlaying()) {
                            try {
                                waitingSword.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The listener fires once the beep finishes, so the change sound follows
                        // the beep instead of overlapping it.
                        beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            public void onCompletion(MediaPlayer mp) {
                                performOnEnd();
                                changeSword.start();
                            }
                        });

                        // The belt view is looked up again each time; the sword picks the momo
                        // belt image.
                        belt = findViewById(R.id.object);
                        belt.setBackgroundResource(R.drawable.den_o_belt_momo);
                        beepSwipe.start();

                        // All weapon flags go to 0 so a second trigger does not repeat the change,
                        // and henshinDone lets it play full charge instead.
                        swordChosen = 0;
                        rodChosen = 0;
                        axeChosen = 0;
                        gunChosen = 0;
                        henshinDone = 1;

                    } else if (rodChosen == 1) {
                        if (waitingRod.isPlaying()) {
                            try {
                                waitingRod.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            public void onCompletion(MediaPlayer mp) {
                                performOnEnd();
                                changeRod.start();
                            }
                        });
                        belt = findViewById(R.id.object);
                        belt.setBackgroundResource(R.drawable.den_o_belt_ura);
                        beepSwipe.start();

                        swordChosen = 0;
                        rodChosen = 0;
                        axeChosen = 0;
                        gunChosen = 0;
                        henshinDone = 1;

                    } else if (axeChosen == 1) {
                        if (waitingAxe.isPlaying()) {
                            try {
                                waitingAxe.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            public void onCompletion(MediaPlayer mp) {
                                performOnEnd();
                                changeAxe.start();
                            }
                        });

                        belt = findViewById(R.id.object);
                        belt.setBackgroundResource(R.drawable.den_o_belt_kin);
                        beepSwipe.start();

                        swordChosen = 0;
                        rodChosen = 0;
                        axeChosen = 0;
                        gunChosen = 0;
                        henshinDone = 1;

                    } else if (gunChosen == 1) {
                        if (waitingGun.isPlaying()) {
                            try {
                                waitingGun.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            public void onCompletion(MediaPlayer mp) {
                                performOnEnd();
                                changeGun.start();
                            }
                        });
                        belt = findViewById(R.id.object);
                        belt.setBackgroundResource(R.drawable.den_o_belt_ryu);
                        beepSwipe.start();

                        swordChosen = 0;
                        rodChosen = 0;
                        axeChosen = 0;
                        gunChosen = 0;
                        henshinDone = 1;

                    } else if (henshinDone == 1 && swordChosen == 0 && rodChosen == 0 && axeChosen == 0 && gunChosen == 0){

                        // Calling start on a player that is still playing does not restart it, so
                        // a trigger during the sound only lets it carry on.
                        fullCharge.start();
                    }

                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {}
        };

        // The sampling period is in microseconds: 2000 * 1000 = 2,000,000 µs, a requested rate of
        // about one event every 2 seconds. Without a Handler, events are posted to the main
        // thread, so none arrive before onCreate returns and the four waiting loops exist.
        sensorManager.registerListener(proximitySensorListener, proximitySensor,
                2000 * 1000);

        // SWORD

        swordButton = findViewById(R.id.button1);

        // Created after the sensor listener above, which already refers to this field; no sensor
        // event reaches that listener before onCreate returns.
        waitingSword = MediaPlayer.create(this, R.raw.waiting_sword);


        swordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every weapon button pauses the playing loop before starting its own, so only one
                // loop plays at a time. That is why an else-if chain that stops at the first match
                // is enough.
                if (waitingRod.isPlaying()) {
                    try {
                        waitingRod.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (waitingAxe.isPlaying()) {
                    try {
                        waitingAxe.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (waitingGun.isPlaying()) {
                    try {
                        waitingGun.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                belt = findViewById(R.id.object);
                belt.setBackgroundResource(R.drawable.den_o_belt);
                // seekTo(0) makes a loop paused midway start again from the beginning, and
                // setLooping keeps it repeating until another button or a henshin pauses it.
                waitingSword.seekTo(0);
                waitingSword.start();
                waitingSword.setLooping(true);

                // Setting this flag to 1 and the other three to 0 keeps at most one weapon chosen.
                // henshinDone is not touched, so picking a weapon after a henshin still leads to a
                // new change.
                swordChosen = 1;
                rodChosen = 0;
                axeChosen = 0;
                gunChosen = 0;


            }
        });

        // ROD

        rodButton = findViewById(R.id.button2);

        // Created before its button listener is set; the sword and sensor listeners also pause
        // this player.
        waitingRod = MediaPlayer.create(this, R.raw.waiting_rod);

        // Same steps as the sword button, using the rod loop and the rod flag.
        rodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (waitingSword.isPlaying()) {
                    try {
                        waitingSword.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (waitingAxe.isPlaying()) {
                    try {
                        waitingAxe.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (waitingGun.isPlaying()) {
                    try {
                        waitingGun.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                belt = findViewById(R.id.object);
                belt.setBackgroundResource(R.drawable.den_o_belt);
                waitingRod.seekTo(0);
                waitingRod.start();
                waitingRod.setLooping(true);

                rodChosen = 1;
                swordChosen = 0;
                axeChosen = 0;
                gunChosen = 0;

            }
        });

        // AXE

        axeButton = findViewById(R.id.button3);

        // Created before its button listener is set; the other weapon listeners also pause this
        // player.
        waitingAxe = MediaPlayer.create(this, R.raw.waiting_axe);

        // Same steps as the sword button, using the axe loop and the axe flag.
        axeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (waitingSword.isPlaying()) {
                    try {
                        waitingSword.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (waitingRod.isPlaying()) {
                    try {
                        waitingRod.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (waitingGun.isPlaying()) {
                    try {
                        waitingGun.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                belt = findViewById(R.id.object);
                belt.setBackgroundResource(R.drawable.den_o_belt);
                waitingAxe.seekTo(0);
                waitingAxe.start();
                waitingAxe.setLooping(true);

                axeChosen = 1;
                swordChosen = 0;
                rodChosen = 0;
                gunChosen = 0;

            }
        });

        // GUN

        gunButton = findViewById(R.id.button4);

        // Created before its button listener is set; the other weapon listeners also pause this
        // player.
        waitingGun = MediaPlayer.create(this, R.raw.waiting_gun);

        // Same steps as the sword button, using the gun loop and the gun flag.
        gunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (waitingSword.isPlaying()) {
                    try {
                        waitingSword.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (waitingRod.isPlaying()) {
                    try {
                        waitingRod.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (waitingAxe.isPlaying()) {
                    try {
                        waitingAxe.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                belt = findViewById(R.id.object);
                belt.setBackgroundResource(R.drawable.den_o_belt);
                waitingGun.seekTo(0);
                waitingGun.start();
                waitingGun.setLooping(true);

                gunChosen = 1;
                swordChosen = 0;
                rodChosen = 0;
                axeChosen = 0;

            }
        });

        // RESET

        resetButton = findViewById(R.id.button6);

        // This clears henshinDone as well, so henshin and the sensor do nothing until a weapon is
        // chosen again. It does not stop a waiting loop that is already playing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the plain belt image again, the same one a weapon button shows.
                belt = findViewById(R.id.object);
                belt.setBackgroundResource(R.drawable.den_o_belt);

                  swordChosen = 0;
                  rodChosen = 0;
                  axeChosen = 0;
                  gunChosen = 0;
                  henshinDone = 0;


            }
        });


        // Main2Activity

        secondScreenButton = findViewById(R.id.button5);
        // Opens the second screen and then releases every player this screen owns.
        secondScreenButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Released players cannot be started again, so onRestart recreates this screen with
                // new ones when the user comes back to it.
                openMain2Activity();
                // startActivity only queues the switch to the new screen, so these releases still
                // run while this screen is in front.
                waitingSword.release();
                waitingRod.release();
                waitingAxe.release();
                waitingGun.release();
                beepSwipe.release();
                changeSword.release();
                changeRod.release();
                changeAxe.release();
                changeGun.release();
                fullCharge.release();
                // Lets onRestart tell a return after the players were released apart from a plain
                // return, such as from the privacy page.
                playersReleased = true;

            }
        });

        // HENSHIN

        henshinButton = findViewById(R.id.button7);
        // Same decision chain as the sensor listener, started by a tap instead of a near reading.
        henshinButton.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The sword is checked first, but only one weapon flag can be 1, so the order does
                // not change which branch runs.
                if (swordChosen == 1) {
                    if (waitingSword.isPlaying()) {
                        try {
                            waitingSword.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set again at each henshin, so the change sound after the beep always belongs
                    // to the weapon chosen now.
                    beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp) {
                            performOnEnd();
                            changeSword.start();
                        }
                    });

                    belt = findViewById(R.id.object);
                    belt.setBackgroundResource(R.drawable.den_o_belt_momo);
                    beepSwipe.start();

                    // Clearing the weapon flags and setting henshinDone makes the next henshin play
                    // full charge instead of repeating the change.
                    swordChosen = 0;
                    rodChosen = 0;
                    axeChosen = 0;
                    gunChosen = 0;
                    henshinDone = 1;

                } else if (rodChosen == 1) {
                    // Pauses the rod loop so the beep and change sound are not heard over it.
                    if (waitingRod.isPlaying()) {
                        try {
                            waitingRod.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp) {
                            performOnEnd();
                            changeRod.start();
                        }
                    });
                    // The rod picks the ura belt image.
                    belt = findViewById(R.id.object);
                    belt.setBackgroundResource(R.drawable.den_o_belt_ura);
                    beepSwipe.start();

                    swordChosen = 0;
                    rodChosen = 0;
                    axeChosen = 0;
                    gunChosen = 0;
                    henshinDone = 1;

                } else if (axeChosen == 1) {
                    // Pauses the axe loop so the beep and change sound are not heard over it.
                    if (waitingAxe.isPlaying()) {
                        try {
                            waitingAxe.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp) {
                            performOnEnd();
                            changeAxe.start();
                        }
                    });

                    // The axe picks the kin belt image.
                    belt = findViewById(R.id.object);
                    belt.setBackgroundResource(R.drawable.den_o_belt_kin);
                    beepSwipe.start();

                    swordChosen = 0;
                    rodChosen = 0;
                    axeChosen = 0;
                    gunChosen = 0;
                    henshinDone = 1;

                } else if (gunChosen == 1) {
                    // Pauses the gun loop so the beep and change sound are not heard over it.
                    if (waitingGun.isPlaying()) {
                        try {
                            waitingGun.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    beepSwipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp) {
                            performOnEnd();
                            changeGun.start();
                        }
                    });
                    // The gun picks the ryu belt image.
                    belt = findViewById(R.id.object);
                    belt.setBackgroundResource(R.drawable.den_o_belt_ryu);
                    beepSwipe.start();

                    swordChosen = 0;
                    rodChosen = 0;
                    axeChosen = 0;
                    gunChosen = 0;
                    henshinDone = 1;

                } else if (henshinDone == 1 && swordChosen == 0 && rodChosen == 0 && axeChosen == 0 && gunChosen == 0){

                    fullCharge.start();

                }
            }
        });

    }


    /**
     * Takes a View, the form a layout's android:onClick attribute calls. It opens the policy page
     * in whatever app handles ACTION_VIEW for that address.
     */
    public void privacy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
        startActivity(browserIntent);

    }

    /**
     * Because super is not called, the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener with the same two second period each time the screen comes to the
        // foreground, including right after onCreate.
        sensorManager.registerListener(proximitySensorListener, proximitySensor, 2000 * 1000);
    }

    @Override
    protected void onPause() {
        // Runs when the screen is covered, for example when the second screen or the privacy page
        // opens.
        super.onPause();
        // The sensor is unregistered while the activity is paused, so proximity henshin stops while
        // the screen is left, until onResume registers it again.
        sensorManager.unregisterListener(proximitySensorListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this stopped screen becomes visible again, for example on coming
        // back from the second screen.
        if (playersReleased) {
            // Recreating runs onCreate again, which builds a fresh set of players and resets every
            // flag to 0.
            restartActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all ten players when the activity is destroyed.
        for (MediaPlayer mp : new MediaPlayer[] {waitingSword, waitingRod, waitingAxe, waitingGun, beepSwipe,
                changeSword, changeRod, changeAxe, changeGun, fullCharge}) {
            mp.release();
        }
    }

    /**
     * On API 11 and later, recreate rebuilds the activity in place. Older versions finish it and
     * start the same intent, which also builds a new instance.
     */
    public static void restartActivity(Activity act){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            act.recreate();
        } else {
            act.finish();
            act.startActivity(act.getIntent());
        }
    }

    public void openMain2Activity(){
        // An explicit intent that names the second screen's class directly.
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
    }
    /**
     * Has an empty body, so the calls to it in the completion listeners have no effect before the
     * change sound starts.
     */
    private void performOnEnd() {
    }
}
