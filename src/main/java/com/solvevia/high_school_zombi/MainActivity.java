/*
 * Runs the game's main screen, which holds a chat list backed by PlayGround over the story nodes
 * in containerMain, a side menu, background music and the VIP purchase. onCreate reads the
 * one-line settings files first, because musicBool and fastMode pick the menu icons and
 * second_story is handed to Fill_Tree before PlayGround gets the filled containers. With no
 * myText.txt the chat starts at container 0. Otherwise the saved chat is reloaded and resumed from
 * readLastContainer(), unless the wait flagged in timeBoolean.txt and dated in calendar.txt is
 * still running. Settings are stored with writeSetting and read back with readSetting.
 */
package com.solvevia.high_school_zombi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Главный экран: чат с Питером и меню
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Product id used both for the ownership check in onCreate and for the purchase in
     * inAppButton, so the two must stay the same key.
     */
    static final String VIP_ID = "vip_version";

    /**
     * musicBool and fastMode mirror music.txt and fastMode.txt. onScreen is set when the broadcast
     * resumes the chat, start marks that a saved chat was found, second_story comes from
     * endOfGame.txt, and inApp holds VIP ownership.
     */
    boolean musicBool, fastMode, onScreen, start, second_story, inApp;
    /**
     * Created in onCreate only when music is on at launch, so it stays null otherwise; MenuTest
     * checks exactly that.
     */
    MediaPlayer music;
    PlayGround playGroundMain;
    /**
     * Fixed at 59 slots, filled in place by Fill_Tree. Container numbers kept in the save files
     * index into this array.
     */
    TextHolder[] containerMain = new TextHolder[59];
    MenuAdapter menuAdapter;
    InterstitialAd interstitialAd = new InterstitialAd();
    InAppBilling billing = new InAppBilling();
    ListView lv;
    View down;

    //*Питер вернулся в чат*
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScreen = true;
            // Picks the chat up again from the container number kept in the save, which is stored
            // as text and parsed here.
            playGroundMain.add(playGroundMain, containerMain, Integer.parseInt(playGroundMain.readLastContainer()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lv = (ListView) findViewById(R.id.list);
        down = findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCount() - 1 is the newest row, so the button jumps to the latest message.
                lv.setSelection(playGroundMain.getCount() - 1);
            }
        });

        // Ownership is queried once here; after that only inAppButton changes inApp.
        inApp = billing.isPurchased(VIP_ID);
        // Music defaults to on, since only the exact text "false" turns it off and a missing file
        // reads as "". Fast mode is the other way round and needs the exact text "true".
        musicBool = !readSetting("music.txt").equals("false");
        fastMode = readSetting("fastMode.txt").equals("true");
        if (musicBool) {
            // This is the only place here that creates the player, so with music off at launch
            // music stays null.
            music = MediaPlayer.create(this, R.raw.music);
            music.setLooping(true);
            startMusic(music);
        }
        // Must come after musicBool and fastMode are read, because setMenu takes the first two
        // icons from them.
        setMenu();

        // endOfGame.txt holding "1" switches the tree that Fill_Tree fills, and it must be read
        // before containerMain is filled.
        second_story = readSetting("endOfGame.txt").equals("1");
        new Fill_Tree(containerMain, this, second_story);
        playGroundMain = new PlayGround(this, new ArrayList<String>(), containerMain);
        lv.setAdapter(playGroundMain);
        // Registered before any play starts and unregistered in onDestroy; each "MESSAGE"
        // broadcast resumes the chat from the saved container.
        registerReceiver(messageReceiver, new IntentFilter("MESSAGE"));

        File dir = getFilesDir();
        if (!new File(dir, "bonus.txt").exists()) {
            // On first run seven "0" lines are written, one per achievement, which is the count
            // the achievements dialog lists. inAppButton later sets the seventh.
            for (int i = 0; i < 7; i++) {
                playGroundMain.writeBonus("0");
            }
        }
        if (!new File(dir, "myText.txt").exists()) {
            // No saved chat, so play begins at container 0, the story's root.
            playGroundMain.add(playGroundMain, containerMain, 0);
        } else {
            start = true;
            // The saved lines are restored before deciding whether to continue. Because of the
            // short-circuit below, calendar.txt is parsed only when timeBoolean.txt is "1".
            playGroundMain.readFileSave();
            //*Ждем Питера, пока не пройдет время из calendar.txt*
            if (!readSetting("timeBoolean.txt").equals("1") || waitingTimePassed()) {
                // The wait is over or was never set, so the flag is cleared and play continues.
                // Otherwise the chat stays as saved until messageReceiver resumes it.
                playGroundMain.writeWaitTime("0");
                playGroundMain.add(playGroundMain, containerMain, Integer.parseInt(playGroundMain.readLastContainer()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        //*Чат продолжится из сохранения при следующем запуске*
        if (PlayGround.h != null) {
            // Passing null removes every pending callback and message, so nothing queued runs
            // after the activity is gone.
            PlayGround.h.removeCallbacksAndMessages(null);
        }
        // Pairs with registerReceiver in onCreate; leaving it registered would leak the receiver.
        unregisterReceiver(messageReceiver);
        if (music != null) {
            // music can still be null here when no player was ever created.
            music.release();
        }
        super.onDestroy();
    }

    //*Меню: иконки 0 и 1 меняет MenuAdapter*
    private void setMenu() {
        // Labels and icons are matched by position. Indexes 0 and 1 are the two toggles, and
        // Host.menuRow finds rows by these exact labels.
        String[] names = {"Музыка", "Быстрый режим", "Создатели", "Оценить", "ВКонтакте", "Другие игры", "Достижения"};
        ArrayList<Integer> icons = new ArrayList<Integer>(Arrays.asList(
                musicBool ? R.drawable.music_on : R.drawable.music_off,
                fastMode ? R.drawable.fast_mode_on : R.drawable.fast_mode_off,
                R.drawable.menu_authors, R.drawable.menu_rate, R.drawable.menu_vk, R.drawable.menu_games, R.drawable.menu_bonus));
        menuAdapter = new MenuAdapter(this, names, icons);
        final ListView menu = (ListView) findViewById(R.id.menu_list);
        menu.setAdapter(menuAdapter);
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the menu list between VISIBLE and GONE.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.vip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAdapter.buyPopUp();
            }
        });
    }

    /**
     * Counts minutes from the start of the year for both now and the mark, which calendar.txt
     * stores as day/hour#minute. For example, the mark "100/14#30" is (100*24+14)*60+30 = 144870;
     * at day 100, 14:29 now is 144869 and the result is false, and from 14:30 it is true. A mark
     * more than a day ahead counts as last year's, e.g. today 2 and mark day 365 gives 2 < 364 and
     * so true.
     */
    public boolean waitingTimePassed() {
        String mark = readSetting("calendar.txt");
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_YEAR);
        int now = (today * 24 + c.get(Calendar.HOUR_OF_DAY)) * 60 + c.get(Calendar.MINUTE);
        int day = Integer.parseInt(mark.substring(0, mark.indexOf("/")));
        int hour = Integer.parseInt(mark.substring(mark.indexOf("/") + 1, mark.indexOf("#")));
        int min = Integer.parseInt(mark.substring(mark.indexOf("#") + 1));
        //*День отметки позже завтрашнего: отметка прошлого года*
        return today < day - 1 || now >= (day * 24 + hour) * 60 + min;
    }

    public void startMusic(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    public void writeMusic(String str) {
        writeSetting("music.txt", str);
    }

    public void writeFastMode(String str) {
        writeSetting("fastMode.txt", str);
    }

    public void writeSetting(String file, String str) {
        try {
            // Private mode replaces the whole file, so each setting file holds only the latest
            // value. IO errors are printed and otherwise ignored.
            FileOutputStream fileout = openFileOutput(file, Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //*Пустая строка, если файла нет*
    public String readSetting(String file) {
        String line = "";
        if (new File(getFilesDir(), file).exists()) {
            try {
                InputStream inputStream = openFileInput(file);
                BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line is read, so every setting must fit on one line; callers then
                // compare it with equals.
                line = bR.readLine();
                bR.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    public int getWidthDisplay() {
        // Pixel sizes of the current display; the height comes from the same metrics in
        // getHeightDisplay.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightDisplay() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void displayAd() {
        interstitialAd.show();
    }

    //*Покупка VIP версии*
    public void inAppButton() {
        if (billing.purchase(this, VIP_ID)) {
            inApp = true;
            // Bonus entry 7 is the last of the seven achievement lines, the one the achievements
            // list shows as rich_on or rich_off.
            playGroundMain.reWriteBonus("1", 7);
            playGroundMain.bonus_pop_up(R.drawable.rich_on, "\"VIP Монстр\"");
        }
    }

    public ListView getLv() {
        // Host.row scrolls through this list to reach chat rows.
        return lv;
    }

    public View getDown() {
        return down;
    }
}
