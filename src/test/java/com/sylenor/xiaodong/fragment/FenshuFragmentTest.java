/*
 * Drives the fraction page of NewMainPageActivity under Robolectric by clicking its keys and
 * reading back what it shows. Each test starts a fresh activity through Phone.start. It presses
 * keys through press, which returns the row as one space-joined string, and reads the decimal line
 * separately through decimal. Expected rows list each whole part, numerator and denominator as its
 * own text, so "1 2 3" is one and two thirds. Speech checks read the activity's SoundPool through
 * its Robolectric shadow.
 */
package com.sylenor.xiaodong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sylenor.xiaodong.NewMainPageActivity;
import com.sylenor.xiaodong.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import fenshu.jisuanqi.yuyin.R;

/**
 * The fraction page and its spoken results.
 */
@RunWith(RobolectricTestRunner.class)
public class FenshuFragmentTest {
    private NewMainPageActivity main;

    @Before
    public void openFractionPage() throws Exception {
        main = Phone.start(new Intent(RuntimeEnvironment.getApplication(), NewMainPageActivity.class));
    }

    @After
    public void stopReading() {
        // The flag is static and so is shared across activities and tests; setting it after each
        // test keeps one test's value from carrying into the next.
        NewMainPageActivity.isBreakResult = true;
    }

    /**
     * Presses keys: "w3" is the whole-part key 3, "n3" the numerator key 3, "d3" the denominator key 3,
     * "n<" and "d<" their delete keys, and "+", "-", "×", "÷", "=", "±", "C" the other keys.
     */
    private String press(String... keys) throws ReflectiveOperationException {
        for (String key : keys) {
            String name;
            switch (key) {
                case "+": name = "jia_ib"; break;
                case "-": name = "jian_ib"; break;
                case "×": name = "cheng_ib"; break;
                case "÷": name = "chu_ib"; break;
                case "=": name = "deng_ib"; break;
                case "±": name = "jiajian_ib"; break;
                case "C": name = "qingkong_ib"; break;
                case "n<": name = "fz_shan_ib"; break;
                case "d<": name = "fm_shan_ib"; break;
                default:
                    // Any key not starting with w or n falls to the denominator prefix, so "d3"
                    // becomes fm_3_ib; the operator and delete keys are matched by the cases above
                    // first.
                    name = (key.charAt(0) == 'w' ? "dfs_" : key.charAt(0) == 'n' ? "fz_" : "fm_") + key.substring(1) + "_ib";
            }
            // Looks up the R.id field by its name and reads it with getInt(null) because the field
            // is static; an unknown key name throws NoSuchFieldException, a
            // ReflectiveOperationException.
            main.findViewById(R.id.class.getField(name).getInt(null)).performClick();
        }
        return row();
    }

    /** The row of entries, operators and the result as shown, one visible text after another. */
    private String row() {
        return String.join(" ", Phone.visibleTexts(main.findViewById(R.id.content_layout)));
    }

    private String decimal() {
        return ((TextView) main.findViewById(R.id.jieguo_tv)).getText().toString();
    }

    @Test
    public void mixedNumbersAddToAReducedMixedResult() throws Exception {
        // 1 2/3 + 3/4 = 20/12 + 9/12 = 29/12, shown as whole 2 and 5/12; 29/12 is 2.41666…, shown
        // rounded to six places in brackets.
        assertEquals("1 2 3 + 3 4 = 2 5 12", press("w1", "n2", "d3", "+", "n3", "d4", "="));
        assertEquals("(2.416667)", decimal());
    }

    @Test
    public void resultIsReadAloudWholeYouDenominatorFenzhiNumerator() throws Exception {
        ShadowSoundPool pool = shadowOf(Phone.soundPool(main));
        press("w1", "n2", "d3", "+", "n3", "d4");
        // Clears the sounds of the entry keys so only what = triggers is checked.
        pool.clearPlayed();
        press("=");
        // Speech plays after the click returns, so the test waits for v_5, the numerator's sound,
        // which the test name puts last, before checking the rest; the denominator 12 is heard as
        // v_1 and v_shi.
        Phone.waitFor(() -> pool.wasResourcePlayed(R.raw.v_5));
        assertTrue(pool.wasResourcePlayed(R.raw.v_2));
        assertTrue(pool.wasResourcePlayed(R.raw.voice_you));
        assertTrue(pool.wasResourcePlayed(R.raw.v_1));
        assertTrue(pool.wasResourcePlayed(R.raw.v_shi));
        assertTrue(pool.wasResourcePlayed(R.raw.voice_fenzhi));
    }

    @Test
    public void aVoiceDueAfterLeavingThePageIsDropped() {
        // Builds its own activity rather than using main, so destroying it leaves main untouched;
        // the test has no assertion and passes as long as playVoice2 on the destroyed page does
        // not throw.
        ActivityController<NewMainPageActivity> controller = Robolectric.buildActivity(NewMainPageActivity.class).setup();
        FenshuFragment page = (FenshuFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        controller.pause().stop().destroy();
        page.playVoice2("fenzhi");
    }

    @Test
    public void operationsReduceAndKeepTheSign() throws Exception {
        assertEquals("1 2 × 2 3 = 1 3", press("n1", "d2", "×", "n2", "d3", "="));
        assertEquals("(0.333333)", decimal());
        // The operator shows as a full-width minus while the result's sign is an ASCII hyphen: 1/2
        // − 2 = −3/2, shown as − 1 1/2 and −1.5.
        assertEquals("1 2 － 2 = - 1 1 2", press("C", "n1", "d2", "-", "w2", "="));
        assertEquals("(-1.5)", decimal());
        assertEquals("- 2 × 3 = - 6", press("C", "±", "w2", "×", "w3", "="));
        assertEquals("3 4 ÷ 3 8 = 2", press("C", "n3", "d4", "÷", "n3", "d8", "="));
        // Two negatives divide to a positive: (−1/2) ÷ (−1/4) = 2.
        assertEquals("- 1 2 ÷ - 1 4 = 2", press("C", "±", "n1", "d2", "÷", "±", "n1", "d4", "="));
    }

    @Test
    public void chainsLeftToRightAndContinuesFromTheResult() throws Exception {
        // The second + folds 1 + 1/2 into 1 1/2 at once, so the row keeps one running value and
        // its pending operator.
        assertEquals("1 1 2 +", press("w1", "+", "n1", "d2", "+"));
        // substring drops the echoed left side to keep only the result, 1 1/2 + 1/2 = 2.
        assertEquals("2", press("n1", "d2", "=").substring("1 1 2 + 1 2 = ".length()));
        // an operator after = continues from the result
        assertEquals("2 +", press("+"));
        assertEquals("2 + 3 = 5", press("w3", "="));
        // a key after = starts a new entry
        assertEquals("4", press("w4"));
        // a second operator before the next operand only replaces the first
        assertEquals("6 ×", press("C", "w6", "÷", "×"));
        assertEquals("6 × 3 = 18", press("w3", "="));
        assertEquals("", press("C"));
        assertEquals("", decimal());
    }

    @Test
    public void entryKeysDeleteAndFlipTheSign() throws Exception {
        // Each delete key removes the last digit typed into its own part: numerator 12 becomes 1
        // and denominator 34 becomes 3.
        assertEquals("1 3", press("n1", "n2", "n<", "d3", "d4", "d<"));
        assertEquals("- 1 3", press("±"));
        assertEquals("1 3", press("±"));
        // = on one entry shows its decimal
        assertEquals("1 3", press("="));
        assertEquals("(0.333333)", decimal());
        // ± after = starts a new entry in place of the old one
        assertEquals("- 2", press("±", "w2"));
    }

    @Test
    public void incompleteTooLongAndZeroDivisorInput() throws Exception {
        // A numerator without a denominator refuses the operator, and the row stays at 1.
        assertEquals("1", press("n1", "+"));
        assertEquals("分子或分母不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("1", press("="));

        // Twelve whole-part digits leave the row empty and put the error text on the decimal line,
        // on = and on + alike.
        assertEquals("", press("C", "w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9", "w1", "w2", "="));
        assertEquals("(错误计算)", decimal());
        assertEquals("", press("w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9", "w1", "w2", "+"));
        assertEquals("(错误计算)", decimal());

        // Dividing by a zero whole part shows ∞ on the decimal line rather than the error text.
        assertEquals("5 ÷ = 5 0", press("C", "w5", "÷", "w0", "="));
        assertEquals("(∞)", decimal());
    }
}
