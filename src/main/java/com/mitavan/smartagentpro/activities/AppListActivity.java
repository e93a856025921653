/*
 * Shows installed apps with checkboxes and saves the user's picks in preferences.
 * loadInstalledApps gathers the apps, drops system apps that were never updated and sorts the rest
 * by label. AppListAdapter shows one row per app. Ticking or unticking a box updates two shared
 * maps, uid to label and label to Base64 icon, and writes both back as JSON under
 * application_statistic_list and application_statistic_list_icons. onCreate restores both maps
 * from those preferences before setting the adapter, so earlier picks open already ticked.
 */
package com.mitavan.smartagentpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.AppUtils;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

public class AppListActivity extends Activity {

    /**
     * Label and icon are loaded once in loadInstalledApps and kept here together with the
     * ApplicationInfo, whose uid keys the selection.
     */
    public class AppInfo {
        private String label;
        Drawable icon;
        private ApplicationInfo applicationInfo;

        public AppInfo(String label, Drawable icon, ApplicationInfo applicationInfo) {
            this.label = label;
            this.icon = icon;
            this.applicationInfo = applicationInfo;
        }

        public ApplicationInfo getApplicationInfo() {
            return applicationInfo;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Binds the app list to rows and reads and changes the activity's selection maps through
     * getActivity.
     */
    public class AppListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<AppInfo> apps;

        public AppListAdapter(Context context, List<AppInfo> apps) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.apps = apps;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and reused; the ViewHolder stored in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.installed_app_list, parent,
                        false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.list_app_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.app_icon);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(apps.get(position).getLabel());
            holder.iconView.setImageDrawable(apps.get(position).getIcon());
            // The listener is replaced before setChecked is called, so on a reused row the state
            // change updates this position's app rather than the app the row showed before.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change writes both maps to preferences in full. Icons are keyed by
                    // label, so two apps with the same label share one icon entry, and unticking
                    // either one removes it.
                    if (isChecked) {
                        getActivity().selectedUidLabels.put(apps.get(position).getApplicationInfo().uid,
                                apps.get(position).getLabel());
                        getActivity().selectedIconsByLabel.put(apps.get(position).getLabel(),
                                AppUtils.drawableToBase64(apps.get(position).getIcon()));
                    } else {
                        getActivity().selectedUidLabels.remove(apps.get(position)
                                .getApplicationInfo().uid);
                        getActivity().selectedIconsByLabel.remove(apps.get(position).getLabel());
                    }
                    AppUtils.putPrefString(getApplicationContext(), "application_statistic_list",
                            new JsonMapper().toJson(selectedUidLabels));
                    AppUtils.putPrefString(getApplicationContext(), "application_statistic_list_icons",
                            new JsonMapper().toJson(selectedIconsByLabel));
                }
            });
            // setChecked fires the listener only when the state actually changes, and then it puts
            // or removes the entry for this same app.
            holder.checkBox.setChecked(AppListActivity.this.selectedUidLabels.containsKey(apps.get(position)
                    .getApplicationInfo().uid));

            return convertView;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView nameView;
            ImageView iconView;
            CheckBox checkBox;
        }

        /**
         * Inside the checkbox listener, this means the listener, so the outer activity is reached
         * through this method.
         */
        final AppListActivity getActivity() {
            return AppListActivity.this;
        }
    }

    /**
     * Selected apps, uid to label; restored in onCreate and rewritten on every checkbox change.
     */
    Map<Integer, String> selectedUidLabels;
    /**
     * Base64 icon of each selected app, keyed by its label.
     */
    Map<String,String> selectedIconsByLabel;

    private List<AppInfo> loadInstalledApps() {
        List<AppInfo> apps = new ArrayList<>();
        List<ApplicationInfo> appList = getPackageManager().
                getInstalledApplications(PackageManager.GET_META_DATA);
        for(int i=0;i<appList.size();i++){
            ApplicationInfo appInfo = appList.get(i);
            Log.w("AppListActivity","getInstalledApps: " + appInfo);
            if(!isSystemApp(appInfo)){
                String labelApp = appInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = appInfo.loadIcon(getPackageManager());
                apps.add(new AppInfo(labelApp,icon,appInfo));
            }
        }
        // Sorted by label ignoring case, so "alpha" comes before "Beta".
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a1, AppInfo a2) {
                return a1.getLabel().compareToIgnoreCase(a2.getLabel());
            }
        });
        return apps;
    }

    // A preinstalled system app that has not been updated
    private boolean isSystemApp(ApplicationInfo pkgInfo) {
        boolean result = false;
        try{
            result = ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (pkgInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) ? true: false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ListView lv = (ListView) findViewById(R.id.installed_app_list);

        // A stored list is parsed back into a map with Integer keys; when nothing is stored, the
        // selection starts empty.
        if(AppUtils.getPrefString(getApplicationContext(),"application_statistic_list") != null) {
            selectedUidLabels = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(),
                            "application_statistic_list"),
                    new TypeToken<Map<Integer,String>>() {
                    }.getType());
        } else {
            selectedUidLabels = new HashMap<>();

        }

        if(AppUtils.getPrefString(getApplicationContext(),"application_statistic_list_icons") != null) {
            selectedIconsByLabel = new JsonMapper().fromJson(AppUtils.getPrefString(getApplicationContext(),
                    "application_statistic_list_icons"),new TypeToken<Map<String,String>>(){}.getType());
        } else {
            selectedIconsByLabel = new HashMap<>();
        }

        // Labels and icons for every listed app are loaded on the UI thread before the list is
        // shown.
        final List<AppInfo> apps = loadInstalledApps();

        lv.setAdapter(new AppListAdapter(AppListActivity.this, apps));


    }
}
