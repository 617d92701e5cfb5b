/*
 * Immutable fraction kept in lowest terms with a positive denominator. Each arithmetic method
 * forms its exact result in long and hands it to the private constructor, which reduces it and
 * stores it as int. The mixed-number getters split that reduced value, and getXiaoShu gives its
 * decimal form.
 */
package com.sylenor.xiaodong;

import java.text.DecimalFormat;

/**
 * 分数，运算结果总是最简分数；带分数表示为整数部分 getDfs 加上 getDfsFz/getDfsFm
 */
public class Fraction {
    private final int numerator;
    private final int denominator;

    public Fraction(int numerator, int denominator) {
        this((long) numerator, (long) denominator);
    }

    /**
     * Dividing both parts by a gcd made negative when the denominator is negative moves the sign
     * to the numerator: 2/-4 gives gcd -2 and so -1/2, while 0/5 gives gcd 5 and so 0/1.
     */
    private Fraction(long numerator, long denominator) {
        // 分母为 0（除以 0）时不约分，小数值显示为无穷大
        long gcd = denominator == 0 ? 1 : gcd(Math.abs(numerator), Math.abs(denominator));
        if (denominator < 0) {
            gcd = -gcd;
        }
        this.numerator = (int) (numerator / gcd);
        this.denominator = (int) (denominator / gcd);
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public Fraction add(Fraction other) {
        // The cross products are widened to long before multiplying, so they are formed in 64 bits
        // before reduction.
        return new Fraction((long) numerator * other.denominator + (long) other.numerator * denominator, (long) denominator * other.denominator);
    }

    public Fraction minus(Fraction other) {
        return new Fraction((long) numerator * other.denominator - (long) other.numerator * denominator, (long) denominator * other.denominator);
    }

    public Fraction multiply(Fraction other) {
        return new Fraction((long) numerator * other.numerator, (long) denominator * other.denominator);
    }

    public Fraction divide(Fraction other) {
        return new Fraction((long) numerator * other.denominator, (long) denominator * other.numerator);
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    /**
     * @return 带分数的整数部分
     */
    public int getDfs() {
        // Java division truncates toward zero, so -7/2 gives whole part -3, and getDfsFz gives
        // remainder -1 over 2.
        return denominator == 0 ? 0 : numerator / denominator;
    }

    /**
     * @return 带分数的分子，与整数部分同号
     */
    public int getDfsFz() {
        return denominator == 0 ? numerator : numerator % denominator;
    }

    /**
     * @return 带分数的分母
     */
    public int getDfsFm() {
        return denominator;
    }

    /**
     * @return 小数值，最多保留 6 位小数
     */
    public String getXiaoShu() {
        return new DecimalFormat("0.######").format((double) numerator / denominator);
    }
}
