/*
 * Stand-in for com.lljjcoder.style.citypickerview.CityPickerView (citypicker, not served by Maven
 * Central): a bottom dialog with a province list and a city list, filled from a small bundled
 * city list, that reports the confirmed choice to an OnCityItemClickListener.
 */
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    /**
     * Bundled city list: each row is a province followed by its cities.
     */
    private static final String[][] CITY_DATA = {
            {"北京市", "北京市"},
            {"天津市", "天津市"},
            {"上海市", "上海市"},
            {"重庆市", "重庆市"},
            {"河北省", "石家庄市", "唐山市", "保定市"},
            {"山东省", "济南市", "青岛市", "烟台市"},
            {"江苏省", "南京市", "苏州市", "无锡市", "常州市"},
            {"浙江省", "杭州市", "宁波市", "温州市", "绍兴市"},
            {"福建省", "福州市", "厦门市", "泉州市"},
            {"广东省", "广州市", "深圳市", "珠海市", "佛山市", "东莞市"},
            {"湖北省", "武汉市", "宜昌市", "襄阳市"},
            {"湖南省", "长沙市", "株洲市", "岳阳市"},
            {"四川省", "成都市", "绵阳市", "乐山市"},
            {"陕西省", "西安市", "咸阳市", "宝鸡市"},
            {"甘肃省", "兰州市", "天水市"},
            {"吉林省", "长春市", "吉林市"},
    };

    /**
     * Hong Kong, Macao and Taiwan, listed only when the config asks for them.
     */
    private static final String[][] GAT_DATA = {
            {"香港特别行政区", "香港"},
            {"澳门特别行政区", "澳门"},
            {"台湾省", "台北市", "高雄市"},
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    private List<ProvinceBean> provinces = new ArrayList<>();
    private int provinceIndex = 0;
    private int cityIndex = 0;

    public CityPickerView() {
    }

    /**
     * The context the dialog is shown on; it must be an Activity.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Opens on the config's province and city when they are in the list, else on the first ones.
     */
    public void showCityPicker() {
        // Provinces are rebuilt on each show from the short bundled list above, unlike the
        // library, whose picker offers the full national province and city data.
        provinces = loadProvinces(config.isShowGAT());
        provinceIndex = 0;
        cityIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            if (TextUtils.equals(provinces.get(i).getName(), config.getDefaultProvinceName())) {
                provinceIndex = i;
                List<CityBean> cities = provinces.get(i).getCityList();
                for (int j = 0; j < cities.size(); j++) {
                    if (TextUtils.equals(cities.get(j).getName(), config.getDefaultCityName())) {
                        cityIndex = j;
                    }
                }
            }
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(15);
        header.setPadding(padding, 0, padding, 0);
        TextView cancelView = createText("取消", config.getCancelTextColorStr());
        TextView titleView = createText(config.getTitle(), "#333333");
        titleView.setGravity(Gravity.CENTER);
        TextView confirmView = createText("确定", config.getConfirmTextColorStr());
        header.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        header.addView(titleView, new LinearLayout.LayoutParams(0, dp(48), 1));
        header.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        root.addView(header);

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        int listHeight = dp(44) * Math.max(1, config.getVisibleItems());
        ListView provinceList = createList();
        ListView cityList = createList();
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, listHeight, 1));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, listHeight, 1));
        root.addView(lists);

        NameAdapter provinceAdapter = new NameAdapter(true);
        NameAdapter cityAdapter = new NameAdapter(false);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        provinceList.setSelection(provinceIndex);
        cityList.setSelection(cityIndex);

        provinceList.setOnItemClickListener((parent, view, position, id) -> {
            provinceIndex = position;
            cityIndex = 0;
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
            cityList.setSelection(0);
        });
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            cityIndex = position;
            cityAdapter.notifyDataSetChanged();
        });

        cancelView.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        confirmView.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                ProvinceBean province = provinces.get(provinceIndex);
                CityBean city = province.getCityList().get(cityIndex);
                // The district is always a new, empty DistrictBean in this stub, unlike the
                // library, whose picker can also select a district when the config asks for three
                // levels.
                listener.onSelected(province, city, new DistrictBean());
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private static List<ProvinceBean> loadProvinces(boolean showGAT) {
        List<ProvinceBean> list = new ArrayList<>();
        addProvinces(list, CITY_DATA);
        if (showGAT) {
            addProvinces(list, GAT_DATA);
        }
        return list;
    }

    private static void addProvinces(List<ProvinceBean> list, String[][] data) {
        for (String[] row : data) {
            ProvinceBean province = new ProvinceBean(row[0]);
            for (int i = 1; i < row.length; i++) {
                province.getCityList().add(new CityBean(row[i]));
            }
            list.add(province);
        }
    }

    private ListView createList() {
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        listView.setDividerHeight(config.getLineHeigh());
        return listView;
    }

    private TextView createText(String text, String color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(parseColor(color, Color.BLACK));
        return textView;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Rows of the province list or of the selected province's cities; the selected row is drawn
     * in the confirm colour.
     */
    private class NameAdapter extends BaseAdapter {
        private final boolean provinceColumn;

        NameAdapter(boolean provinceColumn) {
            this.provinceColumn = provinceColumn;
        }

        @Override
        public int getCount() {
            if (provinceColumn) {
                return provinces.size();
            }
            return provinces.get(provinceIndex).getCityList().size();
        }

        @Override
        public Object getItem(int position) {
            if (provinceColumn) {
                return provinces.get(position);
            }
            return provinces.get(provinceIndex).getCityList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                Integer layout = config.getCustomItemLayout();
                if (layout != null) {
                    row = LayoutInflater.from(context).inflate(layout, parent, false);
                } else {
                    row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
                }
            }
            TextView textView = findText(row);
            String name = provinceColumn ? provinces.get(position).getName()
                    : provinces.get(provinceIndex).getCityList().get(position).getName();
            textView.setText(name);
            boolean selected = position == (provinceColumn ? provinceIndex : cityIndex);
            textView.setTextColor(selected ? parseColor(config.getConfirmTextColorStr(), Color.BLACK)
                    : Color.parseColor("#333333"));
            return row;
        }

        private TextView findText(View row) {
            Integer id = config.getCustomItemTextViewId();
            if (config.getCustomItemLayout() != null && id != null) {
                return row.findViewById(id);
            }
            if (row instanceof TextView) {
                return (TextView) row;
            }
            return row.findViewById(android.R.id.text1);
        }
    }
}
