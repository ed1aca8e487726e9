/*
 * Shows the details of one movie on top of the screen beneath it: metadata text, a description
 * that is clipped until tapped, lists of directors, writers and cast, and a pager of user and
 * average ratings. The caller passes the movie through setData, and optionally a blurred backdrop
 * through setBlur, before the view is created. onCreateView binds the views and runs initView,
 * which fills the text and person lists at once and then starts two chained rating requests. The
 * progress bar is hidden and the rating pager is built only when both requests have answered.
 */
package de.talraro.talraro.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.viewpagerindicator.CirclePageIndicator;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINMovieRatingAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.model.CINPerson;
import de.talraro.talraro.util.CINCollectionUtil;
import de.talraro.talraro.util.ui.CINResources;
import de.talraro.talraro.util.ui.CircleTransform;

import java.util.List;

public class CINMovieDetailFragment extends CINAbstractFragment {

    /**
     * Fields annotated with Bind are filled by ButterKnife.bind in onCreateView. They stay
     * non-private so the binder can assign them.
     */
    @Bind(R.id.layout_movie_detail_fragment_text_description_info) TextView mTvDescription;

    @Bind(R.id.layout_movie_detail_fragment_text_screening_start)  TextView mTvStartDate;

    @Bind(R.id.layout_movie_detail_fragment_text_screening_duration) TextView mTvDuration;

    @Bind(R.id.layout_movie_detail_fragment_text_screening_genre) TextView mTvGenre;

    @Bind(R.id.layout_movie_detail_fragment_container_director) LinearLayout mContainerDirector;

    @Bind(R.id.layout_movie_detail_fragment_container_screenplay) LinearLayout mContainerScreenplay;

    @Bind(R.id.layout_movie_detail_fragment_container_cast) LinearLayout mContainerCast;

    @Bind(R.id.layout_movie_detail_fragment_divider_director) View mDividerDirector;

    @Bind(R.id.layout_movie_detail_fragment_divider_screenplay) View mDividerScreenplay;

    @Bind(R.id.layout_movie_detail_fragment_divider_cast) View mDividerCast;

    @Bind(R.id.layout_movie_detail_fragment_viewPager_rating) ViewPager mViewPager;

    @Bind(R.id.layout_movie_detail_fragment_viewPager_indicator) CirclePageIndicator mViewPagerIndicator;

    @Bind(R.id.layout_movie_detail_fragment_viewPager_progressbar) ProgressBar mViewPagerProgressBar;

    @Bind(R.id.layout_movie_detail_fragment_text_more_button) TextView mReadMoreButton;

    /**
     * Set through setData and read throughout view setup. onCreateView dereferences it without a
     * check, so setData must run first.
     */
    private CINMovie mMovie;
    /**
     * Optional backdrop set through setBlur. If it is null when the view is created, the
     * background falls back to black. It is released in onDestroy.
     */
    private Bitmap mBlurBitmap;

    /**
     * Shared by the read-more button and the description itself. Restoring WRAP_CONTENT lets the
     * text view grow to its full text, and the button is hidden because nothing is left to reveal.
     */
    private View.OnClickListener resizeDescriptionTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resizeDescriptionTextView(ViewGroup.LayoutParams.WRAP_CONTENT);
            mReadMoreButton.setVisibility(View.GONE);
        }
    };

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, and with it mMovie and mBlurBitmap, across configuration changes.
        // Both are set only by the caller and are not saved to a bundle.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.layout_movie_detail_fragment, null);
        ButterKnife.bind(this, rootView);
        // Consuming every touch on the root stops taps from reaching views underneath this
        // fragment, which declares that it can be overlaid.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ImageView backgroundImage = ButterKnife.findById(rootView, R.id.layout_movie_detail_fragment_background_image_view);
        if (mBlurBitmap != null) {
            backgroundImage.setImageBitmap(mBlurBitmap);
        }
        else {
            backgroundImage.setBackgroundResource(R.color.black);
        }

        // Stays visible until the inner rating callback in initView hides it.
        mViewPagerProgressBar.setVisibility(View.VISIBLE);

        // fire the view initialization event
        initView();

        return rootView;
    }


    /**
     * Metadata runs first, so the description is measured before the person lists are added, and
     * then the rating requests start. The user rating is requested only after the average arrives,
     * so the pager gets its adapter only once both answers are in.
     */
    private void initView() {
        updateMovieMetaData();

        mViewPagerIndicator.setFillColor(getResources().getColor(R.color.white));

        updateMoviePersonContainer(mContainerDirector, mDividerDirector, mMovie.getMovieBulk().getDirectorsAsPersons());
        updateMoviePersonContainer(mContainerScreenplay, mDividerScreenplay, mMovie.getMovieBulk().getWritersAsPersons());
        updateMoviePersonContainer(mContainerCast, mDividerCast, mMovie.getMovieBulk().getActorsAsPersons());

        // The average-rating call takes a list of bulk ids, so the single id is wrapped in a
        // one-element list.
        List<Long> ids = CINCollectionUtil.createListWithElement(new Long(mMovie.getMovieBulk().getMovieBulkId()));
        CINMovieRatingAPIClient.getAverageMovieRatingsWithBulkIds(ids, new CINMovieRatingAPIClient.MovieRatingAPIClientCallback() {
            @Override
            public void onMovieRatingReceived(final CINMovieRating averageRating) {
                CINApplication.logger.i("average rating received");

                CINMovieRatingAPIClient.getMovieRatingsWithBulkIdAndClientId(mMovie.getMovieBulk().getMovieBulkId(), new CINMovieRatingAPIClient.MovieRatingAPIClientCallback() {
                    @Override
                    public void onMovieRatingReceived(CINMovieRating userRating) {
                        // When this client has no rating, a placeholder with rating -1 and count
                        // -1 is built for the same bulk id. This means the pager adapter always
                        // receives a non-null user rating.
                        if (userRating == null) {
                            userRating = new CINMovieRating();
                            userRating.setMovieBulkId(mMovie.getMovieBulk().getMovieBulkId());
                            userRating.setRating(-1);
                            userRating.setCount(-1);
                        }

                        mViewPagerProgressBar.setVisibility(View.GONE);
                        initViewPagerWithRating(userRating, averageRating);
                    }
                });
            }
        });
    }


    @Override public void onStop() {
        super.onStop();

        // cancel all remaining requests
        CINVolleyRequest.cancelRequests();
    }

    private void updateMovieMetaData() {
        updateMovieMetaDataDescription();
        updateMovieDataDuration();
        updateMovieDataGenre();
        updateMovieDataReleaseDate();
    }

    /**
     * A null or empty formatted date falls back to the shared not-available string. Genre below
     * follows the same rule.
     */
    private void updateMovieDataReleaseDate() {
        String releaseDateString = mMovie.getMovieBulk().getReleaseDateFormatted();
        if (releaseDateString == null || releaseDateString.length() == 0) {
            releaseDateString = CINResources.getStringResource(R.string.fragment_movie_detail_not_available);
        }
        mTvStartDate.setText(releaseDateString);

    }

    private void updateMovieDataGenre() {
        String genresString = mMovie.getMovieBulk().getGenresString();
        if (genresString == null || genresString.length() == 0) {
            genresString = CINResources.getStringResource(R.string.fragment_movie_detail_not_available);
        }
        mTvGenre.setText(genresString);
    }

    private void updateMovieDataDuration() {
        int duration = mMovie.getDuration();
        // Zero or negative minutes count as unknown. Otherwise, 104 minutes gives the text "104",
        // a space and the minutes abbreviation.
        if (duration <= 0) {
            mTvDuration.setText(CINResources.getStringResource(R.string.fragment_movie_detail_not_available));
        }
        else {
            mTvDuration.setText(mMovie.getDuration() + " " + CINResources.getStringResource(R.string.fragment_movie_detail_abbr_minutes));
        }
    }

    /**
     * Clips a long description to the height of a reference text. Both heights are measured at the
     * text view's current text size and at the field's width, which is the screen width minus 10dp
     * on each side. On a 1080px screen at 3x density the margins total 60px, so the text is
     * measured at 1020px. Only a description taller than the reference shrinks the view and turns
     * on the read-more button and click handlers.
     */
    private void updateMovieMetaDataDescription() {

        String description = mMovie.getMovieBulk().getLongDesc();
        // The empty-string substitute is used only for measuring; setText below still receives the
        // original value.
        if (description == null) {
            description = "";
        }

        // +-------+-----------+---------------+
        // | x px  | text field| x px          |  => 2x + description = screen width
        // +-------+-----------+---------------+
        float layoutMargin = CINResources.dpToPx(10.0f) * 2.0f;
        float textFieldWidth = CINApplication.getScreenSize().x - layoutMargin;
        String dummyText = CINResources.getStringResource(R.string.fragment_movie_detail_dummy_text);

        int textLimit = CINResources.measureTextHeight(CINApplication.getContext(), dummyText, (int) mTvDescription.getTextSize(), (int) textFieldWidth);
        int textHeight = CINResources.measureTextHeight(CINApplication.getContext(), description, (int) mTvDescription.getTextSize(), (int) textFieldWidth);

        if (textHeight > textLimit) {
            resizeDescriptionTextView(textLimit);
            mReadMoreButton.setVisibility(View.VISIBLE);
            mReadMoreButton.setOnClickListener(resizeDescriptionTextViewClickListener);
            mTvDescription.setOnClickListener(resizeDescriptionTextViewClickListener);
        }

        mTvDescription.setText(mMovie.getMovieBulk().getLongDesc());
    }

    /**
     * newSize is a height in pixels or a LayoutParams constant such as WRAP_CONTENT. The cast
     * requires the description's parent to be a RelativeLayout. setLayoutParams makes the changed
     * height trigger a new layout pass.
     */
    private void resizeDescriptionTextView(int newSize) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvDescription.getLayoutParams();
        params.height = newSize;
        mTvDescription.setLayoutParams(params);
    }

    /**
     * Fills one section with a cell for each named person. A null or empty list returns without
     * changing visibility. Otherwise the container and divider are shown first and hidden again at
     * the end if every name was empty; for example, three nameless persons leave
     * numPersonsDisplayed at 0.
     */
    private void updateMoviePersonContainer(final LinearLayout targetContainer, View targetDivider, List<CINPerson> persons) {
        if (persons == null || persons.size() == 0) {
            return;
        }

        // persons available, show container
        targetContainer.setVisibility(View.VISIBLE);
        targetDivider.setVisibility(View.VISIBLE);

        LayoutInflater inflater = CINApplication.getLayoutInflater();
        int numPersonsDisplayed = 0;
        for (CINPerson person : persons) {
            if (person.getName().length() == 0) {
                continue; // skip persons without a name
            }

            ++numPersonsDisplayed;
            RelativeLayout cell = (RelativeLayout)inflater.inflate(R.layout.layout_movie_detail_person_cell, null);
            TextView tvPersonName = (TextView)cell.findViewById(R.id.layout_movie_detail_person_textfield);
            TextView tvRoleName = (TextView)cell.findViewById(R.id.layout_movie_detail_person_rolename);
            final ImageView ivPersonThumb = (ImageView)cell.findViewById(R.id.layout_movie_detail_person_imageview);

            // The role line appears only for actors whose character name is non-empty.
            if (person.mActor != null) {
                String character = person.mActor.getCharacter();
                if (character != null && character.length() > 0) {
                    tvRoleName.setVisibility(View.VISIBLE);
                    tvRoleName.setText(person.mActor.getAsCharacterString());
                }
            }

            tvPersonName.setText(person.getName());
            // The person is stored as the tag so the click handler can read it back from the
            // clicked view.
            cell.setTag(person);
            targetContainer.addView(cell);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof CINPerson) {
                        CINPerson taggedPerson = (CINPerson) v.getTag();
                        CINMoviePersonDetailFragment fragment = new CINMoviePersonDetailFragment();
                        fragment.setPerson(taggedPerson);
                        CINApplication.getFragmentManager().pushFragment(fragment);
                    }
                }
            });

            String imageUrl = person.getImageURLSmall();
            // Glide.with(this) ties the load to this fragment's lifecycle, and the circle
            // transform crops the small image into a round thumbnail.
            Glide.with(this)
                    .load(imageUrl)
                    .transform(new CircleTransform(CINApplication.getContext()))
                    .into(new GlideDrawableImageViewTarget(ivPersonThumb) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                            // After the default target has set the drawable, invalidate and
                            // requestLayout make the cell redraw and re-measure around the loaded
                            // image.
                            super.onResourceReady(resource, animation);
                            ivPersonThumb.setImageDrawable(resource);
                            ivPersonThumb.invalidate();
                            ivPersonThumb.requestLayout();
                        }
                    });
        }

        if (numPersonsDisplayed == 0) {
            targetContainer.setVisibility(View.GONE);
            targetDivider.setVisibility(View.GONE); // hide Divider Line
        }
    }

    /**
     * Dropping the bitmap reference lets it be reclaimed once the fragment is gone; System.gc only
     * requests a collection.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        mBlurBitmap = null;
        System.gc();
    }

    private void initViewPagerWithRating(CINMovieRating userRating, CINMovieRating averageRating) {
        // The rating pages are nested fragments, so the adapter uses the child fragment manager.
        // The indicator is attached after the adapter is set because it reads the pager's adapter.
        mViewPager.setAdapter(new CINMovieDetailRatingPagerAdapter(getChildFragmentManager(), userRating, averageRating));
        mViewPagerIndicator.setViewPager(mViewPager);
    }

    /**
     * Must be called before the view is created. The movie feeds every text field, the person
     * lists, the rating ids and the title.
     */
    public void setData(CINMovie movie) {
        mMovie = movie;
    }

    /**
     * Only takes effect if set before onCreateView, because the background image is assigned
     * nowhere else.
     */
    public void setBlur(Bitmap blurBitmap) {
        mBlurBitmap = blurBitmap;
    }

    // CINAbstractFragment methods
    @Override public boolean canBeOverlaid() { return true; }
    @Override public boolean invalidateOptionsMenu() { return true; }
    /**
     * Inflates the detail menu. Its info action pops the top fragment, which closes this detail
     * view, and reports the click as handled.
     */
    @Override public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.movie_detail_menu, menu);

        MenuItem item = menu.findItem(R.id.action_info);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CINApplication.getFragmentManager().popFragment();
                return true;
            }
        });

        return true;
    }

    @Override public String getTitle() {
        // Depends on setData having been called, since the title is the movie's name.
        return mMovie.getName();
    }
    @Override public Integer getToolbarBackgroundColor() { return getResources().getColor(R.color.talraro_pink_dark); }
    @Override public Integer getToolbarIconColor() { return getResources().getColor(R.color.white); }
    @Override public Integer getToolbarActionColor() { return CINResources.getColorResource(R.color.talraro_background_gradient_pink_start); }
    @Override public boolean hideSoftKeyboardOnInit() { return true; } // avoid showing the keyboard
}
