/*
 * Binds a FileInfos list to photo rows, one row per entry. Each row shows the photo from its URI
 * and a status text taken from the entry's FileStatus. When editable, each row also shows a delete
 * button that removes its entry from that same list and redraws every row.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kr.lorrolin.aftercare.common.network.request.FileInfos;
import kr.lorrolin.efilcarem.doctoranswer.R;
import model.FileStatus;

/**
 * The meal's photo list: each picked photo with its upload state; when editable, a photo can be
 * taken off the list.
 */
public class MealRecyclerViewAdapter extends RecyclerView.Adapter<MealRecyclerViewAdapter.PhotoViewHolder> {

    /**
     * The reference is kept as given, so removals made here change the caller's FileInfos too.
     */
    private FileInfos fileInfos;
    private boolean editable;

    /**
     * This does not notify the view, so the caller has to refresh the adapter after setting it.
     */
    public void setFileInfos(FileInfos fileInfos) {
        this.fileInfos = fileInfos;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        // With no list set the count is 0, so binding never runs on a null fileInfos.
        return fileInfos == null ? 0 : fileInfos.getFileInfos().size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meal_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        FileInfos.FileInfo info = fileInfos.getFileInfos().get(position);
        holder.photoView.setImageURI(Uri.parse(info.getUri()));
        // NORMAL and COMPLETED fall through to an empty text.
        if (info.getStatus() == FileStatus.START) {
            holder.statusText.setText(R.string.meal_photo_uploading);
        } else if (info.getStatus() == FileStatus.FAILED) {
            holder.statusText.setText(R.string.meal_photo_failed);
        } else {
            // Clearing is needed because holders are recycled and could still show another row's
            // status.
            holder.statusText.setText("");
        }
        holder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The listener captures the entry itself, not the position, so it removes the right entry
        // even after rows have shifted. notifyDataSetChanged then rebinds every row.
        holder.deleteButton.setOnClickListener(v -> {
            fileInfos.getFileInfos().remove(info);
            notifyDataSetChanged();
        });
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final TextView statusText;
        final ImageView deleteButton;

        PhotoViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.iv_photo);
            statusText = view.findViewById(R.id.tv_status);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }
}
