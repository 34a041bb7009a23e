/*
 * Supplies the rows of an achievements list, where each position shows a title, a text, an icon
 * and a check image taken from four parallel sources at the same index. The constructor stores
 * these sources and fetches the layout inflater, and getView then fills one row per position from
 * them.
 */
package com.solvevia.high_school_zombi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * адаптер списка достижений
 */
public class BonusAdapter extends BaseAdapter {
    String[] title;
    String[] text;
    Context context;
    /**
     * Static, so each new adapter replaces the inflater for every instance.
     */
    private static LayoutInflater inflater = null;
    ArrayList<Integer> image;
    ArrayList<Integer> check;
    public BonusAdapter(MainActivity mainActivity, String[] titleList, String[] textList, ArrayList<Integer> img, ArrayList<Integer> checkImg) {
        title=titleList;
        text=textList;
        context=mainActivity;
        image=img;
        check=checkImg;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count comes from the titles alone, so the text array and both image lists must hold at
     * least as many entries, or getView fails at the missing index.
     */
    public int getCount() {
        return title.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than any row data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated once and its four views are cached in a Holder tag.
        if (convertView==null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.bonus_list, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.bonus_title);
            holder.text = (TextView) convertView.findViewById(R.id.bonus_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.bonus_icon);
            holder.check = (ImageView) convertView.findViewById(R.id.bonus_check);
            convertView.setTag(holder);
        } else {
            // Reused rows bring back that Holder, so views are refilled without repeated lookups.
            holder = (Holder) convertView.getTag();
        }

        holder.title.setText(title[position]);
        holder.text.setText(text[position]);
        holder.icon.setImageResource(image.get(position));
        holder.check.setImageResource(check.get(position));
        return convertView;
    }

    public class Holder
    {
        TextView title, text;
        ImageView icon, check;
    }
}
