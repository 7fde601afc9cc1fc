/*
 * Supplies the navigation menu's text labels to a ListView-style widget, one inflated row per
 * label. Rows are recycled: a holder kept in each view's tag gives direct access to its label,
 * which is reset on every getView call.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rebha.nestien.R;

import java.util.ArrayList;

public class NavBarAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<String> menuItems;
    /**
     * Static, so every NavBarAdapter shares one inflater, and each new instance replaces it.
     */
    private static LayoutInflater inflater=null;

    public NavBarAdapter(Activity a, ArrayList<String> menuItems)
    {
        activity = a;
        this.menuItems = menuItems;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class NavItemHolder
    {
        public TextView label; // TextView that holds the menu item label
    }

    public String getMenuItem(int position){
        return  menuItems.get(position);
    }

    @Override
    public int getCount()
    {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position rather than the label; getMenuItem returns the label.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        // A new view is inflated only when none is recycled; either way the label is set for this
        // row.
        if(convertView==null){
            NavItemHolder viewItemHolder = new NavItemHolder();
            vi = inflater.inflate(R.layout.nav_bar, parent, false);
            viewItemHolder.label = (TextView)vi.findViewById(R.id.menuitem);
            convertView = vi;
            // The holder is stored as the view's tag, so the label of a recycled view can be found
            // without calling findViewById.
            convertView.setTag(viewItemHolder);
        }
        ((NavItemHolder) convertView.getTag()).label.setText(menuItems.get(position));
        return convertView;
    }
}
