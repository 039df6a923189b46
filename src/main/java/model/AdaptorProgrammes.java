/*
 * Binds programme rows in a RecyclerView, with the header row at position 0 when showHeader is
 * set. With the header on, adapter positions run one ahead of data, so position 3 shows data item
 * 2. Tapping a row opens ExoplayerActivity with the programme's identifier and title and with
 * isVod set to true.
 */
package model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import welravio.premiersports.com.freesports.HomeHeader;
import welravio.premiersports.com.freesports.R;
import welravio.premiersports.com.freesports.exoplayer.ExoplayerActivity;

// The videos; a header row with the sport's icon and title when one sport (or a search) is listed.
public class AdaptorProgrammes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public String icon;
    public String sportTitle;

    private Context context;
    private List<DataProgramme> data;
    private boolean showHeader;
    private Activity activity;

    public AdaptorProgrammes(HomeHeader header, Context context, List<DataProgramme> data, ArrayList<DataProgramme> developments, boolean showHeader, Activity activity) {
        this.context = context;
        this.data = data;
        this.showHeader = showHeader;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 only when showHeader is set; every other position is a
        // programme row.
        return showHeader && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so 5 programmes give 6 rows with the header and 5 without
        // it.
        return showHeader ? data.size() + 1 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.programme_header : R.layout.programme_row;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // An anonymous subclass is needed because ViewHolder is abstract; views are looked up on
        // each bind rather than cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;

        if (getItemViewType(position) == TYPE_HEADER) {
            ((TextView) view.findViewById(R.id.sportTitle)).setText(sportTitle);
            // Glide loads the icon field into the header image, so icon and sportTitle must be set
            // before binding for them to show.
            Glide.with(context).load(icon).into((ImageView) view.findViewById(R.id.sportIcon));
            return;
        }

        final DataProgramme current = data.get(showHeader ? position - 1 : position);
        ((TextView) view.findViewById(R.id.programmeTitle)).setText(current.programmeTitle);
        ((TextView) view.findViewById(R.id.programmeLeague)).setText(current.programmeLeague);
        ((TextView) view.findViewById(R.id.programmeTime)).setText(current.programmeDate + " " + current.programmeTime);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is started from the activity given to the constructor, not from the
                // context used for inflating.
                Intent intent = new Intent(activity, ExoplayerActivity.class);
                intent.putExtra("uniqueIdentifier", current.programmeIdentifier);
                intent.putExtra("programmeTitle", current.programmeTitle);
                intent.putExtra("isVod", true);
                activity.startActivity(intent);
            }
        });
    }
}
