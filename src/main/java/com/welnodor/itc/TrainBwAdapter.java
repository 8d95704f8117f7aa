/*
 * Binds a list of TrainItem objects to list rows inflated from the single_trn_bw layout. getView
 * recycles rows: a newly inflated row gets a TrainBwViewHolder stored as its tag, so a reused row
 * skips the nine findViewById lookups and only has its text reset from the train at that position.
 * The adapter keeps a reference to the list it was given, so later changes to that list appear
 * after notifyDataSetChanged.
 */
package com.welnodor.itc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TrainBwAdapter extends BaseAdapter {
	Context context;
    private List<TrainItem> trains;
    LayoutInflater inflater;

    public TrainBwAdapter(Context context, List<TrainItem> data) {
        this.trains = data;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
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
        // Every row reports id 0, so ids cannot tell rows apart and position is the only key.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the same TrainItem as getTrain, typed as Object for BaseAdapter callers.
        return getTrain(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        TrainBwViewHolder holder;

        // A null view means there is no row to recycle. The parent is passed only for layout
        // params (attach is false), and the holder is cached in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.single_trn_bw, parent, false);
            holder = new TrainBwViewHolder(view);
            view.setTag(holder);

        } else {
            // The cast holds only because every row of this adapter is created in the branch above
            // with this holder type.
            holder = (TrainBwViewHolder) view.getTag();

        }

        TrainItem tr = getTrain(position);

        // All nine fields are written on every call, so a reused row keeps no text from its
        // previous position.
        holder.trainNum.setText(tr.getTrainNum());
        holder.route.setText(tr.getRoute());
        holder.trainName.setText(tr.getTrainName());
        holder.fromCode.setText(tr.getFromCode());
        holder.toCode.setText(tr.getToCode());
        holder.runs.setText(tr.getRuns());
        holder.fromTime.setText(tr.getFromTime());
        holder.toTime.setText(tr.getToTime());
        holder.duration.setText(tr.getDuration());


        return view;
    }
	
	/**
	 * Caches the nine TextViews of one row and is built once per inflated row.
	 */
	private class TrainBwViewHolder {

        TextView trainNum;
        TextView trainName;
        TextView route;
        TextView fromCode;
        TextView toCode;
        TextView runs;
        TextView fromTime;
        TextView toTime;
        TextView duration;

        public TrainBwViewHolder(View view) {

            this.trainNum = (TextView) view.findViewById(R.id.train_num);
            this.trainName = (TextView) view.findViewById(R.id.train_name);
            this.route = (TextView) view.findViewById(R.id.route);
            this.fromCode = (TextView) view.findViewById(R.id.fscode);
            this.toCode = (TextView) view.findViewById(R.id.tscode);
            this.runs = (TextView) view.findViewById(R.id.runs);
            this.fromTime = (TextView) view.findViewById(R.id.fstime);
            this.toTime = (TextView) view.findViewById(R.id.tstime);
            this.duration = (TextView) view.findViewById(R.id.duration);

        }

    }
	 
}
