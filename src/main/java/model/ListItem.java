package model;

import android.graphics.drawable.Drawable;

/**
 * A cell of the grid: resource ids of its image, title (store id) and text, and the image once
 * it is loaded.
 */
public class ListItem {

    public int id;
    public int imageId;
    public int titleId;
    public int textId;
    /**
     * Null until first loaded; ItemAdapter then fills it and reuses it.
     */
    public Drawable image;

    public ListItem(int id, int imageId, int titleId, int textId, Drawable image) {
        this.id = id;
        this.imageId = imageId;
        this.titleId = titleId;
        this.textId = textId;
        this.image = image;
    }
}
