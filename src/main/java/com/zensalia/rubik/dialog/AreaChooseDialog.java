/*
 * Shows a bottom-anchored dialog with three linked wheel pickers for province, city and county,
 * and reports the confirmed choice to a callback. The constructor fills the wheels from the first
 * province and its first city. After that, the province and city item listeners reload the lower
 * wheels whenever an upper one changes, resetting them to their first entry. Visibility carries
 * the state: a wheel is made INVISIBLE when its parent has no children, and the confirm handler
 * reads only the wheels that are still VISIBLE. selectArea lets callers preset the wheels by
 * display name after construction.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.Province;

import java.util.List;

public class AreaChooseDialog extends Dialog {

    private WheelPicker provincePicker;
    private WheelPicker cityPicker;
    private WheelPicker countyPicker;

    private OnAreaSelectedListener listener;

    /**
     * provinces must hold at least one entry, because the first one is read unconditionally to
     * seed the lower wheels. Each cities and counties list is read with size(), so none may be
     * null.
     */
    public AreaChooseDialog(Context context, List<Province> provinces, OnAreaSelectedListener listener) {
        super(context, R.style.BottomListDialog);
        this.listener = listener;

        LinearLayout contentView = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_area, null, false);
        // The minimum width is far wider than any screen, so the layout is measured to the full
        // width the window allows rather than wrapping its content.
        contentView.setMinimumWidth(10000);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        // Pushes the edited attributes back to the window so the bottom gravity and offsets take
        // effect.
        onWindowAttributesChanged(wl);

        setContentView(contentView);

        provincePicker = (WheelPicker) contentView.findViewById(R.id.wheel_province);
        cityPicker = (WheelPicker) contentView.findViewById(R.id.wheel_city);
        countyPicker = (WheelPicker) contentView.findViewById(R.id.wheel_county);

        provincePicker.setData(provinces);
        // Only the first province seeds the lower wheels here; later changes go through the
        // province listener below.
        List<Province.City> cities = provinces.get(0).cities;
        if (cities.size() != 0) {
            cityPicker.setData(cities);
            cityPicker.setVisibility(View.VISIBLE);
            if (cities.get(0).counties.size() != 0) {
                countyPicker.setData(cities.get(0).counties);
                countyPicker.setVisibility(View.VISIBLE);
            } else {
                countyPicker.setVisibility(View.INVISIBLE);
            }
        } else {
            // When the first province has no cities, only the city wheel is hidden; the county
            // wheel keeps the visibility set in the layout.
            cityPicker.setVisibility(View.INVISIBLE);
        }

        provincePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object province, int index) {
                Province p = (Province) province;
                if (p.cities.size() != 0) {
                    cityPicker.setData(p.cities);
                    cityPicker.setVisibility(View.VISIBLE);
                    // Resetting to position 0 keeps the index inside the new, possibly shorter
                    // list, and matches the counties loaded just below from the first city.
                    cityPicker.setSelectedItemPosition(0);
                    List<Province.County> counties = p.cities.get(0).counties;
                    if (counties.size() != 0) {
                        countyPicker.setData(counties);
                        countyPicker.setVisibility(View.VISIBLE);
                        countyPicker.setSelectedItemPosition(0);
                    } else {
                        countyPicker.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cityPicker.setVisibility(View.INVISIBLE);
                    // Both lower wheels are hidden, so the confirm handler reports a null city and
                    // county for this province.
                    countyPicker.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Reloads the counties for the city the user scrolls to, starting again at the first
        // county.
        cityPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object city, int index) {
                Province.City c = (Province.City) city;
                if (c.counties.size() != 0) {
                    countyPicker.setData(c.counties);
                    countyPicker.setVisibility(View.VISIBLE);
                    countyPicker.setSelectedItemPosition(0);
                } else {
                    countyPicker.setVisibility(View.INVISIBLE);
                }
            }
        });

        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap only closes the dialog.
                if (AreaChooseDialog.this.listener != null) {
                    Province selectedProvince = (Province) getPickerSelection(provincePicker);

                    Province.City selectedCity = null;
                    Province.County selectedCounty = null;

                    // A hidden wheel may still hold the list of an earlier province or city, so it
                    // is skipped and its level is reported as null. For example, a city without
                    // counties yields (province, city, null).
                    if (cityPicker.getVisibility() == View.VISIBLE) {
                        selectedCity = (Province.City) getPickerSelection(cityPicker);

                        if (countyPicker.getVisibility() == View.VISIBLE) {
                            selectedCounty = (Province.County) getPickerSelection(countyPicker);
                        }
                    }

                    AreaChooseDialog.this.listener.onAreaSelected(selectedProvince, selectedCity, selectedCounty);
                }
                dismiss();
            }
        });

        // Tapping the empty area of the layout dismisses the dialog without calling the listener.
        contentView.findViewById(R.id.v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the entry at the wheel's current index in the list it currently holds.
     */
    private Object getPickerSelection(WheelPicker picker) {
        return picker.getData().get(picker.getCurrentItemPosition());
    }

    /**
     * Matches each level by comparing toString() with the given name. If no province matches,
     * nothing changes. An empty cityName, or a matched province without cities, hides both lower
     * wheels. A city or county name that matches no entry leaves that wheel loaded with the new
     * list, with no setSelectedItemPosition call. The county loop does not stop at a match, so
     * with duplicate names the last one wins. Example: ("P", "C", "") selects P and C and hides
     * the county wheel.
     */
    public void selectArea(String provinceName, String cityName, String countyName) {
        List data = provincePicker.getData();

        for (int i = 0; i < data.size(); i++) {
            Province s = (Province) data.get(i);
            if (s.toString().equals(provinceName)) {
                provincePicker.setSelectedItemPosition(i);
                if (!TextUtils.isEmpty(cityName) && s.cities.size() != 0) {
                    cityPicker.setVisibility(View.VISIBLE);
                    List<Province.City> cities = s.cities;
                    cityPicker.setData(cities);

                    for (int j = 0; j < cities.size(); j++) {
                        Province.City c = cities.get(j);
                        if (c.toString().equals(cityName)) {
                            cityPicker.setSelectedItemPosition(j);

                            if (!TextUtils.isEmpty(countyName) && c.counties.size() != 0) {
                                countyPicker.setVisibility(View.VISIBLE);
                                List<Province.County> counties = c.counties;
                                countyPicker.setData(counties);

                                for (int k = 0; k < counties.size(); k++) {
                                    Province.County cc = counties.get(k);

                                    if (cc.toString().equals(countyName)) {
                                        countyPicker.setSelectedItemPosition(k);
                                    }
                                }
                            } else {
                                countyPicker.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                    }
                } else {
                    cityPicker.setVisibility(View.INVISIBLE);
                    countyPicker.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    /**
     * These getters read each wheel regardless of its visibility, so a hidden wheel returns an
     * entry from whatever list it last held; only the confirm handler checks visibility.
     */
    public Province getSelectedProvince() {
        int currentItemPosition = provincePicker.getCurrentItemPosition();
        List<Province> data = provincePicker.getData();
        return data.get(currentItemPosition);
    }

    public Province.City getSelectedCity() {
        int currentItemPosition = cityPicker.getCurrentItemPosition();
        List<Province.City> data = cityPicker.getData();
        return data.get(currentItemPosition);
    }

    public Province.County getSelectedCounty() {
        int currentItemPosition = countyPicker.getCurrentItemPosition();
        List<Province.County> data = countyPicker.getData();
        return data.get(currentItemPosition);
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(Province province, Province.City city, Province.County county);
    }
}
