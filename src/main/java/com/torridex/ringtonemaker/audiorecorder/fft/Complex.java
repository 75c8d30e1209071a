/*
 * Immutable complex value whose arithmetic methods each return a new instance and leave both
 * operands unchanged; the FFT's butterfly steps are built from these operations.
 */
package com.torridex.ringtonemaker.audiorecorder.fft;

/**
 * An immutable complex number.
 */
public class Complex {
    private final double mRe;
    private final double mIm;

    public Complex(double re, double im) {
        mRe = re;
        mIm = im;
    }

    public double re() {
        return mRe;
    }

    public double im() {
        return mIm;
    }

    public Complex plus(Complex b) {
        return new Complex(mRe + b.mRe, mIm + b.mIm);
    }

    public Complex minus(Complex b) {
        return new Complex(mRe - b.mRe, mIm - b.mIm);
    }

    /**
     * Product (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example (1+2i)(3+4i) gives 3−8 = −5 real and
     * 4+6 = 10 imaginary, so −5+10i.
     */
    public Complex times(Complex b) {
        return new Complex(mRe * b.mRe - mIm * b.mIm, mRe * b.mIm + mIm * b.mRe);
    }
}
