/*
 * Shows a horizontal row of star images that displays a rating and, when enabled, lets a tap pick
 * one. The constructor reads the styled attributes, builds one ImageView per star, wires each to a
 * click handler, and paints the first rating through setStar, which does all repainting. A tap
 * turns the star's child index into a 1-based score, repaints, then tells the listener. The
 * drawable and size setters only store values: drawables appear on the next setStar, and the size
 * applies only to stars built later by setStarCount.
 */
package com.lk361.flutter_plugin_amp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lk361.flutter_plugin_amp.R;

import java.math.BigDecimal;

public class RatingBar extends LinearLayout {

    public void setStarHalfDrawable(Drawable starHalfDrawable) {
        this.starHalfDrawable = starHalfDrawable;
    }

    /**
     * Side length in pixels of each star view, rounded when a view is built, so changing it
     * affects only stars created afterwards.
     */
    private float starImageSize;

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    private OnRatingChangeListener onRatingChangeListener;
    private int star;
    /**
     * Rating as a whole number: setStar stores the truncated value, so 3.5 leaves 3, and a tap
     * stores the 1-based index.
     */
    private int score;
    private int starCount;
    /**
     * Read when the tap happens, so setmClickable takes effect on existing stars at once.
     */
    private boolean mClickable;
    private Context context;
    private AttributeSet attrs;

    public void setmClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    private Drawable starFillDrawable;

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    private Drawable starEmptyDrawable;
    private Drawable starHalfDrawable;


    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    public RatingBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;
        this.attrs = attrs;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        // getDimension returns pixels, and the fallback 20 is taken as pixels too.
        starImageSize = ta.getDimension(R.styleable.RatingBar_starImageSize, 20);
        starCount = ta.getInteger(R.styleable.RatingBar_starCount, 5);
        star = ta.getInteger(R.styleable.RatingBar_star, 5);
        starEmptyDrawable = ta.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = ta.getDrawable(R.styleable.RatingBar_starFill);
        starHalfDrawable = ta.getDrawable(R.styleable.RatingBar_starHalf);
        mClickable = ta.getBoolean(R.styleable.RatingBar_clickable, true);
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = getStarImageView(context, attrs);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable){
                        // The index is looked up at tap time; tapping the third star (index 2)
                        // gives score 3, fills stars 0 to 2 and reports 3.
                        score = indexOfChild(v) + 1;
                        setStar(indexOfChild(v) + 1);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(indexOfChild(v) + 1);
                        }
                    }
                }
            });
            addView(imageView);
        }
        // 设置默认星级
        setStar(star);
    }


    private ImageView getStarImageView(Context context, AttributeSet attrs) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(starImageSize), Math.round(starImageSize)));
        // The 5 px right padding spaces the stars apart.
        imageView.setPadding(0, 0, 5, 0);
        imageView.setImageDrawable(starEmptyDrawable);
        imageView.setMaxWidth(10);
        imageView.setMaxHeight(10);

        return imageView;
    }

    public int getScore() {
        return score;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        // Old stars are dropped and the new ones start empty; score is kept, so call setStar to
        // show a rating again.
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = getStarImageView(context, attrs);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        score = indexOfChild(v) + 1;
                        setStar(indexOfChild(v) + 1);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(indexOfChild(v) + 1);
                        }
                    }
                }
            });
            addView(imageView);
        }
    }

    public void setStar(float star) {
        score = (int) star;
        // 通过传入的参数去获取子View并控制星级
        BigDecimal nowStar = new BigDecimal(Float.toString(star));
        BigDecimal sub = new BigDecimal(Integer.toString(score));
        float half = nowStar.subtract(sub).floatValue();

        // Clamps the filled count to 0..starCount, so 7 on a 5-star bar fills all five and a
        // negative value fills none.
        int n = score > starCount ? starCount : score;
        n = n < 0 ? 0 : n;
        for (int i = 0; i < n; i++) {
            ((ImageView) getChildAt(i))// 获取子View(ImageView)
                    .setImageDrawable(starFillDrawable);// 设置实心图片
        }

        // Any positive fraction draws a half star, so 3.1 and 3.9 both look like 3.5: with 5
        // stars, indices 0-2 filled, 3 half, 4 empty.
        if (half > 0) {
            ((ImageView) getChildAt(score))// 获取子View(ImageView)
                    .setImageDrawable(starHalfDrawable);// 设置一半图片
            for (int i = starCount - 1; i >= n+1; i--) {
                ((ImageView) getChildAt(i))// 获取子View(ImageView)
                        .setImageDrawable(starEmptyDrawable);// 设置空心图片
            }
        }else {
            for (int i = starCount - 1; i >= n; i--) {
                ((ImageView) getChildAt(i))// 获取子View(ImageView)
                        .setImageDrawable(starEmptyDrawable);// 设置空心图片
            }
        }
    }

    public interface OnRatingChangeListener {
        /**
         * Called with the 1-based star only after a tap; setStar from code does not notify.
         */
        void onRatingChange(int star);
    }
}
