package com.telnonix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belroria.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.address.AddressData;
import com.telnonix.utils.address.AddressDataAdapter;
import com.telnonix.utils.address.AddrssBean;
import com.telnonix.utils.address.OnAddressClickListener;

import java.util.HashMap;

/**
 * Province / city / district picker, shown at once from the bottom of the screen over parent.
 * The regions are posted for at url; the reply is {"status": 1, "data": [regions]}, each region
 * {"id", "name", "children": [regions of the next level]} (see AddrssBean). Tapping a region
 * picks it and opens its children; the tabs above the list go back to an earlier level. The
 * confirm button hands the picked levels to the listener and closes the picker.
 */
public class PickerViewUtils implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final int LEVELS = 3;

    private final OnAddressClickListener listener;
    private final AddressData addressData = new AddressData();
    private final AddrssBean[][] levels = new AddrssBean[LEVELS][];
    private final RadioButton[] tabs = new RadioButton[LEVELS];
    private final RadioGroup tabGroup;
    private final ListView listView;
    private final AddressDataAdapter adapter;
    private final PopupWindow popup;
    private final int normalColor;
    private final int selectColor;
    private int level = 0;

    /**
     * Reply of the region list request.
     */
    private static class RegionResult {
        int status;
        AddrssBean[] data;
    }

    public PickerViewUtils(Context context, View parent, OnAddressClickListener listener, String url) {
        this.listener = listener;
        normalColor = ContextCompat.getColor(context, R.color.tnx_picker_text);
        selectColor = ContextCompat.getColor(context, R.color.tnx_picker_select);
        View view = LayoutInflater.from(context).inflate(R.layout.tnx_picker_view, null);
        tabGroup = (RadioGroup) view.findViewById(R.id.tnx_picker_tabs);
        tabs[0] = (RadioButton) view.findViewById(R.id.tnx_picker_first);
        tabs[1] = (RadioButton) view.findViewById(R.id.tnx_picker_second);
        tabs[2] = (RadioButton) view.findViewById(R.id.tnx_picker_third);
        listView = (ListView) view.findViewById(R.id.tnx_picker_list);
        listView.setEmptyView(view.findViewById(R.id.tnx_picker_empty));
        adapter = new AddressDataAdapter(context, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        view.findViewById(R.id.tnx_picker_confirm).setOnClickListener(this);
        view.findViewById(R.id.tnx_picker_cancel).setOnClickListener(this);

        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                CommonMethod.getScreenSize()[1] / 2, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_InputMethod);
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        load(url);
    }

    private void load(String url) {
        OkHttpUtils.getInstance().post(url, new HashMap<String, String>(), new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("area list fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                RegionResult result;
                try {
                    result = new Gson().fromJson(response, RegionResult.class);
                } catch (JsonSyntaxException e) {
                    L.e("area list:" + e.getMessage());
                    return;
                }
                // Anything but status 1 with a list leaves the picker showing its no-data text.
                if (result != null && result.status == 1 && result.data != null) {
                    levels[0] = result.data;
                    showLevel(0);
                }
            }
        });
    }

    /**
     * Lists the regions of lvl. The tabs up to lvl show, the picked names on the earlier ones
     * and "请选择" or the picked name on lvl itself.
     */
    private void showLevel(int lvl) {
        level = lvl;
        adapter.setList(levels[lvl]);
        listView.setSelection(0);
        for (int i = 0; i < LEVELS; i++) {
            tabs[i].setTextColor(i == lvl ? selectColor : normalColor);
        }
        if (tabGroup.getCheckedRadioButtonId() != tabs[lvl].getId()) {
            tabGroup.check(tabs[lvl].getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddrssBean bean = levels[level][position];
        addressData.set(level, bean);
        tabs[level].setText(bean.getName());
        for (int i = level + 1; i < LEVELS; i++) {
            tabs[i].setVisibility(View.GONE);
            levels[i] = null;
        }
        listener.OnPickerClick(addressData);
        AddrssBean[] children = bean.getChildren();
        if (level + 1 < LEVELS && children != null && children.length > 0) {
            levels[level + 1] = children;
            tabs[level + 1].setText(R.string.tnx_picker_choose);
            tabs[level + 1].setVisibility(View.VISIBLE);
            showLevel(level + 1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < LEVELS; i++) {
            if (tabs[i].getId() == checkedId && i != level && levels[i] != null) {
                showLevel(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tnx_picker_confirm) {
            listener.OnPickerConfirmClick(addressData);
        }
        popup.dismiss();
    }
}
