/*
 * Configuration screen for one widget id that shows a grid of color swatches. Picking a swatch
 * saves it as that widget's text color, returns RESULT_OK and redraws all widgets. The result is
 * preset to RESULT_CANCELED so that leaving without a pick cancels the widget. ColorAdapter
 * flattens COLORS into a list of color ints, and each swatch carries its color in its view tag for
 * the click listener to read.
 */
package com.blogspot.prineria.lenses.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.Prefs;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigActivity extends Activity {
    /**
     * Six hue rows of five RGB hex strings, each row running from dark to light, for 30 swatches
     * in total. The strings get a "#" prefix before parsing.
     */
    private static final String[][] COLORS = {
            {"822111", "AC2B16", "CC3A21", "E66550", "EFA093"}, // Red
            {"A46A21", "CF8933", "EAA041", "FFBC6B", "FFD6A2"}, // Yellow/Orange
            {"076239", "0B804B", "149E60", "44B984", "89D3B2"}, // Green
            {"1C4587", "285BAC", "3C78D8", "6D9EEB", "A4C2F4"}, // Blue
            {"41236D", "653E9B", "8E63CE", "B694E8", "D0BCF1"}, // Purple
            {"000000", "434343", "666666", "999999", "CCCCCC"}  // Black/Gray
    };

    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure, so the screen closes.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget host treats a cancelled result as an aborted placement and removes the
        // widget. Setting this up front covers the back button.
        setResult(RESULT_CANCELED, resultIntent);

        setContentView(R.layout.widget_config);

        GridView gridViewColors = (GridView) findViewById(R.id.grid_colors);
        gridViewColors.setAdapter(new ColorAdapter(this, widgetId));

        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView stores the parsed color int in the tag, so the choice does not depend on
                // getItem.
                int color = (Integer) view.getTag();

                Prefs p = new Prefs(WidgetConfigActivity.this);
                p.edit();
                p.putWidgetTextColor(widgetId, color);
                p.commit();

                setResult(RESULT_OK, resultIntent);
                finish();

                // The host sends no update broadcast after a configuration activity, so the redraw
                // is done here; it applies the new color to this widget and every other instance.
                DaysWidgetProvider.updateAll(WidgetConfigActivity.this);
            }
        });
    }

    static class ColorAdapter extends BaseAdapter {
        /**
         * Swatch edge length in dp, converted to pixels once in the constructor.
         */
        private final static int DIP_WIDTH = 50;

        private final Context context;
        private final int widgetId;
        private int colorGridColumnWidth;
        private final List<Integer> colors;

        public ColorAdapter(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
            // Example: at a display density of 2.0 this gives 100 px; the int cast truncates any
            // fraction.
            colorGridColumnWidth = getPixels(DIP_WIDTH);

            colors = new ArrayList<>();
            for (String[] cs : COLORS)
              for (String c : cs)
                colors.add(Color.parseColor("#" + c));
        }

        private int getPixels(int dipValue) {
            Resources r = context.getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
            return px;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view keeps its square layout params, so only its color, id and tag are
            // reset below.
            if (convertView == null) {
                imageView = new ImageView(context);
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth);

                imageView.setLayoutParams(params);
            } else {
                imageView = (ImageView) convertView;
            }

            int color = colors.get(position);
            imageView.setBackgroundColor(color);
            imageView.setId(position);
            imageView.setTag(color);

            return imageView;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            // Selection is read from the clicked view's tag, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

}
