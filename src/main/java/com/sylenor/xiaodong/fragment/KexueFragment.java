/*
 * Scientific calculator screen that builds an expression from keypad taps, evaluates it, and then
 * shows, stores and speaks the result. Every key is an image view whose tag names the key. One
 * listener checks that tag against the key recorded before it in TipCommand, then either prints
 * the key or runs delete, clear or "=". On "=", the text is rewritten into one-letter operators,
 * with each minus turned into times minus one and a default root degree added, and the inner calc
 * class evaluates it with priority stacks. The flags vbegin, equals_flag and tip_lock, the key
 * record and preResult are shared by the key listener, the paste dialog and calc, while a fetched
 * page can also appear in a top WebView whose links are routed elsewhere.
 */
package com.sylenor.xiaodong.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sylenor.xiaodong.DownloadUtils;
import com.sylenor.xiaodong.MyApplication;
import com.sylenor.xiaodong.NewMainPageActivity;
import com.sylenor.xiaodong.WebActivity;
import com.sylenor.xiaodong.data.KxjsqSqliteUtil;
import com.sylenor.xiaodong.model.HistoryModel;
import com.sylenor.xiaodong.view.CustomEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import fenshu.jisuanqi.yuyin.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Keeps its inflated view in root and wires it only once, so the expression, the flags and the key
 * record in the fields below survive the view being detached and added again.
 */
public class KexueFragment extends Fragment {
    /**
     * Top banner page. It is shown only after requestTopWebview receives a non-empty body, and
     * hidden on a request error or an empty body.
     */
    private WebView book_webview;

    /**
     * Holds the expression, the result text or an error message. Its tag holds the copy state as
     * the string "0", "1" or "2". The copy button parses and cycles that state, and showCopy
     * overwrites it.
     */
    private CustomEditText input;
    private ImageView piButton, percentButton, div, mul, sub, add;
    private ImageView sin, cos, tan, log, ln, sqrt, square, del;
    private ImageView left, right, dot, clearButton, equal;
    /**
     * Indexed by digit value. The click listener identifies a key by its view tag, not by this
     * index.
     */
    private ImageView[] btn = new ImageView[10];//0-9的数字

    /**
     * Set true after "=", after clear and after deletions back to "0", so the next print replaces
     * the "0" or the old text instead of appending to it.
     */
    private boolean vbegin = true;// 下一次输入是否覆盖当前显示
    /**
     * When true, sin, cos and tan divide their argument by 180 and multiply by pi first, so sin30
     * gives 0.5. When false, the argument is used as radians.
     */
    private boolean drg_flag = true;// 三角函数使用角度还是弧度
    /**
     * atan(1) is pi/4, so this is pi to double precision. The parser uses it for degree
     * conversion, while the π key itself is rewritten to a shorter literal before parsing.
     */
    private double pi = Math.atan(1) * 4;// 圆周率

    /**
     * When TipChecker raises a hint, TipShow clears this. The key is then not recorded in
     * TipCommand, and for "=" evaluation is skipped. The click listener sets it back to true at
     * the end of every click, so a hint affects one key only.
     */
    private boolean tip_lock = true;
    /**
     * True while an expression is being edited. It becomes false once "=" starts evaluating, which
     * leaves the display holding a result or an error, and the next legal key sets it back to
     * true.
     */
    private boolean equals_flag = true;
    /**
     * Tags that print themselves. Matching is by substring, so multi-letter tags such as "sin",
     * "log" and "n!" match. "del", "C", "MC", "exit" and "=" do not match and fall through to
     * their own branches.
     */
    private String legalStr = "0123456789.()sincostanlnlogn!+-×/√^π%";
    private LinearLayout linearBanner = null;
    /**
     * Formatted last result. While it is non-empty, the next key first loads it into the display
     * so new input continues from it; it is then emptied.
     */
    private String preResult = "";
    private MyApplication myApp = null;

    /**
     * Text held by the copy actions. Paste in showCopy reads it, and an empty value makes paste do
     * nothing.
     */
    private String copyStr = "";
    /**
     * Cycles the display's copy state 0, 1, 2, 0 on each press. State 0 empties the buffer, 1
     * copies only the result, and 2 copies the whole display text. The state is also passed to the
     * CustomEditText through setState.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.copy:
                    // The tag must already hold a numeric string. It is written back below as a
                    // string for the next press.
                    int i = Integer.parseInt((String) input.getTag());
                    i++;
                    if (i > 2) {
                        i = 0;
                    }
                    input.setState(i);
                    input.setTag(i + "");
                    switch (i) {
                        case 0:
                            copyStr = "";
                            break;
                        case 1:
                            String content = input.getText().toString();
                            int pos = content.indexOf("=");
                            if (pos != -1) {
                                // The result follows "=" and a newline, as written by
                                // calc.process, so pos + 2 skips both. For "3+4=\n7", pos is 3 and
                                // the copied text is "7".
                                copyStr = content.substring(pos + 2, content.length());
                                Toast.makeText(getContext(), "计算结果复制成功", Toast.LENGTH_SHORT).show();
                            } else {
                                copyStr = "";
                                Toast.makeText(getContext(), "复制失败！没有计算结果.", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            copyStr = input.getText().toString();
                            Toast.makeText(getContext(), "算式复制成功", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once. Later calls reuse root so the current expression
        // and flags are kept.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_kexue_layout, null);
            init();
        }
        // A reused root may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    public void init() {
        // myApp must be set before any result is stored, because insertData appends to its list.
        myApp = (MyApplication) getActivity().getApplication();
        // Views are looked up before listeners are attached, because AllWigdetListener calls
        // methods on every field this fills.
        InitWigdet();
        AllWigdetListener();
    }

    public void setInfo(String url, String content, String admment) {
        this.skipUrl = admment;
        message = content;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    /**
     * 初始化所有控件
     */
    private void InitWigdet() {
        // All lookups go through root, so this must run after onCreateView has inflated it.
        book_webview = (WebView) root.findViewById(R.id.book_webview);
        input = (CustomEditText) root.findViewById(R.id.input);
        // 28 is the starting size. The click listener restores it whenever the display resets to
        // "0".
        input.setTextSize(28);
        piButton = (ImageView) root.findViewById(R.id.pai);
        percentButton = (ImageView) root.findViewById(R.id.baifenbi);
        btn[0] = (ImageView) root.findViewById(R.id.zero);
        btn[1] = (ImageView) root.findViewById(R.id.one);
        btn[2] = (ImageView) root.findViewById(R.id.two);
        btn[3] = (ImageView) root.findViewById(R.id.three);
        btn[4] = (ImageView) root.findViewById(R.id.four);
        btn[5] = (ImageView) root.findViewById(R.id.five);
        btn[6] = (ImageView) root.findViewById(R.id.six);
        btn[7] = (ImageView) root.findViewById(R.id.seven);
        btn[8] = (ImageView) root.findViewById(R.id.eight);
        btn[9] = (ImageView) root.findViewById(R.id.nine);
        div = (ImageView) root.findViewById(R.id.divide);// 除号
        mul = (ImageView) root.findViewById(R.id.mul);// 乘号
        sub = (ImageView) root.findViewById(R.id.sub);// 减号
        add = (ImageView) root.findViewById(R.id.add);// 加号
        equal = (ImageView) root.findViewById(R.id.equal);// 等号
        sin = (ImageView) root.findViewById(R.id.sin);// sin函数
        cos = (ImageView) root.findViewById(R.id.cos);// cos函数
        tan = (ImageView) root.findViewById(R.id.tan);// tan函数
        log = (ImageView) root.findViewById(R.id.log);// lgx函数
        ln = (ImageView) root.findViewById(R.id.ln);// lnx函数
        sqrt = (ImageView) root.findViewById(R.id.sqrt);// 根号函数
        square = (ImageView) root.findViewById(R.id.square);// 平方函数
        del = (ImageView) root.findViewById(R.id.del);// 删除，退格按扭
        left = (ImageView) root.findViewById(R.id.left);
        right = (ImageView) root.findViewById(R.id.right);
        dot = (ImageView) root.findViewById(R.id.dot);// 小数点
        clearButton = (ImageView) root.findViewById(R.id.c);
    }

    /**
     * 为所有的控件绑定事件
     */
    private void AllWigdetListener() {
        // One listener serves every keypad key and reads each view's tag to decide what the key
        // does.
        for (int i = 0; i < 10; i++) {
            btn[i].setOnClickListener(actionPerformed);
        }
        piButton.setOnClickListener(actionPerformed);
        percentButton.setOnClickListener(actionPerformed);
        div.setOnClickListener(actionPerformed);
        mul.setOnClickListener(actionPerformed);
        sub.setOnClickListener(actionPerformed);
        add.setOnClickListener(actionPerformed);
        equal.setOnClickListener(actionPerformed);
        sin.setOnClickListener(actionPerformed);
        cos.setOnClickListener(actionPerformed);
        tan.setOnClickListener(actionPerformed);
        log.setOnClickListener(actionPerformed);
        ln.setOnClickListener(actionPerformed);
        sqrt.setOnClickListener(actionPerformed);
        square.setOnClickListener(actionPerformed);
        del.setOnClickListener(actionPerformed);
        left.setOnClickListener(actionPerformed);
        right.setOnClickListener(actionPerformed);
        dot.setOnClickListener(actionPerformed);

        // Clear shares the keypad listener, while the copy button has its own onClick.
        clearButton.setOnClickListener(actionPerformed);
        root.findViewById(R.id.copy).setOnClickListener(onClick);
        // Long-pressing the display opens the copy and paste dialog. Returning true consumes the
        // long press.
        input.setOnLongClickListener(v -> {
            showCopy();
            return true;
        });
    }

    // 根号前没有数字时补上默认的开方次数2
    private String getNewStr(String t) {
        // Walks the string one character at a time and looks at the input character just before
        // each √. "√9" becomes "2√9" and "(√4)" becomes "(2√4)", while "3√8" is left alone, so the
        // parser always finds a degree operand on the left of a root.
        int length = t.length();
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        while (i < length) {
            String muStr = t.substring(i, i + 1);
            if (muStr.equals("√")) {
                if (i == 0) {
                    stringBuffer.append("2" + muStr);
                } else {
                    String s = t.substring(i - 1, i);
                    // Only a digit counts as a degree. After ")" a 2 is still inserted, so "(8)√9"
                    // becomes "(8)2√9".
                    if (!"0123456789".contains(s)) {
                        stringBuffer.append("2" + muStr);
                    } else {
                        stringBuffer.append(muStr);
                    }
                }
            } else {
                stringBuffer.append(muStr);
            }
            i++;
        }
        return stringBuffer.toString();

    }

    /**
     * Kept as typed, so the result line, the history entry and any error message show the user's
     * expression rather than the single-letter form the parser reads.
     */
    private String str_old;// 从文本框获取的原始字符串

    /**
     * ActionPerformed事件响应，其中最主要的是涉及所有的按钮，加减乘除等符号
     */
    private View.OnClickListener actionPerformed = new View.OnClickListener() {

        // Handles every keypad key in a fixed order. It stops speech, settles the state left by a
        // previous result, sizes the text, loads preResult, and checks the key against the last
        // recorded key. It then records the key and finally prints it or runs delete, clear, exit
        // or "=". The order matters because TipChecker must see the record after preResult has
        // been loaded into it.
        @Override
        public void onClick(View v) {
            // Any key press makes a running playVoiceResult thread return at its next check.
            NewMainPageActivity.isBreakResult = true;
            // The view's tag is the key's identity, and also the text that gets printed or spoken.
            String str = ((ImageView) v).getTag().toString();
            playVoice2(str);
            String Stringtemp = input.getText().toString();
            // Runs only on the first legal key after "=". A display that still holds "=" or quoted
            // error text fails right(), so it is reset to "0", and the previous result, if any, is
            // loaded just below.
            if (!equals_flag && legalStr.indexOf(str) != -1) {
                // If the display still passes right(), an operator key continues from the
                // displayed text. Its characters are recorded one by one, and vbegin is cleared so
                // the key appends.
                if (right(Stringtemp)) {
                    if ("+-×/√^)".indexOf(str) != -1) {
                        for (int i = 0; i < Stringtemp.length(); i++) {
                            TipCommand[tip_i] = String.valueOf(Stringtemp.charAt(i));
                            tip_i++;
                        }
                        vbegin = false;
                    }

                } else {
                    input.setText("0");
                    input.setTextSize(28);
                    vbegin = true;
                    tip_i = 0;
                    tip_lock = true;
                }
                equals_flag = true;
            }
            // Sized from the text before this key: under 15 characters gives 28, 15 to 22 gives
            // 24, and 23 to 29 gives 20. From 30 characters on, the size is left unchanged.
            if (Stringtemp.length() < 15) {
                input.setTextSize(28);
            } else if (Stringtemp.length() >= 15 && Stringtemp.length() < 23) {
                input.setTextSize(24);
            } else if (Stringtemp.length() >= 23 && Stringtemp.length() < 30) {
                input.setTextSize(20);
            }
            // Chaining after a result. After "3+4" and "=", preResult is "7". Pressing "+" resets
            // the display, loads "7", records it, and the print below gives "7+". A digit key such
            // as "5" would give "75" instead.
            if (!preResult.equals("")) {
                Stringtemp = preResult;
                input.setText(Stringtemp);
                vbegin = false;
                preResult = "";
                tip_lock = true;
                for (int i = 0; i < Stringtemp.length(); i++) {
                    TipCommand[tip_i] = String.valueOf(Stringtemp.charAt(i));
                    tip_i++;
                }
            }
            // 智能提示区域
            if (tip_i > 0) {
                // "#" stands for nothing recorded yet, which TipChecker treats as the start of an
                // expression.
                TipChecker(TipCommand[tip_i - 1], str);
            } else if (tip_i == 0) {
                TipChecker("#", str);
            }
            // A key is recorded only when TipChecker raised no hint. The key is still printed
            // below either way.
            if (legalStr.indexOf(str) != -1) {
                if (tip_lock) {
                    TipCommand[tip_i] = str;
                    tip_i++;
                }
            }
            // 以上是智能提示区的程序

            // 以下开始根据按下的按钮对不同的按钮进行分类处理
            if (legalStr.indexOf(str) != -1) {
                print(str);
            } else if (str.compareTo("del") == 0 && equals_flag) {// 删除键
                // Removes a whole trailing function name when there is one, so "2+sin" becomes
                // "2+". When the text would become empty, it falls back to "0" with a fresh key
                // record.
                int dlen = -1;
                if (funcTokenType(Stringtemp) == 3) {
                    dlen = 3;
                    if (Stringtemp.length() > 3) {
                        input.setText(Stringtemp.substring(0, Stringtemp.length() - dlen));
                    } else if (Stringtemp.length() == 3) {
                        input.setText("0");
                        input.setTextSize(28);
                        vbegin = true;
                        tip_i = 0;
                    }
                } else if (funcTokenType(Stringtemp) == 2) {
                    dlen = 2;
                    if (Stringtemp.length() > 2) {
                        input.setText(Stringtemp.substring(0, Stringtemp.length() - dlen));
                    } else if (Stringtemp.length() == 2) {
                        input.setText("0");
                        input.setTextSize(28);
                        vbegin = true;
                        tip_i = 0;
                    }
                } else if (funcTokenType(Stringtemp) == 1) {
                    dlen = 1;
                    if (right(Stringtemp)) {
                        if (Stringtemp.length() > 1) {
                            input.setText(Stringtemp.substring(0, Stringtemp.length() - dlen));
                        } else if (Stringtemp.length() == 1) {
                            input.setText("0");
                            input.setTextSize(28);
                            vbegin = true;
                            tip_i = 0;
                        }
                    } else {
                        // Text that fails right(), such as an error message, is not shortened
                        // character by character but reset to "0".
                        input.setText("0");
                        input.setTextSize(28);
                        vbegin = true;
                        tip_i = 0;
                    }
                }

                // A lone minus left behind is also reset to "0".
                if (input.getText().toString().compareTo("-") == 0 || !equals_flag) {
                    input.setText("0");
                    input.setTextSize(28);
                    vbegin = true;
                    tip_i = 0;
                }
                tip_lock = true;
                // Drops the last recorded key. A typed function key is recorded as one entry, so
                // one step matches the whole name just removed.
                if (tip_i > 0) {
                    tip_i--;
                }
            } else if (str.compareTo("del") == 0 && !equals_flag) { // 删除键

                // After a result or an error, delete clears everything instead of editing the
                // result text.
                input.setText("0");
                input.setTextSize(28);
                vbegin = true;
                tip_i = 0;
                tip_lock = true;
                preResult = "";

            } else if (str.compareTo("C") == 0) { // 清空键
                // Clear also resets equals_flag and preResult, which the plain delete path does
                // not.
                input.setTextSize(28);
                input.setText("0");
                vbegin = true;
                tip_i = 0;
                tip_lock = true;
                equals_flag = true;
                preResult = "";
            } else if (str.compareTo("MC") == 0) {
                // MC 键不做处理
            } else if (str.compareTo("exit") == 0) {
                // Ends the whole process, not only this screen.
                System.exit(0);
            } else if (str.compareTo("=") == 0) {
                // Evaluates only when this key raised no hint, the text holds keypad characters
                // only, and no result is already shown. If any of these fails, the display is left
                // unchanged.
                if (tip_lock && right(Stringtemp) && equals_flag) {
                    // Lets the result be spoken. playVoiceResult clears this flag again, and any
                    // later key sets it.
                    NewMainPageActivity.isBreakResult = false;
                    // equals_flag is cleared before evaluating, so even after an error the next
                    // legal key or delete resets the display.
                    tip_i = 0;
                    tip_lock = false;
                    equals_flag = false;
                    str_old = Stringtemp;// 读取表达式内容
                    // Each function becomes the single letter that the parser's tokenizer
                    // delimiters and switch cases use. "n!" becomes "!", π becomes a numeric
                    // literal, and % becomes a division, so "50%" is read as "50/100".
                    str_new = str_old.replaceAll("sin", "s").replaceAll("cos", "c").replaceAll("tan", "t")
                            .replaceAll("log", "g").replaceAll("ln", "l").replaceAll("n!", "!")
                            .replaceAll("π", "3.14159265").replaceAll("%", "/100");// 替换特殊函数
                    vbegin = true;
                    // Every minus becomes minus one times, so the parser only has to handle a sign
                    // in front of a number. "5-3" becomes "5-1×3", giving 5 - 1×3 = 2. A leading
                    // "-3" becomes "-1×3", where the minus is the sign of 1, giving -3.
                    str_new = str_new.replaceAll("-", "-1×");
                    calc cal = new calc();
                    // The default root degree is inserted after the rewrite, so it works on the
                    // final single-letter string.
                    cal.process(getNewStr(str_new));

                }
            }
            // Re-enables recording for the next key, whatever this key did.
            tip_lock = true;
        }
    };
    /**
     * Set through setInfo and returned by getSkipUrl.
     */
    String skipUrl;
    private String str_new;
    String message;
    String realStr;
    /**
     * Inflated layout, created once in onCreateView and reused afterwards. InitWigdet looks up
     * every view through it.
     */
    View root;


    /**
     * 表达式计算器
     */
    public class calc {
        /**
         * The enclosing class evaluates the rewritten expression with parallel stacks and writes
         * the outcome into the fragment's display, preResult and history, so it only works as an
         * inner instance of this fragment. This is the capacity of each stack; more numbers or
         * operators than this run past the arrays, and the catch in process reports that as a
         * format error.
         */
        final int MAXLEN = 500;

        /**
         * Operator-precedence parsing without pushing brackets. Each operator gets a priority,
         * brackets raise the priority of everything inside them, and before an operator is pushed
         * every stacked operator of equal or higher priority is applied. For "2+3×4": 2 is pushed,
         * then + at 1, then 3, then × at 2 on top of +, then 4; the final loop applies × to get 12
         * and then + to get 14.
         */
        public void process(String s) {

            // Any parse or index failure, such as a minus right after another operator, is shown
            // as a format error.
            try {
                int[] opPriorities = new int[MAXLEN];// 运算符优先级数组
                double[] values = new double[MAXLEN];// 数字数组
                char[] ops = new char[MAXLEN];// 符号数组
                int valCount = 0;
                int opsCount = 0;// 数组位数指针
                int oldPriority = 0;// 括号带来的优先级变化量
                // Splits on every operator and bracket, which yields just the number texts in
                // order. The scan below takes the next token only when it reaches the start of a
                // number, which keeps the two in step.
                StringTokenizer st = new StringTokenizer(s, "+-×/()sctgl!√^");//得到分割出来的数字数组
                int i = 0;
                boolean negFlag = false; // 负数标志
                while (i < s.length()) {
                    // A minus is a sign rather than an operator only at the very start or right
                    // after "(". negFlag carries that sign to the next number read.
                    char c = s.charAt(i);
                    // 处理负数造成的多余计算
                    if (i == 0) {
                        negFlag = (c == '-');
                    } else {
                        if (s.charAt(i - 1) == '(' && c == '-')// 负数标志
                            negFlag = true;
                    }
                    if ((c >= '0' && c <= '9') || c == '.' || c == 'E') {
                        String str = st.nextToken();
                        Log.e("guojs",c+"--->"+i);
                        // 跳过当前数字所占的字符
                        char scanChar = c;
                        // Example with "12+3": starting at i = 0, the loop reads '1', '2' and '+',
                        // leaving i at 3 with '+' read. The correction below sets i to 1, and the
                        // final i++ makes it 2, the index of '+'. For "12" alone, i stops at 2
                        // with '2' read, so only one step is undone and the outer loop ends.
                        while (i < s.length() && ((scanChar <= '9' && scanChar >= '0') || scanChar == '.' || scanChar == 'E')) {
                            scanChar = s.charAt(i);
                            i++;
                            Log.e("guojs","i的值为："+i);
                        }
                        // Undoes the overshoot so the trailing i++ lands on the first character
                        // after the number. When the number runs to the end of the string only
                        // one step is undone.
                        if (i >= s.length() && ((scanChar <= '9' && scanChar >= '0') || scanChar == '.' || scanChar == 'E'))
                            i--;

                        else
                            i -= 2;


                        // A token of just "." counts as 0.
                        if (str.compareTo(".") == 0) {
                            values[valCount++] = 0;
                        } else {
                            // The sign is applied once and then cleared, so later numbers stay
                            // positive unless another sign appears.
                            values[valCount++] = Double.parseDouble(str) * (negFlag ? -1 : 1);
                            negFlag = false;
                        }
                    }
                    // Brackets are never pushed. Each level adds 4 instead, so any operator inside
                    // a bracket (at least 5) ranks above every operator outside it (at most 4). In
                    // "2×(3+4)", the + gets priority 5, higher than × at 2, so it is stacked and
                    // 3+4 is applied first, giving 14.
                    if (c == '(') {
                        oldPriority += 4;
                    }
                    if (c == ')') {
                        oldPriority -= 4;
                    }
                    // 处理词语分词造成的一些不同
                    if ((c == '-' && !negFlag) || c == '+' || c == '×' || c == '/' || c == 's' || c == 'c' || c == 't'
                            || c == 'g' || c == 'l' || c == '!' || c == '√' || c == '^') {
                        // Reached only for operators. A minus already taken as a sign is not
                        // pushed.
                        int priority;
                        // Base priorities are 1 for + and -, 2 for × and /, 3 for the one-argument
                        // functions and !, and 4 for √ and ^. Each is added to the current bracket
                        // offset.
                        if (c == '+' || c == '-')
                            priority = oldPriority + 1;
                        else if (c == '×' || c == '/')
                            priority = oldPriority + 2;
                        else if (c == 's' || c == 't')
                            priority = oldPriority + 3;
                        else if (c == 'c' || c == 'g' || c == 'l' || c == '!')
                            priority = oldPriority + 3;
                        else
                            priority = oldPriority + 4;
                        // Applying equal priorities first makes operators of the same level work
                        // left to right. "8-3-2" gives (8-3)-2 = 3, and "2^3^2" gives (2^3)^2 =
                        // 64.
                        if (opsCount != 0 && opPriorities[opsCount - 1] >= priority) // 栈顶运算符优先级不低于当前运算符时先计算
                        {
                            while (opsCount > 0 && opPriorities[opsCount - 1] >= priority) {
                                switch (ops[opsCount - 1]) {
                                    // ! acts on the top value only, so both "5!" and "!5" give
                                    // 120.
                                    case '!':
                                        // 170! is the largest factorial a double can hold, so 171
                                        // or more is reported as too large. A negative value is a
                                        // domain error.
                                        if (values[valCount - 1] > 170) {
                                            showError(3, str_old);
                                            return;
                                        }
                                        if (values[valCount - 1] < 0) {
                                            showError(2, str_old);
                                            return;
                                        }
                                        // One-argument operators overwrite the top value and raise
                                        // valCount. This cancels the shared decrement after the
                                        // switch, so the stack height stays the same.
                                        values[valCount - 1] = N(values[valCount - 1]);
                                        valCount++;
                                        break;
                                    case '+':
                                        // Two-value operators leave their result in the lower
                                        // slot, and the shared decrement after the switch then
                                        // drops the right operand.
                                        values[valCount - 2] += values[valCount - 1];
                                        break;
                                    case '-':
                                        values[valCount - 2] -= values[valCount - 1];
                                        break;
                                    case '×':
                                        values[valCount - 2] *= values[valCount - 1];
                                        break;
                                    case '/':
                                        // Division by zero is reported with code 1. Evaluation
                                        // stops without touching preResult or the history.
                                        if (values[valCount - 1] == 0) {

                                            showError(1, str_old);
                                            return;
                                        }
                                        values[valCount - 2] /= values[valCount - 1];
                                        break;
                                    case '√':
                                        // A zero degree, or a negative radicand under an even
                                        // degree, is a domain error.
                                        if (valCount > 1) {
                                            if (values[valCount - 2] == 0
                                                    || (values[valCount - 1] < 0 && values[valCount - 2] % 2 == 0)) {
                                                showError(2, str_old);
                                                return;
                                            }
                                        }
                                        // Left operand is the degree, right is the radicand. For
                                        // example 3√8 = 8^(1/3) = 2, 2√9 = 3 and 3√(-8) = -2.
                                        values[valCount - 2] = Math.signum(values[valCount - 1]) * Math.pow(Math.abs(values[valCount - 1]), 1.0 / values[valCount - 2]);
                                        break;
                                    case '^':
                                        // Raises the left value to the power of the right one, so
                                        // 2^10 gives 1024.
                                        values[valCount - 2] = Math.pow(values[valCount - 2], values[valCount - 1]);
                                        break;
                                    case 'c':
                                        if (drg_flag) {
                                            // In degree mode, 60 becomes 60/180×pi, so cos60 gives
                                            // 0.5 up to rounding.
                                            values[valCount - 1] = Math.cos(values[valCount - 1] / 180 * pi);
                                        } else
                                            values[valCount - 1] = Math.cos(values[valCount - 1]);
                                        valCount++;
                                        break;
                                    case 's':
                                        if (drg_flag) {
                                            values[valCount - 1] = Math.sin(values[valCount - 1] / 180 * pi);
                                        } else
                                            values[valCount - 1] = Math.sin(values[valCount - 1]);
                                        valCount++;
                                        break;
                                    case 'g':
                                        // log and ln reject zero and negative arguments as a
                                        // domain error.
                                        if (values[valCount - 1] <= 0) {
                                            showError(2, str_old);
                                            return;
                                        }
                                        values[valCount - 1] = Math.log10(values[valCount - 1]);
                                        valCount++;
                                        break;
                                    case 'l':
                                        if (values[valCount - 1] <= 0) {
                                            showError(2, str_old);
                                            return;
                                        }
                                        values[valCount - 1] = Math.log(values[valCount - 1]);
                                        valCount++;
                                        break;
                                    case 't':
                                        if (drg_flag) {
                                            // An argument that is an exact odd multiple of 90
                                            // degrees, such as 90 or 270, is reported as a domain
                                            // error. 180 passes, since 180/90 % 2 is 0.
                                            if (Math.abs(values[valCount - 1]) / 90 % 2 == 1) {
                                                showError(2, str_old);
                                                return;
                                            }
                                            values[valCount - 1] = Math.tan(values[valCount - 1] / 180 * pi);
                                        } else {
                                            // The radian check does the same with pi/2 as the
                                            // unit, and matches only exact quotients.
                                            if (Math.abs(values[valCount - 1]) / (pi / 2) % 2 == 1) {
                                                showError(2, str_old);
                                                return;
                                            }
                                            values[valCount - 1] = Math.tan(values[valCount - 1]);
                                        }
                                        valCount++;
                                        break;
                                }
                                // Every applied operator leaves one value fewer. Binary cases need
                                // this drop, and unary cases raised valCount beforehand to offset
                                // it.
                                valCount--;
                                opsCount--;
                            }
                            // After the stack is reduced, the new operator takes the freed top
                            // slot.
                            opPriorities[opsCount] = priority;
                            ops[opsCount] = c;
                        } else {
                            opPriorities[opsCount] = priority;
                            ops[opsCount] = c;
                        }
                        opsCount++;
                    }
                    i++;
                }
      /*--------以下代码处理尚未处理的数字和运算----------*/
                while (opsCount > 0)
                {
                    // Applies whatever is left, from the top of the stack down. These cases repeat
                    // the in-loop switch, so a change to one operator's rule has to be made in
                    // both switches to keep them in step.
                    switch (ops[opsCount - 1]) {
                        case '!':
                            if (values[valCount - 1] > 170) {
                                showError(3, str_old);
                                return;
                            }
                            if (values[valCount - 1] < 0) {
                                showError(2, str_old);
                                return;
                            }
                            values[valCount - 1] = N(values[valCount - 1]);
                            valCount++;
                            break;
                        case '+':
                            values[valCount - 2] += values[valCount - 1];
                            break;
                        case '-':
                            values[valCount - 2] -= values[valCount - 1];
                            break;
                        case '×':
                            values[valCount - 2] *= values[valCount - 1];
                            break;
                        case '/':
                            if (values[valCount - 1] == 0) {
                                showError(1, str_old);
                                return;
                            }
                            values[valCount - 2] /= values[valCount - 1];
                            break;
                        case '^':
                            values[valCount - 2] = Math.pow(values[valCount - 2], values[valCount - 1]);
                            break;
                        case 'c':
                            if (drg_flag) {
                                values[valCount - 1] = Math.cos(values[valCount - 1] / 180 * pi);
                            } else
                                values[valCount - 1] = Math.cos(values[valCount - 1]);
                            valCount++;
                            break;
                        case '√':
                            if (valCount > 1) {
                                if (values[valCount - 2] == 0
                                        || (values[valCount - 1] < 0 && values[valCount - 2] % 2 == 0)) {
                                    showError(2, str_old);
                                    return;
                                }
                            }
                            values[valCount - 2] = Math.signum(values[valCount - 1]) * Math.pow(Math.abs(values[valCount - 1]), 1.0 / values[valCount - 2]);
                            break;
                        case 's':
                            if (drg_flag) {
                                values[valCount - 1] = Math.sin(values[valCount - 1] / 180 * pi);
                            } else
                                values[valCount - 1] = Math.sin(values[valCount - 1]);
                            valCount++;
                            break;
                        case 'g':
                            if (values[valCount - 1] <= 0) {
                                showError(2, str_old);
                                return;
                            }
                            values[valCount - 1] = Math.log10(values[valCount - 1]);
                            valCount++;
                            break;
                        case 'l':
                            if (values[valCount - 1] <= 0) {
                                showError(2, str_old);
                                return;
                            }
                            values[valCount - 1] = Math.log(values[valCount - 1]);
                            valCount++;
                            break;
                        case 't':
                            if (drg_flag) {
                                if (Math.abs(values[valCount - 1]) / 90 % 2 == 1) {
                                    showError(2, str_old);
                                    return;
                                }
                                values[valCount - 1] = Math.tan(values[valCount - 1] / 180 * pi);
                            } else {
                                if (Math.abs(values[valCount - 1]) / (pi / 2) % 2 == 1) {
                                    showError(2, str_old);
                                    return;
                                }
                                values[valCount - 1] = Math.tan(values[valCount - 1]);
                            }
                            valCount++;
                            break;
                    }
                    valCount--;
                    opsCount--;
                }
                // Results above this bound are reported as too large instead of being shown.
                if (values[0] > 9.99999995904E11) {
                    showError(3, str_old);
                    return;
                }
                // The display format is the typed expression, then "=", then a newline, then the
                // result. The copy actions find the result by skipping the two characters after
                // "=".
                input.setText(str_old + "=" + "\n" + FP(values[0]));
                // Kept so that the next key continues from this result.
                preResult = FP(values[0]);
                Log.e("zz",preResult+"__"+FP(values[0]));
                // The stored history entry uses the same text as the display.
                insertData(str_old + "=" + "\n" +FP(values[0]));
                playVoiceResult(preResult);
            } catch (Exception e) {
                // 表达式无法解析时提示格式错误
                showError(2, str_old);
            }
        }
        /**
         * Rounds to at most 13 decimal places and drops a trailing ".0". Locale.US fixes "." as
         * the decimal separator, so parseDouble can read the text back. For example, 0.1+0.2
         * evaluates to 0.30000000000000004 and is shown as "0.3", and 14.0 is shown as "14".
         */
        public String FP(double k) {

            double v = Double.parseDouble(new DecimalFormat("0.#############", DecimalFormatSymbols.getInstance(Locale.US)).format(k));

            if(v%1==0){
                return (long)v+"";
            }
            return v+"";

        }

        /**
         * Multiplies 1 up to the largest whole number not above k. 5 gives 120, 4.5 gives 24, and
         * anything below 1 gives 1.
         */
        public double N(double k) {
            double res = 1;
            for (int i = 1; i <= k; i++) {
                res *= i;
            }
            return res;
        }

        /**
         * Replaces the display with the quoted expression and a message: code 1 is division by
         * zero, 2 is a format or domain error, and 3 is a value too large. Any other code leaves
         * the message empty. The quotes make right() fail on this text, so the next legal key or
         * delete resets the display.
         */
        public void showError(int code, String errS) {
            String error = "";
            switch (code) {
                case 1:
                    error = "零不能作除数";
                    break;
                case 2:
                    error = "函数格式错误";
                    break;
                case 3:
                    error = "值太大了，超出范围";
                    break;

            }
            input.setText("\"" + errS + "\": " + error);
        }
    }

    /**
     * 智能提示系统
     */
    String[] TipCommand = new String[500];// 用来存储按钮序列
    /**
     * TipCommand above records the accepted keys since the last reset, with room for 500. A typed
     * function key occupies one entry, such as "sin", while text loaded from a result or a paste
     * is recorded one character per entry. This counter is both the number of recorded keys and
     * the next free slot, and TipChecker reads the entry just below it as the previous key.
     */
    int tip_i = 0;// 指针

    /**
     * Decides whether cmd may follow pre, and returns a non-zero showCode when it may not; 0 means
     * accepted. The codes matter only through TipShow, which stops the key being recorded and, for
     * "=", blocks evaluation.
     */
    private void TipChecker(String pre, String cmd) {// 用前面一个按钮是什么和需要判断的按钮进行对比
        int showCode = 0;

        // At the start of an expression, keys that need a left operand are flagged. A minus is
        // allowed there as a sign.
        if (pre.compareTo("#") == 0 && (cmd.compareTo("/") == 0 || cmd.compareTo("×") == 0 || cmd.compareTo("+") == 0
                || cmd.compareTo(")") == 0 || cmd.compareTo("%") == 0 || cmd.compareTo("^") == 0)) {
            showCode = -1;
        }
        // 百分比的智能提示
        if (cmd.equals("%")) {
            // % passes only straight after a digit, so "5%" is accepted and "(%" is not.
            if (pre.equals("0") || pre.equals("1") || pre.equals("2") ||
                    pre.equals("3") || pre.equals("4") || pre.equals("5") || pre.equals("6") ||
                    pre.equals("7") || pre.equals("8") || pre.equals("9")) {

            } else
                showCode = -1;
        } else if (pre.compareTo("#") != 0) {
            // Both keys are put into groups: 1 is "(", 2 is ")", 3 is ".", 4 is a digit, 5 is + -
            // × /, 6 is √ or ^, and 7 is a function name or n!. Anything else, such as π or %,
            // stays 0 and matches no rule below.
            int preCode = 0;
            int cmdCode = 0;
            if (pre.compareTo("(") == 0) {
                preCode = 1;// 上键是左括号
            } else if (pre.compareTo(")") == 0) {
                preCode = 2;
            } else if (pre.compareTo(".") == 0) {
                preCode = 3;
            } else if ("0123456789".indexOf(pre) != -1) {
                preCode = 4;
            } else if ("+-×/".indexOf(pre) != -1) {
                preCode = 5;
            } else if ("√^".indexOf(pre) != -1) {
                preCode = 6;
            } else if ("sincostanloglnn!".indexOf(pre) != -1) {
                preCode = 7;
            }

            if (cmd.compareTo("(") == 0) {
                cmdCode = 1;
            } else if (cmd.compareTo(")") == 0) {
                cmdCode = 2;
            } else if (cmd.compareTo(".") == 0) {
                cmdCode = 3;
            } else if ("0123456789".indexOf(cmd) != -1) {
                cmdCode = 4;
            } else if ("+-×/".indexOf(cmd) != -1) {
                cmdCode = 5;
            } else if ("√^".indexOf(cmd) != -1) {
                cmdCode = 6;
            } else if ("sincostanloglnn!".indexOf(cmd) != -1) {
                cmdCode = 7;
            }

            // Flagged pairs: after "(", a closing bracket, +, ×, / or √ and ^ (minus is allowed as
            // a sign). After ")", an opening bracket, ".", a digit or a function. After ".", an
            // opening bracket, a function or another ".". After a digit, an opening bracket or a
            // function. After + - × /, a function. After √, ^ or a function, a closing bracket, an
            // operator, √, ^ or another function.
            switch (preCode) {
                case 1:
                    if (cmdCode == 2 || (cmdCode == 5 && cmd.compareTo("-") != 0) || cmdCode == 6) {
                        showCode = 1;
                    }
                    break;
                case 2:
                    if (cmdCode == 1 || cmdCode == 3 || cmdCode == 4 || cmdCode == 7)
                        showCode = 2;
                    break;
                case 3:
                    if (cmdCode == 1 || cmdCode == 7) {
                        showCode = 3;
                    }
                    if (cmdCode == 3) {
                        showCode = 8;
                    }
                    break;
                case 4:
                    if (cmdCode == 1 || cmdCode == 7) {
                        showCode = 4;
                    }
                    break;
                case 5:
                    if (cmdCode == 7)
                        showCode = 6;
                    break;
                case 6:
                    if (cmdCode == 2 || cmdCode == 5 || cmdCode == 6 || cmdCode == 7)
                        showCode = 6;
                    break;
                case 7:
                    if (cmdCode == 2 || cmdCode == 5 || cmdCode == 6 || cmdCode == 7)
                        showCode = 7;
                    break;
            }
        }

        // Declared here so that the count taken for "=" can be passed on to TipShow.
        int bracketCount = 0;
        if (showCode == 0) {
            // A second "." in the same number is flagged, because the count restarts at every
            // operator, function or bracket. After "1.2", another "." counts 2 and gets code 8.
            // After "1.2+3", the + restarts the count, so it is 1 and passes.
            if (cmd.compareTo(".") == 0) {
                int dotCount = 0;
                for (int i = 0; i < tip_i; ++i) {
                    if (TipCommand[i].compareTo(".") == 0) {
                        dotCount++;
                    }
                    if (TipCommand[i].compareTo("sin") == 0 || TipCommand[i].compareTo("cos") == 0
                            || TipCommand[i].compareTo("tan") == 0 || TipCommand[i].compareTo("log") == 0
                            || TipCommand[i].compareTo("ln") == 0 || TipCommand[i].compareTo("n!") == 0
                            || TipCommand[i].compareTo("√") == 0 || TipCommand[i].compareTo("^") == 0
                            || TipCommand[i].compareTo("/") == 0 || TipCommand[i].compareTo("×") == 0
                            || TipCommand[i].compareTo("-") == 0 || TipCommand[i].compareTo("+") == 0
                            || TipCommand[i].compareTo("(") == 0 || TipCommand[i].compareTo(")") == 0) {
                        dotCount = 0;
                    }
                }
                dotCount++;
                if (dotCount > 1) {// 连续两次
                    showCode = 8;
                }
            }
            // ")" gets code 10 when every recorded "(" is already closed. After "(1)", another ")"
            // finds a count of 0.
            if (cmd.compareTo(")") == 0) {
                bracketCount = 0;
                for (int i = 0; i < tip_i; ++i) {
                    if (TipCommand[i].compareTo("(") == 0) {
                        bracketCount++;
                    }
                    if (TipCommand[i].compareTo(")") == 0) {
                        bracketCount--;
                    }
                }
                if (bracketCount == 0) {
                    showCode = 10;
                }
            }
            bracketCount = 0;
            // "=" gets code 9 while a "(" is still open. When brackets balance, it gets 6 if the
            // last recorded key is a function, √ or ^, and 5 if it is an operator. So "3+"
            // followed by "=" raises 5 and nothing is evaluated.
            if (cmd.compareTo("=") == 0) {
                for (int i = 0; i < tip_i; ++i) {
                    if (TipCommand[i].compareTo("(") == 0) {
                        bracketCount++;
                    }
                    if (TipCommand[i].compareTo(")") == 0) {
                        bracketCount--;
                    }
                }
                if (bracketCount > 0) {
                    showCode = 9;
                } else if (bracketCount == 0) {
                    if ("√^sincostanloglnn!".indexOf(pre) != -1) {
                        showCode = 6;
                    }
                    if ("+-×/".indexOf(pre) != -1) {
                        showCode = 5;
                    }
                }
            }

        }

        // 按键对应的提示编号
        int keyCode = 0;
        // Numbers for control and function keys, passed to TipShow along with the other results.
        if (cmd.compareTo("MC") == 0) {
            keyCode = 1;
        }
        if (cmd.compareTo("C") == 0)
            keyCode = 2;
        if (cmd.compareTo("DRG") == 0) {
            keyCode = 3;
        }
        if (cmd.compareTo("del") == 0) {
            keyCode = 4;
        }
        if (cmd.compareTo("sin") == 0) {
            keyCode = 5;
        }
        if (cmd.compareTo("cos") == 0) {
            keyCode = 6;
        }
        if (cmd.compareTo("tan") == 0) {
            keyCode = 7;
        }
        if (cmd.compareTo("log") == 0) {
            keyCode = 8;
        }
        if (cmd.compareTo("ln") == 0) {
            keyCode = 9;
        }
        if (cmd.compareTo("n!") == 0) {
            keyCode = 10;
        }
        if (cmd.compareTo("√") == 0) {
            keyCode = 11;
        }
        if (cmd.compareTo("^") == 0) {
            keyCode = 12;
        }

        TipShow(bracketCount, showCode, keyCode, pre, cmd);
    }

    /**
     * Only showCode is acted on here. Any non-zero code clears tip_lock for the rest of this
     * click.
     */
    private void TipShow(int bracketCount, int showCode, int keyCode, String pre, String cmd) {
        // 有提示时锁住输入，不记录本次按键
        if (showCode != 0) {
            tip_lock = false;
        }
    }

    /**
     * 输出按键对应的字符
     */
    private void print(String cmd) {
        // Replaces the display when vbegin is set, so "0" followed by "7" gives "7". Otherwise the
        // key is appended. Either way, later keys append until something sets vbegin again.
        if (vbegin)
            input.setText(cmd);
        else
            input.append(cmd);
        vbegin = false;
    }

    /**
     * 检测当前tokentype，返回末尾函数名所占的字符数
     */
    private int funcTokenType(String unknown) {
        // Returns how many characters the trailing token takes: 3 for sin, cos, tan or log, 2 for
        // ln or n!, and 1 otherwise. "2+sin" gives 3, "5n!" gives 2, and "12" gives 1. Each check
        // reads backwards from the last character and relies on && stopping at the first mismatch.
        if (((unknown.charAt(unknown.length() - 1) == 'n')
                && (unknown.charAt(unknown.length() - 2) == 'i')
                && (unknown.charAt(unknown.length() - 3) == 's'))
                ||
                ((unknown.charAt(unknown.length() - 1) == 's')
                        && (unknown.charAt(unknown.length() - 2) == 'o')
                        && (unknown.charAt(unknown.length() - 3) == 'c'))
                ||
                ((unknown.charAt(unknown.length() - 1) == 'n')
                        && (unknown.charAt(unknown.length() - 2) == 'a')
                        && (unknown.charAt(unknown.length() - 3) == 't'))
                ||
                ((unknown.charAt(unknown.length() - 1) == 'g')
                        && (unknown.charAt(unknown.length() - 2) == 'o')
                        && (unknown.charAt(unknown.length() - 3) == 'l'))
                ) {
            return 3;
        } else if ((unknown.charAt(unknown.length() - 1) == 'n') && (unknown.charAt(unknown.length() - 2) == 'l')) {
            // 找到了字符 "n" 和"l"
            return 2;
        } else if ((unknown.charAt(unknown.length() - 1) == '!') && (unknown.charAt(unknown.length() - 2) == 'n')) {
            return 2;
        } else
            return 1;

    }

    /**
     * 判断字符串是否合法，避免出现错误
     *
     */
    private boolean right(String cmd) {
        // True when every character belongs to the keypad's set: digits, ".", the four operators,
        // √, ^, the letters of the function names, brackets, !, π and %. The "=", newline and
        // quotes written by a result or an error make it false. An empty string passes.
        int i = 0;
        for (; i < cmd.length(); ++i) {
            if (cmd.charAt(i) != '0' && cmd.charAt(i) != '1' && cmd.charAt(i) != '2' && cmd.charAt(i) != '3'
                    && cmd.charAt(i) != '4' && cmd.charAt(i) != '5' && cmd.charAt(i) != '6' && cmd.charAt(i) != '7'
                    && cmd.charAt(i) != '8' && cmd.charAt(i) != '9' && cmd.charAt(i) != '.' && cmd.charAt(i) != '-'
                    && cmd.charAt(i) != '+' && cmd.charAt(i) != '×' && cmd.charAt(i) != '/' && cmd.charAt(i) != '√'
                    && cmd.charAt(i) != '^'

                    && cmd.charAt(i) != 's' && cmd.charAt(i) != 'i' && cmd.charAt(i) != 'n' && cmd.charAt(i) != 'c'
                    && cmd.charAt(i) != 'o' && cmd.charAt(i) != 't' && cmd.charAt(i) != 'a' && cmd.charAt(i) != 'l'
                    && cmd.charAt(i) != 'g'

                    && cmd.charAt(i) != '(' && cmd.charAt(i) != ')' && cmd.charAt(i) != '!' && cmd.charAt(i) != 'π'
                    && cmd.charAt(i) != '%') {
                return false;
            }
        }
        if (i == cmd.length()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将计算记录存入数据库提供历史记录查看
     */
    public void insertData(final String contentString) {
        // Runs on a new thread so the database work stays off the UI thread. Whenever getFristTime
        // returns a value, that record is deleted before the new one is inserted. The new record
        // is stamped with the current time in milliseconds, and the model is then appended to the
        // application's list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KxjsqSqliteUtil sqLiteUtil = KxjsqSqliteUtil.getInstance(getContext());
                String first = sqLiteUtil.getFristTime();
                if (first != null) {
                    sqLiteUtil.deleteData(first);
                }
                HistoryModel model = new HistoryModel(contentString, System.currentTimeMillis() + "");
                sqLiteUtil.insertData(model);
                myApp.getListData().add(model);
            }
        }).start();
    }

    public void playVoice2(String s) {
        // Guards against the fragment being detached. The host activity must be a
        // NewMainPageActivity, which does the actual playback.
        if (getActivity() != null) {
            ((NewMainPageActivity) getActivity()).playVoice2(s);
        }
    }

    /**
     * 结果语音播报
     */
    public void playVoiceResult(final String result) {
        // Speaks a formatted result on a worker thread: the sign first, then the whole part digit
        // by digit with Chinese place words, then the fractional part character by character.
        // Sounds are spaced by 500 ms pauses, and the thread checks isBreakResult along the way.
        // Any key press sets that flag, so a new key cuts the readout short.
        Log.e("rer",result);
        // Cleared before the thread starts, so the checks inside pass until the next key press.
        NewMainPageActivity.isBreakResult =false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);

                    // Splits at the first ".". "1234.5" gives "1234" and ".5", and the fractional
                    // part is then spoken as "." followed by "5".
                    String startString = result;
                    String lastString = "";
                    if (result.indexOf(".")!=-1) {
                        startString = result.substring(0,result.indexOf("."));
                        lastString = result.substring(result.indexOf("."));
                    }
                    // The minus sign is read first, so the place words count only the digits.
                    if (startString.startsWith("-")) {
                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }
                        playVoice2("-");
                        startString = startString.substring(1);
                    }

                    for (int i = 0;i<startString.length();i++) {
                        Thread.sleep(500);
                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }
                        char a = startString.charAt(i);
                        // A zero digit is skipped when the next digit is also zero, or when it is
                        // the last digit. So for "1005", the spoken digits are 1, 0 and 5, and
                        // only the zero before 5 is heard.
                        if (i==startString.length()-1) {
                            if (startString.charAt(i)!='0' ) {
                                playVoice2(a+"");
                            }
                        }else if (!(startString.charAt(i)=='0'&&startString.charAt(i+1)=='0')){
                            playVoice2(a+"");
                        }
                        Thread.sleep(500);
                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }

                        // The place word depends on the digit count and the position: shi is ten,
                        // bai hundred, qian thousand, wan ten thousand, and yi hundred million.
                        // Apart from the leading digit and some wan or yi positions, a word
                        // follows only a non-zero digit. "120" is read as 1 bai 2 shi, with the
                        // final 0 silent. Lengths 2 to 12 are handled, and any other length is
                        // read as bare digits.
                        switch (startString.length()) {
                            case 2:
                                if (i==0) {
                                    playVoice2("shi");
                                }
                                break;
                            case 3:
                                if (i==0) {
                                    playVoice2("bai");
                                }else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 4:
                                if (i==0) {
                                    playVoice2("qian");
                                }
                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 5:
                                if (i==0) {
                                    playVoice2("wan");
                                }
                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            // For six to eight digits, the wan position is spoken even when its
                            // digit is 0, so "100000" is read as 1 shi wan.
                            case 6:
                                if (i==0) {
                                    playVoice2("shi");
                                }
                                else if (i==1) {
                                    playVoice2("wan");
                                }
                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 7:
                                if (i==0) {
                                    playVoice2("bai");
                                }
                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==2) {
                                    playVoice2("wan");
                                }
                                else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 8:
                                if (i==0) {
                                    playVoice2("qian");
                                }

                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==3) {
                                    playVoice2("wan");
                                }
                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==6&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            // For nine digits, yi follows the first digit and every later place
                            // word needs a non-zero digit, so "100000000" is read as 1 yi.
                            case 9:
                                if (i==0) {
                                    playVoice2("yi");
                                }

                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("wan");
                                }
                                else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==6&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==7&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            // For ten to twelve digits, the yi position is spoken even when its
                            // digit is 0, while wan there needs a non-zero digit.
                            case 10:
                                if (i==0) {
                                    playVoice2("shi");
                                }
                                else if (i==1) {
                                    playVoice2("yi");
                                }

                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("wan");
                                }
                                else if (i==6&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==7&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==8&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 11:
                                if (i==0) {
                                    playVoice2("bai");
                                }
                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==2) {
                                    playVoice2("yi");
                                }

                                else if (i==3&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==6&&startString.charAt(i)!='0') {
                                    playVoice2("wan");
                                }
                                else if (i==7&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==8&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==9&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;
                            case 12:
                                if (i==0) {
                                    playVoice2("qian");
                                }
                                else if (i==1&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==2&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==3) {
                                    playVoice2("yi");
                                }

                                else if (i==4&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==5&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==6&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                else if (i==7&&startString.charAt(i)!='0') {
                                    playVoice2("wan");
                                }
                                else if (i==8&&startString.charAt(i)!='0') {
                                    playVoice2("qian");
                                }
                                else if (i==9&&startString.charAt(i)!='0') {
                                    playVoice2("bai");
                                }
                                else if (i==10&&startString.charAt(i)!='0') {
                                    playVoice2("shi");
                                }
                                break;

                        }
                    }
                    // Each fraction character, including the ".", is spoken after a 500 ms pause,
                    // with no place words.
                    for (int i = 0;i<lastString.length();i++) {
                        if (NewMainPageActivity.isBreakResult) {
                            return;
                        }
                        char a = lastString.charAt(i);
                        Thread.sleep(500);
                        playVoice2(a+"");

                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the readout early, and the trace is only printed.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 选择是复制结果，复制算式还是粘贴
     */
    public void showCopy() {
        // Long-press dialog with three items. The copy items set the display's state and tag to 1
        // or 2, the same states the copy button cycles through, so the two controls stay in step.
        // Paste sets them back to 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(new String[]{"复制结果", "复制算式", "粘贴"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://复制结果
                        input.setState(1);
                        input.setTag("1");
                        String content = input.getText().toString();
                        int pos = content.indexOf("=");
                        if (pos != -1) {
                            copyStr = content.substring(pos + 2, content.length());
                            Toast.makeText(getContext(), "计算结果复制成功", Toast.LENGTH_SHORT).show();
                        } else {
                            copyStr = "";
                            Toast.makeText(getContext(), "复制失败！没有计算结果.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1://复制算式
                        input.setState(2);
                        input.setTag("2");
                        copyStr = input.getText().toString();
                        Toast.makeText(getContext(), "算式复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 2://粘贴
                        // Paste does nothing while the buffer is empty.
                        if (!copyStr.equals("")) {
                            input.setState(0);
                            input.setTag(0 + "");
                            String inputTwo = input.getText().toString();
                            // Drops the initial "0" so pasting onto a fresh display does not
                            // prefix it.
                            if (inputTwo.equals("0")) {
                                inputTwo = inputTwo.substring(1, inputTwo.length());
                            }
                            // Pasting over a shown result replaces it. Otherwise the text is
                            // appended to the current expression, so "2+" and a copied "7" give
                            // "2+7".
                            if (inputTwo.indexOf("=") == -1) {
                                input.setText(inputTwo + copyStr);
                            } else {
                                input.setText(copyStr);
                            }
                            // Resets the key record and rebuilds it from the new display text, one
                            // character per entry, so hint checks and deletion see the pasted
                            // text. A pasted "sin" becomes three entries, unlike a typed sin key.
                            vbegin = false;
                            preResult = "";
                            tip_i = 0;
                            tip_lock = true;
                            for (int j = 0; j < input.getText().toString().length(); j++) {
                                TipCommand[tip_i] = String.valueOf(input.getText().toString().charAt(j));
                                tip_i++;
                            }
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raised before each intercepted download, so the first download gets id 1 and each later one
     * gets a new id.
     */
    int downloadId = 0;

    /**
     * 科学计算器的顶部webview
     */
    public void requestTopWebview() {
        // Fetches a fixed page with a GET. The body itself is used as the address the top WebView
        // loads, and an empty body or a failed request hides the view. The work is done in
        // parseNetworkResponse, and both branches post through the WebView so the view is changed
        // on its own thread; onResponse is left with nothing to do.
        OkHttpUtils.get().url("https://m.promo-site.example/shequ/sylenor.html").build()
                .execute(new Callback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // There is nothing to hide when the views have not been looked up yet.
                        if (book_webview == null) {
                            return;
                        }
                        book_webview.post(new Runnable() {
                            @Override
                            public void run() {
                                book_webview.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public String parseNetworkResponse(Response response) throws Exception {
                        final String content = response.body().string();
                        if (book_webview == null) {
                            return content;
                        }
                        book_webview.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(content)) {
                                    book_webview.setVisibility(View.VISIBLE);
                                    loadBookView(book_webview, content);
                                } else {
                                    book_webview.setVisibility(View.GONE);
                                }
                            }
                        });
                        return content;
                    }
                });
    }

    /**
     * Loads url with JavaScript enabled and routes the links clicked in the page. A matching
     * download link is handed to DownloadUtils, the page's own address loads inside the WebView,
     * and any other link is opened outside it.
     */
    private void loadBookView(WebView book_webview, final String url) {
        book_webview.setVisibility(View.VISIBLE);
        book_webview.getSettings().setJavaScriptEnabled(true);

        book_webview.loadUrl(url);
        book_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                // Returning true tells the WebView not to load the link itself.
                if (isApkDownloadUrl(urlStr))
                {
                    downloadId++;
                    DownloadUtils.getInstance(getActivity()).download(urlStr, downloadId);
                    return true; //消耗事件
                }
                // Only the address that was loaded stays in the WebView. Returning false below
                // lets the WebView load that one normally.
                if (!TextUtils.equals(url, urlStr)) {
                    try {
                        // Links from two fixed link hosts open in a specific installed app's
                        // browser activity, but only when that package is present.
                        if ((urlStr.contains("https://m.tb.cn") || urlStr.contains("https://uland.taobao.com")) && isAppInstalled(getActivity(), "com.taobao.taobao")) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(urlStr));
                            intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                            startActivity(intent);
                            return true;
                        }

                        // Other links go to the stock browser, named by explicit class. If
                        // starting it throws, for instance because no such activity exists, the
                        // catch opens the link in the app's own WebActivity.
                        Intent browserIntent = new Intent();
                        browserIntent.setAction("android.intent.action.VIEW");
                        browserIntent.setData(Uri.parse(urlStr));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Intent webIntent = new Intent(getActivity(), WebActivity.class);
                        webIntent.putExtra("url", urlStr);
                        startActivity(webIntent);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * True only for the https scheme, a fixed host compared without case, and an exact path. The
     * query string is not part of getPath, so parameters do not prevent a match. A null address
     * gives false.
     */
    private boolean isApkDownloadUrl(String urlStr) {
        if (urlStr == null) {
            return false;
        }
        Uri uri = Uri.parse(urlStr);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "m.promo-site.example".equalsIgnoreCase(uri.getHost())
                && "/xiazai.apk".equals(uri.getPath());
    }

    /**
     * 判断app是否已安装在系统中
     *
     * @return true　该应用已安装　　false　没有安装
     */
    public boolean isAppInstalled(Context context, String pageName) {
        // Collects the package name of every installed package and checks it for an exact match. A
        // null list from the package manager gives false.
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        //用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(pageName);    //判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
}
