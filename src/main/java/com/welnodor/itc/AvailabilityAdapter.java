/*
 * Binds Availability rows to single_avail views through a cached view holder and turns a booking
 * tap into a browser intent. The station codes and quota are fixed for the whole adapter when it
 * is built. The date, class code and button text come from each row, and each bind gives both
 * buttons new listeners holding those three values. The adapter keeps the caller's list itself, so
 * the caller's later changes to that list show once the list view is redrawn.
 */
package com.welnodor.itc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Lists one availability row per date: the date, both class statuses and a booking button for
 * each class. A button opens the booking page in the browser: "BOOK TRAIN" the train-booking URL,
 * "BOOK FLIGHT" the flight search URL, each filled with the search's stations and quota and the
 * row's date and that button's class code.
 */
public class AvailabilityAdapter extends BaseAdapter {
    Context context;
    private List<Availability> availabilities;
    private String fromCode;
    private String toCode;
    private String quota;
    LayoutInflater inflater;

    public AvailabilityAdapter(Context context, List<Availability> availabilities,
                               String fromCode, String toCode, String quota) {
        this.context = context;
        this.availabilities = availabilities;
        this.fromCode = fromCode;
        this.toCode = toCode;
        this.quota = quota;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return availabilities.size();
    }

    @Override
    public Object getItem(int position) {
        return availabilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids stay the same only while the list's order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AvailViewHolder holder;

        // A null view means no recycled row, so one is inflated and its child views are cached in
        // its tag. A recycled view's tag is read back as an AvailViewHolder, which holds only for
        // views this branch made.
        if (view == null) {
            view = inflater.inflate(R.layout.single_avail, parent, false);
            holder = new AvailViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AvailViewHolder) view.getTag();
        }

        Availability availability = availabilities.get(position);

        holder.date.setText(availability.getDate());
        holder.class1Status.setText(availability.getClass1Status());
        holder.class2Status.setText(availability.getClass2Status());
        holder.button1.setText(availability.getButton1Text());
        holder.button2.setText(availability.getButton2Text());
        // The listeners are replaced on every call, so a recycled row books its own date.
        holder.button1.setOnClickListener(new BookingClickListener(
                availability.getButton1Text(), availability.getDate(), availability.getClass1Code()));
        holder.button2.setOnClickListener(new BookingClickListener(
                availability.getButton2Text(), availability.getDate(), availability.getClass2Code()));

        return view;
    }

    private class BookingClickListener implements View.OnClickListener {
        private String buttonText;
        private String date;
        private String classCode;

        BookingClickListener(String buttonText, String date, String classCode) {
            this.buttonText = buttonText;
            this.date = date;
            this.classCode = classCode;
        }

        @Override
        public void onClick(View v) {
            // Only the exact text "BOOK FLIGHT" picks the flight URL. Any other text, such as
            // "BOOK TRAIN", falls through to the train URL.
            int urlId = buttonText.equals("BOOK FLIGHT")
                    ? R.string.book_flight_url : R.string.book_train_url;
            // The URL resource is a format string filled in this order: from code, to code, quota,
            // date, class code. Changing the order here or in the resource puts values in the
            // wrong places.
            String url = context.getString(urlId, fromCode, toCode, quota, date, classCode);
            // ACTION_VIEW on the parsed URL lets the system choose the app that opens it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Holds the looked-up child views, so binding a recycled row needs no findViewById calls.
     */
    private class AvailViewHolder {
        TextView date;
        TextView class1Status;
        TextView class2Status;
        Button button1;
        Button button2;

        AvailViewHolder(View view) {
            this.date = (TextView) view.findViewById(R.id.avail_date);
            this.class1Status = (TextView) view.findViewById(R.id.class1_status);
            this.class2Status = (TextView) view.findViewById(R.id.class2_status);
            this.button1 = (Button) view.findViewById(R.id.book_button1);
            this.button2 = (Button) view.findViewById(R.id.book_button2);
        }
    }
}
