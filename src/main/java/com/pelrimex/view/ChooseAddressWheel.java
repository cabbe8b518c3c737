/*
 * Lets the user pick a province, city and district from three linked wheels in a bottom popup.
 * setProvince loads the data and resets every wheel to its first entry. Through onChanged, a turn
 * of the province wheel refills cities and districts, and a turn of the city wheel refills
 * districts. Lookups read the wheel positions against the province list each time they run, so
 * confirm reports what the wheels show now.
 */
package com.pelrimex.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.pelrimex.adapter.AreaAdapter;
import com.pelrimex.adapter.CityAdapter;
import com.pelrimex.adapter.ProvinceAdapter;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.AreaEntity;
import com.pelrimex.info.CityEntity;
import com.pelrimex.info.ProvinceEntity;
import com.pelrimex.view.wheelview.MyOnWheelChangedListener;
import com.pelrimex.view.wheelview.MyWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup at the bottom of the screen with three wheels: province, its cities, the city's
 * districts. Turning a wheel refills the wheels to its right from the first entry. Confirm hands
 * the three names to the listener ("" where a list is empty) and closes; cancel only closes.
 */
public class ChooseAddressWheel implements MyOnWheelChangedListener {

    /**
     * Rows shown per wheel; all three wheels use the same count.
     */
    private static final int VISIBLE_ITEMS = 7;

    MyWheelView provinceWheel;
    MyWheelView cityWheel;
    MyWheelView districtWheel;

    private Activity context;
    private PopupWindow popupWindow;
    /**
     * Starts empty so lookups return null rather than failing before setProvince is called.
     */
    private List<ProvinceEntity> provinces = new ArrayList<>();
    private OnAddressChangeListener onAddressChangeListener;

    public interface OnAddressChangeListener {
        void onAddressChange(String province, String city, String district);
    }

    public ChooseAddressWheel(Activity context) {
        this.context = context;
        init();
    }

    private void init() {
        View parentView = LayoutInflater.from(context).inflate(R.layout.choose_address_wheel, null);
        ButterKnife.bind(this, parentView);
        popupWindow = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, together with outside touches and focus, lets a touch
        // outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        provinceWheel.setVisibleItems(VISIBLE_ITEMS);
        cityWheel.setVisibleItems(VISIBLE_ITEMS);
        districtWheel.setVisibleItems(VISIBLE_ITEMS);
        // The district wheel also reports changes, but onChanged acts only on the other two, since
        // confirm reads the district position directly.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
    }

    public void setOnAddressChangeListener(OnAddressChangeListener listener) {
        this.onAddressChangeListener = listener;
    }

    public void setProvince(List<ProvinceEntity> province) {
        // A null list becomes empty; a non-null list is kept as given, so later changes to it
        // change what the lookups see.
        provinces = province == null ? new ArrayList<ProvinceEntity>() : province;
        provinceWheel.setViewAdapter(new ProvinceAdapter(context, provinces));
        provinceWheel.setCurrentItem(0);
        // Called directly so the city and district wheels match the new list whether or not
        // setCurrentItem reports a change.
        updateCities();
    }

    @Override
    public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            // A new province resets the city to its first entry, which in turn resets the
            // district.
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        }
    }

    private void updateCities() {
        cityWheel.setViewAdapter(new CityAdapter(context, citiesOf(currentProvince())));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        districtWheel.setViewAdapter(new AreaAdapter(context, areasOf(currentCity())));
        districtWheel.setCurrentItem(0);
    }

    private ProvinceEntity currentProvince() {
        int index = provinceWheel.getCurrentItem();
        // An out-of-range position gives null; with an empty list, position 0 gives null and every
        // name in confirm becomes "".
        return index >= 0 && index < provinces.size() ? provinces.get(index) : null;
    }

    private CityEntity currentCity() {
        // Cities are looked up again from the current province, so the result stays right after
        // the province wheel moves.
        List<CityEntity> cities = citiesOf(currentProvince());
        int index = cityWheel.getCurrentItem();
        return index >= 0 && index < cities.size() ? cities.get(index) : null;
    }

    private AreaEntity currentArea() {
        List<AreaEntity> areas = areasOf(currentCity());
        int index = districtWheel.getCurrentItem();
        return index >= 0 && index < areas.size() ? areas.get(index) : null;
    }

    private static List<CityEntity> citiesOf(ProvinceEntity province) {
        // A missing province or a null City list yields a fresh empty list rather than null.
        return province == null || province.City == null ? new ArrayList<CityEntity>() : province.City;
    }

    private static List<AreaEntity> areasOf(CityEntity city) {
        return city == null || city.Area == null ? new ArrayList<AreaEntity>() : city.Area;
    }

    private static String nameOf(String name) {
        return name == null ? "" : name;
    }

    public void show(View v) {
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void confirm() {
        if (onAddressChangeListener != null) {
            ProvinceEntity province = currentProvince();
            CityEntity city = currentCity();
            AreaEntity area = currentArea();
            // Each level falls back to "" on its own: a province with no cities reports its name,
            // "" and "".
            onAddressChangeListener.onAddressChange(province == null ? "" : nameOf(province.Name),
                    city == null ? "" : nameOf(city.Name), area == null ? "" : nameOf(area.Name));
        }
        // The popup closes whether or not a listener is set.
        cancel();
    }

    public void cancel() {
        popupWindow.dismiss();
    }
}
