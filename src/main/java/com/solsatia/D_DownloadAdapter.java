/*
 * Binds downloaded media items to RecyclerView rows that show the title and, while a download is
 * still running, a downloading marker. Tapping a row hands the file to an external viewer through
 * a FileProvider content URI and raises Constants.isClick. Tapping the row's delete view forwards
 * the item to the Delete callback, which owns the actual removal. The list and the callback are
 * swapped in through setters; setList does not refresh the rows by itself, so the caller has to
 * notify the adapter.
 */
package com.solsatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.solsatia.d_tube.D_MediaItem;
import com.solsatia.d_tube.R;
import com.solsatia.d_tube.util.Constants;

import java.io.File;
import java.util.List;

/**
 * 已下载列表：点击用播放器打开，删除交给 Delete
 */
public class D_DownloadAdapter extends RecyclerView.Adapter<D_DownloadAdapter.Holder> {

    /**
     * Receives the item whose delete view was tapped; the adapter removes nothing itself.
     */
    public interface Delete {
        void onDelete(D_MediaItem item);
    }

    private List<D_MediaItem> list;
    private final Activity activity;
    private Delete delete;

    public D_DownloadAdapter(List<D_MediaItem> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public void setList(List<D_MediaItem> list) {
        this.list = list;
    }

    public void setDelete(Delete delete) {
        this.delete = delete;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d_item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        D_MediaItem item = list.get(position);
        holder.title.setText(item.title);
        holder.downloading.setVisibility(item.isDownloading ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> open(item));
        // With no callback set, a tap on delete does nothing.
        holder.delete.setOnClickListener(v -> {
            if (delete != null) {
                delete.onDelete(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 用播放器打开，回来时显示广告
    private void open(D_MediaItem item) {
        // The authority is the package name plus ".provider", and it has to match the FileProvider
        // declared for the app; if the path lies outside that provider's configured roots,
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(item.path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is resolved from the content URI, so the chooser offers viewers that fit
        // the file's type.
        intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Raised before the viewer starts, so that when the screen resumes it can tell the user
        // came back from a local file.
        Constants.isClick = true;
        activity.startActivity(intent);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView downloading;
        final View delete;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            downloading = view.findViewById(R.id.downloading);
            delete = view.findViewById(R.id.delete);
        }
    }
}
