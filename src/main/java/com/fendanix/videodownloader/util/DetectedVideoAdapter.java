/*
 * Binds each DownloadItem to a list row with a title, an info line and two image buttons. getView
 * inflates a row only when no recycled view is passed, caches the row's child views in a
 * ViewHolder stored as the row's tag, and on reuse only rebinds. Both buttons are tagged with the
 * item's id so click handling can tell which item a button belongs to. The title comes from the
 * item's group, or from its url when the group is blank.
 */
package com.fendanix.videodownloader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.model.DownloadItem;
import com.fendanix.videodownloader.model.DownloadType;

import java.util.List;

// List adapter showing the detected videos
public class DetectedVideoAdapter extends ArrayAdapter<DownloadItem> {

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; position is
     * overwritten on every bind.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView infoView;
        ImageView downloadButton;
        ImageView editButton;
        int position;
    }

    public DetectedVideoAdapter(Context context, int resourceId, List<DownloadItem> items){
        super(context, resourceId, items);
    }

    // PARAM: position — index in the backing list
    // PARAM: convertView — recyclable view, null on first inflation
    // PARAM: parent — parent view group
    // Extended summary: Uses the ViewHolder pattern, reusing recycled row views.
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        DownloadItem item = getItem(position);

        ViewHolder holder;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.detected_video_layout, null, false);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.download_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.download_info);
            holder.downloadButton = (ImageView)convertView.findViewById(R.id.current_download_button);
            holder.editButton = (ImageView)convertView.findViewById(R.id.current_edit_button);
            holder.position = position;
            // Both buttons use the download button's id as the tag key, and the id is set again on
            // reuse because a recycled row may have shown a different item.
            holder.downloadButton.setTag(R.id.current_download_button, item.getId());
            holder.editButton.setTag(R.id.current_download_button, item.getId());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            holder.downloadButton.setTag(R.id.current_download_button, item.getId());
            holder.editButton.setTag(R.id.current_download_button, item.getId());
            convertView.setTag(holder);
        }

        // Ungrouped items take a name from their url: VM items use the parent path with slashes
        // turned into underscores, so a path /a/b/c.ts gives _a_b, while other items use the last
        // segment without a trailing .m3u or .m3u8.
        if (Utils.isBlank(item.getGroup())){

            if (DownloadType.VM.equals(item.getType())){
                holder.nameView.setText(Utils.getParentPathAsName(item.getUrl()));
            } else {
                holder.nameView.setText(Utils.stripPlaylistExtension(item.getUrl()));
            }

        } else {
            holder.nameView.setText(item.getGroup());
        }

        // A blank label clears the text so a recycled row does not keep the previous item's info.
        if (!Utils.isBlank(item.getLabel())){
            holder.infoView.setText(item.getLabel());
        } else {
            holder.infoView.setText("");
        }

        return convertView;
    }

}
