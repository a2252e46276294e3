/*
 * Shows a grid of bitmaps from the caller's list, each with a delete mark over the image. Tapping
 * a mark removes that bitmap from the list, refreshes the grid and sends a local "custom-message"
 * broadcast carrying the number left under "num". setIsShowDelete switches every mark on or off at
 * once and redraws the grid.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import obtanix.BTCBOX.R;

import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself, so deletions made here also change the list the caller
     * holds.
     */
    private List<Bitmap> datas;
    /**
     * Starts true, so the marks show until setIsShowDelete(false) is called.
     */
    private boolean isShowDelete = true;
    final    int    position = 0;

    public GridAdapter(Context context, List<Bitmap> list) {
        this.context = context;
        this.datas = list;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Bitmap mapImage = (Bitmap) getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.img_grid_item, null);

            viewHolder = new ViewHolder();
            viewHolder.animalImage = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.animalImage.setImageBitmap(mapImage);
        // The mark's visibility is set from the flag on every bind, so a recycled view never keeps a stale mark.
        viewHolder.deleteImage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

        // The listener removes by the position captured at this bind. notifyDataSetChanged then
        // rebinds the visible rows so each listener gets its shifted position; for example, after
        // removing index 1 of 3, the old index 2 is rebound as 1.
        viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datas.remove(position);
                notifyDataSetChanged();

                Intent intent = new Intent("custom-message");
                intent.putExtra("num", datas.size());
                // The count sent is the size after removal, for example 2 when one of 3 bitmaps is
                // deleted, and LocalBroadcastManager delivers it only to receivers registered in
                // the same process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return convertView;
    }

    /**
     * The grid is redrawn right away, so a caller needs no separate refresh.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView animalImage;
        ImageView deleteImage;
    }
}
