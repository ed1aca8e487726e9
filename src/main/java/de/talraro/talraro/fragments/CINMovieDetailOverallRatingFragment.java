/*
 * Shows a movie's average rating as five star images, a label, a rating phrase and the vote count.
 * The rating must be handed in through setCurrentRating. onCreateView inflates the layout and
 * binds the views, and onResume fills them only when a rating is present. Without a rating, the
 * views keep whatever visibility the layout gives them.
 */
package de.talraro.talraro.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.R;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;

public class CINMovieDetailOverallRatingFragment extends Fragment {

    @Bind(R.id.layout_overall_rating_stars_container)
    LinearLayout mStarsContainer;

    @Bind(R.id.layout_overall_rating_text_num_ratings)
    TextView mTvNumRatings;

    @Bind(R.id.layout_overall_rating_label)
    TextView mTvRatingLabel;

    @Bind(R.id.layout_overall_rating_info)
    TextView mTvRatingText;

    @Bind({R.id.layout_cinema_overall_rating_star1, R.id.layout_cinema_overall_rating_star2,
            R.id.layout_cinema_overall_rating_star3, R.id.layout_cinema_overall_rating_star4,
            R.id.layout_cinema_overall_rating_star5})
    List<ImageView> mStarViews;

    /**
     * Stays null until setCurrentRating is called, and onResume draws nothing while it is null.
     */
    private CINMovieRating mCurrentRating = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps mCurrentRating across configuration changes, because it is
        // never written to a Bundle.
        setRetainInstance(true);

        // The cast requires the layout's root to be a RelativeLayout. Inflating with a null parent
        // means the root's layout params from XML are not applied against a container.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_rating_overall_fragment, null);
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Set the current average rating.
     */
    public void setCurrentRating(CINMovieRating currentRating) {
        mCurrentRating = currentRating;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The four views are switched to visible only here, so they appear only once a rating
        // exists.
        if (mCurrentRating != null) {

            mStarsContainer.setVisibility(View.VISIBLE);
            mTvNumRatings.setVisibility(View.VISIBLE);
            mTvRatingLabel.setVisibility(View.VISIBLE);
            mTvRatingText.setVisibility(View.VISIBLE);

            updateStars();
            updateText();
        }
    }

    private void updateStars() {
        Drawable scoreActive = CINResources.getDrawable(R.drawable.score_aktiv);
        Drawable scoreInactive = CINResources.getDrawable(R.drawable.score_inaktiv);

        for (int i = 0; i < mStarViews.size(); i++) {
            int ratingIndex = i + 1;
            ImageView starView = mStarViews.get(i);
            // The int cast drops the fraction of the average. An average of 3.7 becomes 3, which
            // lights stars 1 to 3 and leaves stars 4 and 5 inactive.
            if (ratingIndex <= ((int) mCurrentRating.getAverage())) {
                starView.setImageDrawable(scoreActive);
            } else {
                starView.setImageDrawable(scoreInactive);
            }
        }
    }

    private void updateText() {
        mTvRatingLabel.setGravity(Gravity.RIGHT);
        mTvRatingLabel.setText(CINResources.getStringResource(R.string.fragment_rating_title));
        // The same truncated average selects the phrase, so the text always matches the number of
        // lit stars.
        mTvRatingText.setText(CINMovieRating.ratingStringFromRating((int) mCurrentRating.getAverage()));
        // The count is wrapped in parentheses, so 42 ratings show as "(42)".
        mTvNumRatings.setText("(" + mCurrentRating.getCount() + ")");
    }
}
