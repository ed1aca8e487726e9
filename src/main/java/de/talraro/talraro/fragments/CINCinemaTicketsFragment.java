/*
 * Shows the ticket screen for one screening group at one cinema: the poster, an optional trailer
 * button, the age and format icons, the cinema name, and two linked pagers in which choosing a
 * date rebuilds the time pager. setData must be called before the view is created, because
 * initView reads mScreeningGroup and mCinema at once. Tapping the booking row sends a logged-out
 * user to a sign-in fragment. A login message arriving over EventBus then re-runs that click
 * through handleSuccessLogin. A logged-in user at an e-ticket cinema gets the seat booking
 * fragment for the screening whose start matches the time page on screen. The instance is retained
 * across view re-creation, registers on EventBus in onCreateView and unregisters in onDestroy.
 */
package de.talraro.talraro.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINImageViewActivity;
import de.talraro.talraro.CINTicketsManager;
import de.talraro.talraro.CINYouTubeActivity;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.LoginUtil;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.util.Iterator;

public class CINCinemaTicketsFragment extends CINAbstractFragment {
  /**
   * Holds the capture last handed to the sign-in fragment; onDestroy drops it.
   */
  private Bitmap bluredBitmap;
  /**
   * Set each time deflateOptionsMenu inflates the menu.
   */
  private MenuItem menuInfoBtn;

  // Receives the activity results of the Facebook login
  private CallbackManager callbackManager;

  // View binding part  -------------
  @Bind(R.id.layout_tickets_big_poster_image_view)
  ImageView mIvMoviePoster;
  @Bind(R.id.layout_tickets_info_icon_age)
  ImageView mIvAgeIcon;

  @Bind(R.id.layout_tickets_info_icon_type_3d)
  ImageView mIvType3dIcon;
  @Bind(R.id.layout_tickets_info_icon_type_omu)
  ImageView mIvTypeOMUIcon;
  @Bind(R.id.layout_tickets_info_icon_type_ov)
  ImageView mIvTypeOVIcon;
  @Bind(R.id.layout_tickets_cinema_name)
  TextView mTvCinemaName;
  @Bind(R.id.layout_tickets_icon_ticket_info)
  ImageButton mButtonTicketInfo;
  @Bind(R.id.layout_tickets_big_poster_image_view_playbutton)
  ImageButton mButtonPlayVideo;
  @Bind(R.id.layout_tickets_viewPagerDate)
  ViewPager mViewPagerDate;
  @Bind(R.id.layout_tickets_viewPagerTime)
  ViewPager mViewPagerTime;
  @Bind(R.id.layout_cinema_detail_top_divider)
  View mTopDivider;
  @Bind(R.id.layout_tickets_bottom_inforow_tickets)
  RelativeLayout bookTickets;
  @Bind(R.id.layout_tickets_buy_text)
  TextView bookTicketText;
  // View binding part  -------------
  private CINCinema mCinema;
  /**
   * Set only through setData, together with mCinema; both must be non-null before onCreateView, as
   * initView dereferences them at once.
   */
  private CINScreeningGroup mScreeningGroup;
  /**
   * Replaced with a new adapter whenever a date page is selected; the booking click always reads
   * whichever adapter is current.
   */
  private CINDateTimePickerAdapter mAdapterTime;
  private CINDateTimePickerAdapter mAdapterDate;
  /**
   * ViewPager keeps this many pages alive on each side of the current one, so for any realistic
   * count no picker page is destroyed and rebuilt while scrolling.
   */
  private static final int kOFFSCREEN_PAGE_LIMIT_UNLIMITED = 1000;
  /**
   * Page margins are in dp and negative, so neighbouring pages overlap and stay partly visible.
   * The set is chosen by screen width: at 480 px the date pager gets -120 dp, and at 720 px it
   * gets -150 dp. Both time values are -276, so width makes no difference there.
   */
  private static final int kDATEPICKER_PAGE_MARGIN_LDPI = -120;
  private static final int kDATEPICKER_PAGE_MARGIN_HDPI = -150;
  private static final int kTIMEPICKER_PAGE_MARGIN_LDPI = -276;
  private static final int kTIMEPICKER_PAGE_MARGIN_HDPI = -276;

  // -------------------------------------------------------------------
  // View Life Cycle
  // -------------------------------------------------------------------

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Keeps this instance, with its mCinema, mScreeningGroup and adapters, across configuration
    // changes; only the view is built again.
    this.setRetainInstance(true);

    //********** EVENTBUS START
    // The retained fragment makes its view again (turning the device) without onDestroy, which unregisters it
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    //********** EVENTBUS END

    //******************** Facebook login start
    this.callbackManager = CallbackManager.Factory.create();
    // ******************** Facebook login end

    View rootView = inflater.inflate(R.layout.layout_cinema_detail_tickets_fragment, null);

    //********** BUTTERKNIFE START
    ButterKnife.bind(this, rootView);
    //********** BUTTERKNIFE END

    // Consume all touches so they don't reach the views below this fragment
    rootView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });

    // Must follow ButterKnife.bind, because initView writes straight into the bound views.
    initView();

    return rootView;
  }

  // -------------------------------------------------------------------
  // * eventbus
  // -------------------------------------------------------------------
  public void onEvent(CINDefaultMessageEvent pDefaultMessageEvent) {
    // The login message is acted on here only when the top fragment is not a CINTicketBuyFragment
    // and the text equals kLOGIN_SUCCEED_EVENT_MESSAGE. The booking click is replayed first, then
    // the profile is updated and the tickets are fetched and their timer started.
    Fragment curFragTicketBuy = CINApplication.getFragmentManager().getTopFragment();
    if (!(curFragTicketBuy instanceof CINTicketBuyFragment) && pDefaultMessageEvent.getMessage().equals("kLOGIN_SUCCEED_EVENT_MESSAGE")) {
      handleSuccessLogin();
      CINAppMainActivity.class.cast(getActivity()).updateProfileInfo();
      CINTicketsManager.getInstance().getTickets(null);
      CINTicketsManager.getInstance().startTimer();
    }
  }

  // -------------------------------------------------------------------
  // * private methods
  // -------------------------------------------------------------------
  private void initView() {
    // Final so the poster click listener below can reuse the same URL for the full-screen image.
    final String posterURL = mScreeningGroup.getMovieObject().getMovieBulk().getImageURLUltra();
    Glide.with(this).load(posterURL).into(mIvMoviePoster);

    final String youtubeId = mScreeningGroup.getMovieObject().getMovieBulk().getYoutubeVideoId();
    // The trailer button is made visible and wired only for a non-null, non-empty id; otherwise
    // its visibility stays as the layout sets it.
    if (youtubeId != null && youtubeId.length() > 0) {
      mButtonPlayVideo.setVisibility(View.VISIBLE);
      mButtonPlayVideo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CINEventsTracker.getInstance().trackBuyTicketEventViewTrailerWithMovie(mScreeningGroup.getMovieObject().getName(),
              mScreeningGroup.getMovieObject().getMovieBulk().getGenresAndActorsStringWithMaxActors(2));

          Intent youTubeActivity = new Intent(CINApplication.getContext(), CINYouTubeActivity.class);
          youTubeActivity.putExtra("kINTENT_YOUTUBE", youtubeId);
          startActivity(youTubeActivity);
        }
      });
    }

    mIvAgeIcon.setImageDrawable(mScreeningGroup.getMovieObject().getMovieBulk().getFSKDrawable());

    mTvCinemaName.setText(mCinema.getName());
    // The date pager must be built first: initTimeViewPager reads mAdapterDate for the date at
    // position 0.
    initDateViewPager();
    initTimeViewPager();
    initMovieTypeIcons();

    // INVISIBLE rather than GONE, so the row keeps its space in the layout when the cinema has no
    // e-tickets.
    bookTickets.setVisibility(mCinema.iseTicket() ? View.VISIBLE : View.INVISIBLE);

    mButtonTicketInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CINCinemaContactFragment newFrag = new CINCinemaContactFragment();
        newFrag.setData(mCinema);
        CINApplication.getFragmentManager().pushFragment(newFrag);
      }
    });

    mIvMoviePoster.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent myIntent = new Intent(CINApplication.getContext(), CINImageViewActivity.class);
        myIntent.putExtra("kINTENT_IMAGEURL", posterURL);
        startActivity(myIntent);
      }
    });

    initBookTicketButton();
  }

  /**
   * Installs the booking click listener; handleSuccessLogin calls this again before replaying the
   * click.
   */
  private void initBookTicketButton() {

    bookTickets.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A logged-out user gets the sign-in fragment with a fresh capture, which is also kept in
        // bluredBitmap; nothing else happens on this click.
        if (!LoginUtil.isUserLoggedIn()) {
          bluredBitmap = getBlurredBitmap();
          CINApplication.getFragmentManager().pushFragment(CINTicketBuySignInFragment.newInstance(bluredBitmap));
          return;
        }

        // Without e-tickets the click does nothing. Otherwise the start time of the time page on
        // screen is looked up, and a null result also ends the click.
        if (mCinema.iseTicket()) {
          Number timeObject = mAdapterTime.getStartDateTimeAtPosition(mViewPagerTime.getCurrentItem());
          if (timeObject != null) {
            // getScreening matches by Number.equals, so the adapter's value and getStart() must
            // share a boxed type; a Long 5 does not equal an Integer 5.
            CINScreening screening = getScreening(timeObject);

            CINEventsTracker.getInstance().trackBuyTicketEventBookETicketWithMovie(mScreeningGroup.getMovieObject().getName(), mCinema.getName(),
                CINDateUtil.convertDateToStringLongWithWeekday(screening.getStartAsDateTime()),
                CINDateUtil.convertTimeToStringShort(screening.getStartAsDateTime()));

            // Takes its own new capture through getBlurredBitmap instead of reusing the
            // bluredBitmap field.
            CINSeatsBookingFragment seatsBookingFragment = CINSeatsBookingFragment
                .newInstance(screening.getScreeningId(), mCinema, CINDateUtil.convertDateToStringLongWithWeekday(screening.getStartAsDateTime()),
                    CINDateUtil.convertTimeToStringShort(screening.getStartAsDateTime()), mScreeningGroup.getMovieObject().getName(),
                    getBlurredBitmap());
            CINApplication.getFragmentManager().pushFragment(seatsBookingFragment);
          }
        }
      }
    });
  }

  /**
   * Runs only on real destruction, not on rotation, because the instance is retained; it drops the
   * bitmap reference, asks for garbage collection and leaves EventBus.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    bluredBitmap = null;
    System.gc();

    //********** EVENTBUS START
    EventBus.getDefault().unregister(this);
    //********** EVENTBUS END
  }

  /**
   * Passes every activity result to the Facebook CallbackManager created in onCreateView.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    //********** FACEBOOK LOGIN START
    callbackManager.onActivityResult(requestCode, resultCode, data);
    //********** FACEBOOK LOGIN END
  }

  /**
   * Re-installs the listener and clicks it at once, so the click runs through the logged-in branch
   * if LoginUtil now reports a login.
   */
  private void handleSuccessLogin() {
    initBookTicketButton();
    bookTickets.performClick();
  }

  /**
   * Returns whatever createBlurredBitmap gives, or null if it throws OutOfMemoryError. Callers
   * pass that null straight on to the next fragment.
   */
  private Bitmap getBlurredBitmap() {
    Bitmap bluredBitmap = null;
    // Workaround for OutOfMemoryError
    try {
      bluredBitmap = createBlurredBitmap();
    } catch (OutOfMemoryError e) {
    }
    return bluredBitmap;
  }

  // Return a screening from the Group.
  private CINScreening getScreening(Number start) {
    // Returns the first screening whose start equals the given value, or null if none in the group
    // matches.
    CINScreening screening = null;
    for (CINScreening s : mScreeningGroup.getScreenings()) {
      if (s.getStart().equals(start)) {
        screening = s;
        break;
      }
    }
    return screening;
  }

  // *********************************************
  // *** Helper methods
  // *********************************************

  private void initMovieTypeIcons() {
    // When the movie has none of the three formats, each icon becomes INVISIBLE, keeping its
    // space. Otherwise only the missing ones become GONE, so the present icons close up. For a
    // 3D-only movie, OmU and OV are GONE and 3D keeps its layout visibility.
    boolean isHidden = !mScreeningGroup.getMovieObject().isType3d() && !mScreeningGroup.getMovieObject().isTypeOmU() && !mScreeningGroup.getMovieObject()
        .isTypeOF();
    int visibleValue = isHidden ? View.INVISIBLE : View.GONE;
    if (!mScreeningGroup.getMovieObject().isType3d()) {
      mIvType3dIcon.setVisibility(visibleValue);
    }
    if (!mScreeningGroup.getMovieObject().isTypeOmU()) {
      mIvTypeOMUIcon.setVisibility(visibleValue);
    }
    if (!mScreeningGroup.getMovieObject().isTypeOF()) {
      mIvTypeOVIcon.setVisibility(visibleValue);
    }
  }

  // Initialize the first viewpager
  private void initDateViewPager() {
    Point screenPoint = CINApplication.getScreenSize();
    int fullWidth = screenPoint.x;
    // Screen width in pixels; below 500 the LDPI margin is used.
    int pageMargin = fullWidth < 500 ? kDATEPICKER_PAGE_MARGIN_LDPI : kDATEPICKER_PAGE_MARGIN_HDPI;

    // The date-mode adapter gets null as its date; only the time adapters below receive a date.
    mAdapterDate = new CINDateTimePickerAdapter(CINApplication.getContext(), mScreeningGroup, CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_DATE,
        null);

    mViewPagerDate.setAdapter(mAdapterDate);
    // dpToPx converts the negative dp margin to pixels; the int cast drops any fraction.
    mViewPagerDate.setPageMargin((int) (CINResources.dpToPx(pageMargin)));

    mViewPagerDate.setOffscreenPageLimit(kOFFSCREEN_PAGE_LIMIT_UNLIMITED);

    mViewPagerDate.setOnPageChangeListener(mAdapterDateListener);
  }

  // Initialize the second viewpager
  private void initTimeViewPager() {
    Point screenPoint = CINApplication.getScreenSize();
    int fullWidth = screenPoint.x;
    int pageMargin = fullWidth < 500 ? kTIMEPICKER_PAGE_MARGIN_LDPI : kTIMEPICKER_PAGE_MARGIN_HDPI;
    // Starts with the times for the date at position 0, the date pager's first page.
    mAdapterTime = new CINDateTimePickerAdapter(CINApplication.getContext(), mScreeningGroup, CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_TIME,
        mAdapterDate.getDateAtPosition(0));

    mViewPagerTime.setPageMargin((int) (CINResources.dpToPx(pageMargin)));

    mViewPagerTime.setOffscreenPageLimit(kOFFSCREEN_PAGE_LIMIT_UNLIMITED);

    mViewPagerTime.setAdapter(mAdapterTime);
    mViewPagerTime.setOnPageChangeListener(mAdapterTimeListener);
  }

  /**
   * Only page selection matters here: the chosen time page is highlighted in its adapter.
   */
  ViewPager.OnPageChangeListener mAdapterTimeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
      mAdapterTime.highlightItem(position);
    }
  };

  ViewPager.OnPageChangeListener mAdapterDateListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

      // Builds a new time adapter for the chosen date and installs it, so the booking click reads
      // times for that date. The offscreen limit and listener are set again on the pager.
      mAdapterTime = new CINDateTimePickerAdapter(CINApplication.getContext(), mScreeningGroup, CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_TIME,
          mAdapterDate.getDateAtPosition(position));
      mViewPagerTime.setAdapter(mAdapterTime);

      mViewPagerTime.setOffscreenPageLimit(kOFFSCREEN_PAGE_LIMIT_UNLIMITED);

      mViewPagerTime.setOnPageChangeListener(mAdapterTimeListener);

      // The date highlight is set after the time pager has been rebuilt.
      mAdapterDate.highlightItem(position);
    }
  };

  // -------------------------------------------------------------------
  // * overrides
  // -------------------------------------------------------------------

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean canBeOverlaid() {
    return true;
  }

  @Override
  public boolean invalidateOptionsMenu() {
    return true;
  }

  /**
   * Inflates the cinema detail menu and wires its info item to open the movie detail fragment.
   */
  @Override
  public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
    inflater.inflate(R.menu.cinema_detail_menu, menu);
    menuInfoBtn = menu.findItem(R.id.action_info);
    menuInfoBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        CINMovieDetailFragment frag = new CINMovieDetailFragment();
        frag.setData(mScreeningGroup.getMovieObject());

        // Hide the top divider while the blurred background is captured
        mTopDivider.setVisibility(View.GONE);

        frag.setBlur(getBlurredBitmap());

        mTopDivider.setVisibility(View.VISIBLE);
        CINApplication.getFragmentManager().pushFragment(frag);

        // TRACKER - START
        CINEventsTracker.getInstance().trackBuyTicketEventMovieDetailsWithMovie(mScreeningGroup.getMovieObject().getName(),
            mScreeningGroup.getMovieObject().getMovieBulk().getGenresAndActorsStringWithMaxActors(2));
        // TRACKER - END

        return true;
      }
    });
    return true;
  }

  /**
   * Must be called before the fragment's view is created; the fragment keeps the references it is
   * given.
   */
  public void setData(CINScreeningGroup pScreeningGroup, CINCinema pCinema) {
    mScreeningGroup = pScreeningGroup;
    mCinema = pCinema;
  }

  @Override
  public String getTitle() {
    // Falls back to an empty title when the group has no movie object; mScreeningGroup itself must
    // still be set.
    return (mScreeningGroup.getMovieObject() != null) ? mScreeningGroup.getMovieObject().getName() : "";
  }

  @Override
  public Integer getToolbarBackgroundColor() {
    return getResources().getColor(R.color.talraro_color_cinema);
  }

  @Override
  public Integer getToolbarIconColor() {
    return getResources().getColor(R.color.white);
  }

  @Override
  public Integer getToolbarActionColor() {
    return CINResources.getColorResource(R.color.white);
  }

  @Override
  public boolean hideSoftKeyboardOnInit() {
    return true;
  }
}
