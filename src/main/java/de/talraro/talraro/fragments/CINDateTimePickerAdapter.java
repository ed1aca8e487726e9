package de.talraro.talraro.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.ui.CINResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * ViewPager Adapter for picking a screening date or time.
 */
public class CINDateTimePickerAdapter extends PagerAdapter {
    private static final int kSELECTED_TEXT_SIZE_SP = 14;
    private static final int kUNSELECTED_TEXT_SIZE_SP = 12;

    private static final float kSELECTED_ALPHA = 1.0f;
    private static final float kUNSELECTED_ALPHA = 0.5f;

    private static final int kSHORTER_DATE_THRESHOLD_WIDTH_DP = 180;


    /**
     * The adapter can either be in date view pager mode or time view pager mode
     */
    public enum ViewPagerMode {
        VIEW_PAGER_MODE_DATE, VIEW_PAGER_MODE_TIME
    }

    private String mSelectedDate;

    private ViewPagerMode mViewPagerMode;
    private Map<String, List<CINScreening>> mScreeningsGroupedByDate;
    private Context mContext;
    private List<String> mDates;
    private Map<Integer, TextView> mTextViews;

    private TextView mMeasueTextView;

    public CINDateTimePickerAdapter(Context context, CINScreeningGroup screeningGroup, ViewPagerMode viewPagerMode,
                                    String selectedDate) {
        mContext = context;
        mViewPagerMode = viewPagerMode;
        mSelectedDate = selectedDate;
        mTextViews = new HashMap<>();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A TextView used for checking the width of the ellipsized dates
        mMeasueTextView = (TextView) inflater.inflate(R.layout.layout_textview_viewpager_item_measure, null);

        if (screeningGroup != null && screeningGroup.getScreenings() != null) {
            groupScreenings(screeningGroup);
        }
    }

    /**
     * Returns the screening date at the specified position.
     * 
     * @param positon - The position to query.
     * @return The date string, or an empty string if the position is out of bounds.
     */
    public String getDateAtPosition(int positon) {
        if (mDates == null || positon >= mDates.size()) {
            CINApplication.logger.e("getDateAtPosition Index out of bounds error");
            return "";
        }

        return mDates.get(positon);
    }

    /**
     * Returns the start time for the screening at the specified position of the selected date.
     * 
     * @param position - The position to query.
     * @return The start of the screening, or null if there is none.
     */
    public Number getStartDateTimeAtPosition(int position) {
        Number dateTime = null;

        if (mScreeningsGroupedByDate != null && mScreeningsGroupedByDate.size() > 0) {
            List<CINScreening> screenings = mScreeningsGroupedByDate.get(mSelectedDate);

            if (screenings != null && position < screenings.size()) {
                CINScreening screening = screenings.get(position);
                dateTime = screening.getStart();
            }
        }

        return dateTime;
    }

    /**
     * Should be called when the user selects a different date in order to load the associated
     * screenings times for picking a time.
     * 
     * @param date - The date that has been selected.
     */
    public void setSelectedDate(String date) {
        mSelectedDate = date;
        notifyDataSetChanged();
    }

    /**
     * Stores all the screenings grouped by screening date. If the screening is in the past, it
     * won't be displayed.
     */
    private void groupScreenings(CINScreeningGroup screeningGroup) {
        if (screeningGroup.getScreenings().size() == 0) {
            return;
        }

        mScreeningsGroupedByDate = new HashMap<String, List<CINScreening>>();
        mDates = new ArrayList<String>();

        for (CINScreening screening : screeningGroup.getScreenings()) {
            // If the screening is in the past, don't display it.
            if (CINDateUtil.isPast(screening.getStartAsDateTime()))
                continue;

            String startString = CINDateUtil.convertDateToStringLongWithWeekday(screening
                    .getStartAsDateTime());
            List<CINScreening> existingScreenings = mScreeningsGroupedByDate.get(startString);

            if (existingScreenings == null) {
                mDates.add(startString);
                existingScreenings = new ArrayList<CINScreening>();
                mScreeningsGroupedByDate.put(startString, existingScreenings);
            }

            existingScreenings.add(screening);
        }
    }

    /**
     * Highlights the TextView at the specified position. This is done by making the TextView
     * slightly larger and fully opaque and making the other ones slightly smaller and more faded.
     * 
     * @param position - The position to highlight.
     */
    public void highlightItem(int position) {
        // Set all the TextViews to "unselected".
        Collection<TextView> allTextViews = mTextViews.values();
        for (TextView textView : allTextViews) {
            textView.setAlpha(kUNSELECTED_ALPHA);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, kUNSELECTED_TEXT_SIZE_SP);
        }

        // Set the selected TextView.
        TextView highLightTextView = mTextViews.get(position);
        highLightTextView.setAlpha(kSELECTED_ALPHA);
        highLightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, kSELECTED_TEXT_SIZE_SP);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout;
        TextView textView;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = (RelativeLayout) inflater.inflate(R.layout.layout_textview_viewpager_item, null);
        textView = (TextView) layout.findViewById(R.id.textview);

        if (mViewPagerMode == ViewPagerMode.VIEW_PAGER_MODE_DATE)
            CINApplication.logger.i("ViewPager : " + this + "  -> position : " + position);

        // Store the TextView so we can later set the correct font alpha.
        mTextViews.put(position, textView);

        // Styling
        if (position != 0) {
            textView.setAlpha(kUNSELECTED_ALPHA);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, kUNSELECTED_TEXT_SIZE_SP);
        }

        // Set the date on the view.
        if (mViewPagerMode == ViewPagerMode.VIEW_PAGER_MODE_DATE) {
            // Get the correctly ellipsized date string
            String strDate = mDates.get(position);
            strDate = getEllipsizedDate(strDate);
            textView.setText(strDate);
        }
        // Set the time on the view
        else {
            List<CINScreening> screeningsForCurrentDate = mScreeningsGroupedByDate
                    .get(mSelectedDate);
            CINScreening currentScreening = screeningsForCurrentDate.get(position);
            DateTime startDate = currentScreening.getStartAsDateTime();
            textView.setText(CINDateUtil.convertTimeToStringShort(startDate));
        }

        container.addView(layout);

        return layout;
    }

    /**
     * Checks whether this date requires to be ellipsized
     * 
     * @param date - The date to check
     * @return - The date with the longer weekday (ex: Saturday) shortened (ex: Sat)
     */
    private String getEllipsizedDate(String date) {
        String ret = date;
        mMeasueTextView.setText(date);
        if (CINResources.pxToDp(CINResources.measureTextWidth(mMeasueTextView)) > kSHORTER_DATE_THRESHOLD_WIDTH_DP) {
            DateTime dateTime = CINDateUtil.convertStringToDateLongWithWeekday(date);
            ret = CINDateUtil.convertDateToStringEllipsizedWithWeekday(dateTime);
        }
        return ret;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (mViewPagerMode == ViewPagerMode.VIEW_PAGER_MODE_DATE) {
            if (mDates != null) {
                count = mDates.size();
            }
        } else {
            if (mScreeningsGroupedByDate != null) {
                if (mScreeningsGroupedByDate.get(mSelectedDate) != null) {
                    count = mScreeningsGroupedByDate.get(mSelectedDate).size();
                }
            }
        }

        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // the pages show the times of the selected date: rebuild them all when it changes
        return POSITION_NONE;
    }
}
