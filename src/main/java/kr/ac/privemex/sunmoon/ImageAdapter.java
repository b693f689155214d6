/*
 * Builds the cells of an icon menu grid. Each entry of mobileValues_osboolean is a key such as
 * "seat_true" that selects a drawable and a label, and the cell count is that array's length.
 * Labels come from a string resource when the device language is neither "ko" nor empty, and from
 * mobileValues_os at the same index otherwise. A stored "enterRow" preference can replace the key
 * of the first cell built, with its index forced to 4. Recycled views are never reused, so each
 * call builds a new cell.
 */
package kr.ac.privemex.sunmoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageAdapter extends BaseAdapter {
    /**
     * Key of the cell being built; as an instance field it is overwritten on every fresh build.
     */
    String mobile_boolean;
    private Context context;
    /**
     * The three arrays are parallel and read at the same position. Only mobileValues_osboolean
     * sets the count, so the other two must be at least as long, and all three need more than four
     * entries when the enterRow override applies.
     */
    private final String[] mobileValues_osboolean;
    private final String[] mobileValues_os;
    private final String[] mobileValues_badge;

    /**
     * Stays 1 until the enterRow override has been used once, then 2 for the rest of this
     * adapter's life, so at most one cell takes the stored key.
     */
    int flag = 1;
    SharedPreference share = new SharedPreference();

    public ImageAdapter(Context context, String[] mobileValues_osboolean, String[] mobileValues_os, String[] mobileValues_badge) {
        this.context = context;
        this.mobileValues_osboolean = mobileValues_osboolean;
        this.mobileValues_os = mobileValues_os;
        this.mobileValues_badge = mobileValues_badge;
    }

    @Override
    public int getCount() {
        // The count comes only from the key array, and a cell is returned for each key even when
        // it matches no branch below.
        return mobileValues_osboolean.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a menu entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell cells apart.
        return 0;
    }

    // inflate the menu icon view for each grid position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater;

        if (convertView == null) {

            // The inflater is fetched only on the fresh-build path; the recycled path reaches it
            // through the recursive call.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A blank View is the fallback: a key that matches none of the branches below, such as
            // "seat_false", is returned as this empty view.
            grid = new View(context);
            String enterRowValue = share.getSharedPreference(context, "enterRow");
            // Any stored value other than "empty" replaces the key, but only on the first fresh
            // build, while flag is still 1; later builds read the array as normal.
            if(!enterRowValue.equals("empty") && flag==1) {
                mobile_boolean = enterRowValue;
                // Forcing position to 4 makes every later read in this call use index 4, while the
                // key comes from the preference. For example, building position 0 with enterRow
                // "nfc_true" on a Korean device gives the nfc_blue icon, the label
                // mobileValues_os[4] and the hidden text mobileValues_osboolean[4].
                position = 4;
                flag=2;
            } else {
                mobile_boolean = mobileValues_osboolean[position];
            }

            // The branches are separate ifs, but the keys are distinct strings, so at most one
            // matches. Each one inflates iconmenu_display, sets the label, copies the array key
            // into the hidden title view and sets the icon.
            if(mobile_boolean.equals("seat_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                // This language test is repeated in every branch: a language other than "ko" and
                // non-empty, such as "en", takes the string resource, here R.string.seat; "ko" or
                // an empty language takes the array label.
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.seat);
                }
                else{
                    // Korean or empty language: the label is the array text at this index, e.g.
                    // position 2 reads mobileValues_os[2].
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                // The hidden view gets the array key at position, not mobile_boolean, so under the
                // enterRow override it can differ from the key that chose the icon.
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.seat);

            }
            // media_true is labelled with R.string.multi, not a resource named after the key, and
            // shows the media drawable.
            if(mobile_boolean.equals("media_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.multi);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.media);

            }
            // study_true maps to R.string.study and the studyroom drawable.
            if(mobile_boolean.equals("study_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.study);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.studyroom);

            }
            // locker_true maps to R.string.locker and the locker drawable.
            if(mobile_boolean.equals("locker_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.locker);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.locker);

            }
            // carrel_true maps to R.string.carrel and the carrel drawable.
            if(mobile_boolean.equals("carrel_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.carrel);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.carrel);

            }
            // idcard_true maps to R.string.idcard and the idcard drawable.
            if(mobile_boolean.equals("idcard_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.idcard);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.idcard);

            }

            // faq_true takes R.string.faq but the clicker_faq drawable, so the icon's name differs
            // from the key.
            if(mobile_boolean.equals("faq_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.faq);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.clicker_faq);

            }
            // nfc_true shows the nfc_blue drawable with the R.string.nfc label.
            if(mobile_boolean.equals("nfc_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.nfc);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.nfc_blue);

            }
            // schedule_true is the only branch that also fills a badge, read from
            // mobileValues_badge at the same position.
            if(mobile_boolean.equals("schedule_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.schedule);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.schedule);

                // The badge is shown only for a non-empty value other than "0": "3" shows 3, while
                // "" or "0" leave badgeCountTxt as the layout defines it. The badge entry at this
                // position must be non-null for schedule cells.
                if(!mobileValues_badge[position].equals("") && !mobileValues_badge[position].equals("0")){
                    TextView badgeCountTxt = (TextView) grid.findViewById(R.id.badgeCountTxt);
                    badgeCountTxt.setText(mobileValues_badge[position]);
                    badgeCountTxt.setVisibility(View.VISIBLE);
                }

            }

            // qrcode_true maps to R.string.qr and the qrcode drawable.
            if(mobile_boolean.equals("qrcode_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.qr);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.qrcode);

            }
            // homepage_true is labelled with R.string.libr and shows the library drawable.
            if(mobile_boolean.equals("homepage_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.libr);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.library);

            }
            // push_true maps to R.string.msg and the msg drawable.
            if(mobile_boolean.equals("push_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.msg);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.msg);

            }
            // myclicker_true maps to R.string.myclicker and the myclicker drawable.
            if(mobile_boolean.equals("myclicker_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.myclicker);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.myclicker);

            }
            // beacon_true maps to R.string.beacon and the beacon drawable.
            if(mobile_boolean.equals("beacon_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.beacon);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.beacon);

            }
            // wifi_true is labelled with R.string.wificonfirm and shows the wifi drawable.
            if(mobile_boolean.equals("wifi_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.wificonfirm);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.wifi);

            }
            // The key is matched exactly as written, app_singin_true, so the entry in
            // mobileValues_osboolean must use that same spelling; the label is R.string.appsignin
            // and the icon is app_manage.
            if(mobile_boolean.equals("app_singin_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.appsignin);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.app_manage);
            }
            // timetable_true maps to R.string.timetable and the titme_table drawable, whose name
            // must match the resource exactly as written.
            if(mobile_boolean.equals("timetable_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                if(!(context.getResources().getConfiguration().locale.getLanguage().equals("ko")) && !(context.getResources().getConfiguration().locale.getLanguage().equals(""))){
                    textView.setText(R.string.timetable);
                }
                else{
                    textView.setText(mobileValues_os[position]);
                }

                TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textView_gone.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.titme_table);

            }
        } else {
            // 재활용된 보기는 다른 메뉴의 것일 수 있어 이 위치의 메뉴로 새로 만든다
            grid = getView(position, null, parent);

        }

        // When a convertView was passed in, grid came from a recursive call with null. A recycled
        // cell that may belong to another menu is therefore discarded and this position rebuilt,
        // with the same enterRow check as a fresh call.
        return grid;
    }
}
