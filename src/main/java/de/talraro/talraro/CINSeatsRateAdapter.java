/*
 * Shows one row per seat-rate model held by a CINSeatsRateHelper, with an icon, a title, the
 * ticket count and minus and plus buttons. The adapter keeps no list of its own: count and rows
 * are always read from the helper. Button taps are forwarded to the helper's computeRates together
 * with the row position.
 */
package de.talraro.talraro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.model.CINSeatsRateModel;
import de.talraro.talraro.util.CINSeatsRateHelper;
import de.talraro.talraro.util.ui.CINResources;

public class CINSeatsRateAdapter extends RecyclerView.Adapter<CINSeatsRateAdapter.ViewHolder> {

    private Context context;
    private CINSeatsRateHelper seatsRateHelper;

    public CINSeatsRateAdapter(CINSeatsRateHelper seatsRateHelper, Context context) {
        this.seatsRateHelper = seatsRateHelper;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.seats_rate_cell, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The helper's list is cast per item, and the position must be within getItemCount, which
        // reads the same list.
        CINSeatsRateModel model = this.seatsRateHelper.getSeatsRateModels().get(position);

        holder.rateIcon.setImageResource(model.getPersonIconResource());
        holder.title.setText(model.getPersonTitle());
        holder.ticketsCount.setText(String.valueOf(model.getSeatsCount()));
        // Images and tints are set on every bind, so a recycled row always shows the standard
        // button look.
        holder.decreaseBtn.setImageResource(R.drawable.minus_button);
        holder.increaseBtn.setImageResource(R.drawable.plus_button);
        holder.decreaseBtn.setColorFilter(CINResources.getColorResource(R.color.talraro_rate_button_tint_color));
        holder.increaseBtn.setColorFilter(CINResources.getColorResource(R.color.talraro_rate_button_tint_color));
    }

    @Override
    public int getItemCount() {
        return this.seatsRateHelper.getSeatsRateModels().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.layout_seats_rate_title)
        TextView title;

        @Bind(R.id.layout_seats_rate_tickets_count)
        TextView ticketsCount;

        @Bind(R.id.layout_seats_rate_decrease_button)
        ImageView decreaseBtn;

        @Bind(R.id.layout_seats_rate_increase_button)
        ImageView increaseBtn;

        @Bind(R.id.layout_seats_rate_icon)
        ImageView rateIcon;


        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            decreaseBtn.setOnClickListener(this);
            increaseBtn.setOnClickListener(this);
        }

        /**
         * The helper tells minus from plus by the view id. getAdapterPosition returns
         * RecyclerView.NO_POSITION (-1) when the holder is no longer bound, and that value is
         * passed on unchecked.
         */
        @Override
        public void onClick(View v) {
            CINSeatsRateAdapter.this.seatsRateHelper.computeRates(v.getId(),
                getAdapterPosition());
        }
    }
}
