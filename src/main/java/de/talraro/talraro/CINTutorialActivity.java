/*
 * Shows a swipeable tutorial of four images with a circle page indicator. The Next button moves
 * one page forward; on the last page it, like the close icon, opens the main activity and finishes
 * this one. Selecting a page switches the button label between "next" and "let us go".
 */
package de.talraro.talraro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import de.talraro.talraro.util.ui.CINResources;

public class CINTutorialActivity extends AppCompatActivity {
    /**
     * These fields are package-private because the generated ViewBinder in the same package
     * assigns them.
     */
    @Bind(R.id.activity_tutorial_view_pager)
    ViewPager viewPager;
    @Bind(R.id.activity_tutorial_next_button)
    Button nextButton;
    @Bind(R.id.activity_tutorial_clear_button)
    ImageView clearButton;
    @Bind(R.id.activity_tutorial_pager_indicator)
    CirclePageIndicator circlePageIndicator;

    private TutorialPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        // This array sets the page count and both last-page checks, so adding an image adds a
        // page.
        final int[] resources = {R.drawable.tut_1, R.drawable.tut_2, R.drawable.tut_3, R.drawable.tut_4};
        pagerAdapter = new TutorialPagerAdapter(this, resources);
        viewPager.setAdapter(pagerAdapter);
        circlePageIndicator.setViewPager(viewPager);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();
                // With four images, the last index is 3.
                if (currentPage == resources.length - 1) {
                    startMainActivity();
                } else {
                     currentPage++;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The label changes only when a page is selected; until then the button keeps the
                // text set in its layout.
                if(position == resources.length-1){
                    nextButton.setText(CINResources.getStringResource(R.string.activity_tutorial_next_button_title_let_us_go));
                } else {
                    nextButton.setText(CINResources.getStringResource(R.string.activity_tutorial_next_button_title_next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void startMainActivity() {
        Intent intent = new Intent(CINTutorialActivity.this, CINAppMainActivity.class);
        startActivity(intent);
        // Finishing removes the tutorial from the back stack, so Back does not return to it.
        finish();
    }

    private class TutorialPagerAdapter extends PagerAdapter {
        private int[] resources;
        private LayoutInflater mLayoutInflater;

        public TutorialPagerAdapter(Context context, int[] resources) {
            this.resources = resources;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return resources.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand; the view itself is returned as the
            // page's key object.
            View itemView = mLayoutInflater.inflate(R.layout.activity_tutorial_view_pager_item, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.tutorial_viewpager_item);
            imageView.setImageResource(resources[position]);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the page layout's root to be a LinearLayout; any other root throws
            // ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
