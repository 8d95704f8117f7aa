/*
 * Shows TrainItem rows from the single_spl layout and narrows them by the text typed for a source
 * station code. Two references start on the list given to the constructor: allTrains stays the
 * full set, while trains is what getCount, getTrain and getView read. TrainFilter scans allTrains
 * off the UI thread and builds a new list of copies whose from code contains the typed text.
 * publishResults then points trains at that list and refreshes the rows. Empty or null text points
 * trains back at allTrains.
 */
package com.welnodor.itc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrainSearchAdapter extends BaseAdapter implements Filterable {
	Context context;
    /**
     * This is the full, unfiltered list. The filter always reads from here, so each new search
     * starts over from every train rather than from the last result.
     */
    List<TrainItem> allTrains;
    /**
     * This is the list currently displayed. Each filter result replaces it, so row positions refer
     * to this list, not to allTrains.
     */
    private List<TrainItem> trains;
    TrainFilter filter;
    LayoutInflater inflater;

    public TrainSearchAdapter(Context context, List<TrainItem> data) {
        this.trains = data;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        allTrains = data;
    }

    @Override
    public int getCount() {
        return this.trains.size();
    }

    public TrainItem getTrain(int position) {
        return this.trains.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getTrain(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // This uses the same recycling as the other adapter: inflate without attaching, then cache
        // the holder in the tag so reused rows skip the ten lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.single_spl, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

        }

        TrainItem tr = getTrain(position);

        holder.trainNum.setText(tr.getTrainNum());
        holder.route.setText(tr.getRoute());
        holder.trainName.setText(tr.getTrainName());
        holder.fromCode.setText(tr.getFromCode());
        holder.toCode.setText(tr.getToCode());
        holder.runs.setText(tr.getRuns());
        holder.fromTime.setText(tr.getFromTime());
        holder.toTime.setText(tr.getToTime());
        holder.duration.setText(tr.getDuration());
        // valid is written here too, so all ten row fields are reset on every bind.
        holder.valid.setText(tr.getValid());

        return view;
    }

	@Override
	public Filter getFilter() {
        // The filter is created on the first call and then reused, so repeated filtering goes
        // through one Filter instance.
        if (filter == null) {
            filter = new TrainFilter();
        }
        return filter;
	}

    private class ViewHolder {

        TextView trainNum;
        TextView trainName;
        TextView route;
        TextView fromCode;
        TextView toCode;
        TextView runs;
        TextView fromTime;
        TextView toTime;
        TextView duration;
        TextView valid;

        public ViewHolder(View view) {

            this.trainNum = (TextView) view.findViewById(R.id.train_num);
            this.trainName = (TextView) view.findViewById(R.id.train_name);
            this.route = (TextView) view.findViewById(R.id.route);
            this.fromCode = (TextView) view.findViewById(R.id.fscode);
            this.toCode = (TextView) view.findViewById(R.id.tscode);
            this.runs = (TextView) view.findViewById(R.id.runs);
            this.fromTime = (TextView) view.findViewById(R.id.fstime);
            this.toTime = (TextView) view.findViewById(R.id.tstime);
            this.duration = (TextView) view.findViewById(R.id.duration);
            this.valid = (TextView) view.findViewById(R.id.valid);

        }

    }
	
	// Filters the trains by source station code
	private class TrainFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on the from code. For example, text
            // "nd" is upper-cased to "ND", which is contained in "NDLS" but not in "BCT", so only
            // the first train is kept.
            if (constraint != null && constraint.length() > 0) {

                List<TrainItem> tempList = new ArrayList<TrainItem>();

                for (int i = 0; i < allTrains.size(); i++) {

                    if (allTrains.get(i).getFromCode().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        // Each field is copied into a new TrainItem, so the filtered list holds
                        // separate objects and changes to them do not reach allTrains.
                        TrainItem tr = new TrainItem();

                        tr.setTrainNum(allTrains.get(i).getTrainNum());
                        tr.setTrainName(allTrains.get(i).getTrainName());
                        tr.setRoute(allTrains.get(i).getRoute());
                        tr.setFromCode(allTrains.get(i).getFromCode());
                        tr.setToCode(allTrains.get(i).getToCode());
                        tr.setFromTime(allTrains.get(i).getFromTime());
                        tr.setToTime(allTrains.get(i).getToTime());
                        tr.setRuns(allTrains.get(i).getRuns());
                        tr.setDuration(allTrains.get(i).getDuration());
                        tr.setValid(allTrains.get(i).getValid());

                        tempList.add(tr);

                    }
                }

                results.count = tempList.size();
                results.values = tempList;

            } else {

                // With no text, the result is allTrains itself rather than a copy, which restores
                // the full list.
                results.count = allTrains.size();
                results.values = allTrains;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult) {

            // This runs on the UI thread. Swapping the reference before notifyDataSetChanged makes
            // getCount and getView use the new list on the redraw.
            trains = (ArrayList<TrainItem>) filterResult.values;
            notifyDataSetChanged();
        }
    }
	 
}
