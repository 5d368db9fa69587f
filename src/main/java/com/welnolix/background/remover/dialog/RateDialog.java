/*
 * Five-star rating dialog built entirely in code. An intro star animation plays first, and when it
 * ends StarAnimatorListener swaps in a second star view that takes touches and maps them to a
 * rating. setRating keeps the star progress, label and emoji in step with the rating. Submit sends
 * a five-star rating to the store page and answers lower ones with a toast. A touch on the dimmed
 * area dismisses.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.RoundMaskDrawable;
import com.welnolix.background.remover.util.UiUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

public class RateDialog extends BaseDialog {

    /**
     * Also serves as the submit button, and it is disabled while rating is 0.
     */
    private TextView ratingLabel;
    private ImageView emojiView;

    /**
     * Interactive star view; it is package-visible so StarAnimatorListener can reveal it.
     */
    LottieAnimationView starAnimation;

    private int dialogWidth;

    /**
     * 1 to 5 once the stars have been touched; 0 means no rating yet.
     */
    private int rating;

    public RateDialog(Context context) {
        super(context, R.style.RateDialog);

        // Capped at 300 dp, otherwise 84% of the cached screen width, so narrow screens keep a
        // side margin.
        dialogWidth = (int) Math.min(DisplayUtils.dpToPx(300), DisplayUtils.getCachedScreenWidth() * 0.84);
        rating = 0;
    }

    private void onSubmit(View view) {
        // Only a full five stars leads to the store, and that also turns off the save-rating
        // prompt; any other rating just gets a thank-you toast. The dialog closes either way.
        if (rating == 5) {
            AppUtils.openStorePage(getContext(), false);

            StatusPrefs.getInstance().setCanShowSaveRating(false);
        } else {
            UiUtils.showToastRes(R.string.Thank_you_for_rating);
        }
        dismiss();
    }

    private boolean onStarTouch(View view, MotionEvent event) {

        // The touch x is mapped to 1 to 5 in fifths of the view width. Example: x = 130 on a 256
        // px view gives 3. A touch at or past the right edge gives 6 and is clamped to 5, and a
        // drag left of the view gives 0 or less and is clamped to 1.
        int newRateValue = (int) (event.getX() / starAnimation.getWidth() * 5) + 1;

        setRating(Math.max(1, Math.min(newRateValue, 5)));

        // Consuming every event keeps move events coming, so dragging across the stars updates the
        // rating continuously.
        return true;
    }

    private void setRating(int newRate) {
        rating = newRate;

        // The views exist only after onCreate; before that only the field changes.
        if (starAnimation == null || ratingLabel == null) {
            return;
        }

        // Each star is a fifth of the animation: a rating of 3 sets progress 0.6, and 0 sets 0.
        starAnimation.setProgress(0.2f * newRate);
        ratingLabel.setText(newRate == 5 ? "Rate Us on Play Store" : "Rate");
        ratingLabel.setEnabled(newRate != 0);

        // No rating yet shows emoji 4, the same one as a four-star rating.
        String emojiPath = "file:///android_asset/image-rateEmoji/emoji_" + (newRate == 0 ? 4 : newRate) + ".webp";
        Glide.with(getContext()).load(emojiPath).into(emojiView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // root container
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Semi-transparent black backdrop; tapping it dismisses, acting as a touch outside.
        frameLayout.setBackgroundColor(0x99000000);
        frameLayout.setOnClickListener(v -> dismiss());

        // content
        LinearLayout contentLLayout = new LinearLayout(getContext());
        contentLLayout.setOrientation(LinearLayout.VERTICAL);
        RoundMaskDrawable.applyRoundBackground(contentLLayout, DisplayUtils.dpToPx(10), Color.WHITE);

        FrameLayout.LayoutParams frameLLayoutParam = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLLayoutParam.gravity = Gravity.CENTER;
        frameLayout.addView(contentLLayout, frameLLayoutParam);

        // An empty listener makes the card consume clicks, so taps on it do not reach the backdrop
        // and dismiss the dialog.
        contentLLayout.setOnClickListener(v -> {});

        // emoji
        ImageView emoji = new ImageView(getContext());
        LinearLayout.LayoutParams emojiLLayoutParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(89), DisplayUtils.dpToPx(73));
        emojiLLayoutParam.topMargin = DisplayUtils.dpToPx(24);
        emojiLLayoutParam.gravity = Gravity.CENTER;
        contentLLayout.addView(emoji, emojiLLayoutParam);
        emojiView = emoji;

        // text
        TextView text = new TextView(getContext());
        text.setText("We are striving for a better user experience. We would appreciate it if you could rate us.");
        text.setTextColor(0xff333333);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParam.topMargin = DisplayUtils.dpToPx(18);
        textLayoutParam.leftMargin = DisplayUtils.dpToPx(35);
        textLayoutParam.rightMargin = DisplayUtils.dpToPx(35);
        contentLLayout.addView(text, textLayoutParam);

        // star
        FrameLayout starFLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams starLLFLayoutParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(256), DisplayUtils.dpToPx(60));
        starLLFLayoutParam.gravity = Gravity.CENTER;
        contentLLayout.addView(starFLayout, starLLFLayoutParam);

        FrameLayout.LayoutParams lottieViewLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LottieAnimationView lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation("lotties/rate_star/data2.json");
        lottieView.setImageAssetsFolder("lotties/rate_star");
        lottieView.animate();
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        starFLayout.addView(lottieView, lottieViewLayoutParam);
        // It starts invisible and an invisible view gets no touches, so rating is possible only
        // after the intro ends and StarAnimatorListener shows it.
        lottieView.setVisibility(View.INVISIBLE);
        lottieView.addAnimatorListener(new NoopAnimatorListener(this));
        starAnimation = lottieView;

        // Intro view drawn on top of the star view; it starts playing 190 ms after this runs and
        // hides itself when finished.
        LottieAnimationView lottieDrawingView = new LottieAnimationView(getContext());
        lottieDrawingView.setAnimation("lotties/rate_star/data.json");
        lottieDrawingView.setImageAssetsFolder("lotties/rate_star");
        lottieDrawingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        starFLayout.addView(lottieDrawingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lottieDrawingView.addAnimatorListener(new StarAnimatorListener(this, lottieDrawingView));
        starFLayout.postDelayed(lottieDrawingView::playAnimation, 190);

        // light_2
        ImageView light_2 = new ImageView(getContext());
        light_2.setImageResource(R.drawable.light_2);
        FrameLayout.LayoutParams light2LayoutParam = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(13), DisplayUtils.dpToPx(10.5f));
        light2LayoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
        light2LayoutParam.topMargin = DisplayUtils.dpToPx(5);
        light2LayoutParam.rightMargin = DisplayUtils.dpToPx(5);
        starFLayout.addView(light_2, light2LayoutParam);

        // best to get
        LinearLayout llLayout = new LinearLayout(getContext());
        llLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(45));
        llLayoutParam.gravity = Gravity.CENTER;
        contentLLayout.addView(llLayout, llLayoutParam);

        TextView bestTextLabel = new TextView(getContext());
        bestTextLabel.setText("The best we can get:)");
        bestTextLabel.setTextColor(0xffff7725);
        bestTextLabel.setTextSize(14);
        LinearLayout.LayoutParams bestTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bestTextParams.gravity = Gravity.CENTER;
        bestTextParams.leftMargin = DisplayUtils.dpToPx(28);
        llLayout.addView(bestTextLabel, bestTextParams);

        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.icon_arrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(19));
        arrowParams.leftMargin = DisplayUtils.dpToPx(9);
        arrowParams.gravity = Gravity.TOP;
        llLayout.addView(arrow, arrowParams);

        // rate button
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xffffffff);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.selector_rate_btn_bg);
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45));
        textViewParam.bottomMargin = DisplayUtils.dpToPx(15);
        textViewParam.leftMargin = DisplayUtils.dpToPx(15);
        textViewParam.rightMargin = DisplayUtils.dpToPx(15);
        contentLLayout.addView(textView, textViewParam);

        // Tapping the label submits the current rating.
        textView.setOnClickListener(v -> onSubmit(v));
        ratingLabel = textView;

        starAnimation.setOnTouchListener((v, event) -> onStarTouch(v, event));

        // Sets the initial state: empty stars, a disabled "Rate" label and emoji 4. It must follow
        // the view setup, or the null check in setRating skips the view update.
        setRating(0);

        // The hand-built tree is set last, so every view exists before the dialog draws.
        setContentView(frameLayout);
    }
}
