/*
 * A fraction calculator keypad with spoken feedback. Digits are typed into three buffers: whole
 * part, numerator and denominator. Each key shows in the newest fraction box inside
 * content_layout, and its tag is spoken through the hosting activity. Operator keys go through
 * getFuHaoView, which turns the buffers into a Fraction and keeps the first operand. On the second
 * operand it applies the previously stored operator and replaces the row with the result, so
 * calculations chain. Equals adds the '=' and result boxes and sets isClear, so the next entry key
 * starts over unless an operator has carried the result forward. Results are read aloud on
 * background threads that stop when any key press sets NewMainPageActivity.isBreakResult.
 */
package com.sylenor.xiaodong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenor.xiaodong.Fraction;
import com.sylenor.xiaodong.NewMainPageActivity;

import fenshu.jisuanqi.yuyin.R;

/**
 * The fragment is the listener for every key, and onClick dispatches on the view id, so each
 * keypad view must be registered in initView to have any effect.
 */
public class FenshuFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and handed back by every later onCreateView call, so the typed expression and
     * all calculator state survive the view being recreated.
     */
    View root;
    /**
     * Row showing the expression, with fraction boxes and operator views in order. The handlers
     * read its child count: 1 is a lone box, 2 is a box followed by an operator, 3 is operand,
     * operator, operand, and 5 adds '=' and the result box.
     */
    private LinearLayout content_layout;
    private ImageView qingkong_ib;
    private ImageView jiajian_ib;
    private ImageView dfs_0_ib;
    private ImageView dfs_1_ib;
    private ImageView dfs_2_ib;
    private ImageView dfs_3_ib;
    private ImageView dfs_4_ib;
    private ImageView dfs_5_ib;
    private ImageView dfs_6_ib;
    private ImageView dfs_7_ib;
    private ImageView dfs_8_ib;
    private ImageView dfs_9_ib;
    private ImageView jia_ib;
    private ImageView jian_ib;
    private ImageView fz_0_ib;
    private ImageView fz_1_ib;
    private ImageView fz_2_ib;
    private ImageView fz_3_ib;
    private ImageView fz_4_ib;
    private ImageView fz_5_ib;
    private ImageView fz_6_ib;
    private ImageView fz_7_ib;
    private ImageView fz_8_ib;
    private ImageView fz_9_ib;
    private ImageView fz_shan_ib;
    private ImageView fm_0_ib;
    private ImageView fm_1_ib;
    private ImageView fm_2_ib;
    private ImageView fm_3_ib;
    private ImageView fm_4_ib;
    private ImageView fm_5_ib;
    private ImageView fm_6_ib;
    private ImageView fm_7_ib;
    private ImageView fm_8_ib;
    private ImageView fm_9_ib;
    private ImageView fm_shan_ib;
    private ImageView cheng_ib;
    private ImageView chu_ib;
    private ImageView deng_ib;
    /**
     * Created in initView from the fragment's context and used to inflate every fraction box and
     * operator view added to content_layout.
     */
    private LayoutInflater inflater;
    /**
     * Shows the decimal value in parentheses or the error text, and is emptied when a new entry
     * starts after equals.
     */
    private TextView jieguo_tv;
    /**
     * Digit buffers for the operand being typed. A lone leading 0 is discarded and the delete keys
     * remove only the last digit, so a non-empty buffer never starts with 0 and a typed
     * denominator is never zero.
     */
    private StringBuffer sb_dfs = new StringBuffer();
    private StringBuffer sb_fz = new StringBuffer();
    private StringBuffer sb_fm = new StringBuffer();
    /**
     * Box currently receiving digits. Null means the next digit or sign key inflates a fresh box
     * through getFenShuView.
     */
    View fenshu_view;
    // 第一、第二分数
    private Fraction fraction1, fraction2;
    /**
     * Applies only to the operand being typed; when it is converted, the whole improper numerator
     * is negated, and every entry reset sets it back to false.
     */
    private boolean isFushu;//是否负数
    /**
     * These four point at the views of the newest box. getFenShuView rebinds them each time it
     * inflates one, so older boxes are no longer written to.
     */
    private TextView jieguo_fenshu_shuzi;
    private TextView jieguo_fenshu_up;
    private TextView jieguo_fenshu_down;
    private TextView jieguo_fenshu_fushu;
    /**
     * Symbol text of the newest operator view, rewritten in place when another operator key is
     * pressed before a new operand is started.
     */
    private TextView fuhao_fenshu_tv;

    // 运算符，加减乘除等于
    private String fuhao = "";// 存储上一次按的是什么符号
    /**
     * Non-null from the moment an operator view is added until getFenShuView starts the next box.
     * While it is set, operator keys only swap the symbol and the stored operator instead of
     * calling getFuHaoView.
     */
    View fuhao_view;
    /**
     * Set by equals. Any digit or sign key clears it after resetting the entry, which is how a
     * finished result gets replaced by a new calculation.
     */
    private boolean isClear;//表示是否按过 等于号

    /**
     * 播放结果时，每段语音间隔时间
     */
    int timeDelay = 300;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_fenshu_layout, null);
            init();
        }
        // Android refuses to add a view that already has a parent, so the cached root is detached
        // from its old container before being returned again.
        final ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    public void init() {
        initView();
    }

    /**
     * Binds every key and registers this fragment as its click listener. A key left out here would
     * never reach onClick.
     */
    private void initView() {
        inflater = LayoutInflater.from(getContext());
        jieguo_tv = (TextView) root.findViewById(R.id.jieguo_tv);
        content_layout = (LinearLayout) root.findViewById(R.id.content_layout);
        qingkong_ib = (ImageView) root.findViewById(R.id.qingkong_ib);
        jiajian_ib = (ImageView) root.findViewById(R.id.jiajian_ib);

        dfs_1_ib = (ImageView) root.findViewById(R.id.dfs_1_ib);
        dfs_2_ib = (ImageView) root.findViewById(R.id.dfs_2_ib);
        dfs_3_ib = (ImageView) root.findViewById(R.id.dfs_3_ib);
        dfs_4_ib = (ImageView) root.findViewById(R.id.dfs_4_ib);
        dfs_5_ib = (ImageView) root.findViewById(R.id.dfs_5_ib);
        dfs_6_ib = (ImageView) root.findViewById(R.id.dfs_6_ib);
        dfs_7_ib = (ImageView) root.findViewById(R.id.dfs_7_ib);
        dfs_8_ib = (ImageView) root.findViewById(R.id.dfs_8_ib);
        dfs_9_ib = (ImageView) root.findViewById(R.id.dfs_9_ib);
        dfs_0_ib = (ImageView) root.findViewById(R.id.dfs_0_ib);
        jia_ib = (ImageView) root.findViewById(R.id.jia_ib);
        jian_ib = (ImageView) root.findViewById(R.id.jian_ib);

        fz_1_ib = (ImageView) root.findViewById(R.id.fz_1_ib);
        fz_2_ib = (ImageView) root.findViewById(R.id.fz_2_ib);
        fz_3_ib = (ImageView) root.findViewById(R.id.fz_3_ib);
        fz_4_ib = (ImageView) root.findViewById(R.id.fz_4_ib);
        fz_5_ib = (ImageView) root.findViewById(R.id.fz_5_ib);
        fz_6_ib = (ImageView) root.findViewById(R.id.fz_6_ib);
        fz_7_ib = (ImageView) root.findViewById(R.id.fz_7_ib);
        fz_8_ib = (ImageView) root.findViewById(R.id.fz_8_ib);
        fz_9_ib = (ImageView) root.findViewById(R.id.fz_9_ib);
        fz_0_ib = (ImageView) root.findViewById(R.id.fz_0_ib);
        fz_shan_ib = (ImageView) root.findViewById(R.id.fz_shan_ib);

        fm_1_ib = (ImageView) root.findViewById(R.id.fm_1_ib);
        fm_2_ib = (ImageView) root.findViewById(R.id.fm_2_ib);
        fm_3_ib = (ImageView) root.findViewById(R.id.fm_3_ib);
        fm_4_ib = (ImageView) root.findViewById(R.id.fm_4_ib);
        fm_5_ib = (ImageView) root.findViewById(R.id.fm_5_ib);
        fm_6_ib = (ImageView) root.findViewById(R.id.fm_6_ib);
        fm_7_ib = (ImageView) root.findViewById(R.id.fm_7_ib);
        fm_8_ib = (ImageView) root.findViewById(R.id.fm_8_ib);
        fm_9_ib = (ImageView) root.findViewById(R.id.fm_9_ib);
        fm_0_ib = (ImageView) root.findViewById(R.id.fm_0_ib);
        fm_shan_ib = (ImageView) root.findViewById(R.id.fm_shan_ib);

        cheng_ib = (ImageView) root.findViewById(R.id.cheng_ib);
        chu_ib = (ImageView) root.findViewById(R.id.chu_ib);
        deng_ib = (ImageView) root.findViewById(R.id.deng_ib);

        qingkong_ib.setOnClickListener(this);
        jiajian_ib.setOnClickListener(this);

        dfs_1_ib.setOnClickListener(this);
        dfs_2_ib.setOnClickListener(this);
        dfs_3_ib.setOnClickListener(this);
        dfs_4_ib.setOnClickListener(this);
        dfs_5_ib.setOnClickListener(this);
        dfs_6_ib.setOnClickListener(this);
        dfs_7_ib.setOnClickListener(this);
        dfs_8_ib.setOnClickListener(this);
        dfs_9_ib.setOnClickListener(this);
        dfs_0_ib.setOnClickListener(this);
        jia_ib.setOnClickListener(this);
        jian_ib.setOnClickListener(this);
        fz_1_ib.setOnClickListener(this);
        fz_2_ib.setOnClickListener(this);
        fz_3_ib.setOnClickListener(this);
        fz_4_ib.setOnClickListener(this);
        fz_5_ib.setOnClickListener(this);
        fz_6_ib.setOnClickListener(this);
        fz_7_ib.setOnClickListener(this);
        fz_8_ib.setOnClickListener(this);
        fz_9_ib.setOnClickListener(this);
        fz_0_ib.setOnClickListener(this);
        fz_shan_ib.setOnClickListener(this);
        fm_1_ib.setOnClickListener(this);
        fm_2_ib.setOnClickListener(this);
        fm_3_ib.setOnClickListener(this);
        fm_4_ib.setOnClickListener(this);
        fm_5_ib.setOnClickListener(this);
        fm_6_ib.setOnClickListener(this);
        fm_7_ib.setOnClickListener(this);
        fm_8_ib.setOnClickListener(this);
        fm_9_ib.setOnClickListener(this);
        fm_0_ib.setOnClickListener(this);
        fm_shan_ib.setOnClickListener(this);
        cheng_ib.setOnClickListener(this);
        chu_ib.setOnClickListener(this);
        deng_ib.setOnClickListener(this);
    }

    /**
     * 处理点击的 整数部分 的按钮
     *
     * @param shuzi 点击的是哪个数字
     */
    private void chuli_dfs(String shuzi) {
        if (isClear) {
            // Row sizes 5 (a full evaluated expression) and 1 (a lone evaluated box) are discarded
            // along with fraction1. At size 2 the previous result sits before a new operator and
            // must stay as the first operand.
            if (content_layout.getChildCount() == 5 || content_layout.getChildCount() == 1) {
                content_layout.removeAllViews();
                fraction1 = null;
            }
            fenshu_view = null;
            sb_dfs = new StringBuffer();
            sb_fz = new StringBuffer();
            sb_fm = new StringBuffer();
            isFushu = false;
            jieguo_tv.setText("");

            fraction2 = null;
            isClear = false;
        }
        // Appends a new box when none is open, for example on the first digit after an operator.
        // This also sets fuhao_view to null.
        if (fenshu_view == null) {
            content_layout.addView(getFenShuView());
        }
        sb_dfs.append(shuzi);
        // Appending 0 to an empty buffer is undone and the box is left unchanged, so the whole
        // part never starts with 0. A 0 after another digit, as in 10, is kept.
        if (sb_dfs.toString().equals("0")) {
            sb_dfs = new StringBuffer();
            return;
        }
        jieguo_fenshu_shuzi.setText(sb_dfs.toString());
    }

    /**
     * 处理点击的 分子框 的按钮
     *
     * @param shuzi 点击的是哪个数字
     */
    private void chuli_fz(String shuzi) {
        if (isClear) {
            if (content_layout.getChildCount() == 5 || content_layout.getChildCount() == 1) {
                content_layout.removeAllViews();
                fraction1 = null;
            }
            jieguo_tv.setText("");

            fenshu_view = null;
            sb_dfs = new StringBuffer();
            sb_fz = new StringBuffer();
            sb_fm = new StringBuffer();
            isFushu = false;
            fraction2 = null;
            isClear = false;
        }
        if (fenshu_view == null) {
            content_layout.addView(getFenShuView());
        }
        sb_fz.append(shuzi);
        // As with the whole part, a first digit 0 is dropped, and the numerator box keeps its
        // previous text.
        if (sb_fz.toString().equals("0")) {
            sb_fz = new StringBuffer();
            return;
        }
        jieguo_fenshu_up.setText(sb_fz.toString());
    }


    /**
     * 处理点击的 分母 的按钮
     *
     * @param shuzi 点击的是哪个数字
     */
    private void chuli_fm(String shuzi) {
        if (isClear) {
            if (content_layout.getChildCount() == 5 || content_layout.getChildCount() == 1) {
                content_layout.removeAllViews();
                fraction1 = null;
            }
            fenshu_view = null;
            jieguo_tv.setText("");

            sb_dfs = new StringBuffer();
            sb_fz = new StringBuffer();
            sb_fm = new StringBuffer();
            isFushu = false;
            fraction2 = null;
            isClear = false;
        }
        if (fenshu_view == null) {
            content_layout.addView(getFenShuView());
        }
        sb_fm.append(shuzi);
        // Dropping a first 0 here keeps a typed denominator from ever being 0. An empty
        // denominator is treated as 1 when the operand is converted.
        if (sb_fm.toString().equals("0")) {
            sb_fm = new StringBuffer();
            return;
        }
        jieguo_fenshu_down.setText(sb_fm.toString());
    }

    /**
     * Handles every key. It first marks any readout in progress as interruptible, then speaks the
     * key's voice tag, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        NewMainPageActivity.isBreakResult = true;//处理所有click时，设为可中断

        // A non-empty String tag is the voice key for the button and goes to playVoice2; keys
        // without a tag stay silent.
        if (tag != null) {
            if (!((String) tag).equals("")) {
                playVoice2((String) tag);
            }
        }

        switch (v.getId()) {
            case R.id.dfs_1_ib:
                chuli_dfs("1");
                break;
            case R.id.dfs_2_ib:
                chuli_dfs("2");
                break;
            case R.id.dfs_3_ib:
                chuli_dfs("3");
                break;
            case R.id.dfs_4_ib:
                chuli_dfs("4");
                break;
            case R.id.dfs_5_ib:
                chuli_dfs("5");
                break;
            case R.id.dfs_6_ib:
                chuli_dfs("6");
                break;
            case R.id.dfs_7_ib:
                chuli_dfs("7");
                break;
            case R.id.dfs_8_ib:
                chuli_dfs("8");
                break;
            case R.id.dfs_9_ib:
                chuli_dfs("9");
                break;
            case R.id.dfs_0_ib:
                chuli_dfs("0");
                break;
            case R.id.qingkong_ib:
                // Clear key, also fired through performClick by the error paths. It drops both
                // operands, the entry buffers and sign, and every view in the row.
                fraction1 = null;
                fraction2 = null;
                fenshu_view = null;
                fuhao_view = null;
                sb_dfs = new StringBuffer();
                sb_fz = new StringBuffer();
                sb_fm = new StringBuffer();
                jieguo_tv.setText("");
                isFushu = false;
                content_layout.removeAllViews();
                break;
            case R.id.jiajian_ib:
                // Same reset-after-equals rule as for the whole-part keys: the sign key also starts
                // a fresh entry.
                if (isClear) {
                    if (content_layout.getChildCount() == 5 || content_layout.getChildCount() == 1) {
                        content_layout.removeAllViews();
                        fraction1 = null;
                    }
                    fenshu_view = null;
                    sb_dfs = new StringBuffer();
                    sb_fz = new StringBuffer();
                    sb_fm = new StringBuffer();
                    isFushu = false;
                    jieguo_tv.setText("");

                    fraction2 = null;
                    isClear = false;
                }
                // Toggles the sign of the operand being typed. If no box is open yet, one is added
                // so the minus marker has somewhere to appear.
                isFushu = !isFushu;
                if (fenshu_view == null) {
                    content_layout.addView(getFenShuView());
                }
                if (isFushu) {
                    jieguo_fenshu_fushu.setVisibility(View.VISIBLE);
                } else {
                    jieguo_fenshu_fushu.setVisibility(View.GONE);
                }
                break;
            case R.id.jia_ib:
                Log.e("----------", "fuhao_view == " + (fuhao_view == null));
                // With an operator view already showing, the key only replaces the pending
                // operator. Otherwise getFuHaoView converts the typed operand and may compute a
                // result.
                if (fuhao_view == null) {
                    getFuHaoView("+", true);
                } else {
                    fuhao = "+";
                    fuhao_fenshu_tv.setText(fuhao);
                }
                break;
            case R.id.jian_ib:
                if (fuhao_view == null) {
                    // This full-width minus must match the string getFuHaoView compares against
                    // when choosing subtraction.
                    getFuHaoView("－", true);
                } else {
                    fuhao = "－";
                    fuhao_fenshu_tv.setText(fuhao);
                }
                break;
            case R.id.fz_1_ib:
                chuli_fz("1");
                break;
            case R.id.fz_2_ib:
                chuli_fz("2");
                break;
            case R.id.fz_3_ib:
                chuli_fz("3");
                break;
            case R.id.fz_4_ib:
                chuli_fz("4");
                break;
            case R.id.fz_5_ib:
                chuli_fz("5");
                break;
            case R.id.fz_6_ib:
                chuli_fz("6");
                break;
            case R.id.fz_7_ib:
                chuli_fz("7");
                break;
            case R.id.fz_8_ib:
                chuli_fz("8");
                break;
            case R.id.fz_9_ib:
                chuli_fz("9");
                break;
            case R.id.fz_0_ib:
                chuli_fz("0");
                break;
            case R.id.fz_shan_ib:
                // Removes the last numerator digit and refreshes the box; an empty buffer is left
                // alone.
                int length_fz = sb_fz.toString().length();
                if (length_fz != 0) {
                    sb_fz.deleteCharAt(length_fz - 1);
                    jieguo_fenshu_up.setText(sb_fz.toString());
                }
                break;
            case R.id.fm_1_ib:
                chuli_fm("1");
                break;
            case R.id.fm_2_ib:
                chuli_fm("2");
                break;
            case R.id.fm_3_ib:
                chuli_fm("3");
                break;
            case R.id.fm_4_ib:
                chuli_fm("4");
                break;
            case R.id.fm_5_ib:
                chuli_fm("5");
                break;
            case R.id.fm_6_ib:
                chuli_fm("6");
                break;
            case R.id.fm_7_ib:
                chuli_fm("7");
                break;
            case R.id.fm_8_ib:
                chuli_fm("8");
                break;
            case R.id.fm_9_ib:
                chuli_fm("9");
                break;
            case R.id.fm_0_ib:
                chuli_fm("0");
                break;
            case R.id.fm_shan_ib:
                // Removes the last denominator digit and refreshes the box; an empty buffer is
                // left alone.
                int length_fm = sb_fm.toString().length();
                if (length_fm != 0) {
                    sb_fm.deleteCharAt(length_fm - 1);
                    jieguo_fenshu_down.setText(sb_fm.toString());
                }
                break;
            case R.id.cheng_ib:
                // Same pattern as the plus key, with the multiplication sign that getFuHaoView
                // checks for.
                if (fuhao_view == null) {
                    getFuHaoView("×", true);
                } else {
                    fuhao = "×";
                    fuhao_fenshu_tv.setText(fuhao);
                }
                break;
            case R.id.chu_ib:
                // Same pattern as the plus key, with the division sign that getFuHaoView checks
                // for.
                if (fuhao_view == null) {
                    getFuHaoView("÷", true);
                } else {
                    fuhao = "÷";
                    fuhao_fenshu_tv.setText(fuhao);
                }
                break;
            case R.id.deng_ib:
                try {
                    // A digit string too long for an int makes parseInt throw. That clears
                    // everything, shows the error text and ends equals before any row change.
                    if (sb_dfs.toString().length() != 0) {
                        Integer.parseInt(sb_dfs.toString());
                    }
                    if (sb_fz.toString().length() != 0) {
                        Integer.parseInt(sb_fz.toString());
                    }
                    if (sb_fm.toString().length() != 0) {
                        Integer.parseInt(sb_fm.toString());
                    }
                } catch (Exception e) {
                    qingkong_ib.performClick();//清屏
                    jieguo_tv.setText("(错误计算)");
                    return;
                }

                // Three children means a binary expression. getFuHaoView with '=' computes it and
                // appends '=' and the result box, which leaves five children, so the next check is
                // skipped.
                if (content_layout.getChildCount() == 3) {
                    isClear = getFuHaoView("=", false);
                }
                // One child means a lone operand, whose decimal is shown without building an
                // expression. Other row sizes, such as an operator with no second operand yet,
                // make equals do nothing further.
                if (content_layout.getChildCount() == 1) {
                    int zhengshu = sb_dfs.toString().length() == 0 ? 0 : Integer.parseInt(sb_dfs.toString());
                    int fenzi = sb_fz.toString().length() == 0 ? 0 : Integer.parseInt(sb_fz.toString());
                    // Empty parts default to 0, 0 and 1, so a bare whole number such as 4 becomes
                    // 4/1, and whole 1 with 1 over 2 becomes 3/2.
                    int fenmu = sb_fm.toString().length() == 0 ? 1 : Integer.parseInt(sb_fm.toString());
                    // The improper numerator is checked in long arithmetic before the int math
                    // below. For example, whole 100000 with denominator 30000 gives 3000000000,
                    // which is above Integer.MAX_VALUE and is rejected.
                    if ((long) zhengshu * fenmu + fenzi > Integer.MAX_VALUE) {
                        qingkong_ib.performClick();//清屏
                        jieguo_tv.setText("(错误计算)");
                        return;
                    }
                    Fraction shuzi;
                    if (isFushu) {
                        shuzi = new Fraction((zhengshu * fenmu + fenzi) * (-1), fenmu);
                    } else {
                        shuzi = new Fraction(zhengshu * fenmu + fenzi, fenmu);
                    }
                    // If getXiaoShu throws, the decimal line keeps its old text. isClear is still
                    // set, so the next entry starts fresh.
                    try {
                        jieguo_tv.setText("(" + shuzi.getXiaoShu() + ")");
                    } catch (Exception e) {
                    }
                    isClear = true;
                }
                break;
        }
    }

    /**
     * 播放计算结果语音
     *
     * @param resultNum 计算结果整数部分的值
     * @param resultFm  计算结果分母的值
     * @param resultNFz 计算结果分子的值
     */
    public void playVoiceResult(final String resultNum, final String resultFm, final String resultNFz) {
        // Reads a result on a new thread in this order: whole part, "you", denominator, "fenzhi",
        // numerator. There is a pause of timeDelay milliseconds before each segment.
        Log.e("----->playVoiceResult", resultNum + "  " + resultFm + "   " + resultNFz);
        // Cleared here and set again by any key press in onClick. The thread checks it after each
        // pause and returns, so pressing a key cuts the readout short.
        NewMainPageActivity.isBreakResult = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //whole
                    if (resultNum != null && !resultNum.equals("") && !resultNum.equals("0")) {
                        Thread.sleep(timeDelay);
                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }
                        playNum(resultNum);
                        Thread.sleep(timeDelay);

                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }
                        //you
                        playVoice2("you");
                    }
                    //分母
                    Thread.sleep(timeDelay);

                    if (NewMainPageActivity.isBreakResult) {
                        return;
                    }
                    playNum(resultFm);
                    //fenzhi
                    Thread.sleep(timeDelay);

                    if (NewMainPageActivity.isBreakResult) {
                        return;
                    }
                    playVoice2("fenzhi");

                    Thread.sleep(timeDelay);

                    if (NewMainPageActivity.isBreakResult) {
                        return;
                    }
                    playNum(resultNFz);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 播放结果语音
     *
     * @param num 要播放的数字
     */
    public void playNum(String num) {
        // Speaks each digit and then the place-unit key chosen from the number's length and the
        // digit's position. It pauses 500 ms before and after each digit and stops once
        // isBreakResult is set. An empty string speaks nothing. Trace for "205": 2, bai, 0, 5.
        for (int j = 0; j < num.length(); j++) {
            Log.e("isBreakResult", "isBreakResult = " + NewMainPageActivity.isBreakResult);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (NewMainPageActivity.isBreakResult) {
                return;
            }
            char c = num.charAt(j);
            // The last digit is spoken only when it is not 0, so "10" reads as 1, shi and ends
            // there.
            if (j == num.length() - 1) {
                //个位 并且  不为0   不重复播放
                if (num.charAt(j) != '0') {
                    playVoice2(c + "");
                }
            } else {
                //当前位与下一位同时为0时不播放
                if (num.charAt(j) == '0' && num.charAt(j + 1) == '0') {

                } else {
                    playVoice2(c + "");
                }
            }
            try {
                Thread.sleep(500);

                if (NewMainPageActivity.isBreakResult) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Lengths 2 to 12 have cases; one digit and longer numbers get no unit key, and the
            // last digit never has one. Position 0, the "wan" position in 6 to 8 digits and the
            // "yi" position in 10 to 12 digits always speak their unit. Other units are skipped
            // when their digit is 0.
            switch (num.length()) {
                case 2:
                    if (j == 0) {
                        playVoice2("shi");
                    }
                    break;
                case 3:
                    if (j == 0) {
                        playVoice2("bai");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 4:
                    if (j == 0) {
                        playVoice2("qian");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 5:
                    if (j == 0) {
                        playVoice2("wan");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                // Example "120000": 1, shi, 2, wan. The zeros after that produce neither digits
                // nor units.
                case 6:
                    if (j == 0) {
                        playVoice2("shi");
                    } else if (j == 1) {
                        playVoice2("wan");
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 7:
                    if (j == 0) {
                        playVoice2("bai");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 2) {
                        playVoice2("wan");
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 8:
                    if (j == 0) {
                        playVoice2("qian");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 3) {
                        playVoice2("wan");
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 6) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 9:
                    if (j == 0) {
                        playVoice2("yi");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("wan");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 6) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 7) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 10:
                    if (j == 0) {
                        playVoice2("shi");
                    } else if (j == 1) {
                        playVoice2("yi");
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("wan");
                        }
                    } else if (j == 6) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 7) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 8) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 11:
                    if (j == 0) {
                        playVoice2("bai");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 2) {
                        playVoice2("yi");
                    } else if (j == 3) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 6) {
                        if (num.charAt(j) != '0') {
                            playVoice2("wan");
                        }
                    } else if (j == 7) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 8) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 9) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
                case 12:
                    if (j == 0) {
                        playVoice2("qian");
                    } else if (j == 1) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 2) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 3) {
                        playVoice2("yi");
                    } else if (j == 4) {
                        if (num.charAt(j) != '0') {
                            playVoice2("qian");
                        }
                    } else if (j == 5) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 6) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 7) {
                        if (num.charAt(j) != '0') {
                            playVoice2("wan");
                        }
                    } else if (j == 8) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    } else if (j == 9) {
                        if (num.charAt(j) != '0') {
                            playVoice2("bai");
                        }
                    } else if (j == 10) {
                        if (num.charAt(j) != '0') {
                            playVoice2("shi");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 播放语音
     *
     * @param key 语音的名称
     */
    public void playVoice2(String key) {
        // A result still being read out after the page is left has no activity to play on.
        NewMainPageActivity activity = (NewMainPageActivity) getActivity();
        // Every voice key from the key handler, the readout threads and the whole-part thread goes
        // through here.
        if (activity != null) {
            activity.playVoice2(key);
        }
    }

    /**
     * 分数的view
     */
    private View getFenShuView() {
        // Starting a new box closes the operator view, so the next operator key goes through
        // getFuHaoView again instead of only swapping the symbol.
        fuhao_view = null;
        // Inflated without a parent; each caller adds it to content_layout itself.
        fenshu_view = inflater.inflate(R.layout.item_fenshu_view, null);
        jieguo_fenshu_up = (TextView) fenshu_view.findViewById(R.id.jieguo_fenshu_up);
        jieguo_fenshu_down = (TextView) fenshu_view.findViewById(R.id.jieguo_fenshu_down);
        jieguo_fenshu_shuzi = (TextView) fenshu_view.findViewById(R.id.jieguo_fenshu_shuzi);
        jieguo_fenshu_fushu = (TextView) fenshu_view.findViewById(R.id.jieguo_fenshu_fushu);
        return fenshu_view;
    }

    /**
     * 符号view
     *
     * @param fuhao 按下的符号
     * @return 分子或分母为空或超出范围时返回false
     */
    private boolean getFuHaoView(String fuhao, boolean b) {
        // Exactly one of numerator and denominator being filled is refused. Both empty is allowed
        // and means a whole number, so entering only 3 gives 3/1.
        if ((sb_fz.toString().length() != 0 && sb_fm.toString().length() == 0) || (sb_fz.toString().length() == 0 && sb_fm.toString().length() != 0)) {
            Toast.makeText(getContext(), "分子或分母不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        jieguo_tv.setText("");
        // Empty parts default to 0, 0 and 1. The mixed number becomes an improper fraction, with
        // the sign applied to the whole value.
        // Input too long for an int, or a mixed number too large for an int numerator, clears
        // everything and shows the same error text as equals.
        int zhengshu, fenzi, fenmu;
        try {
            zhengshu = sb_dfs.toString().length() == 0 ? 0 : Integer.parseInt(sb_dfs.toString());
            fenzi = sb_fz.toString().length() != 0 ? Integer.parseInt(sb_fz.toString()) : 0;
            fenmu = sb_fm.toString().length() != 0 ? Integer.parseInt(sb_fm.toString()) : 1;
            if ((long) zhengshu * fenmu + fenzi > Integer.MAX_VALUE) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            qingkong_ib.performClick();//清屏
            jieguo_tv.setText("(错误计算)");
            return false;
        }
        // The first converted operand is stored as fraction1. Any later one becomes fraction2 and
        // triggers the computation below.
        if (fraction1 == null) {
            if (isFushu) {
                fraction1 = new Fraction((zhengshu * fenmu + fenzi) * (-1), fenmu);
            } else {
                fraction1 = new Fraction(zhengshu * fenmu + fenzi, fenmu);
            }
        } else {
            if (isFushu) {
                fraction2 = new Fraction((zhengshu * fenmu + fenzi) * (-1), fenmu);
            } else {
                fraction2 = new Fraction(zhengshu * fenmu + fenzi, fenmu);
            }
            // isClear is still set here only when an operator directly follows equals, because any
            // digit or sign key would have cleared it. The empty entry gave 0/1, which is
            // discarded. The row is rebuilt as one box showing the previous result, so the new
            // operator applies to it.
            if (isClear) {
                content_layout.removeAllViews();
                content_layout.addView(getFenShuView());
                int dfs = fraction1.getDfs();

                if (dfs == 0) {
                    jieguo_fenshu_shuzi.setText("");
                } else {
                    jieguo_fenshu_shuzi.setText(Math.abs(dfs) + "");
                }
                if (fraction1.getDfsFz() == 0) {
                    jieguo_fenshu_up.setText("");
                    jieguo_fenshu_down.setText("");
                } else {
                    jieguo_fenshu_up.setText(Math.abs(fraction1.getDfsFz()) + "");
                    jieguo_fenshu_down.setText(Math.abs(fraction1.getDfsFm()) + "");
                    jieguo_tv.setText("(" + fraction1.getXiaoShu() + ")");
                }

                // The box texts hold absolute values, so the minus marker is driven by the sign of
                // numerator times denominator.
                if (fraction1.getNumerator() * fraction1.getDenominator() < 0) {
                    jieguo_fenshu_fushu.setVisibility(View.VISIBLE);
                } else {
                    jieguo_fenshu_fushu.setVisibility(View.GONE);
                }
                fraction2 = null;
            }
        }
        // Entry state is reset so the next digit opens a new box for the next operand.
        fenshu_view = null;
        sb_dfs = new StringBuffer();
        sb_fz = new StringBuffer();
        sb_fm = new StringBuffer();
        isFushu = false;
        // With both operands present, they are combined using the operator stored by the previous
        // call.
        if (fraction1 != null && fraction2 != null) {
            Fraction fenshu_result = null;
            // A chained operator replaces the whole row with the result box. '=' keeps the
            // expression and appends '=' before the result, giving the 5-child row the entry keys
            // look for.
            if (!fuhao.equals("=")) {
                content_layout.removeAllViews();
            } else {
                fuhao_view = inflater.inflate(R.layout.item_shuzi_view, null);
                fuhao_fenshu_tv = (TextView) fuhao_view.findViewById(R.id.fuhao_fenshu_tv);
                Log.e("========", " fuhao_fenshu_tv.setText(text); text = " + fuhao);
                fuhao_fenshu_tv.setText(fuhao);
                content_layout.addView(fuhao_view);
            }
            content_layout.addView(getFenShuView());
            fenshu_view = null;
            sb_dfs = new StringBuffer();
            sb_fz = new StringBuffer();
            sb_fm = new StringBuffer();
            isFushu = false;
            fuhao_view = null;
            // this.fuhao is the operator pressed before the second operand, while the parameter is
            // the key just pressed. Example: 1/2, +, 1/3, then × computes the sum 5/6 using '+'
            // and afterwards appends '×'.
            if (this.fuhao.equals("+")) {
                fenshu_result = fraction1.add(fraction2);
            }
            if (this.fuhao.equals("－")) {
                fenshu_result = fraction1.minus(fraction2);
            }
            if (this.fuhao.equals("×")) {
                fenshu_result = fraction1.multiply(fraction2);
            }
            if (this.fuhao.equals("÷")) {
                fenshu_result = fraction1.divide(fraction2);
            }
            fraction2 = null;
            // The result becomes the first operand, so further operator keys chain from it.
            fraction1 = fenshu_result;
            if (fuhao.equals("=")) {
                isClear = true;
            }
            // The boxes show the absolute values of the mixed-number parts from Fraction. A zero
            // whole part or a zero fractional part leaves that slot blank.
            final int jieguo_dfs = fenshu_result.getDfs();
            if (jieguo_dfs == 0) {
                jieguo_fenshu_shuzi.setText("");
            } else {
                jieguo_fenshu_shuzi.setText(Math.abs(jieguo_dfs) + "");
                // A non-zero whole part is also spoken by a separate thread after a 1000 ms pause.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1000);
                            playVoice2(Math.abs(jieguo_dfs) + "");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            if (fenshu_result.getDfsFz() == 0) {
                jieguo_fenshu_up.setText("");
                jieguo_fenshu_down.setText("");
            } else {
                jieguo_fenshu_up.setText(Math.abs(fenshu_result.getDfsFz()) + "");
                jieguo_fenshu_down.setText(Math.abs(fenshu_result.getDfsFm()) + "");
                jieguo_tv.setText("(" + fenshu_result.getXiaoShu() + ")");
                // A non-zero fractional part is read aloud through playVoiceResult, which starts
                // with the whole part when that part is not 0.
                playVoiceResult(Math.abs(jieguo_dfs) + "", Math.abs(fenshu_result.getDfsFm()) + "", Math.abs(fenshu_result.getDfsFz()) + "");
            }
            if (fenshu_result.getNumerator() * fenshu_result.getDenominator() < 0) {
                jieguo_fenshu_fushu.setVisibility(View.VISIBLE);
            } else {
                jieguo_fenshu_fushu.setVisibility(View.GONE);
            }
        }
        // For a real operator, a new operator view follows the box and the symbol is stored in
        // this.fuhao for the next computation. '=' is never stored, so after equals the next
        // operator key decides the operation.
        if (!fuhao.equals("=")) {
            fuhao_view = inflater.inflate(R.layout.item_shuzi_view, null);
            fuhao_fenshu_tv = (TextView) fuhao_view.findViewById(R.id.fuhao_fenshu_tv);
            fuhao_fenshu_tv.setText(fuhao);
            this.fuhao = fuhao;
            content_layout.addView(fuhao_view);
        }
        // Reaching here means the operand was accepted; the equals handler stores this result in
        // isClear.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
