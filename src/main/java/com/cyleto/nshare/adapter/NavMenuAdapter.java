/*
 * Binds a list of MenuInfo entries to navigation menu rows, each showing the entry's name and icon
 * resource; a null list is treated as empty.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class NavMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuInfo> mMenus = new ArrayList<>();

    public NavMenuAdapter(Context context, List<MenuInfo> menuInfos){
        this.mContext = context;
        this.mMenus = menuInfos;
    }



    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are not asked for any position.
        return mMenus != null ? mMenus.size() : 0;
    }

    @Override
    public MenuInfo getItem(int position) {
        return mMenus != null ? mMenus.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView = View.inflate(mContext, R.layout.item_nav_menu,null);

            ViewHolder holder = new ViewHolder((TextView) convertView.findViewById(R.id.menu_name),
                    (ImageView) convertView.findViewById(R.id.menu_icon),
                    convertView.findViewById(R.id.menu_line));
            convertView.setTag(holder);
        }

        // Runs for new and recycled rows alike, reading the holder from the tag set when the row
        // was first inflated.
        bindView(position, convertView);


        return convertView;
    }

    private void bindView(int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mTitle.setText(getItem(position).getName());
        holder.mIcon.setImageResource(getItem(position).getIconRes());
    }

    private class ViewHolder {
        TextView mTitle;
        ImageView mIcon;
        View mLine;

        public ViewHolder(TextView mTitle, ImageView mIcon, View mLine) {
            this.mTitle = mTitle;
            this.mIcon = mIcon;
            this.mLine = mLine;
        }
    }
}
