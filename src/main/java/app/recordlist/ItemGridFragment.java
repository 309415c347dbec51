/*
 * Shows a two-column grid of items defined in resource arrays. On view creation, bindViews finds
 * the GridView and loads the item list from LayoutIds.gridTable if the list is empty. setupGrid
 * then attaches an ItemAdapter over that list and this fragment's Handler, sets the spacing and
 * installs a scroll listener. The listener marks the adapter as scrolling and, once scrolling
 * stops, asks it to load images for visible items that have none. A handler message with what 1
 * and a ListItem opens a URL from that item's title and records the time in AppPreferences.
 */
package app.recordlist;

import settings.AppPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import adapter.ItemAdapter;
import model.ListItem;
import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.DateUtils;

public class ItemGridFragment extends androidx.fragment.app.Fragment
{
    private GridView gridView;
    /**
     * Rows of four ints: a plain int, then three resource ids, filled by readItemTable.
     */
    private int[][] itemTable;

    /**
     * Lives as long as the fragment instance, so a recreated view reuses the loaded items instead
     * of reading the table again.
     */
    private ArrayList items = new ArrayList();
    private ItemAdapter adapter = null;

    // Create a Handler using the Handler.Callback interface with ItemMessageCallback
    Handler handler = new Handler(new ItemMessageCallback());

    private void loadItems()
    {
        this.items.clear();
        // A null table, from a non-positive id or a failed outer lookup, throws on .length.
        // bindViews' catch swallows that, and the grid is left without an adapter.
        itemTable = readItemTable(getActivity().getApplicationContext(), LayoutIds.gridTable);

        for (int i = 0; i < itemTable.length; i++)
        {
            // The four columns fill ListItem's first four arguments in order, with null as the
            // fifth.
            items.add(new ListItem(itemTable[i][0], itemTable[i][1], itemTable[i][2], itemTable[i][3], null));
        }
    }

    private void attachScrollListener(final GridView gridView)
    {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                try
                {
                    ItemAdapter adapter = ((ItemAdapter) ItemGridFragment.this.gridView.getAdapter());
                    // Touch scrolling and flinging both set the adapter's scrolling flag.
                    if (scrollState != SCROLL_STATE_IDLE)
                    {
                        adapter.scrolling = true;
                    }
                    else
                    {
                        adapter.scrolling = false;
                        // Walks only the attached child views and passes the child index, not the
                        // adapter position, to loadImage.
                        for (int index = 0; index < absListView.getChildCount(); index++)
                        {
                            // Access "tag" in a cool way and do not waste time running "findViewById" over and over again ;-)
                            ItemAdapter.ItemViewHolder tag = (ItemAdapter.ItemViewHolder) absListView.getChildAt(index).getTag();
                            // Children without a holder tag are skipped.
                            if (tag != null)
                            {
                                // Use the information stored in the tag
                                ImageView imageView = tag.image;
                                ListItem item = tag.item;
                                if (item.image == null)
                                {
                                    adapter.loadImage(index, imageView, item);
                                }
                            }
                        }
                        // Redraws once after the idle pass so the visible rows update.
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception ex)
                {
                }
            }

            public void onScroll(AbsListView absListView, int first, int visible, int total)
            {
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        onAfterSetup();
    }

    // Set the adapter for the GridView
    protected void setupGrid()
    {
        try
        {
            onBeforeSetup();
            adapter = new ItemAdapter(getActivity().getApplicationContext(), MenuIds.gridItem, items, handler);
            gridView.setAdapter(adapter);
            // 8dp converted to pixels for this display: at density 2.625 it is 21.0 px. The int
            // casts below drop any fraction, so at density 1.33 the value 10.64 becomes 10.
            float marginTopValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding((int) marginTopValue, (int) marginTopValue, (int) marginTopValue, (int) marginTopValue);
            gridView.setHorizontalSpacing((int) marginTopValue);
            gridView.setVerticalSpacing((int) marginTopValue);
            // Requests selection of index 1, the second item.
            gridView.setSelection(1);
            attachScrollListener(gridView);
        }
        catch (Exception ex)
        {
        }
    }

    // Use findViewById to bind the views in the layout to the corresponding variables
    protected void bindViews(View view, Bundle savedInstanceState)
    {
        try
        {
            // Find the GridView by its id
            gridView = (GridView) view.findViewById(ViewIds.itemGrid);
            // Load the items only once
            if (items.size() == 0)
            {
                loadItems();
            }
            // Runs on every view creation and builds a new adapter over the same list.
            setupGrid();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    public int[][] readItemTable(Context context, int arrayId)
    {
        int[][] result = null;
        try
        {
            // A non-positive id means no table, and null is returned rather than an empty array.
            if (arrayId <= 0)
            {
                return null;
            }

            Resources resources = context.getResources();
            TypedArray typedArray = resources.obtainTypedArray(arrayId);
            // Number of items in the array
            int size = typedArray.length();
            // Always four columns per row. Entries missing from an inner array read as 0 through
            // the getInt and getResourceId defaults.
            result = new int[size][4];
            for (int i = 0; i < size; i++)
            {
                // Each element refers to an inner array: an int followed by three resource ids
                int listId = typedArray.getResourceId(i, 0);
                TypedArray ta = resources.obtainTypedArray(listId);
                result[i][0] = ta.getInt(0, 0);
                result[i][1] = ta.getResourceId(1, 0);
                result[i][2] = ta.getResourceId(2, 0);
                result[i][3] = ta.getResourceId(3, 0);
                ta.recycle(); // Recycle each inner array
            }
            typedArray.recycle(); // Recycle the outer array
        }
        catch (Exception ex)
        {
        }
        // Null only for a non-positive id or a failure before the table is allocated. A failure
        // inside the loop returns the partly filled table.
        return result;
    }


    protected void onBeforeSetup()
    {    // Hook called before the grid is set up
    }

    protected void onAfterSetup()
    {    // Hook called from onDestroyView()
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(MenuIds.fragmentGrid, container, false);
        // Bind the views after inflating the layout
        bindViews(view, savedInstanceState);
        return view;
    }


    class ItemMessageCallback implements Handler.Callback
    {

        @Override
        public boolean handleMessage( Message msg )
        {
            // Only what 1 is acted on, but every message is reported as handled by returning true.
            switch ( msg.what )
            {
                case 1:
                    // obj must be a ListItem; a message with a null obj does nothing.
                    if (msg.obj != null)
                    {
                        ListItem item = (ListItem) msg.obj;
                        AppUtils.openUrl(
                                getActivity().getApplicationContext(),
                                getResources().getString(StringIds.storeWebUrl) + getResources().getString(item.titleId));
                        AppPreferences appPreferences = new AppPreferences(getActivity().getApplicationContext());
                        // Records the current time under adLoadShowTime once the link has been
                        // opened.
                        appPreferences.putLong(AppPreferences.adLoadShowTime, DateUtils.currentTimeMillis());
                    }
                    break;
            }

            return true;
        }
    }
}
