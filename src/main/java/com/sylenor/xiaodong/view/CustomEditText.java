/*
 * Highlights part of its text by first clearing every BackgroundColorSpan, so highlights never
 * stack, and then, for the chosen state, spanning from a start offset to the end.
 */
package com.sylenor.xiaodong.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 科学计算器的显示框，setState 标出复制键选中的内容：1 计算结果，2 整个算式，0 不标出
 */
public class CustomEditText extends EditText {
    private static final int COPY_COLOR = Color.parseColor("#FFE082");

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        Editable text = getText();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            text.removeSpan(span);
        }
        // For state 1 the highlight starts after the first "=" and newline: in "1+2=" newline "3"
        // that is offset 5, covering "3". Without that pair, indexOf gives -1, start becomes 1,
        // and nothing is marked.
        int start = state == 1 ? text.toString().indexOf("=\n") + 2 : 0;
        if (state == 2 || (state == 1 && start > 1)) {
            text.setSpan(new BackgroundColorSpan(COPY_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
