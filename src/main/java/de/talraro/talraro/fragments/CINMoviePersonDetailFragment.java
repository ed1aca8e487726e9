/*
 * Shows a person's photo and biography in a parallax scroll view, and supplies menu and toolbar
 * settings to the shared fragment base. setPerson must be called before onCreateView and getTitle,
 * because both read mPerson without a null check. Glide loads the photo into a square ImageView as
 * wide as the screen.
 */
package de.talraro.talraro.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINPerson;
import de.talraro.talraro.util.CINDateUtil;

public class CINMoviePersonDetailFragment extends CINAbstractFragment {

    private CINPerson mPerson;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps mPerson across configuration changes, because it is not
        // saved in a Bundle.
        setRetainInstance(true);

        ParallaxScrollView v = (ParallaxScrollView) inflater.inflate(R.layout.layout_movie_detail_person_fragment, null);
        v.setBackgroundColor(getResources().getColor(R.color.black));
        ImageView personIv = (ImageView) v.findViewById(R.id.layout_movie_detail_person_fragment_imageview);
        TextView biography = (TextView) v.findViewById(R.id.layout_movie_detail_person_fragment_biography);

        Point screenSize = CINApplication.getScreenSize();
        // Width and height both take the screen width, so on a 1080-pixel-wide screen the image
        // area is 1080 by 1080.
        personIv.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x, screenSize.x));

        // A null or empty biography leaves the text view with the layout's default text.
        if (mPerson.getBiography() != null && mPerson.getBiography().length() > 0) {
            biography.setText(mPerson.getBiography());
        }

        // Passing the fragment to Glide ties the load to this fragment's lifecycle.
        Glide.with(this)
                .load(mPerson.getImageURLLarge())
                .into(personIv);

        return v;
    }

    public void setPerson(CINPerson person) {
        mPerson = person;
    }

    @Override
    public boolean canBeOverlaid() {
        return false;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        // An empty-action menu is inflated so that no toolbar buttons appear for this screen.
        inflater.inflate(R.menu.no_buttons_options_menu, menu);
        return true;
    }

    @Override
    public String getTitle() {
        // Builds the title from the name, a single space, then whatever age string CINDateUtil
        // derives from the birthday.
        return mPerson.getName() + " " + CINDateUtil.getAgeStringFromBirthday(mPerson.getBirthday());
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return getResources().getColor(R.color.talraro_toolbar_color_portrait);
    }

    @Override
    public Integer getToolbarIconColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public Integer getToolbarActionColor() {
        return null;
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }
}
