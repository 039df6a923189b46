/*
 * RecyclerView adapter that shows DataProgramme entries, one onnow_row view each.
 * onCreateViewHolder inflates the row and ProgrammeHolder looks up its views once;
 * onBindViewHolder then fills the title, league, date and time, and image, and stores a channel
 * tag on the play button. The row count is the size of the list given to the constructor.
 */
package model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import welravio.premiersports.com.freesports.HomeHeader;
import welravio.premiersports.com.freesports.R;

// One row per channel; the row's play button calls the activity's PlayVideo(View) with the channel's tag.
public class AdaptorOnNow extends RecyclerView.Adapter<AdaptorOnNow.ProgrammeHolder> {

    private Context context;
    private List<DataProgramme> data;

    /**
     * Keeps only the context and a reference to the list; the list is not copied, so rows bound
     * later show its current contents.
     */
    public AdaptorOnNow(HomeHeader header, Context context, List<DataProgramme> data, boolean isFiltered, Activity activity, int heightBar) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ProgrammeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.onnow_row, parent, false);
        return new ProgrammeHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgrammeHolder holder, int position) {
        DataProgramme current = data.get(position);
        holder.programmeTitle.setText(current.programmeTitle);
        holder.programmeLeague.setText(current.programmeLeague);
        // Date and time are joined with a single space into one text.
        holder.programmeTime.setText(current.programmeDate + " " + current.programmeTime);
        // The tag is what links a row to its channel for the play button's handler.
        holder.btnPlay.setTag(getChannelTag(current.programmeIdentifier));
        // Glide loads the image off the main thread and sets it when ready, tied to the context's
        // lifecycle.
        Glide.with(context).load(current.programmeImage).into(holder.programmeImage);
    }

    /**
     * Maps a programme identifier to a short channel tag; any identifier not listed, including an
     * empty one, gets "ps1".
     */
    private String getChannelTag(String channel) {
        switch (channel) {
            case "4d-1523e2":
                return "fs";
            case "4d-de999":
                return "ps2";
            case "4d-16ea83":
                return "ll";
            default:
                return "ps1";
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views so findViewById runs once per row view rather than on every bind.
     */
    static class ProgrammeHolder extends RecyclerView.ViewHolder {
        ImageView programmeImage;
        TextView programmeTitle;
        TextView programmeLeague;
        TextView programmeTime;
        Button btnPlay;

        ProgrammeHolder(View itemView) {
            super(itemView);
            programmeImage = itemView.findViewById(R.id.programmeImage);
            programmeTitle = itemView.findViewById(R.id.programmeTitle);
            programmeLeague = itemView.findViewById(R.id.programmeLeague);
            programmeTime = itemView.findViewById(R.id.programmeTime);
            btnPlay = itemView.findViewById(R.id.btnPlay);
        }
    }
}
