/*
 * Drives MainActivity under Robolectric the way a user would, through button clicks, proximity
 * readings pushed through the shadow sensor manager, and time moved forward on the main looper,
 * then checks the belt picture and the ten media players. Each test first calls preparePhone, so
 * the device has a proximity sensor and every clip lasts CLIP_MILLIS, and then builds a fresh
 * activity through its whole start-up. The players are private fields read by reflection through
 * PLAYERS. The belt is read back as the drawable resource that the object view's background was
 * created from. Timed steps need idle, because delayed work runs only when the looper is moved
 * forward.
 */
package com.ixravio.deno_drives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Index i pairs with FORMS[i], with waiting sound player(i + 1) and with change sound player(6
     * + i), as the henshin checks assume.
     */
    private static final int[] WEAPONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
    private static final int[] FORMS = {R.drawable.den_o_belt_momo, R.drawable.den_o_belt_ura,
            R.drawable.den_o_belt_kin, R.drawable.den_o_belt_ryu};
    /** MainActivity's players, so that player(n) is sound n of the jobs. */
    private static final String[] PLAYERS = {"waitingSword", "waitingRod", "waitingAxe", "waitingGun", "beepSwipe",
            "changeSword", "changeRod", "changeAxe", "changeGun", "fullCharge"};

    /**
     * Kept so that tests can pause, resume or restart the very activity they click on.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Must come before the build, since the activity looks for its sensor while it is being
        // set up, as the no-sensor test shows.
        StartApp.preparePhone();
        // setup() runs create, start and resume, so the sensor listener is already registered when
        // a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        // idle(0) runs the work the click posted to the main looper without moving the clock.
        activity.findViewById(id).performClick();
        idle(0);
    }

    private MediaPlayer player(int number) {
        // Numbers are 1-based: player(1) reads waitingSword and player(10) reads fullCharge; a
        // name missing from MainActivity makes the reflection call throw.
        return ReflectionHelpers.getField(activity, PLAYERS[number - 1]);
    }

    private int belt() {
        return shadowOf(activity.findViewById(R.id.object).getBackground()).getCreatedFromResId();
    }

    private SensorManager sensorManager() {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    private void sense(float distance) {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Reaches only the listeners registered at that moment, so after a pause the reading goes
        // unheard.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {distance}).build());
    }

    private static void idle(int millis) {
        // Moves the main looper clock forward by millis and runs every task that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsTheBeltAndControlsAndListensToTheSensor() {
        assertEquals(R.drawable.den_o_belt, belt());
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.privacy, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        SensorEventListener listener = ReflectionHelpers.getField(activity, "proximitySensorListener");
        assertTrue(shadowOf(sensorManager()).hasListener(listener));
    }

    @Test
    public void withoutProximitySensorToastsAndStaysForHenshinByTap() {
        // The activity built next finds no proximity sensor, which the toast below confirms.
        ShadowSensorManager.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Proximity Sensor Is Not Available On Your Device, Tap Middle Of The Belt To Henshin",
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The tap path must still work: a weapon, then the belt's middle, starts the beep.
        click(R.id.button1);
        click(R.id.button7);
        assertTrue(player(5).isPlaying());
    }

    @Test
    public void choosingAWeaponPausesTheOtherAndLoopsItsOwnFromTheStart() {
        // Every ordered pair of different weapons, 12 cases in all, runs on one activity, so each
        // case starts from the state the case before it left.
        for (int chosen = 0; chosen < 4; chosen++) {
            for (int before = 0; before < 4; before++) {
                if (before == chosen) {
                    continue;
                }
                click(WEAPONS[chosen]);
                // With 300 ms clips, the chosen loop sits at 100 ms when it is paused, so the
                // later reading of 0 proves it was rewound rather than resumed.
                idle(100);
                click(WEAPONS[before]);
                assertFalse(player(chosen + 1).isPlaying());
                // A form picture is put on by hand so that the belt check below shows that
                // choosing a weapon brings back the plain belt.
                activity.findViewById(R.id.object).setBackgroundResource(FORMS[before]);
                click(WEAPONS[chosen]);
                assertFalse(player(before + 1).isPlaying());
                assertTrue(player(chosen + 1).isPlaying());
                assertTrue(player(chosen + 1).isLooping());
                assertEquals(0, player(chosen + 1).getCurrentPosition());
                assertEquals(R.drawable.den_o_belt, belt());
            }
        }
    }

    /** Each weapon's henshin shows its form and plays its change sound after the beep; the next plays full charge. */
    private void henshinPlaysEachForm(Runnable henshin) {
        // With no weapon chosen yet, a henshin must do nothing: no beep, plain belt.
        henshin.run();
        assertFalse(player(5).isPlaying());
        assertEquals(R.drawable.den_o_belt, belt());
        for (int weapon = 0; weapon < 4; weapon++) {
            click(WEAPONS[weapon]);
            henshin.run();
            // The henshin stops the weapon's waiting loop and shows its form.
            assertFalse(player(weapon + 1).isPlaying());
            assertEquals(FORMS[weapon], belt());
            assertTrue(player(5).isPlaying());
            // The change sound waits for the beep.
            assertFalse(player(6 + weapon).isPlaying());
            // One clip length lets the beep end, so only the chosen change sound plays; for
            // example, weapon 2 gives player(8), changeAxe.
            idle(StartApp.CLIP_MILLIS);
            for (int sound = 6; sound <= 9; sound++) {
                assertEquals(sound == 6 + weapon, player(sound).isPlaying());
            }
            // A second henshin in the same form plays full charge instead.
            henshin.run();
            assertTrue(player(10).isPlaying());
            idle(StartApp.CLIP_MILLIS);
        }
    }

    @Test
    public void henshinByTap() {
        henshinPlaysEachForm(() -> click(R.id.button7));
    }

    @Test
    public void henshinByTheSensorOnlyWhenNear() {
        // A reading of 0 counts as near.
        henshinPlaysEachForm(() -> sense(0f));
        click(R.id.button1);
        // A reading equal to the maximum range, 5, counts as far and must not start a henshin.
        sense(StartApp.PROXIMITY_RANGE);
        assertFalse(player(5).isPlaying());
        assertEquals(R.drawable.den_o_belt, belt());
    }

    @Test
    public void resetShowsThePlainBeltAndStopsHenshinUntilAWeaponIsChosen() {
        click(R.id.button2);
        click(R.id.button7);
        // Two clip lengths, 600 ms, let both the beep and the change sound end.
        idle(StartApp.CLIP_MILLIS * 2);
        click(R.id.button6);
        assertEquals(R.drawable.den_o_belt, belt());
        // After a reset, neither the tap nor the sensor may start the beep or full charge.
        click(R.id.button7);
        sense(0f);
        assertFalse(player(5).isPlaying());
        assertFalse(player(10).isPlaying());
        // Choosing any weapon makes henshin work again.
        click(R.id.button3);
        click(R.id.button7);
        assertTrue(player(5).isPlaying());
    }

    @Test
    public void secondScreenButtonOpensMain2ActivityAndReleasesThePlayersUntilTheReturn() {
        click(R.id.button5);
        assertEquals(Main2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (int number = 1; number <= 10; number++) {
            // END is the state a player reaches after release(), so all ten players were released
            // when the second screen opened.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(number)).getState());
            // A phone's player throws when it is used after release.
            shadowOf(player(number)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        }
        // Walks the same activity back to the front, as when the user returns from the second
        // screen.
        controller.pause().stop().restart().start().resume();
        idle(0);
        activity = controller.get();
        click(R.id.button1);
        click(R.id.button7);
        // An old player called after release would now fail the test, and a released player can't
        // be playing, so the beep proves that new players were made on return.
        assertTrue(player(5).isPlaying());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        click(R.id.privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/policy", intent.getDataString());
    }

    @Test
    public void backDoesNothing() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseUnregistersTheSensorUntilResume() {
        // A weapon is chosen first, so that a near reading would henshin if it were heard.
        click(R.id.button1);
        controller.pause();
        SensorEventListener listener = ReflectionHelpers.getField(activity, "proximitySensorListener");
        assertFalse(shadowOf(sensorManager()).hasListener(listener));
        sense(0f);
        assertFalse(player(5).isPlaying());
        controller.resume();
        // Resume registers the listener again, so the same reading now starts the beep.
        sense(0f);
        assertTrue(player(5).isPlaying());
    }

    @Test
    public void restartActivityRecreatesIt() {
        // idle(0) lets the recreation run; the controller then holds a new instance.
        MainActivity.restartActivity(activity);
        idle(0);
        assertNotSame(activity, controller.get());
    }

    @Test
    public void main2ActivityShowsItsLayout() {
        // main2 is a view that only activity_main2 holds, so finding it shows that the layout was
        // set.
        assertNotNull(Robolectric.buildActivity(Main2Activity.class).setup().get().findViewById(R.id.main2));
    }
}
