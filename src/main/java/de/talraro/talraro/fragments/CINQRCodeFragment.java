/*
 * Shows a QR code image loaded from a URL, plus one text line per tariff entry. newInstance stores
 * the code suffix and the tariff summary in plain fields. onCreateView inflates and binds the
 * layout, then initView loads the image and fills the rates container. The remaining overrides
 * give the shared base class its menu, title and toolbar colors.
 */
package de.talraro.talraro.fragments;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINTarifSummary;
import de.talraro.talraro.util.ui.CINResources;

import java.util.Map;

/**
 * Fragment, welches einen QR Code als Bild anzeigt.
 */
public class CINQRCodeFragment extends CINAbstractFragment
{

   @Bind(R.id.layout_qr_code_image) ImageView qrCodeImage;
   @Bind(R.id.layout_qr_code_rates_container) LinearLayout ratesContainer;
   /**
    * Suffix that is appended to the qr_code_base string to form the image URL.
    */
   private String qrCodeUrl;
   private CINTarifSummary tarifSummary;

   public static CINQRCodeFragment newInstance(String qrCodeUrl, CINTarifSummary tarifSummary)
   {
      CINQRCodeFragment fragment = new CINQRCodeFragment();
      fragment.qrCodeUrl = qrCodeUrl;
      fragment.tarifSummary = tarifSummary;
      return fragment;
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View v = inflater.inflate(R.layout.layout_qr_code, null);
      // Binding must come before initView, because initView uses both bound fields.
      ButterKnife.bind(this, v);
      initView();
      return v;
   }

   private void initView()
   {
      Glide.with(getActivity()).load(CINResources.getStringResource(R.string.qr_code_base) + qrCodeUrl).into
            (qrCodeImage);
      // With no summary or no tariff map, the screen shows just the QR image and no rate lines.
      if (tarifSummary != null &&tarifSummary.getTarifMap() != null)
      {
         // One line is added per map entry, in the map's own iteration order.
         for (Map.Entry<String, Integer> rateEntry : tarifSummary.getTarifMap().entrySet())
         {
            TextView rateItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout
                  .layout_qr_code_rate_item, null);
            // The template receives the value first and the key second. An entry "Adult" mapped to
            // 2 passes the arguments 2 and "Adult".
            rateItem.setText(CINApplication.getContext().getResources().getString(R.string.qr_code_rate_template,
                  rateEntry.getValue(), rateEntry.getKey()));
            // Each line is appended to the newly inflated container, so a recreated view starts
            // from an empty list again.
            ratesContainer.addView(rateItem);
         }
      }
   }

   @Override
   public boolean canBeOverlaid()
   {
      return false;
   }

   @Override
   public boolean invalidateOptionsMenu()
   {
      return true;
   }

   @Override
   public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu)
   {
      inflater.inflate(R.menu.cinema_detail_menu, menu);
      // The cinema detail menu is reused with its info item hidden. This requires that menu to
      // contain action_info, because findItem would otherwise return null.
      menu.findItem(R.id.action_info).setVisible(false);
      return true;
   }

   @Override
   public String getTitle()
   {
      // The title comes from a fixed string resource, unlike screens that build their title from
      // model data.
      return CINApplication.getContext().getString(R.string.layout_qr_code_title);
   }

   @Override
   public Integer getToolbarBackgroundColor()
   {
      return getResources().getColor(R.color.white);
   }

   @Override
   public Integer getToolbarIconColor()
   {
      return CINResources.getColorResource(R.color.black);
   }

   @Override
   public Integer getToolbarActionColor()
   {
      return CINResources.getColorResource(R.color.talraro_text_color_cyan);
   }

   @Override
   public boolean hideSoftKeyboardOnInit()
   {
      return false;
   }

}
