/*
 * Drives the scientific page under Robolectric by clicking its keys and reading back the display.
 * Setup opens the main activity, clicks the mode key and drains the main looper, so the page is in
 * place before the display EditText is looked up. Keys are found by their view tags and clicked.
 * The display shows a finished calculation as "expression=\nresult" and an error as the quoted
 * expression followed by a message. Other tests check speech through the SoundPool's shadow, the
 * history table behind KxjsqSqliteUtil, and copy and paste through the display's highlight, its
 * tag and its long-press dialog.
 */
package com.sylenor.xiaodong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.sylenor.xiaodong.MyApplication;
import com.sylenor.xiaodong.NewMainPageActivity;
import com.sylenor.xiaodong.Phone;
import com.sylenor.xiaodong.data.KxjsqSqliteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import fenshu.jisuanqi.yuyin.R;

import java.util.Locale;

/**
 * The scientific page, its spoken results, history and copy/paste.
 */
@RunWith(RobolectricTestRunner.class)
public class KexueFragmentTest {
    private NewMainPageActivity main;
    private EditText input;

    @Before
    public void openScientificPage() throws Exception {
        main = Phone.start(new Intent(RuntimeEnvironment.getApplication(), NewMainPageActivity.class));
        main.findViewById(R.id.mType).performClick();
        // Runs whatever the click queued on the main looper before the display is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        input = main.findViewById(R.id.input);
    }

    @After
    public void stopReading() {
        // The flag is static and shared across tests, so it is set after each one.
        NewMainPageActivity.isBreakResult = true;
    }

    /** Presses the keys whose tags are given; "0" is the zero key (the display's tag is "0" too), "copy" the copy key. */
    private String press(String... tags) {
        for (String tag : tags) {
            // The zero key is fetched by id because a window-wide tag search for "0" could return
            // the display itself.
            View key = "0".equals(tag) ? main.findViewById(R.id.zero) : main.getWindow().getDecorView().findViewWithTag(tag);
            ("copy".equals(tag) ? main.findViewById(R.id.copy) : key).performClick();
        }
        return input.getText().toString();
    }

    private String calculate(String... tags) {
        // Clearing first lets each case start from the fresh 0 display, whatever the last case
        // left.
        press("C");
        return press(tags);
    }

    @Test
    public void bracketsTimesShowsExpressionAndResult() {
        assertEquals("0", input.getText().toString());
        assertEquals("(2+3)×4=\n20", press("(", "2", "+", "3", ")", "×", "4", "="));
        // the next key continues from the result
        assertEquals("20+1=\n21", press("+", "1", "="));
        assertEquals("0", press("C"));
    }

    @Test
    public void precedenceFunctionsAndConstants() {
        assertEquals("2+3×4=\n14", calculate("2", "+", "3", "×", "4", "="));
        // Subtraction runs left to right: (9−2)−3 = 4, not 9−(2−3) = 10.
        assertEquals("9-2-3=\n4", calculate("9", "-", "2", "-", "3", "="));
        assertEquals("-2+5=\n3", calculate("-", "2", "+", "5", "="));
        // Angles are taken in degrees, since sin30 gives 0.5.
        assertEquals("sin30=\n0.5", calculate("sin", "3", "0", "="));
        assertEquals("cos60=\n0.5", calculate("cos", "6", "0", "="));
        assertEquals("tan45=\n1", calculate("tan", "4", "5", "="));
        assertEquals("log100=\n2", calculate("log", "1", "0", "0", "="));
        assertEquals("ln1=\n0", calculate("ln", "1", "="));
        assertEquals("√9=\n3", calculate("√", "9", "="));
        // A number before √ is the root's degree, so 3√8 is the cube root of 8.
        assertEquals("3√8=\n2", calculate("3", "√", "8", "="));
        assertEquals("2^10=\n1024", calculate("2", "^", "1", "0", "="));
        assertEquals("50%=\n0.5", calculate("5", "0", "%", "="));
        assertEquals("2×π=\n6.2831853", calculate("2", "×", "π", "="));
        // A dot with no leading digit reads as 0.5.
        assertEquals("1.5+.5=\n2", calculate("1", ".", "5", "+", ".", "5", "="));
    }

    @Test
    public void errorsAreShownWithTheExpression() {
        assertEquals("\"9/0\": 零不能作除数", calculate("9", "/", "0", "="));
        assertEquals("\"log0\": 函数格式错误", calculate("log", "0", "="));
        assertEquals("\"tan90\": 函数格式错误", calculate("tan", "9", "0", "="));
        // 9^99 is about 3×10^94 and is reported as out of range rather than shown.
        assertEquals("\"9^99\": 值太大了，超出范围", calculate("9", "^", "9", "9", "="));
        // a key after an error starts over
        assertEquals("7", press("7"));
        // what cannot be read says so: a minus right after another operator, a second dot in one number
        assertEquals("\"5×-3\": 函数格式错误", calculate("5", "×", "-", "3", "="));
        // A second dot within one number gets the whole input rejected rather than read as 1.2.
        assertEquals("\"1.2.\": 函数格式错误", calculate("1", ".", "2", ".", "="));
        assertEquals("7", press("7"));
    }

    @Test
    public void rootsCheckTheRadicandAndTheDegree() {
        // An even root of a negative number is refused, while an odd one is computed: 3√(-8) = -2.
        assertEquals("\"√(-4)\": 函数格式错误", calculate("√", "(", "-", "4", ")", "="));
        assertEquals("2+√0=\n2", calculate("2", "+", "√", "0", "="));
        assertEquals("3√(-8)=\n-2", calculate("3", "√", "(", "-", "8", ")", "="));
    }

    @Test
    public void decimalResultsUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // GERMANY writes decimals with a comma, yet the result keeps a dot; the default Locale
            // is JVM-wide, so it is restored in finally for the tests that follow.
            assertEquals("1/4=\n0.25", calculate("1", "/", "4", "="));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refusedKeyOrdersKeepTheDisplay() {
        // Each input ends in an unclosed bracket, a trailing operator or a bare function, and =
        // then leaves the display unchanged.
        assertEquals("(2", calculate("(", "2", "="));
        assertEquals("2+", calculate("2", "+", "="));
        assertEquals("2^", calculate("2", "^", "="));
        assertEquals("sin", calculate("sin", "="));
    }

    @Test
    public void deleteRemovesFunctionNamesAtOnce() {
        // sin and ln go in one delete rather than one letter at a time.
        assertEquals("1+", calculate("1", "+", "sin", "del"));
        assertEquals("1+", calculate("1", "+", "ln", "del"));
        assertEquals("12", calculate("1", "2", "3", "del"));
        assertEquals("0", calculate("7", "del"));
        assertEquals("0", calculate("cos", "del"));
        // On a shown result, delete clears to 0 rather than trimming a character.
        assertEquals("0", calculate("2", "=", "del"));
    }

    @Test
    public void resultIsReadAloudWithPlaceWordsAndAKeyStopsIt() throws Exception {
        ShadowSoundPool pool = shadowOf(Phone.soundPool(main));
        press("(", "2", "+", "3", ")", "×", "4", "=");
        // Clearing here lets the wait below see only the sounds of the spoken result.
        pool.clearPlayed();
        // 20 is read as 2 followed by the place word v_shi, with no sound for its trailing zero.
        Phone.waitFor(() -> pool.wasResourcePlayed(R.raw.v_shi));
        assertTrue(pool.wasResourcePlayed(R.raw.v_2));
        assertFalse(pool.wasResourcePlayed(R.raw.v_0));

        calculate("1", "2", "3", "4", ".", "5", "=");
        pool.clearPlayed();
        // 1234.5 is read with the place words qian and bai and with dian for the point, ending on
        // 5, which is the sound waited for.
        Phone.waitFor(() -> pool.wasResourcePlayed(R.raw.v_5));
        assertTrue(pool.wasResourcePlayed(R.raw.v_qian));
        assertTrue(pool.wasResourcePlayed(R.raw.v_bai));
        assertTrue(pool.wasResourcePlayed(R.raw.v_dian));

        calculate("3", "0", "0", "=");
        // C pressed right after = must cut short the reading of 300.
        press("C");
        pool.clearPlayed();
        // Sleeps in real time and then drains the main looper, so any reading still queued would
        // have played before the asserts.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pool.wasResourcePlayed(R.raw.v_3));
        assertFalse(pool.wasResourcePlayed(R.raw.v_bai));
    }

    @Test
    public void eachResultIsKeptInHistoryUpToItsMaximum() throws Exception {
        MyApplication app = (MyApplication) main.getApplication();
        SQLiteDatabase db = KxjsqSqliteUtil.getInstance(main).getReadableDatabase();
        // The table's count is read first so the check below is relative to what was already
        // there.
        long before = DatabaseUtils.queryNumEntries(db, "history");
        press("7", "×", "8", "=");
        // The test waits until the app's list holds one entry before checking the list and the
        // table.
        Phone.waitFor(() -> app.getListData().size() == 1);
        assertEquals("7×8=\n56", app.getListData().get(0).getContent());
        assertEquals(before + 1, DatabaseUtils.queryNumEntries(db, "history"));
        assertEquals("7×8=\n56", DatabaseUtils.stringForQuery(db, "SELECT content FROM history ORDER BY _id DESC LIMIT 1", null));

        KexueFragment page = (KexueFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Inserts MAX_COUNT more rows, MAX_COUNT + 1 in all counting 7×8, and waits for the list
        // to grow by one each time.
        for (int i = 1; i <= KxjsqSqliteUtil.MAX_COUNT; i++) {
            final int size = i + 1;
            page.insertData("row " + i);
            Phone.waitFor(() -> app.getListData().size() == size);
        }
        // full table: each new row dropped the oldest one
        assertEquals(KxjsqSqliteUtil.MAX_COUNT, DatabaseUtils.queryNumEntries(db, "history"));
        // With MAX_COUNT at 3 and an empty table at the start, the rows 7×8, row 1, row 2 and row
        // 3 go in; the oldest, 7×8, is dropped and row 1 stays.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "history", "content = ?", new String[]{"7×8=\n56"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "history", "content = ?", new String[]{"row 1"}));
    }

    private String highlighted() {
        Spanned text = input.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // Only the first span counts, and with none the result is empty.
        return spans.length == 0 ? "" : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void copyKeyCyclesResultExpressionAndNothing() {
        press("5");
        // On a display with no result, the first copy fails with a toast.
        press("copy");
        assertEquals("复制失败！没有计算结果.", ShadowToast.getTextOfLatestToast());
        press("copy", "copy");
        // Two more presses bring the display's tag back to "0", the state after a full cycle.
        assertEquals("0", input.getTag());

        calculate("6", "×", "7", "=");
        press("copy");
        assertEquals("计算结果复制成功", ShadowToast.getTextOfLatestToast());
        // Each copy press moves on: first the result, then the whole expression, then no highlight
        // with the tag back at "0".
        assertEquals("42", highlighted());
        press("copy");
        assertEquals("算式复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6×7=\n42", highlighted());
        press("copy");
        assertEquals("", highlighted());
        assertEquals("0", input.getTag());
    }

    /** Long-presses the display and picks an item of its dialog: 0 copy result, 1 copy expression, 2 paste. */
    private void longPressAndChoose(int item) {
        // performLongClick returns true only when a listener consumed the press, so this also
        // asserts that the display has one.
        assertTrue(input.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void longPressCopiesAndPastes() {
        press("6", "×", "7", "=");
        longPressAndChoose(0);
        assertEquals("计算结果复制成功", ShadowToast.getTextOfLatestToast());

        // pasting appends to an expression being typed
        calculate("5", "+");
        longPressAndChoose(2);
        // The 42 copied above is added after 5+, and the sum evaluates to 47.
        assertEquals("5+42", input.getText().toString());
        assertEquals("5+42=\n47", press("="));

        // pasting replaces a shown result, and the expression can be copied too
        longPressAndChoose(1);
        assertEquals("算式复制成功", ShadowToast.getTextOfLatestToast());
        calculate("1", "=");
        longPressAndChoose(2);
        // The shown result of 1 is replaced whole by the copied expression.
        assertEquals("5+42=\n47", input.getText().toString());

        // pasting onto a fresh display drops its 0
        longPressAndChoose(0);
        press("C");
        longPressAndChoose(2);
        // After C the display's 0 is dropped, so the pasted 47 stands alone.
        assertEquals("47", input.getText().toString());
    }
}
