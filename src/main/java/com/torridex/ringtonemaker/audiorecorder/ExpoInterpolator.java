package com.torridex.ringtonemaker.audiorecorder;

import android.view.animation.Interpolator;

/**
 * The Class ExpoInterpolator.
 */
public class ExpoInterpolator implements Interpolator {

  /**
   * Instantiates a new expo interpolator.
   *
   * @param type
   *          the type
   */
  public ExpoInterpolator(int type) {
    this.type = type;
  }

  /** The type. */
  private int type;

  /**
   * The Class EasingType.
   */
  public class EasingType {

    /** The Constant IN. */
    public static final int IN = 0;

    /** The Constant OUT. */
    public static final int OUT = 1;

    /** The Constant INOUT. */
    public static final int INOUT = 2;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.animation.TimeInterpolator#getInterpolation(float)
   */
  @Override
  public float getInterpolation(float input) {
    // Any type other than IN, OUT or INOUT maps every input to 0, so the animation stays at its
    // start.
    if (type == EasingType.IN) {
      return easeIn(input);
    } else if (type == EasingType.OUT) {
      return easeOut(input);
    } else if (type == EasingType.INOUT) {
      return easeInOut(input);
    }

    return 0;
  }

  /**
   * Ease in.
   *
   * @param t
   *          the t
   * @return the float
   */
  private float easeIn(float t) {
    // Returns exactly 0 at t = 0; otherwise the curve gives 2^-10, about 0.001. At t = 0.5 it
    // gives 2^-5 = 0.03125, and at t = 1 it gives 1.
    return (t == 0) ? 0 : (float) Math.pow(2, 10 * (t - 1));
  }

  /**
   * Ease out.
   *
   * @param t
   *          the t
   * @return the float
   */
  private float easeOut(float t) {
    // Clamps to exactly 1 for t >= 1, since 1 - 2^-10t only nears 1. At t = 0.5 it gives 1 - 2^-5,
    // about 0.969.
    return (t >= 1) ? 1 : (float) (-Math.pow(2, -10 * t) + 1);
  }

  /**
   * Ease in out.
   *
   * @param t
   *          the t
   * @return the float
   */
  private float easeInOut(float t) {
    if (t == 0)
      return 0;
    if (t >= 1)
      return 1;
    // Doubles t so each half of the range runs the in or out curve over 0..1, scaled by 0.5. At t
    // = 0.5 both branches give 0.5.
    float x = t * 2.0f;
    if (x < 1) {
      return (float) (0.5 * Math.pow(2, 10 * (x - 1)));
    }
    return (float) (0.5 * (-Math.pow(2, -10 * (x - 1)) + 2));
  }
}
