/*
 * Shows a menu list in which each row pairs a title from a string array with an icon from a typed
 * array at the same position. Only a tap on the first row does anything: it opens WebviewActivity
 * with a URL and a title passed as intent extras. The icon array is obtained each time the view is
 * built and recycled when the view is destroyed.
 */
package app.fragments;
import kr.lorrolin.aftercare.common.network.Constant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.BaseFragment;
import kr.lorrolin.aftercare.stomachcancer.activities.WebviewActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

public class HealthInfoFragment extends BaseFragment {

    /**
     * Gives the row count and each row's text; row i shows menuTitles[i] next to the icon at index
     * i of menuIcons.
     */
    private String[] menuTitles;
    /**
     * Obtained anew in every onCreateView and recycled in onDestroyView, so each view gets its own
     * array and never reads a recycled one.
     */
    private TypedArray menuIcons;

    private ListView menuList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflateLayout must run before findViewById and getRootView, since both work on the
        // layout it inflates.
        super.onCreateView(inflater, container, savedInstanceState);
        inflateLayout(R.layout.fragment_main03);
        {
            menuTitles = getResources().getStringArray(R.array.infoMenu);
            menuIcons = getResources().obtainTypedArray(R.array.helthinfo_icon);

            menuList = (ListView) findViewById(R.id.listview);
            // The adapter is built here, while the fragment is attached, because its inflater
            // field calls getActivity() when the adapter is constructed.
            menuList.setAdapter(new InfoMenuAdapter());
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the only handled case; taps on any other row fall through the
                    // switch and do nothing.
                    switch (position) {
                        case 0: {
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            // The URL is the server host with the sub path appended, and the title
                            // is a string resource, both passed under the keys shown.
                            intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_ETC);
                            intent.putExtra("key_webview_title", getString(R.string.side_menu_08));
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
        }

        return getRootView();
    }

    @Override
    public void onDestroyView() {
        // Released before super so the typed array goes with the view that obtained it.
        menuIcons.recycle();
        super.onDestroyView();
    }

    /**
     * ListView에 사용할 Apdapter
     */
    public class InfoMenuAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoMenuViewHolder holder;
            View view;

            // A new row is inflated and its holder stored as the view's tag; a recycled row gets
            // its holder back from the tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new InfoMenuViewHolder();
                view = inflater.inflate(R.layout.item_info_menu, parent, false);
                holder.iconView = view.findViewById(R.id.imgIcon);
                holder.titleView = view.findViewById(R.id.txtName);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (InfoMenuViewHolder) view.getTag();
            }

            // The 0 passed to getResourceId is the fallback used when the entry has no resource
            // id.
            holder.iconView.setImageResource(menuIcons.getResourceId(position, 0));
            holder.titleView.setText(menuTitles[position]);

            return view;
        }

        /**
         * 각 항목의 아이콘, 타이틀을 보여줄 뷰 홀더
         */
        private class InfoMenuViewHolder {
            ImageView iconView;
            TextView titleView;
        }
    }
}
