/*
 * Lets a user sign in with email and password or with Facebook, or turns the same screen into a
 * sign-up form with terms and privacy switches. onCreateView binds the views and calls initView,
 * which wires every listener and swaps the toolbar's back icon for a close icon; each exit path
 * puts the saved icon back. Sign-in and sign-up requests report to onResultReceived. After a
 * sign-up it fetches a payment client token and launches a payment screen, whose result arrives in
 * onActivityResult. Whether signUpContainer is visible tells each method which mode is active.
 */
package de.talraro.talraro.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braintreepayments.api.PaymentRequest;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.CINForgotPasswordActivity;
import de.talraro.talraro.CINWebViewActivity;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINPaymentApiClient;
import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.CINDialogUtil;
import de.talraro.talraro.util.CINFacebookUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

public class CINTicketBuySignInFragment extends CINAbstractFragment implements
        CINUserAPIClient.CINUserAPIClientCallback, TextWatcher
{
	@Bind(R.id.layout_ticket_buy_sign_in_fragment_background_image_view)
	ImageView bluredBackground;

	@Bind(R.id.layout_ticket_buy_sign_in_fragment_email_variant_title)
	TextView emailVariantTitleView;

	@Bind(R.id.layout_ticket_buy_sign_in_sign_in)
	Button loginButton;

	@Bind(R.id.layout_ticket_buy_sign_in_sign_up)
	TextView signUpButton;

	@Bind(R.id.layout_ticket_buy_sign_in_fragment_facebook_button_custom)
	RelativeLayout facebookButtonCustom;

	@Bind(R.id.layout_tickets_facebook_button)
	LoginButton facebookButton;

	@Bind(R.id.layout_ticket_buy_sign_in_email_field)
	EditText emailField;

	@Bind(R.id.layout_ticket_buy_sign_in_password_field)
	EditText passwordField;

	@Bind(R.id.layout_ticket_buy_sign_in_footer_send_button)
	Button sendButton;

	@Bind(R.id.layout_user_ticket_buy_sign_in_sign_up_container)
	LinearLayout signUpContainer;

	@Bind(R.id.layout_ticket_buy_no_account_title)
	TextView noAccountTitleView;

	@Bind(R.id.layout_user_ticket_buy_sign_in_footer_agb_switch)
	SwitchCompat agbSwitch;

	@Bind(R.id.layout_user_ticket_buy_sign_in_footer_privacy_switch)
	SwitchCompat privacySwitch;

	@Bind(R.id.layout_user_ticket_buy_sign_in_footer_agb)
	RelativeLayout agbAction;

	@Bind(R.id.layout_user_ticket_buy_sign_in_footer_privacy)
	RelativeLayout privacyAction;

	@Bind(R.id.user_tickets_buy_sign_in_progress)
	ProgressBar progressBar;

	/**
	 * Bluredbitmap used for background
	 */
	private Bitmap bluredBitmap;

	/**
	 * Facebook Callback Manager
	 */
	private CallbackManager callbackManager;

	/**
	 * Stays empty until the sign-up form is shown; getTitle returns it only while that form is
	 * visible.
	 */
	private String toolbarTitle = "";

	/**
	 * Set only in deflateOptionsMenu, so that method must have run before the sign-up or back
	 * handlers change its visibility.
	 */
	private MenuItem menuItem;

	/**
	 * Backicon which will be removed on this fragment to display a cross
	 * instead
	 */
	private Drawable backNavigationIcon;

	/**
	 * Creates a new instance of a {@link CINTicketBuySignInFragment}
	 *
	 * @param bitmap blurred bitmap shown as background
	 */
	public static CINTicketBuySignInFragment newInstance(final Bitmap bitmap)
	{
		// The bitmap goes into a field and not into the arguments bundle, so it lives only as long
		// as this instance; setRetainInstance in onCreateView keeps the instance across
		// configuration changes.
		CINTicketBuySignInFragment fragment = new CINTicketBuySignInFragment();
		fragment.bluredBitmap = bitmap;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		setRetainInstance(true);
		// The callback manager must exist before initView registers the Facebook callback with it.
		callbackManager = CallbackManager.Factory.create();
		View v = inflater.inflate(R.layout.layout_user_ticket_buy_sign_in, null);
		// Binding fills the @Bind fields from the inflated view, and every view access below
		// depends on it.
		ButterKnife.bind(this, v);
		bluredBackground.setImageBitmap(bluredBitmap);
		initView();
		return v;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		CINVolleyRequest.cancelRequests();
		// The cancelled request's answer never comes: the screen is released for a new try
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// The spinner is hidden for the same reason, so a returning user sees an idle form.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bluredBitmap = null;
		// Dropping the bitmap reference before asking for a collection lets its memory be
		// reclaimed once no view holds it.
		System.gc();
	}

	/**
	 * Initializes the views
	 */
	private void initView()
	{
		// The current icon is saved before it is replaced with the close icon, so every path that
		// leaves the screen or changes mode can restore it.
		backNavigationIcon = ((CINAppMainActivity) getActivity()).getBackButtonIcon();
		((CINAppMainActivity) getActivity()).setBackButtonIcon(CINResources.getDrawable(R.drawable.close));
		// Both fields use this fragment as their watcher; onTextChanged enables the sign-in button
		// only when both fields hold text.
		emailField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The sign-in click leaves touches enabled, unlike the sign-up path, and the
				// spinner stays until onResultReceived hides it.
				progressBar.setVisibility(View.VISIBLE);
				CINAndroidUtil.hideKeyboard(loginButton);
				CINUserAPIClient.signInUser(emailField.getText().toString(),
						passwordField.getText().toString(), CINTicketBuySignInFragment.this);
			}
		});
		// The visible custom layout forwards its click to the Facebook LoginButton, which starts
		// the SDK login flow.
		facebookButtonCustom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				facebookButton.performClick();
			}
		});
		/* Set Facebook Callback Listener */
		facebookButton.setReadPermissions("public_profile");
		facebookButton.setReadPermissions("email");
		// Tying the button to this fragment makes the login result come back through this
		// fragment's onActivityResult, which passes it to callbackManager.
		facebookButton.setFragment(this);
		facebookButton.registerCallback(callbackManager, CINFacebookUtil.getFacebookCallback(getActivity(), new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				((CINAppMainActivity) getActivity()).setBackButtonIcon(backNavigationIcon);
				// When the profile request completes, the account data is saved, the screen is
				// closed and a login-succeeded event is posted on the default EventBus.
				CINFacebookUtil.saveFacebookAccountInfo(response);
				CINApplication.getFragmentManager().popFragment();
				EventBus.getDefault().post(
						new CINDefaultMessageEvent("kLOGIN_SUCCEED_EVENT_MESSAGE", null));
			}
		}));
		signUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				/* Restore the original back navigation icon */
				((CINAppMainActivity) getActivity()).setBackButtonIcon(backNavigationIcon);

				// The email and password fields stay visible and are reused as the sign-up input;
				// only the sign-in controls are hidden.
				CINAndroidUtil.hideKeyboard(signUpButton);
				/* Display signup container */
				signUpContainer.setVisibility(View.VISIBLE);

				/* Hide sign in container */
				loginButton.setVisibility(View.GONE);
				signUpButton.setVisibility(View.GONE);
				facebookButtonCustom.setVisibility(View.GONE);
				emailVariantTitleView.setVisibility(View.INVISIBLE);
				noAccountTitleView.setVisibility(View.GONE);
				// The forgot-password item is hidden in sign-up mode and shown again when
				// onOptionsItemSelected returns to sign-in.
				menuItem.setVisible(false);

				// signUpContainer is already visible at this point, so getTitle now returns this
				// registration title.
				toolbarTitle = CINResources.getStringResource(R.string.registrieren);
				CINApplication.getFragmentManager().setNewTitleOnToolbar(CINTicketBuySignInFragment.this);
				// These listeners are attached on every tap of the sign-up link; setting a new
				// click listener replaces the previous one, so repeated taps still leave one
				// handler per view.
				agbAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent webViewIntent = new Intent(getActivity(), CINWebViewActivity.class);
						webViewIntent.putExtra("kINTENT_WEBVIEW_URL", getResources().getString(R.string.url_termsAndConditions));
						webViewIntent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_terms_and_conditions));
						startActivity(webViewIntent);
					}
				});
				privacyAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent webViewIntent = new Intent(getActivity(), CINWebViewActivity.class);
						webViewIntent.putExtra("kINTENT_WEBVIEW_URL", getResources().getString(R.string.url_datenschutz));
						webViewIntent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_datenschutz));
						startActivity(webViewIntent);
					}
				});
				sendButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Example: with both switches on, email filled and password empty, the
						// first test and the second test both give false, so the tap does nothing.
						// With either switch off, the conditions dialog is shown.
						if (isAllConditionsComplete())
						{
							// Touches are blocked for the whole window until onResultReceived or
							// onStop clears the flag, so the form cannot be sent again while the
							// request runs.
							getActivity().getWindow().setFlags(WindowManager.LayoutParams
												.FLAG_NOT_TOUCHABLE,
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							progressBar.setVisibility(View.VISIBLE);
							CINUserAPIClient.signUpUser(emailField.getText().toString(),
									passwordField.getText().toString(), CINTicketBuySignInFragment.this);
						}
						else if (!isTermsAndPrivacyComplete())
						{
							CINDialogUtil.getConditionsNotCompleteDialog(getActivity(), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									}).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Checks if all fields aren't empty and both switches are active
	 */
	private boolean isAllConditionsComplete()
	{
		// The length checks only reject empty text; a single space counts as filled and is sent as
		// it is.
		return (isTermsAndPrivacyComplete() && emailField.getText().toString().length() > 0
				&& passwordField.getText().toString().length() > 0);
	}

	private boolean isTermsAndPrivacyComplete()
	{
		return (agbSwitch.isChecked() && privacySwitch.isChecked());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A null item is handled as the navigation button: in sign-up mode it returns to the
		// sign-in form, otherwise it closes the screen.
		if (item == null)
		{
			if (signUpContainer.getVisibility() == View.VISIBLE)
			{
				((CINAppMainActivity) getActivity()).setBackButtonIcon(CINResources.getDrawable(R.drawable.close));
				CINAndroidUtil.hideKeyboard(signUpButton);
				signUpContainer.setVisibility(View.GONE);

				/* Show sign in container */
				loginButton.setVisibility(View.VISIBLE);
				signUpButton.setVisibility(View.VISIBLE);
				facebookButtonCustom.setVisibility(View.VISIBLE);
				emailVariantTitleView.setVisibility(View.VISIBLE);
				noAccountTitleView.setVisibility(View.VISIBLE);
				menuItem.setVisible(true);
				// toolbarTitle still holds the registration text, but getTitle returns an empty
				// title now that the container is gone.
				CINApplication.getFragmentManager().setNewTitleOnToolbar(this);
			}
			else
			{
				((CINAppMainActivity) getActivity()).setBackButtonIcon(backNavigationIcon);
				CINApplication.getFragmentManager().popFragment();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean canBeOverlaid()
	{
		return true;
	}

	@Override
	public boolean invalidateOptionsMenu()
	{
		return true;
	}

	@Override
	public boolean deflateOptionsMenu(final MenuInflater inflater, final Menu menu)
	{
		// The cinema detail menu is reused, and its info item is retitled as the forgot-password
		// action.
		inflater.inflate(R.menu.cinema_detail_menu, menu);
		menuItem = menu.findItem(R.id.action_info);
		menuItem.setTitle(R.string.layout_ticket_buy_sign_in_forgot_password);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(final MenuItem item)
			{
				Intent intent = new Intent(getActivity(), CINForgotPasswordActivity.class);
				startActivity(intent);

				return true;
			}
		});
		return true;
	}

	@Override
	public String getTitle()
	{
		// The null check covers calls made before ButterKnife has bound the views; such calls get
		// an empty title.
		return (signUpContainer != null && signUpContainer.getVisibility() == View.VISIBLE) ? toolbarTitle : "";
	}

	@Override
	public Integer getToolbarBackgroundColor()
	{
		return CINResources.getColorResource(R.color.transparent);
	}

	@Override
	public Integer getToolbarIconColor()
	{
		return CINResources.getColorResource(R.color.white);
	}

	@Override
	public Integer getToolbarActionColor()
	{
		return CINResources.getColorResource(R.color.white);
	}

	@Override
	public boolean hideSoftKeyboardOnInit()
	{
		return true;
	}

	@Override
	public void onResultReceived(int returnCode)
	{
		// The flag is cleared first because the sign-up path set it; the token request below sets
		// it again for its own wait.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		if (returnCode == 0)
		{
			// A hidden sign-up container means the result belongs to a sign-in; for example,
			// returnCode 0 with the container GONE shows the login success dialog.
			if (signUpContainer.getVisibility() == View.GONE)
			{
				progressBar.setVisibility(View.GONE);
				CINDialogUtil.getSuccessLoginDialog(getActivity(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						((CINAppMainActivity) getActivity()).setBackButtonIcon(backNavigationIcon);
						CINApplication.getFragmentManager().popFragment();
						EventBus.getDefault().post(
								new CINDefaultMessageEvent("kLOGIN_SUCCEED_EVENT_MESSAGE", null));
					}
				}).show();
			}
			else
			{
				getActivity().getWindow().setFlags(WindowManager.LayoutParams
									.FLAG_NOT_TOUCHABLE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				// The spinner stays visible while the payment client token is fetched; both
				// callbacks hide it and clear the touch block.
				CINPaymentApiClient.getClientToken(new CINPaymentApiClient.ClientTokenAPIClientCallback()
				{
					@Override
					public void onClientTokenReceived(String clientToken)
					{
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						progressBar.setVisibility(View.GONE);
						// The token is stored here and read back when the payment request is built
						// on the dialog click.
						SignInPreference.saveClientToken(clientToken);
						CINDialogUtil.getSuccessSignInDialog(getActivity(), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								PaymentRequest paymentRequest = new PaymentRequest()
										.clientToken(SignInPreference.getClientToken());
								// Request code 1 marks the payment screen, so onActivityResult can
								// tell its result apart from Facebook's.
								startActivityForResult(paymentRequest.getIntent(getActivity()), 1);
							}
						}).show();
					}
				}, new CINPaymentApiClient.ErrorClientTokenCallback()
				{
					@Override
					public void onErrorReceived(int returnCode)
					{
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						progressBar.setVisibility(View.GONE);
						if (returnCode == -106)
						{
							CINDialogUtil.getErrorClientTokenDialog(getActivity(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
						}
						else
						{
							// Any error code other than -106 is shown through the general error
							// dialog with code -200, not with the code received.
							CINErrorHandler.getErrorDialog(getActivity(), -200).show();
						}
					}
				});
			}
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			// A failed sign-in or sign-up clears the stored authorization data before the error
			// dialog for that code is shown.
			SignInPreference.removeAuthorizationData();
			CINErrorHandler.getErrorDialog(getActivity(), returnCode).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Example: email "a" with an empty password leaves the button disabled; typing one
		// password character enables it.
		if (emailField.length() > 0 && passwordField.length() > 0)
		{
			loginButton.setEnabled(true);
		}
		else
		{
			loginButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == 1)
		{
			// Whatever resultCode the payment screen returns, the screen is closed and a
			// login-succeeded event is posted.
			CINApplication.getFragmentManager().popFragment();
			EventBus.getDefault().post(
					new CINDefaultMessageEvent("kLOGIN_SUCCEED_EVENT_MESSAGE",
							null));
		}
		else
		{
			// Every other request code goes to the Facebook callback manager, which completes the
			// login started by facebookButton.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
