/*
 * Binds the QR-code fragment's image view and rates container by id into its fields, and clears
 * both on unbind. A missing id makes bind fail inside findRequiredView.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINQRCodeFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINQRCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_qr_code_image, "field 'qrCodeImage'");
    target.qrCodeImage = finder.castView(view, R.id.layout_qr_code_image, "field 'qrCodeImage'");
    // The container is filled with rate lines by the fragment after binding.
    view = finder.findRequiredView(source, R.id.layout_qr_code_rates_container, "field 'ratesContainer'");
    target.ratesContainer = finder.castView(view, R.id.layout_qr_code_rates_container, "field 'ratesContainer'");
  }

  @Override
  public void unbind(T target) {
    target.qrCodeImage = null;
    target.ratesContainer = null;
  }
}
