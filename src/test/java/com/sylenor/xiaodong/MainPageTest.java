/*
 * Robolectric tests of the main page. It opens on FenshuFragment, and the mType image swaps it
 * with KexueFragment and back. The setting button opens SettingActivity, keys on both pages play
 * their clips through the page's SoundPool, and the voice button's mute state is kept across new
 * launches. Each click runs the main looper until idle, so posted work has finished before the
 * assertions read the views.
 */
package com.sylenor.xiaodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.sylenor.xiaodong.fragment.FenshuFragment;
import com.sylenor.xiaodong.fragment.KexueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import fenshu.jisuanqi.yuyin.R;

/**
 * The main page, its mute button and the key sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private static NewMainPageActivity startMainPage() throws Exception {
        return Phone.start(new Intent(RuntimeEnvironment.getApplication(), NewMainPageActivity.class));
    }

    /**
     * Reads the resource the shadow says the ImageView's current drawable was created from, which
     * lets the test tell the switch and voice images apart.
     */
    private static int imageOf(NewMainPageActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(NewMainPageActivity main, int id) {
        main.findViewById(id).performClick();
        // Without idling, work the click posts to the main looper, such as a fragment transaction,
        // would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fractionPageFirstAndTheSwitchTogglesPages() throws Exception {
        NewMainPageActivity main = startMainPage();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof FenshuFragment);
        assertEquals(R.drawable.switch_fens, imageOf(main, R.id.mType));

        click(main, R.id.mType);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof KexueFragment);
        // The scientific page's input view is present and the fraction page's content_layout is
        // gone from the view tree.
        assertNotNull(main.findViewById(R.id.input));
        assertNull(main.findViewById(R.id.content_layout));
        assertEquals(R.drawable.switch_kexue, imageOf(main, R.id.mType));

        click(main, R.id.mType);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof FenshuFragment);
        assertEquals(R.drawable.switch_fens, imageOf(main, R.id.mType));
    }

    @Test
    public void settingOpensTheSettingsPage() throws Exception {
        NewMainPageActivity main = startMainPage();
        click(main, R.id.setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keysPlayTheirClipsOnBothPages() throws Exception {
        NewMainPageActivity main = startMainPage();
        // Phone.soundPool reads the pool from the activity's private field by reflection, and its
        // shadow records which resources were played.
        ShadowSoundPool pool = shadowOf(Phone.soundPool(main));
        click(main, R.id.dfs_7_ib);
        assertTrue(pool.wasResourcePlayed(R.raw.v_7));
        click(main, R.id.chu_ib);
        assertTrue(pool.wasResourcePlayed(R.raw.v_chu));

        click(main, R.id.mType);
        click(main, R.id.sin);
        assertTrue(pool.wasResourcePlayed(R.raw.v_sin));
        click(main, R.id.pai);
        assertTrue(pool.wasResourcePlayed(R.raw.v_pie));
        click(main, R.id.square);
        assertTrue(pool.wasResourcePlayed(R.raw.v_cf));
    }

    @Test
    public void muteSilencesKeysAndSurvivesRestarts() throws Exception {
        NewMainPageActivity main = startMainPage();
        click(main, R.id.voice);
        assertTrue(main.findViewById(R.id.voice).isSelected());
        assertEquals(R.drawable.voice_close_normal, imageOf(main, R.id.voice));
        // While muted, pressing a key plays no clip.
        click(main, R.id.dfs_7_ib);
        assertFalse(shadowOf(Phone.soundPool(main)).wasResourcePlayed(R.raw.v_7));

        // A new activity instance must read the stored mute state, since nothing else carries it
        // over.
        NewMainPageActivity restarted = startMainPage();
        assertTrue(restarted.findViewById(R.id.voice).isSelected());
        click(restarted, R.id.dfs_7_ib);
        assertFalse(shadowOf(Phone.soundPool(restarted)).wasResourcePlayed(R.raw.v_7));

        // Clicking voice again unmutes, and the next launch shows the unmuted image and plays
        // sounds again.
        click(restarted, R.id.voice);
        NewMainPageActivity unmuted = startMainPage();
        assertFalse(unmuted.findViewById(R.id.voice).isSelected());
        assertEquals(R.drawable.voice_turn_up_normal, imageOf(unmuted, R.id.voice));
        click(unmuted, R.id.dfs_7_ib);
        assertTrue(shadowOf(Phone.soundPool(unmuted)).wasResourcePlayed(R.raw.v_7));
    }
}
