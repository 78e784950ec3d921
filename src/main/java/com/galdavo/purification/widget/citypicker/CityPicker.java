/*
 * Three-level region picker that reads province, city and area names from the region.json asset.
 * It keeps the chosen names in a three-slot selection array and shows one level at a time in a
 * bottom wheel dialog. Only provinces are parsed at load; each Region keeps its children as raw
 * JSON text, which loadCities and loadAreas parse when a parent is selected. Choosing a province
 * clears the lower levels and choosing a city clears the area. Each wheel click then reports the
 * new three names to the listener, which must be set before an item is clicked.
 */
package com.galdavo.purification.widget.citypicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galdavo.purification.R;
import com.galdavo.purification.widget.BaseDialog;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPicker {

    private Context context;

    private List<Region> provinces;
    private List<Region> cities;
    private List<Region> areas;
    /**
     * Slots 0, 1 and 2 hold the province, city and area names; empty strings mean not chosen.
     */
    private String[] selection;
    
    private OnRegionSelectedListener listener;

    public void setListener(OnRegionSelectedListener listener){
        this.listener = listener;
    }

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context,String[] selection) {
        provinces = new ArrayList<Region>();
        cities = new ArrayList<Region>();
        areas = new ArrayList<Region>();

        // A given selection replaces the empty default and is used as is, so it should have three
        // slots. Its names are loaded during parsing so the matching city and area lists are
        // ready.
        this.selection = new String[3];
        this.context = context;
        if (null != selection && selection.length > 0) {
            this.selection = selection;
        }

        loadRegionData();
    }

    private Region findRegion(List<Region> list, String name) {
        // Linear search by exact name that returns the first match. It returns null when none
        // matches, and the load methods then return without changing their lists.
        for (Region region : list) if (region.getName().equals(name)) return region;
        return null;
    }

    public void selectProvince(String name) {
        selection[0] = name;
        selection[1] = "";
        selection[2] = "";
        // The old city's areas go too, so none of them is offered under the new province.
        areas.clear();
        loadCities(findRegion(provinces, name));
    }

    private void loadCities(Region province) {
        if (null == provinces) {
            return;
        }
        if (null == province) {
            return;
        }
        if (null != cities) {
            cities.clear();
        }

        try {
            // The province's region text is the JSON array of its cities; each city keeps its own
            // areas array as text for loadAreas.
            JSONArray cityArr = new JSONArray(province.getRegion());
            for (int i = 0; i < cityArr.length(); i++) {
                JSONObject cityObj = cityArr.getJSONObject(i);
                Region city = new Region();
                city.setName(cityObj.getString("regionName"));
                city.setRegion(cityObj.getString("areas"));
                cities.add(city);
            }

            // Only set when a preset selection came through the constructor, since selectProvince
            // clears slot 1 first; it cascades to load that city's areas.
            if (!TextUtils.isEmpty(selection[1])) {
                Region curr = findRegion(cities, selection[1]);
                loadAreas(curr);
            }

        } catch (JSONException e) {
        }
    }

    public String[] getSelection() {
        if (isMunicipality()) {
            // For these regions the top level is itself the city, so the result repeats the
            // province name as the city and moves the chosen city into the area slot: province X
            // with city Y gives {X, X, Y}.
            return new String[]{selection[0], selection[0], selection[1]};
        } else {
            return selection;
        }
    }

    public void selectCity(String name) {
        selection[1] = name;
        selection[2] = "";

        loadAreas(findRegion(cities, name));
    }

    public boolean isMunicipality() {
        try {
            // Compares the first two characters of the province name with four fixed names; a null
            // or one-character name throws and counts as not a municipality.
            String proviceName = selection[0].substring(0, 2);
            if (proviceName.equals("北京")
                    || proviceName.equals("天津")
                    || proviceName.equals("上海")
                    || proviceName.equals("重庆")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void loadAreas(Region city) {
        if (null == provinces)
            return;
        if (null == cities)
            return;
        if (null == city)
            return;

        if (null != areas)
            areas.clear();

        try {
            JSONArray areaArr = new JSONArray(city.getRegion());
            for (int j = 0; j < areaArr.length(); j++) {
                JSONObject areaObj = areaArr.getJSONObject(j);
                Region area = new Region();
                area.setName(areaObj.getString("regionName"));
                areas.add(area);
            }

        } catch (JSONException e) {
        }
    }

    public void selectArea(String name) {
        selection[2] = name;
    }

    public void showWheelFor(final String type) {
        List<Region> list;
        switch (type) {
            case "province":
                list = provinces;
                break;
            case "city":
                // City and area wheels are not shown while their list is empty, that is before a
                // parent is chosen. The province wheel shows even if loading failed, and unknown
                // types do nothing.
                if (cities.isEmpty()) {
                    return;
                }
                list = cities;
                break;
            case "area":
                if (areas.isEmpty()) {
                    return;
                }
                list = areas;
                break;
            default:
                return;
        }
        showWheel(list, type);
    }

    private void showWheel(List<Region> list, final String type) {
        // A new bottom-aligned, full-width dialog is built on every call. The wheel gets the live
        // list, so positions in the click handler index into that same list.
        final BaseDialog dialog = new BaseDialog(context);

        View wheel = LayoutInflater.from(context).inflate(R.layout.widget_citypick, null);
        WheelView wheelView = (WheelView) wheel.findViewById(R.id.pickCity_view_wheel1);
        wheelView.setWheelAdapter(new CityWheelAdapter(context)); // 文本数据源
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setSkin(WheelView.Skin.None);
        wheelView.setWheelData(list);  // 数据集合

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.selectedTextColor = ContextCompat.getColor(context, R.color.color_main);
        style.selectedTextSize = 20;
        style.selectedTextZoom = 1.6f;
        style.textAlpha = 0.6f;
        style.textColor = ContextCompat.getColor(context, R.color.color_text);
        style.textSize = 14;
        wheelView.setStyle(style);

        wheelView.setWheelClickable(true);
        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                // Dismisses first, then updates the selection through the select methods, which
                // also load the next level, and finally reports a fresh array to the listener.
                dialog.dismiss();
                Log.i("kindergarten","Acme:  "+ position);
                switch (type) {
                    case "province": {
                        String proviceName = provinces.get(position).getName();
                        selectProvince(proviceName);
                        listener.onSelected(new String[]{proviceName, "", ""});
                        break;
                    }
                    case "city": {
                        String cityName = cities.get(position).getName();
                        selectCity(cityName);
                        listener.onSelected(new String[]{selection[0],cityName,""});
                        break;
                    }
                    case "area":{
                        String areaName = areas.get(position).getName();
                        selectArea(areaName);
                        listener.onSelected(new String[]{selection[0],selection[1],areaName});
                        break;
                    }
                }
            }
        });
        wheelView.setLoop(false);
        wheelView.setWheelSize(5);
        
        dialog.setContentView(wheel);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void loadRegionData() {
        try {
            StringBuilder sb = new StringBuilder();
            // The file is read whole with lines joined without separators, which JSON parsing
            // tolerates; a read failure leaves the province list empty.
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("region.json"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            parseRegions(sb.toString());
        } catch (IOException e) {
        }
    }

    private void parseRegions(String s) {
        if (null != provinces) provinces.clear();

        try {
            JSONArray array = new JSONArray(s);

            for (int i = 0; i < array.length(); i++) {
                JSONObject provinceObj = array.getJSONObject(i);
                Region province = new Region();
                province.setName(provinceObj.getString("regionName"));
                // Each province object needs regionName and citys keys; a missing key throws and
                // stops parsing, keeping the provinces added before it.
                province.setRegion(provinceObj.getString("citys"));
                provinces.add(province);
            }

            if (!TextUtils.isEmpty(selection[0])) {
                Region curr = findRegion(provinces, selection[0]);
                loadCities(curr);
            }

        } catch (JSONException e) {
        }
    }

    public interface OnRegionSelectedListener{
        public void onSelected(String[] selections);
    }
}
