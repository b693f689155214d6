/*
 * Lets the user pick the app language from nine rows, marking the current choice with a check
 * image. onCreate reads the saved code under key lancode and shows exactly one check. onClick
 * applies the chosen code with LC.setLocale, saves it under the same key and opens Main, while
 * homeBtn just closes the screen.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickerLanguage extends Activity implements View.OnClickListener {

    SharedPreference share = new SharedPreference();
    LCCommon LC = new LCCommon();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        // Main.actList is shared by reference, so LC.actLists and Main see the same list,
        // including this activity.
        Main.actList.add(this);
        LC.actLists = Main.actList;

        // Views are found by ID, so the layout in use must contain all nine rows, nine checks and
        // homeBtn.
        LinearLayout koreanLa = (LinearLayout) findViewById(R.id.koreanLayout);
        LinearLayout englishLa = (LinearLayout) findViewById(R.id.englishLayout);
        LinearLayout japneseLa = (LinearLayout) findViewById(R.id.japaneseLayout);
        LinearLayout chineseLa = (LinearLayout) findViewById(R.id.chineseLayout);
        LinearLayout germanLa = (LinearLayout) findViewById(R.id.germanLayout);
        LinearLayout franceLa = (LinearLayout) findViewById(R.id.franceLayout);
        LinearLayout ilLa = (LinearLayout) findViewById(R.id.ilLayout);
        LinearLayout rusiaLa = (LinearLayout) findViewById(R.id.rusiaLayout);
        LinearLayout thaiLa = (LinearLayout) findViewById(R.id.thaiLayout);

        ImageView ck1 = (ImageView) findViewById(R.id.check_kr);
        ImageView ck2 = (ImageView) findViewById(R.id.check_en);
        ImageView ck3 = (ImageView) findViewById(R.id.check_jp);
        ImageView ck4 = (ImageView) findViewById(R.id.check_cn);
        ImageView ck5 = (ImageView) findViewById(R.id.check_de);
        ImageView ck6 = (ImageView) findViewById(R.id.check_fr);
        ImageView ck7 = (ImageView) findViewById(R.id.check_il);
        ImageView ck8 = (ImageView) findViewById(R.id.check_ru);
        ImageView ck9 = (ImageView) findViewById(R.id.check_th);

        Button homeBtn = (Button) findViewById(R.id.homeBtn);

        // All nine rows and the home button share this activity as listener, so onClick tells them
        // apart by view ID.
        koreanLa.setOnClickListener(this);
        englishLa.setOnClickListener(this);
        japneseLa.setOnClickListener(this);
        chineseLa.setOnClickListener(this);
        germanLa.setOnClickListener(this);
        franceLa.setOnClickListener(this);
        ilLa.setOnClickListener(this);
        rusiaLa.setOnClickListener(this);
        thaiLa.setOnClickListener(this);

        homeBtn.setOnClickListener(this);

        // equals is called on this value below, so it must not be null here.
        String lancode = share.getSharedPreference(this,"lancode");

        // Only one check becomes visible: e.g. "cn" or "zh" marks Chinese, while "ko", an empty
        // value or any code not listed marks Korean.
        if(lancode.equals("en")){ck2.setVisibility(View.VISIBLE);}
        else if(lancode.equals("ja")){ck3.setVisibility(View.VISIBLE);}
        else if(lancode.equals("cn") || lancode.equals("zh")){ck4.setVisibility(View.VISIBLE);}
        else if(lancode.equals("de")){ck5.setVisibility(View.VISIBLE);}
        else if(lancode.equals("fr")){ck6.setVisibility(View.VISIBLE);}
        else if(lancode.equals("iw")){ck7.setVisibility(View.VISIBLE);}
        else if(lancode.equals("ru")){ck8.setVisibility(View.VISIBLE);}
        else if(lancode.equals("th")){ck9.setVisibility(View.VISIBLE);}
        else{ck1.setVisibility(View.VISIBLE);}
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Each language case does the same three steps in the same order: set the locale, save
            // the code that onCreate reads back, then open Main.
            case R.id.englishLayout:
                LC.setLocale(this,"en");
                share.putSharedPreference(this,"lancode","en");
                // This activity is not finished after starting Main.
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.japaneseLayout:
                LC.setLocale(this,"ja");
                share.putSharedPreference(this,"lancode","ja");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.chineseLayout:
                // Chinese is saved as "zh"; onCreate also accepts "cn" for the same check.
                LC.setLocale(this,"zh");
                share.putSharedPreference(this,"lancode","zh");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.germanLayout:
                LC.setLocale(this,"de");
                share.putSharedPreference(this,"lancode","de");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.franceLayout:
                LC.setLocale(this,"fr");
                share.putSharedPreference(this,"lancode","fr");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.ilLayout:
                // The il row uses "iw", the code onCreate tests to show ck7.
                LC.setLocale(this,"iw");
                share.putSharedPreference(this,"lancode","iw");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.rusiaLayout:
                LC.setLocale(this,"ru");
                share.putSharedPreference(this,"lancode","ru");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.thaiLayout:
                LC.setLocale(this,"th");
                share.putSharedPreference(this,"lancode","th");
                startActivity(new Intent(this,Main.class));
                break;
            case R.id.koreanLayout:
                LC.setLocale(this,"ko");
                share.putSharedPreference(this,"lancode","ko");
                startActivity(new Intent(this,Main.class));
                break;
            // Home closes this screen without changing the locale or the saved code.
            case R.id.homeBtn:
                finish();
                break;
        }
    }
}
