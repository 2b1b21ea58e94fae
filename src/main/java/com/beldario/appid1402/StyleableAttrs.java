package com.beldario.appid1402;

/**
 * Attribute arrays of the own custom views, read with obtainStyledAttributes.
 */
public class StyleableAttrs {

    public static final int[] LicenseImageView = R.styleable.LicenseImageView;
    public static final int LicenseImageView_defaultImage = R.styleable.LicenseImageView_defaultImage;
    public static final int LicenseImageView_infoImage = R.styleable.LicenseImageView_infoImage;

    public static final int[] CircleView = R.styleable.CircleView;
    public static final int CircleView_circleIcon = R.styleable.CircleView_circleIcon;
    public static final int CircleView_circleBackground = R.styleable.CircleView_circleBackground;
    public static final int CircleView_circleTextColor = R.styleable.CircleView_circleTextColor;

    public static final int[] CircleSmallView = R.styleable.CircleSmallView;
    public static final int CircleSmallView_circleIcon = R.styleable.CircleSmallView_circleIcon;
    public static final int CircleSmallView_circleBackground = R.styleable.CircleSmallView_circleBackground;
}
