package de.talraro.talraro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;

import de.talraro.talraro.BuyTicketListener;
import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINProgressManager;
import de.talraro.talraro.CINTicketsManager;
import de.talraro.talraro.CINWebViewActivity;
import de.talraro.talraro.ClientTokenListener;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINPaymentApiClient;
import de.talraro.talraro.model.CINAllocateSeats;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINPaymentInfoDataContainer;
import de.talraro.talraro.util.CINFacebookUtil;
import de.talraro.talraro.util.CINSpanableUtil;
import de.talraro.talraro.util.CurrencyUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.EventBusMessages.CINVoucherMessageEvent;
import de.talraro.talraro.util.LoginUtil;
import de.talraro.talraro.util.PaymentUtil;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

/**
 * This class represents the pay ticket screen.
 */
public class CINTicketBuyFragment extends CINAbstractFragment implements TextWatcher {

    private static int STOP_PROGRESS_VALUE = 90;
    private static int PROGRESS_DURATION = 90000;

    /**
     * Button to have the option to cancel ticket pay flow and have access to the previous screen
     */
    @Bind(R.id.fragment_ticket_buy_cancel_button)
    TextView cancelButton;

    /**
     * The corresponding cinema for which the tickets will be bought
     */
    private CINCinema cinema;

    /**
     * The screening date of the selected movie
     */
    private String screeningDate;

    /**
     * The screening time of the selected movie
     */
    private String screeningTime;

    /**
     * The name of the selected movie
     */
    private String movie;

    /**
     * The selected voucher code
     */
    @Bind(R.id.fragment_ticket_buy_redeem_voucher_code)
    TextView voucherCode;

    /**
     * The selected voucher amount value
     */
    @Bind(R.id.fragment_ticket_buy_payment_method_redeem_voucher)
    TextView voucherAmount;

    @Bind(R.id.completeProgress)
    RelativeLayout completeProgress;

    /**
     * the fee info for the selected allocate tickets
     */
    @Bind(R.id.fragment_ticket_buy_tickets_fee)
    TextView feeView;

    /**
     * The tickets count info
     */
    @Bind(R.id.fragment_ticket_buy_tickets_count)
    TextView ticketsCountView;

    /**
     * The entire info about the allocate seats
     */
    private CINAllocateSeats allocateSeats;

    /**
     * The concret price for the selected tickets
     */
    @Bind(R.id.fragment_ticket_buy_tickets_price)
    TextView ticketsPriceView;

    /**
     * The service fee which the user have to pay, it is added to the tickets price
     */
    @Bind(R.id.fragment_ticket_buy_service_fee_value)
    TextView serviceFeeView;

    /**
     * The total amount including the tickets price and the service price
     */
    @Bind(R.id.fragment_ticket_buy_total_price_value)
    TextView totalPriceView;

    /**
     * The corresponding container to be able to buy the tickets
     */
    @Bind(R.id.fragment_ticket_buy_book_button_container)
    RelativeLayout bookContainer;

    /**
     * The corresponding footer section
     */
    @Bind(R.id.fragment_ticket_buy_tickets_footer)
    LinearLayout footer;

    /**
     * The corresponding cinema view
     */
    @Bind(R.id.fragment_ticket_buy_cinema)
    TextView cinemaView;

    /**
     * The corresponding screening date view
     */
    @Bind(R.id.fragment_ticket_buy_date)
    TextView dateView;

    /**
     * The corresponding screening time view
     */
    @Bind(R.id.fragment_ticket_buy_time)
    TextView timeView;

    /**
     * The specific progress manager to be able to control the progress view
     */
    private CINProgressManager progressManager;

    /**
     * The button to be able to pay the tickets
     */
    @Bind(R.id.fragment_ticket_buy_book_button)
    RelativeLayout bookButton;

    /**
     * The container with the login options, shown while the user is not logged in
     */
    @Bind(R.id.fragment_ticket_buy_login_container)
    RelativeLayout loginContainer;

    /**
     * The scroll view to be able to scroll the entire layout
     */
    @Bind(R.id.layout_user_ticket_buy_scrollView)
    ScrollView scrollView;

    /**
     * Button to be able to login with a standard talraro user
     */
    @Bind(R.id.fragment_ticket_buy_login_button)
    RelativeLayout loginButton;

    /**
     * Button to be able to sign in with facebook.
     * This is a hidden button from the FB sdk which will be simulated if the custom button from Talraro is touched.
     */
    @Bind(R.id.fragment_ticket_buy_facebook_button)
    LoginButton facebookButton;

    /**
     * The custom facebook button from Talraro design.
     */
    @Bind(R.id.fragment_ticket_buy_facebook_button_custom)
    RelativeLayout facebookButtonCustom;

    /**
     * The selected payment method info. The corresponding info will be held after the user selected the corresponding one from the list
     */
    @Bind(R.id.fragment_ticket_buy_payment_method_select)
    TextView paymentMethodTitle;

    /**
     * The official privacy info
     */
    @Bind(R.id.fragment_ticket_buy_privacy_policy)
    TextView privacyInfoView;

    /**
     * The progressbar shown while the facebook token is checked
     */
    @Bind(R.id.fragment_ticket_buy_progressbar)
    ProgressBar mProgressBar;

    /**
     * The "open payment method selection list" action container
     */
    @Bind(R.id.fragment_ticket_buy_payment_method_action)
    RelativeLayout paymentAction;

    /**
     * The "open redeem voucher dialog" action container
     */
    @Bind(R.id.fragment_ticket_buy_payment_method_redeem_action)
    RelativeLayout redeemAction;

    /**
     * The internal selected payment method object
     */
    private PaymentMethodNonce nonce;

    /**
     * The image view that holds the bluredBitmap background
     */
    @Bind(R.id.layout_ticket_buy_fragment_background_image_view)
    ImageView bluredBackground;

    /**
     * The facebook callback manager of this fragment
     */
    private CallbackManager callbackManager;

    /**
     * The button progress bar loader
     */
    @Bind(R.id.fragment_ticket_buy_progressbar_button)
    ProgressBar mProgressBarButton;

    /**
     * The redeemed voucher amount. By default is 0, till the user has selected a voucher code, the type is float
     * because it is possible to have decimal values.
     */
    private float redeemedVoucherAmount = 0.0f;

    /**
     * The factory object method which will instantiate a new ticket buy fragment object
     *
     * @param cinema          The corresponding cinema holded in the object
     * @param screeningDate   The corresponding screening date holded in the object
     * @param screeningTime   The corresponding screening time holded in the object
     * @param allocateSeats   The entire info about the selected tickets object
     * @param ticketsCount    The total ticketCount about the selected tickets
     * @param movie           The corresponding movie name holded in the object
     * @param bluredBitmap    The corresponding background view to be able to blur the entire background board
     * @return                The new instantiated ticket buy fragment object
     */
    public static CINTicketBuyFragment newInstance(CINCinema cinema, String screeningDate, String screeningTime, CINAllocateSeats allocateSeats, int ticketsCount, String movie, Bitmap bluredBitmap) {
        CINTicketBuyFragment ticketBuyFragment = new CINTicketBuyFragment();
        ticketBuyFragment.cinema = cinema;
        ticketBuyFragment.screeningDate = screeningDate;
        ticketBuyFragment.screeningTime = screeningTime;
        ticketBuyFragment.ticketsCount = ticketsCount;
        ticketBuyFragment.movie = movie;
        ticketBuyFragment.bluredBitmap = bluredBitmap;
        ticketBuyFragment.allocateSeats = allocateSeats;

        return ticketBuyFragment;
    }

    /**
     * The bluredBitmap background
     */
    private Bitmap bluredBitmap;

    /**
     * The selected tickets counts
     */
    private int ticketsCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        // The retained fragment makes its view again (turning the device) without onDestroy, which unregisters it
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        callbackManager = CallbackManager.Factory.create();

        View v = inflater.inflate(R.layout.layout_user_ticket_buy, null);
        ButterKnife.bind(this, v);

        progressManager = new CINProgressManager(completeProgress, CINResources.getStringResource(R.string.custom_progress_buy_ticket_title));

        checkFacebookTokenIfNeeded();

        if (bluredBitmap != null) {
            bluredBackground.setImageBitmap(bluredBitmap);
        } else {
            bluredBackground.setBackgroundResource(R.color.black);
        }

        return v;
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }

    @Override
    public String getTitle() {
        return movie;
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return CINResources.getColorResource(R.color.transparent);
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.cinema_detail_menu, menu);
        menu.findItem(R.id.action_info).setVisible(false);
        return true;
    }

    @Override
    public Integer getToolbarIconColor() {
        return CINResources.getColorResource(R.color.white);
    }

    @Override
    public Integer getToolbarActionColor() {
        return CINResources.getColorResource(R.color.white);
    }

    /**
     * This callback will be triggered after a voucher code has been redeemed and the corresponding voucher code is passed
     */
    public void onEvent(CINVoucherMessageEvent voucherMesageEvent) {
        voucherCode.setText(voucherMesageEvent.getVoucherCode());
        voucherAmount.setText("-" + CurrencyUtil.formatCurrency(voucherMesageEvent.getVoucherAmount()));
        voucherCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        voucherAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        redeemedVoucherAmount = voucherMesageEvent.getVoucherAmount();
        totalPriceView.setText(computeTotalPriceWithVoucher());
    }

    /**
     * This is the default event which has been triggered if:
     * a) In a default user login case the user has successfully signed in, then the kLOGIN_SUCCEED_EVENT callback will be triggered
     * b) In case of selecting the payment method  from th list
     */
    public void onEvent(CINDefaultMessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("kLOGIN_SUCCEED_EVENT_MESSAGE")) {
            initBookContainer();
            PaymentUtil.getClientToken(getActivity(), null);
            ((CINAppMainActivity)getActivity()).updateProfileInfo();
            CINTicketsManager.getInstance().getTickets(null);
            CINTicketsManager.getInstance().startTimer();
        } else if (messageEvent.getMessage().equals("kPAYMENT_METHOD_RECEIVED")) {
            nonce = (PaymentMethodNonce)messageEvent.getObject();
            if (nonce != null) {
                setPaymentMethodTitle(nonce);
            }
        }
    }

    /**
     * If the user is logged in with facebook, makes sure the facebook token has not expired.
     * On an error the screen is refreshed.
     */
    private void checkFacebookTokenIfNeeded() {
        if (CINFacebookUtil.isUserLoggedWithFacebook()) {
            mProgressBar.setVisibility(View.VISIBLE);
            CINFacebookUtil.ensureFacebookTokenNotExpiredIfNeeded(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    CINTicketBuyFragment.this.mProgressBar.setVisibility(View.GONE);
                    if (graphResponse.getError() != null) {
                        onResume();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LoginUtil.isUserLoggedIn()) {
            if (nonce == null) {
                PaymentUtil.getClientToken(getActivity(), new ClientTokenListener() {
                    @Override
                    public void onClientTokenErrorReceived() {
                        CINErrorHandler.getErrorDialog(getActivity(), -200).show();
                        onResume();
                        EventBus.getDefault().post(new CINDefaultMessageEvent("kUSER_LOGOUT_EVENT_MESSAGE", null));
                    }
                });
            }
        }

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bluredBitmap = null;
        System.gc();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean canBeOverlaid() {
        return true;
    }

    /**
     * The method which will set the corresponding selected payment method textview
     *
     * @param nonce   The selected payment method object info
     */
    private void setPaymentMethodTitle(PaymentMethodNonce nonce) {
        if (nonce instanceof PayPalAccountNonce) {
            paymentMethodTitle.setText(getActivity().getResources().getString(R.string.paypal_payment_method_template, ((PayPalAccountNonce) nonce).getEmail()));
        } else {
            paymentMethodTitle.setText(nonce.getTypeLabel());
        }
    }

    /**
     * This method will inilialize the ticket buy screen fragment
     */
    private void initView() {
        ticketsCountView.setText(getActivity().getResources().getString(ticketsCount > 1 ? R.string.layout_ticket_buy_tickets_count_template_multiple : R.string.layout_ticket_buy_tickets_count_template, ticketsCount));
        feeView.setText(getActivity().getString(R.string.layout_ticket_buy_fee_tamplate, CurrencyUtil.formatCurrency(allocateSeats.getTicketInfoDataContainer()!= null ? allocateSeats.getTicketInfoDataContainer().getPresaleAmount() : 0)));
        ticketsPriceView.setText(CurrencyUtil.formatCurrency((allocateSeats.getTicketInfoDataContainer() != null ? allocateSeats.getTicketInfoDataContainer().getFullAmount() : 0) - (allocateSeats.getTicketInfoDataContainer() != null ? allocateSeats.getTicketInfoDataContainer().getTalraroServiceAmount() : 0)));
        serviceFeeView.setText(CurrencyUtil.formatCurrency((allocateSeats.getTicketInfoDataContainer() != null ? allocateSeats.getTicketInfoDataContainer().getTalraroServiceAmount() : 0)));

        totalPriceView.setText(computeTotalPriceWithVoucher());

        cinemaView.setText(cinema.getName());
        dateView.setText(screeningDate);
        timeView.setText(screeningTime);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.isUserLoggedIn()) {
                    CINEventsTracker.getInstance().trackLoginEventCancelWithMovie(movie, cinema.getName(), screeningDate, screeningTime);
                } else {
                    CINEventsTracker.getInstance().trackPayTicketEventCancelWithUser(CINFacebookUtil.isUserLoggedWithFacebook() ? SignInPreference.getFacebookEmail() : SignInPreference.getUserName(), movie, cinema.getName(), screeningDate, screeningTime);
                }

                getActivity().onBackPressed();
            }
        });

        if (!LoginUtil.isUserLoggedIn()) {
            privacyInfoView.setVisibility(View.GONE);
            redeemAction.setVisibility(View.GONE);
            bookContainer.setVisibility(View.GONE);
            paymentAction.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footer.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.fragment_ticket_buy_login_container);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CINEventsTracker.getInstance().trackLoginEventEmailWithMovie(movie, cinema.getName(), screeningDate, screeningTime);
                    CINApplication.getFragmentManager().pushFragment(CINTicketBuySignInFragment.newInstance(bluredBitmap));
                }
            });

            facebookButtonCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    facebookButton.performClick();
                }
            });
            facebookButton.setReadPermissions("public_profile");
            facebookButton.setReadPermissions("email");
            facebookButton.setFragment(this);
            facebookButton.registerCallback(callbackManager, CINFacebookUtil.getFacebookCallback(getActivity(), new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    CINEventsTracker.getInstance().trackLoginEventFacebookWithMovie(movie, cinema.getName(), screeningDate, screeningTime);

                    CINFacebookUtil.saveFacebookAccountInfo(response);

                    initBookContainer();
                    PaymentUtil.getClientToken(getActivity(), null);
                }
            }));
        } else {
            initBookContainer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            return super.onOptionsItemSelected(item);
        } else {
            if (completeProgress.getVisibility() != View.VISIBLE) {
                CINApplication.getFragmentManager().popFragment();
            }
        }
        return true;
    }

    /**
     * Compute the total price, if a voucher has been selected, then the new total price will be updated with the given redeemed amount
     *
     * @return    The new calculated total amount as string
     */
    private String computeTotalPriceWithVoucher() {
        float total = (allocateSeats.getTicketInfoDataContainer() != null ? allocateSeats.getTicketInfoDataContainer().getFullAmount() : 0) - redeemedVoucherAmount;
        if (total < 0.0f) {
            total = 0.0f;
        }

        return CurrencyUtil.formatCurrency(total);
    }

    /**
     * This method will initialize the book container and all the corresponding views
     */
    private void initBookContainer() {
        loginContainer.setVisibility(View.GONE);
        bookContainer.setVisibility(View.VISIBLE);
        privacyInfoView.setVisibility(View.VISIBLE);
        redeemAction.setVisibility(View.VISIBLE);
        paymentAction.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.fragment_ticket_buy_book_button_container);

        Spannable ss = CINSpanableUtil.getSpannablePolicys(CINResources.getStringResource(R.string.layout_ticket_buy_privacy_terms), new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), CINWebViewActivity.class);
                intent.putExtra("kINTENT_WEBVIEW_URL", cinema.getAgbUrl());
                intent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_terms_and_conditions));
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), CINWebViewActivity.class);
                intent.putExtra("kINTENT_WEBVIEW_URL", cinema.getDataSecurityUrl());
                intent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_datenschutz));
                startActivity(intent);
            }
        });

        privacyInfoView.setMovementMethod(new LinkMovementMethod());
        privacyInfoView.setText(ss);

        paymentAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentUtil.isClientTokenReceived()) {
                    PaymentRequest paymentRequest = new PaymentRequest()
                            .clientToken(SignInPreference.getClientToken());
                    startActivityForResult(paymentRequest.getIntent(getActivity()), 1);
                }
            }
        });

        redeemAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CINApplication.getFragmentManager().pushFragment(CINRedeemVoucherFragment.newInstance(allocateSeats.getBookingTransactionId()));
            }
        });

        paymentMethodTitle.addTextChangedListener(this);

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nonce != null) {
                    CINApplication.getFragmentManager().disableToolbarIcon();
                    CINApplication.getFragmentManager().hideToolbarTitle();
                    scrollView.setVisibility(View.INVISIBLE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    completeProgress.setVisibility(View.VISIBLE);

                    progressManager.showProgress(STOP_PROGRESS_VALUE, PROGRESS_DURATION);

                    final String fullAmountToPass = String.valueOf(allocateSeats.getTicketInfoDataContainer() != null ? allocateSeats.getTicketInfoDataContainer().getFullAmount() : 0);

                    CINEventsTracker.getInstance().trackPayTicketEventPayWithUser(CINFacebookUtil.isUserLoggedWithFacebook() ? SignInPreference.getFacebookEmail() : SignInPreference.getUserName(), String.valueOf(ticketsCount), getVoucherCode(), fullAmountToPass, movie, cinema.getName(), screeningDate, screeningTime);
                    CINApplication.setPushNotificationsIsActive(false);
                    CINPaymentApiClient.buyTicketsWithTransactionId(allocateSeats.getBookingTransactionId(), fullAmountToPass, nonce.getNonce(), getVoucherCode(), new CINPaymentApiClient.BuyTicketsAPIClientCallback() {
                        @Override
                        public void onBuyTicketsCallbackReceived(final CINPaymentInfoDataContainer data) {
                            if (data != null) {
                                CINTicketsManager.getInstance().saveBookingInfo(allocateSeats.getBookingTransactionId(), data, new BuyTicketListener() {
                                    @Override
                                    public void onTicketBought() {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        progressManager.completeProgress(true, true, new CINProgressManager.ProgressCompleteListener() {
                                            @Override
                                            public void onProgressComplete() {
                                                CINApplication.getFragmentManager().buyTicketAction(CINTicketBuyFragment.this);
                                            }
                                        });
                                    }
                                });
                            } else {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                progressManager.completeProgress(true, false, new CINProgressManager.ProgressCompleteListener() {
                                    @Override
                                    public void onProgressComplete() {
                                        CINApplication.getFragmentManager().popFragment();
                                    }
                                });
                            }
                            CINApplication.setPushNotificationsIsActive(true);
                        }
                    }, new CINPaymentApiClient.ErrorBuyTicktesCallback() {
                        @Override
                        public void onBuyTicketsErrorReceived(int errorCode) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            progressManager.completeProgress(true, false, errorCode, new CINProgressManager.ProgressCompleteListener() {
                                @Override
                                public void onProgressComplete() {
                                    CINApplication.getFragmentManager().popFragment();
                                }
                            });
                            CINApplication.setPushNotificationsIsActive(true);
                        }
                    });
                } else {
                    CINErrorHandler.getErrorDialog(getActivity(), -300).show();
                }
            }
        });
    }

    /**
     * Get the corresponding selected voucher code
     *
     * @return    The voucher code as string
     */
    private String getVoucherCode() {
        return voucherCode.getText().length() != 0 ? voucherCode.getText().toString() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    nonce = paymentMethodNonce;

                    if (paymentMethodNonce != null) {
                        setPaymentMethodTitle(paymentMethodNonce);
                    }
                    break;
            }

            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        bookButton.setAlpha(1.0f);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
