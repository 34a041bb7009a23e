/*
 * Supplies the rows of the main menu from two matching inputs: an array of labels and a list of
 * icon resource ids. Each row acts as a button, and the action is chosen by the row's label text.
 * The music and fast-mode toggles flip flags on MainActivity, save the new value through its write
 * methods, and swap the row's icon in place before notifyDataSetChanged redraws the list. The
 * other rows open dialogs for the credits and achievements, or send view intents to a store or a
 * web page. Achievement flags are read from a file in app storage with one line per flag, mapped
 * to on or off drawables, and shown through BonusAdapter.
 */
package com.solvevia.high_school_zombi;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * адаптер кнопок главного меню
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * Row labels. Index i pairs with image.get(i), and getCount uses this array's length, so the
     * icon list must hold at least this many entries.
     */
    String[] result;
    Context context;
    /**
     * Static, so every adapter shares one inflater; each constructor replaces it with one from the
     * given activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * The same object as context, but typed as MainActivity so the listeners can reach its flags,
     * player and write methods.
     */
    MainActivity activity;
    /**
     * The caller's list is kept rather than copied, so the toggles below change the caller's list
     * as well.
     */
    ArrayList<Integer> image;
    /**
     * Assigned only when the achievements dialog is shown, and holds the list from the most recent
     * dialog.
     */
    ListView bonusList;
    public MenuAdapter(MainActivity mainActivity, String[] prgmNameList, ArrayList<Integer> img) {
        result=prgmNameList;
        context=mainActivity;
        activity=mainActivity;
        image=img;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return result.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is given, taking its cached views from the tag instead of
     * calling findViewById again; only new rows are inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView==null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.menu_lists, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.music_txt);
            holder.imageView = (ImageView) convertView.findViewById(R.id.music_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv.setText(result[position]);
        holder.imageView.setImageResource(image.get(position));
        // The listener is attached again on every bind, so a recycled row acts on its current
        // position and not on the one it was first built for.
        setMenuBtn(convertView, position);
        return convertView;
    }

    private void setMenuBtn(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch is by the visible label text; a label that matches no case makes the
                // row do nothing.
                switch(result[position]) {
                    case "Музыка":
                        if(activity.musicBool) {
                            activity.musicBool = false;
                            // Relies on the music row's icon sitting at index 0; remove then add
                            // at 0 replaces it, so [music_on, fast_mode_on, ...] becomes
                            // [music_off, fast_mode_on, ...].
                            image.remove(0);
                            image.add(0, R.drawable.music_off);
                            activity.music.stop();
                            activity.writeMusic("false");
                            notifyDataSetChanged();
                        }
                        else {
                            activity.musicBool = true;
                            image.remove(0);
                            image.add(0, R.drawable.music_on);
                            // A new player is created because the old one was stopped, and a
                            // stopped MediaPlayer must be prepared again before it can restart.
                            activity.music = MediaPlayer.create(context, R.raw.music);
                            activity.music.setLooping(true);
                            activity.startMusic(activity.music);
                            activity.writeMusic("true");
                            notifyDataSetChanged();
                        }
                        break;
                    case "Быстрый режим":
                        if(activity.fastMode) {
                            activity.fastMode = false;
                            // Same in-place swap as for music, at index 1 for the fast-mode icon.
                            image.remove(1);
                            image.add(1, R.drawable.fast_mode_off);
                            activity.writeFastMode("false");
                            notifyDataSetChanged();
                        }
                        else {
                            activity.fastMode = true;
                            image.remove(1);
                            image.add(1, R.drawable.fast_mode_on);
                            activity.writeFastMode("true");
                            notifyDataSetChanged();
                            // Runs only when the stored wait time contains "1". It cancels the
                            // pending alarm, marks the activity as on screen, re-adds the last
                            // container and resets the wait time.
                            if(activity.playGroundMain.readWaitTime().contains("1")) {
                                Intent myIntent = new Intent(context,
                                        AlarmReceiver.class);
                                // Built with the same request code and receiver class as the
                                // alarm, so it matches that PendingIntent; this match is what lets
                                // cancel remove the alarm.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                        activity.playGroundMain.REQUEST_CODE, myIntent, 0);
                                AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
                                alarmManager.cancel(pendingIntent);
                                activity.onScreen = true;

                                // The stored last container is text and is parsed here; a value
                                // that is not a whole number throws NumberFormatException.
                                activity.playGroundMain.add(activity.playGroundMain, activity.containerMain, Integer.parseInt(activity.playGroundMain.readLastContainer()));
                                // Reset to "0" so that turning fast mode on again does not repeat
                                // this block.
                                activity.playGroundMain.writeWaitTime("0");
                            }
                        }
                               break;
                    case "Создатели":
                        final Dialog author = new Dialog(context);
                        author.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        author.setContentView(R.layout.authors);
                        Handler handler = new Handler();
                        Button author_cancel = (Button) author.findViewById(R.id.author_close);
                        author_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                author.cancel();
                            }
                        });
                        // Posted to the current thread's looper, so sizing and showing happen
                        // after this click has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                author.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Integer math multiplies before dividing, so 95/100 is not cut to
                                // 0; a 1080 by 1920 display gives a 1026 by 1824 dialog.
                                author.getWindow().setLayout(activity.getWidthDisplay()*95/100, activity.getHeightDisplay()*95/100);
                                author.show();
                            }
                        });
                        // The ad is shown only while inApp is false.
                        if (!activity.inApp) {
                            activity.displayAd();
                        }
                        break;
                    case "Оценить":
                        final String appPackageName = activity.getPackageName();
                        try {
                            // Tries the store app's market scheme first; if no activity handles
                            // it, the catch opens the same listing as a web page.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    case "ВКонтакте":
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/YOUR_PAGE_ID"));
                        activity.startActivity(browserIntent);
                        break;
                    case "Другие игры":
                        try {
                            // Same fallback as the rating row, for the developer page instead of a
                            // single app.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                        }
                        break;
                    case "Достижения":
                        setBonus();
                        break;
                }
            }
        });
    }

    /**
     * показваем поп ап с достижениями
     */
    public void setBonus() {
        // readBonus fills this array in place, one entry per line of the file.
        String[] bonus_gain = new String[7];
        bonus_gain = readBonus(bonus_gain);
        String[] first_txt = {"Мой первый раз", "Кулак в морду", "Мистер Айболит", "Жизнь без смерти", "Череп судьбы", "Секрет века", "VIP Монстр"};
        String[] second_txt = {"Первое убийство зомби", "Смелый поступок", "Окажи первую помощь", "Заверши без смерти", "Дай лучший совет", "Найди код от сейфа", "Приобрети vip версию"};
        final ArrayList<Integer> imageId = new ArrayList<Integer>();
        // A flag of exactly "1" picks the on icon and anything else picks the off icon. The list
        // order follows first_txt and second_txt, so row i of the dialog describes achievement i.
        if (bonus_gain[0].equals("1"))
            imageId.add(R.drawable.bita_on);
        else
            imageId.add(R.drawable.bita_off);
        if (bonus_gain[1].equals("1"))
            imageId.add(R.drawable.kulak_on1);
        else
            imageId.add(R.drawable.kulak_off);
        if (bonus_gain[2].equals("1"))
            imageId.add(R.drawable.medik_on);
        else
            imageId.add(R.drawable.medik_off);
        if (bonus_gain[3].equals("1"))
            imageId.add(R.drawable.death_on);
        else
            imageId.add(R.drawable.death_off);
        if (bonus_gain[4].equals("1"))
            imageId.add(R.drawable.cherep_on);
        else
            imageId.add(R.drawable.cherep_off);
        if (bonus_gain[5].equals("1"))
            imageId.add(R.drawable.seyf_on);
        else
            imageId.add(R.drawable.seyf_off);
        if (bonus_gain[6].equals("1"))
            imageId.add(R.drawable.rich_on);
        else
            imageId.add(R.drawable.rich_off);
        // Uses the same seven flags as imageId, giving one check mark per achievement.
        final ArrayList<Integer> checkId = new ArrayList<Integer>();
        if (bonus_gain[0].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);
        if (bonus_gain[1].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);
        if (bonus_gain[2].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);
        if (bonus_gain[3].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);
        if (bonus_gain[4].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);
        if (bonus_gain[5].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);

        if (bonus_gain[6].equals("1"))
            checkId.add(R.drawable.check_on);
        else
            checkId.add(R.drawable.check_off);

        final Dialog bonus = new Dialog(context);
        bonus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bonus.setContentView(R.layout.bonus);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        bonus.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button bonus_cancel = (Button) bonus.findViewById(R.id.exit_bonus);
        bonus_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                bonus.cancel();
            }
        });

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Here the dialog is shown before its size is set and before the list is looked up
                // in its content.
                bonus.show();
                bonus.getWindow().setLayout(activity.getWidthDisplay()*95/100, activity.getHeightDisplay()*95/100);
                bonusList = (ListView) bonus.findViewById(R.id.bonus_list);
                BonusAdapter bonusAdapter = new BonusAdapter(activity, first_txt, second_txt, imageId, checkId);
                bonusList.setAdapter(bonusAdapter);
                ViewGroup.LayoutParams params = bonusList.getLayoutParams();
                // The list takes 85% of the display height; on a 1920-pixel display that is 1632.
                params.height = activity.getHeightDisplay()*85/100;
                bonusList.setLayoutParams(params);
                bonusList.requestLayout();
            }
        });
    }

    /**
     * Copies lines of bonus.txt in order into the given array and returns that same array. The
     * array must have room for every line, and setBonus needs all seven entries to be filled.
     */
    public String[] readBonus(String[] strings) {
        try {
            FileInputStream fileInputStream = context.openFileInput("bonus.txt");

            int i = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
            String edited;
            while ((edited=br.readLine())!=null) {
                strings[i] = edited;
                i++;
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Builds the purchase dialog; its buy button closes the dialog and then hands off to
     * activity.inAppButton.
     */
    public void buyPopUp() {
        final Dialog buy_pop = new Dialog(context);
        buy_pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buy_pop.setContentView(R.layout.buy_inapp);
        Handler handler = new Handler();
        Button buy_cancel = (Button) buy_pop.findViewById(R.id.buy_exit);
        buy_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                buy_pop.cancel();
            }
        });
        Button buy_App = (Button) buy_pop.findViewById(R.id.buy_btn);
        buy_App.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                buy_pop.cancel();
                activity.inAppButton();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                buy_pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sized to 90% of the display width and 65% of its height, using the same integer
                // math as the other dialogs.
                buy_pop.getWindow().setLayout(activity.getWidthDisplay()*90/100, activity.getHeightDisplay()*65/100);
                buy_pop.show();
            }
        });
    }

    /**
     * Caches a row's views in the row's tag so that getView can skip lookups on recycled rows.
     */
    public class Holder
    {
        TextView tv;
        ImageView imageView;
    }
}
