/*
 * Lets the user rate a movie with star buttons and shows the chosen rating as icons and text. The
 * rating object comes from setCurrentRating. Each button's click handler reads its value from the
 * button's tag, writes it into that object, redraws the stars and text, and sends the object
 * through CINMovieRatingAPIClient. onResume redraws from the same object, so an earlier rating
 * reappears.
 */
package de.talraro.talraro.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.R;
import de.talraro.talraro.api.CINMovieRatingAPIClient;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;

public class CINMovieDetailUserRatingFragment extends Fragment {

    private static final int NUM_BUTTONS = 5;
    @Bind(R.id.layout_user_rating_text)
    TextView mRatingText;

    @Bind({R.id.layout_cinema_user_rating_star1, R.id.layout_cinema_user_rating_star2,
                R.id.layout_cinema_user_rating_star3, R.id.layout_cinema_user_rating_star4,
                R.id.layout_cinema_user_rating_star5})
    List<ImageButton> mButtons;

    /**
     * The click handler changes this object in place rather than replacing it, so the caller that
     * passed it in sees the new rating too.
     */
    private CINMovieRating mCurrentRating = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.layout_rating_user_fragment, null);
        ButterKnife.bind(this, view);
        // Listeners are attached to the freshly bound buttons each time the view is created, so a
        // recreated view is interactive again.
        initButtons();

        return view;
    }

    private void initButtons() {
        for (int i = 0; i < mButtons.size(); i++) {
            ImageButton button = mButtons.get(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks do nothing until a rating object has been set.
                    if (mCurrentRating == null) {
                        return;
                    }

                    // Each button's tag must be a String holding an integer. Any other type throws
                    // ClassCastException, and a non-numeric string throws NumberFormatException in
                    // the next line.
                    String strRating = (String) v.getTag();

                    mCurrentRating.setRating(Integer.parseInt(strRating));
                    // The count is set to 1 on every click, whatever it held before.
                    mCurrentRating.setCount(1);

                    updateImagesOfButtonsWithRating();
                    updateRatingTextWithRating();

                    // The request is sent only after the icons and text already show the new
                    // value.
                    CINMovieRatingAPIClient.createOrUpdateMovieRating(mCurrentRating);

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A rating of 0 or below counts as not rated, and the layout's default icons and text stay
        // in place.
        if (mCurrentRating != null && ((int) mCurrentRating.getRating()) > 0) {
            updateImagesOfButtonsWithRating();
            updateRatingTextWithRating();
        }
    }

    /**
     * Updates the image source of all buttons based on the current rating.
     */
    private void updateImagesOfButtonsWithRating() {
        Drawable activeIcon = CINResources.getDrawable(R.drawable.score_aktiv);
        Drawable inactiveIcon = CINResources.getDrawable(R.drawable.score_inaktiv);

        for (int i = 0; i < mButtons.size(); i++) {
            ImageButton button = mButtons.get(i);
            int ratingIndex = i + 1;
            // For a rating of 2, buttons 1 and 2 get the active icon and buttons 3 to 5 the
            // inactive one.
            if (ratingIndex <= (int) mCurrentRating.getRating()) {
                button.setImageDrawable(activeIcon);
            } else {
                button.setImageDrawable(inactiveIcon);
            }
        }
    }

    /**
     * Updates the text of the {@link CINMovieDetailUserRatingFragment#mRatingText} text view
     * based on the current rating.
     */
    private void updateRatingTextWithRating() {
        mRatingText.setText(CINMovieRating.ratingStringFromRating((int) mCurrentRating.getRating()));
    }

    public void setCurrentRating(CINMovieRating mCurrentRating) {
        this.mCurrentRating = mCurrentRating;
    }
}
