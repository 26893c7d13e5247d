/*
 * Spinner adapter that builds every server row from layout_down, showing the item's text and
 * choosing two icons by substring tests on that text. One chain picks a tier or carrier badge, and
 * a second picks a flag or category icon; in each chain the first matching test wins, so the order
 * of tests decides the icon. The collapsed view and the dropdown share buildItemView, and only the
 * dropdown tints the row that matches the spinner's current selection.
 */
package app.vpn.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.misaki.readyvpn.R;

public class ServerSpinnerAdapter extends ArrayAdapter {

    public final Context context;
    /**
     * Read only to find the selected position while drawing dropdown rows.
     */
    public final Spinner spinner;

    public ServerSpinnerAdapter(Context context, String[] items, Spinner spinner) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row view.
        return buildItemView(position, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildItemView(position, parent, true);
    }

    @SuppressLint("ResourceType")
    public View buildItemView(int position, ViewGroup parent, boolean isDropdown) {
        // Items come from the String array given to the constructor, so the cast holds.
        String current = (String) super.getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_down, parent, false);
        TextView title = view.findViewById(R.id.spinner_title);
        ImageView SelectColor = view.findViewById(R.id.spinner_image_selected);
        ImageView selectImage = view.findViewById(R.id.spinner_image);
        title.setText(current);
        if (isDropdown) {
            // Only dropdown rows compare their position with the spinner's selection; the
            // collapsed view keeps the layout's own text color.
            boolean isSelected = position == spinner.getSelectedItemPosition();
            int bgRes = isSelected ? R.drawable.bg_spin_colors : R.color.colorTransparent;
            title.setTextColor(ContextCompat.getColor(context, bgRes));
        }

        // Hidden by default, so a name that matches none of the tests below shows no badge.
        SelectColor.setVisibility(View.GONE);

        // contains is case-sensitive, so a name holding only "vip" matches none of these tests.
        if (current.contains("ViP_Free")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_free);
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_logo);
        } else if (current.contains("ViP_Free_Gaming")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_gaming);
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_logo);
        } else if (current.contains("ViP")) {
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_dropdown_vip);
        } else if (current.contains("Ais")) {
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_sim_ais);
        } else if (current.contains("Dtac")) {
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_sim_dtac);
        } else if (current.contains("True")) {
            SelectColor.setVisibility(View.VISIBLE);
            SelectColor.setImageResource(R.drawable.ic_sim_true);
        }

        // The flag view is hidden again here, so it shows only when the chain below finds a match.
        selectImage.setVisibility(View.GONE);

        // First match wins: a name containing both "SG" and "TH" shows the Singapore flag.
        if (current.contains("SG")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_singapore);
        } else if (current.contains("TH")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_thailand);
        } else if (current.contains("KR")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_korea);
        } else if (current.contains("CA")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_canada);
        } else if (current.contains("US")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_unitedstates);
        } else if (current.contains("INDO")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_indonesia);
        } else if (current.contains("IN")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_india);
        } else if (current.contains("JP")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_japan);
        } else if (current.contains("PH")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_philippines);
        } else if (current.contains("HK")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_hongkong);
        } else if (current.contains("DE")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_germany);
        } else if (current.contains("NE")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_netherlands);
        } else if (current.contains("UK")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_united_kingdom);
        } else if (current.contains("Gaming")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_gaming);
        } else if (current.contains("Free")) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setImageResource(R.drawable.ic_icon_free);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return (String) super.getItem(position);
    }
}
