/*
 * Builds grid cells from ListItem objects. getView reuses or inflates a cell, puts the item's text
 * in it, and shows the item's cached Drawable or loads one through loadImage. It then wires a
 * click that posts the item to the handler. Drawables are cached on the item, so each image is
 * read from resources only once unless a load is skipped while scrolling.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordlist.ViewIds;
import model.ListItem;

import java.util.ArrayList;

/**
 * Cells of the grid: image and label of each ListItem. A tap on a cell sends message 1 with its
 * item to the handler.
 */
public class ItemAdapter extends ArrayAdapter {

    /**
     * Set while the grid scrolls; images are then loaded once it stops.
     */
    public boolean scrolling = false;

    private int layout;
    private Handler handler;

    /**
     * Kept as the tag of each cell.
     */
    public static class ItemViewHolder {
        public ImageView image;
        public ListItem item;
    }

    public ItemAdapter(Context context, int layout, ArrayList items, Handler handler) {
        super(context, layout, items);
        this.layout = layout;
        this.handler = handler;
    }

    /**
     * Does nothing while scrolling is set. Otherwise it loads the drawable by imageId and stores
     * it in item.image, so later getView calls for this item take the cached branch.
     */
    public void loadImage(int position, ImageView imageView, ListItem item) {
        if (scrolling) {
            return;
        }
        item.image = getContext().getDrawable(item.imageId);
        imageView.setImageDrawable(item.image);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a new one is inflated without attaching it, because
        // the grid attaches it.
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final ListItem item = (ListItem) getItem(position);

        // A fresh holder is tagged on every bind, so the tag always names the item shown now, not
        // the one a recycled cell held before.
        ItemViewHolder holder = new ItemViewHolder();
        holder.image = (ImageView) cell.findViewById(ViewIds.itemImage);
        holder.item = item;
        cell.setTag(holder);

        ((TextView) cell.findViewById(ViewIds.itemTitle)).setText(item.textId);
        if (item.image != null) {
            holder.image.setImageDrawable(item.image);
        } else {
            loadImage(position, holder.image, item);
        }

        // The listener is replaced on every bind, so a recycled cell reports the item it currently
        // shows as message 1.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = item;
                handler.sendMessage(message);
            }
        });
        return cell;
    }
}
