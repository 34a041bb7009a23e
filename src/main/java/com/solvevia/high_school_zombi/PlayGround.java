/*
 * Runs a branching chat story as a ListView adapter, with each row showing one story line and a
 * Handler loop revealing the lines of the current TextHolder container one at a time. runTime
 * starts the loop, and shortenDelay appends each line to result and to the save file myText.txt,
 * records the line index in lastLine.txt and reposts the loop with a delay computed from the next
 * line. Rows containing "&" are choices: a tap marks the row with "l" or "r", saves the letter and
 * calls add for the container the holder points to, which records checkpoints and restarts the
 * loop. Death, end, photo and bonus events open dialogs, and the death path rewinds the save with
 * backReverse and reloads it from the checkpoint kept in preLast.txt. Progress lives in small
 * private files that the write methods overwrite, except myText.txt and bonus.txt, which are
 * appended to or rewritten line by line.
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
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

public class PlayGround extends BaseAdapter {

    /**
     * Holds the same object as activity and is used for resources, private files, dialogs and the
     * alarm.
     */
    Context context;
    /**
     * Lines shown in the list, one per row; the last element is the live row that shows a spinner
     * or the choice buttons still open to a tap.
     */
    ArrayList<String> result;
    /**
     * Static, but each constructor call reassigns it from the given activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Index into txtHolder of the container being revealed; add sets it and saves it to
     * lastCont.txt, and the rewind code restores it from preLast.txt.
     */
    int indexArray = 0;
    /**
     * Story containers addressed by fixed indices such as 26, 30 and 51 through 58 in the
     * checkpoint, rewind and bonus code.
     */
    TextHolder[] txtHolder;
    MainActivity activity;
    /**
     * Replaced by each runTime call; removeCallbacksAndMessages(null) on it is how every stop
     * condition halts the reveal loop.
     */
    static  Handler h;
    /**
     * Used both as the PendingIntent request code and as the "alarmId" extra in setAlarm.
     */
    int REQUEST_CODE = 1;
    /**
     * run_time is the fallback delay in milliseconds, and speed_time is the milliseconds added per
     * character of the next line.
     */
    int run_time= 2000, speed_time = 60;
    /**
     * A one-element array so the anonymous Runnables and listeners can update it; it is the index
     * within the current container of the last line shown, and -1 means none yet.
     */
    final int[] count = {-1};
    /**
     * Set to the row view each time getView inflates a new one.
     */
    View conView;
    /**
     * Keeps the death and end dialogs from opening more than once, because getView rebinds the
     * marker row on every refresh; shortenDelay clears it each time a new line is appended.
     */
    boolean popUpShown;


    /**
     * The activity passed in serves both as the Context and as the MainActivity whose list, flags
     * and display size are used later.
     */
    public PlayGround(MainActivity mainActivity, ArrayList<String> prgmNameList, TextHolder[] textHolders) {

        result = prgmNameList;
        context = mainActivity;
        activity = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        txtHolder = textHolders;
    }

    /**
     * Caches one row's views, stored on the row with setTag so recycled rows skip findViewById.
     */
    public class Holder {
        TextView tv;
        Button lftBtn, rtBtn, phBtn,ok, back_reverse;
        GifImageView load;
        EditText editText;
    }

    /**
     * One row per element of result.
     */
    @Override
    public int getCount() {
        return result.size();
    }

    /**
     * Returns the position itself, not the line text.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when Android supplies one and rebinds it through viewSetHolder, because a
     * recycled row still carries the visibility, text and listeners of its previous position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.program_list, null);
            holder.tv = (TextView) convertView.findViewById(R.id.textView);
            holder.lftBtn = (Button) convertView.findViewById(R.id.left);
            holder.rtBtn = (Button) convertView.findViewById(R.id.right);
            holder.phBtn = (Button) convertView.findViewById(R.id.photo);
            holder.editText = (EditText) convertView.findViewById(R.id.editText);
            holder.ok = (Button) convertView.findViewById(R.id.ok);
            holder.back_reverse = (Button) convertView.findViewById(R.id.back_reverse);
            holder.load = (GifImageView) convertView.findViewById(R.id.load);
            // The loading animation is set once, at inflate time; viewSetHolder only toggles its
            // visibility.
            holder.load.setImageResource(R.drawable.load);
            convertView.setTag(holder);
            conView = convertView;
        } else {
            holder = (Holder) convertView.getTag();
        }
        viewSetHolder(holder.tv, holder.lftBtn, holder.rtBtn, position,holder.phBtn,holder.editText,holder.ok, holder.load, holder.back_reverse);
        return convertView;
    }


    // Display Text //

    public void viewSetHolder(final TextView txt, final Button leftBtn, final Button rightBtn, final int position, final Button phBtn, final EditText edT, Button ok, final GifImageView load_gif, final Button backReverse){


        // Choice rows hold three parts split on "&". Example: "2Hi&Yes&Nol" gives main "2Hi", left
        // "Yes", right "Nol" and choice "l"; the decided row then shows "No" on the right button.
        // Such a row needs at least two "&" for the second split.
        if(result.get(position).contains("&")){

            String line = result.get(position);

            String main = line.substring(0, line.indexOf("&"));
            String text = line.substring(line.indexOf("&")+1, line.length());
            String left = text.substring(0, text.indexOf("&"));
            String right = text.substring(text.indexOf("&")+1, text.length());
            // The last character records a decision already made ("l" or "r"); it only matters for
            // rows other than the last one.
            String choice = right.substring(right.length()-1, right.length());

            // For a photo row, the character at index 1 picks the picture in photoBtn, and the
            // text shown starts at index 2.
            if(main.contains("<фото>")){
                txt.setText(main.substring(2));
                txt.setTextColor(context.getResources().getColor(R.color.author));
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                phBtn.setVisibility(View.VISIBLE);
                photoBtn(phBtn, main.substring(1,2));
            }else {
                // The first character is the speaker code that setColor strips and turns into a
                // colour.
                setColor(txt, main.substring(0, 1), main);

                // Lines under 18 characters are aligned by their speaker label in setGravity;
                // longer lines are centred.
                if(main.length()<18) {
                    setGravity(txt, main);
                }else{
                    txt.setGravity(Gravity.CENTER_HORIZONTAL);
                }

                phBtn.setVisibility(View.GONE);
            }

            // End-of-story markers open the end dialog (true for the first marker, false for the
            // second) and hide both choice buttons; popUpShown keeps rebinds from reopening the
            // dialog.
            if(result.get(position).contains("<Удачи>") || result.get(position).contains("<Конец первой серии>")){

                if(result.get(position).contains("<Удачи>")) {
                    endPopUp(true);
                }else{
                    endPopUp(false);
                }

                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);

            }else{
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
            }

            edT.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);

            leftBtn.setText(left);

            // Only the last row is a live choice: both buttons are active at full opacity and get
            // listeners, and the right text is shown whole because no letter has been appended
            // yet.
            if(position == result.size()-1){
                leftBtn.setClickable(true);
                leftBtn.setAlpha(1.0f);
                rightBtn.setClickable(true);
                rightBtn.setAlpha(1.0f);
                rightBtn.setText(right);
                chooseBtn(leftBtn,rightBtn);
            }else{
                 // Earlier choice rows show the decision: the choice letter is cut from the right
                 // label, the button not taken is dimmed to half opacity, and neither accepts
                 // clicks.
                 rightBtn.setText(right.substring(0, right.length()-1));
                 if(choice.equals("l")){
                     rightBtn.setAlpha(0.5f);
                     leftBtn.setAlpha(1.0f);
                 }else{
                     leftBtn.setAlpha(0.5f);
                     rightBtn.setAlpha(1.0f);
                 }
                leftBtn.setClickable(false);
                rightBtn.setClickable(false);
            }
            load_gif.setVisibility(View.GONE);
            backReverse.setVisibility(View.GONE);

        }else{

            // Shows the typing spinner on the last plain row while the story runs, but not when
            // that row carries the partner-left marker.
            if(position == result.size()-1 && !result.get(position).contains("<Собеседник покинул чат>")){
                load_gif.setVisibility(View.VISIBLE);
            }else{
                load_gif.setVisibility(View.GONE);
            }

            // Same layout as a photo row inside a choice row: index 1 is the picture key and the
            // text starts at index 2.
            if(result.get(position).contains("<фото>")){

                txt.setText(result.get(position).substring(2));
                txt.setTextColor(context.getResources().getColor(R.color.author));
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                phBtn.setVisibility(View.VISIBLE);
                photoBtn(phBtn, result.get(position).substring(1,2));
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                edT.setVisibility(View.GONE);
                ok.setVisibility(View.GONE);
                backReverse.setVisibility(View.GONE);

            }else if(result.get(position).equals("6<ответ>") && position == result.size()-1){

                edT.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The answer is compared ignoring case. On a match the loop restarts on
                        // the container saved in lastCont.txt; because runTime saw
                        // activity.onScreen set when the prompt appeared, it resumes at the line
                        // after the saved index.
                        if(edT.getText().toString().equalsIgnoreCase("нос")){
                            add(PlayGround.this, txtHolder, Integer.parseInt(readLastContainer()));
                            ok.setClickable(false);
                            // Marks bonus slot 6 (the sixth line of bonus.txt) before showing its
                            // dialog.
                            reWriteBonus("1",6);
                            bonus_pop_up(R.drawable.seyf_big,"\"Секрет века\"");
                        }else {
                            Toast.makeText(context, "Неправильный ответ!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Drops only the leading speaker digit.
                txt.setText(result.get(position).substring(1));
                txt.setTextColor(context.getResources().getColor(R.color.author));
                phBtn.setVisibility(View.GONE);
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                load_gif.setVisibility(View.GONE);

            }else {

                edT.setVisibility(View.GONE);
                ok.setVisibility(View.GONE);

                setColor(txt, result.get(position).substring(0, 1), result.get(position));
                if(result.get(position).length()<18){
                    setGravity(txt,result.get(position));
                    // A short line carrying the death marker shows the rewind button and the death
                    // dialog; the text is replaced with the bare marker so a trailing digit such
                    // as "<погиб>2" is not displayed.
                    if(result.get(position).contains("<погиб>")){
                        backReverse.setVisibility(View.VISIBLE);
                        load_gif.setVisibility(View.GONE);
                        deathPopUp(result.get(position));
                        setBackReverseButton(backReverse, result.get(position));
                        txt.setText("<погиб>");
                    }else {
                        backReverse.setVisibility(View.GONE);
                    }
                }else{
                    txt.setGravity(Gravity.CENTER_HORIZONTAL);
                    backReverse.setVisibility(View.GONE);
                }
                phBtn.setVisibility(View.GONE);
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);

            }
        }

        // Shows the scroll-down arrow when more than about three rows lie below the last visible
        // one, and never while activity.start is set.
        if(activity.getLv().getLastVisiblePosition() < result.size()-3 && !activity.start){
            activity.getDown().setVisibility(View.VISIBLE);
        }else{
            activity.getDown().setVisibility(View.GONE);
        }
    }


    /// BACK REVERSE BUTTON ///

    public void setBackReverseButton(Button backReverseButton, final String line){
        // The trailing digit of the death marker selects which container or containers the fatal
        // branch came from.
        backReverseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Number of save lines to keep. It is the rows shown minus the lines of the fatal
                 // branch; for example, 100 rows with txtHolder[26] holding 20 lines keeps 80.
                 int differ = 26;

                 if(line.equals("<погиб>")){
                     differ = result.size()-txtHolder[26].textArray.size();
                 }

                if(line.equals("<погиб>1")){
                    differ = result.size()-txtHolder[30].textArray.size();
                }

                if(line.equals("<погиб>2")){
                    differ = result.size()-(txtHolder[53].textArray.size()+txtHolder[55].textArray.size());
                }

                if(line.equals("<погиб>3")){
                    differ = result.size()-(txtHolder[53].textArray.size()+txtHolder[56].textArray.size());
                }

                // Truncates myText.txt to differ lines and reopens the choice that led to death by
                // stripping its letter.
                backReverse(differ);

                // The list is rebuilt from the truncated save rather than trimmed in memory, so
                // the screen matches the file.
                result.clear();
                readFileSave();

                // preLast.txt holds "container/line"; the container part becomes the current
                // container again and is saved as such.
                indexArray = Integer.parseInt(readLastDie().substring(0, readLastDie().indexOf("/")));
                writeLastContainer(Integer.toString(indexArray));

                // The line part restores the position within that container, so the next reveal
                // continues from the checkpoint.
                count[0] = Integer.parseInt(readLastDie().substring(readLastDie().indexOf("/")+1, readLastDie().length()));
                writeLastLine(Integer.toString(count[0]));

                notifyDataSetChanged();

            }
        });
    }

      // Add list of text //

    public void add(PlayGround playGround, TextHolder[] container, int index) {

        // On entering container 26 or 30, the checkpoint is the previous container and its last
        // line index. lastCont.txt still holds the previous container here because it is
        // overwritten only at the end of this method.
        if(index ==26 || index==30){
            String str = readLastContainer()+"/"+(container[Integer.parseInt(readLastContainer())].textArray.size()-1);
            writeTillDie(str);
        }

        // Containers 55 and 56 always checkpoint at the last line of container 51.
        if(index ==55 || index==56){
            String str = 51+"/"+(container[51].textArray.size()-1);
            writeTillDie(str);
        }

        // While in the first story, entering containers 13 to 16 records "index=lastLineIndex" in
        // secondDeath.txt; endPopUp and the 57/58 checkpoint read it later.
        if(index > 12 && index < 17 && !activity.second_story){
            String str = index+"="+(container[index].textArray.size()-1);
            writeSecondDeathLine(str);
        }

        // Builds the checkpoint from container 15 and the stored text of secondDeath.txt.
        if(index ==57 || index==58){
            String str = 15+"/"+readSecondDeathLine();
            writeTillDie(str);
        }

        // runTime only posts the first tick, so the container index is passed to it directly;
        // indexArray and lastCont.txt are updated right after.
        runTime(playGround, container, index);
        indexArray = index;
        writeLastContainer(Integer.toString(indexArray));

    }

    // Color access //

    public void setColor(TextView txt, String color, String str){

        // A leading digit from 1 to 6 picks the speaker colour and is removed from the text.
        // Example: "3Hi" shows "Hi" in the rayan colour, while a line with no digit is shown whole
        // in the piter colour.
        switch (color) {
            case "1":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.djesika));
                break;
            case "6":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.author));
                break;
            case "2":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.tomas));
                break;
            case "3":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.rayan));
                break;
            case "4":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.megan));
                break;

            case "5":
                txt.setText(str.substring(1, str.length()));
                txt.setTextColor(context.getResources().getColor(R.color.zombie));
                break;
            default:
                txt.setText(str);
                txt.setTextColor(context.getResources().getColor(R.color.piter));
                break;
        }
    }

    // Gravity access //

    public void setGravity(TextView txt, String str){

        // A speaker label anywhere in the line aligns it to the start, like an incoming message;
        // any other short line is centred.
        if(str.contains("Джессика:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Томас:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Питер:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Зомби:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Райан:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Меган:")){
           txt.setGravity(Gravity.START);
        }else if(str.contains("Мужской голос:")){
           txt.setGravity(Gravity.START);
        }else{
           txt.setGravity(Gravity.CENTER_HORIZONTAL);
        }

     }

    // Animation period access //

    public int getTimePeriod(String str){

        int newTime;

        // The delay before a short next line is 100 ms when it carries a speaker label and 700 ms
        // otherwise; runTime uses it only for next lines under 14 characters.
        if(str.contains("Джессика:")){
           newTime = 100;
        }else if(str.contains("Томас:")){
           newTime = 100;
        }else if(str.contains("Питер:")) {
           newTime = 100;
        }else if(str.contains("Зомби:")) {
            newTime = 100;
        }else if(str.contains("Райан:")) {
           newTime = 100;
        }else if(str.contains("Меган:")) {
            newTime = 100;
        }else {
           newTime = 700;
        }

        return newTime;
    }

    // Choice buttons access //

    private void chooseBtn(final Button left, final Button right){

        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next container comes from the current holder's left branch index.
                int indexLeft = txtHolder[indexArray].getLeftPos();
                // Resets the saved line index because the next container starts from its
                // beginning.
                writeLastLine(Integer.toString(0));
                // When the index is at least 9, empties the text of the containers nine and eight
                // below the current one.
                if(indexArray-9 >= 0){
                    txtHolder[indexArray-9].textArray.clear();
                    txtHolder[indexArray-8].textArray.clear();
                }
                // Appends "l" to the live choice row, in place, so later binds render it as
                // decided and it is no longer the open choice.
                result.add(result.get(result.size()-1)+"l");
                result.remove(result.size()-2);
                // The choice line was saved without a line break, so this letter lands on the same
                // saved line, followed by the break.
                writeToFile("l",false);
                add(PlayGround.this, txtHolder, indexLeft);
                left.setClickable(false);
                right.setAlpha(0.5f);
                right.setClickable(false);
                // Scrolls to the end over 700 ms so the next container's lines stay in view.
                activity.getLv().smoothScrollToPositionFromTop(result.size(),0,700);
            }
        });

        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left handler, with the right branch index and the letter "r".
                int indexRight = txtHolder[indexArray].getRightPos();
                writeLastLine(Integer.toString(0));
                if(indexArray-9 >= 0){
                    txtHolder[indexArray-9].textArray.clear();
                    txtHolder[indexArray-8].textArray.clear();
                }
                result.add(result.get(result.size()-1)+"r");
                result.remove(result.size()-2);
                writeToFile("r", false);
                add(PlayGround.this, txtHolder, indexRight);
                left.setAlpha(0.5f);
                left.setClickable(false);
                right.setClickable(false);
                activity.getLv().smoothScrollToPositionFromTop(result.size(),0,700);
            }
        });

    }

    // Photobutton access //

    private void photoBtn(Button phtBtn, final String str){

        // The key letter taken from the photo row picks the picture; any unknown key falls back to
        // the ladder image.
        phtBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog picture = new Dialog(context);
                picture.requestWindowFeature(Window.FEATURE_NO_TITLE);
                picture.setContentView(R.layout.photo);
                picture.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView ima = (ImageView)picture.findViewById(R.id.imageView1);

                switch (str) {

                    case "a":
                        ima.setImageResource(R.drawable.street);
                        break;
                    case "b":
                        ima.setImageResource(R.drawable.windows);
                        break;
                    case "c":
                        ima.setImageResource(R.drawable.ladder);
                        break;
                    case "d":
                        ima.setImageResource(R.drawable.djesika);
                        break;
                    case "e":
                        ima.setImageResource(R.drawable.hall);
                        break;
                    case "f":
                        ima.setImageResource(R.drawable.bloody_hall);
                        break;
                    default:
                        ima.setImageResource(R.drawable.ladder);
                        break;
                }
                Button photo_cancel = (Button) picture.findViewById(R.id.exit_photo);
                photo_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picture.cancel();
                    }
                });

                Handler handler = new Handler();
                // The dialog is shown from a posted task, and the window is sized to 90% of the
                // display width and height only after show().
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        picture.show();
                        picture.getWindow().setLayout(activity.getWidthDisplay() * 90 / 100, activity.getHeightDisplay() * 90 / 100);
                    }
                });


            }
        });

    }

    // Time control //

    private void runTime(final PlayGround playGround, final TextHolder[] container, final int index){

        // A new Handler each time, kept in the static field so shortenDelay and later stops cancel
        // this loop.
        h = new Handler();
        // An array so the Runnable can change the delay its next post uses; the first line appears
        // after 700 ms.
        final int[] delay = {700};
        count[0] = -1;

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances count by one on every tick; the resume paths below overwrite it from
                // lastLine.txt.
                count[0] = countGet(count[0]);
                // activity.start is set while a saved game is being resumed, and the first tick
                // decides where to continue.
                if(activity.start) {

                    // If the save ends on the answer prompt, nothing more is shown; onScreen lets
                    // the loop continue after the saved line once the answer is accepted.
                    if (result.get(result.size() - 1).equals("6<ответ>")) {

                        activity.start = false;
                        activity.onScreen = true;

                    }else if(result.get(result.size() - 1).contains("<погиб>")){
                        activity.start = false;
                    } else { // Main branch //
                        // If the saved line is the container's last, nothing remains to reveal and
                        // the loop stops until a choice or answer starts another container.
                        if (Integer.parseInt(readLastLine()) == container[index].textArray.size() - 1) {
                            h.removeCallbacksAndMessages(null);
                            activity.start = false;
                        }else{

                               // Continues from the line after the saved one and clears start, so
                               // later ticks take the normal path.
                               count[0] = Integer.parseInt(readLastLine())+1;
                               activity.start = false;
                               String line = container[index].textArray.get(count[0]);

                                  // Delay before the next line: a next line under 14 characters
                                  // uses getTimePeriod, a final next line uses run_time, and any
                                  // other line uses its length times speed_time. For example, a
                                  // 30-character line waits 30 × 60 = 1800 ms.
                                  if(container[index].textArray.size()-1 > count[0]){
                                      if(container[index].textArray.get(count[0]+1).length()<14) {
                                          delay[0] = getTimePeriod(container[index].textArray.get(count[0] + 1));
                                      }else if((container[index].textArray.size()-1) == (count[0]+1)) {
                                          delay[0] = run_time;
                                      }else {
                                          delay[0] = calculateTime(container[index].textArray.get(count[0] + 1));
                                       }
                                 }else{
                                     delay[0] = run_time;
                                 }
                                // Shows the line, saves it and reposts this same Runnable with the
                                // new delay.
                                shortenDelay(h, line, playGround, count, delay, this, container, index);
                                }

                    }
                            }else{ // Not Main branch //

                                 // onScreen is set once the answer prompt is reached; the first
                                 // tick after an accepted answer resumes at the saved line plus
                                 // one.
                                 if(activity.onScreen){
                                     count[0] = Integer.parseInt(readLastLine())+1;
                                     activity.onScreen = false;
                                 }

                                String line = container[index].textArray.get(count[0]);

                                if(container[index].textArray.size()-1 > count[0]){
                                    if(container[index].textArray.get(count[0]+1).length()<14) {

                                        delay[0] = getTimePeriod(container[index].textArray.get(count[0] + 1));

                                       }else if((container[index].textArray.size()-1) == (count[0]+1)) {
                                           delay[0] = run_time;
                                       }else {
                                           delay[0] = calculateTime(container[index].textArray.get(count[0] + 1));
                                    }
                               }else{
                                  delay[0] = run_time;
                               }

                                shortenDelay(h, line, playGround, count, delay, this, container, index);

                                 // The answer prompt pauses the loop: its posted tick is removed,
                                 // and onScreen tells the next runTime where to resume.
                                 if(line.equals("6<ответ>")){
                                     activity.onScreen = true;
                                     h.removeCallbacksAndMessages(null);
                                 }

                        }

            }


        }, delay[0]);
    }

    /**
     * An empty text waits run_time; otherwise 60 ms per character, so 25 characters give 1500 ms.
     */
    public int calculateTime(String text){
        return ((text.length() <1)? run_time : (text.length()*speed_time));
    }

    /**
     * Order matters: the line is added, saved and indexed, the next tick is posted, and only then
     * are stop markers checked, so every stop condition must remove the tick just posted.
     */
    public void shortenDelay(Handler h, String line, final PlayGround playGround, int[] count, int[] delay, Runnable runnable, final TextHolder[] container, final int index) {

        result.add(line);
        // A new line may be a new death or end marker, so the one-dialog guard is cleared.
        popUpShown = false;

        // Choice lines are saved without a line break, so the "l" or "r" from chooseBtn is
        // appended to the same saved line.
        if(line.contains("&")) {
            writeToFile(line, true);
        }else{
            writeToFile(line, false);
        }

        bonusPop(count);
        playGround.notifyDataSetChanged();

        // Records the index of the line just shown so a restart or resume knows where to continue.
        writeLastLine(Integer.toString(count[0]));

        // Auto-scrolls only when the user is already near the bottom, so reading older rows is not
        // interrupted.
        if(activity.getLv().getLastVisiblePosition() > result.size()-3 && !activity.start){
                activity.getLv().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getLv().smoothScrollToPositionFromTop(result.size(),0,700);
                    }
                });
        }

        h.postDelayed(runnable, delay[0]);

        // Death stops the loop; the rewind happens from the death dialog or the rewind button.
        if(line.contains("<погиб>")){
            h.removeCallbacksAndMessages(null);
            Toast.makeText(context, "Собеседник погиб!", Toast.LENGTH_LONG).show();
            if(!activity.inApp){
                activity.displayAd();
            }
        }

         // When the partner leaves, the loop stops, a wait flag is saved, a 200-second alarm is
         // set and the time five minutes from now is stored; in fast mode the story runs on.
         if(line.length()<=27 && line.contains("<Собеседник покинул чат>") && !activity.fastMode) {
                 h.removeCallbacksAndMessages(null);
                 writeWaitTime("1");
                 setAlarm(200L);
                 calculateWaitingTime();
                 if (!activity.inApp) {
                     activity.displayAd();
                 }

          } else {
                // End markers stop the loop and open the end dialog for the first or second part.
                if (line.length() < 33 && (line.contains("<Удачи>") || line.contains("<Конец первой серии>"))) {
                      h.removeCallbacksAndMessages(null);
                      if(line.contains("<Удачи>")) {
                          endPopUp(true);
                      }else{
                          endPopUp(false);
                      }
                      if(!activity.inApp){
                          activity.displayAd();
                      }
                }
             // Reaching the container's last line stops the loop; the story moves on only through
             // a choice or answer that calls add.
             if(container[index].textArray.size()-1 == count[0]){
                 h.removeCallbacksAndMessages(null);
             }
          }

      }

        /// BONUS POP UP ///

    public void bonusPop(int[] count){

        // Bonuses fire when a fixed container reaches a fixed line, and reWriteBonus's second
        // argument is the 1-based line of bonus.txt set to "1". Indices below 35 belong to the
        // first story.
        if(indexArray < 35){
            if (indexArray == 9 && count[0] == 1) { // Кулак в морду //
                reWriteBonus("1", 2);
                bonus_pop_up(R.drawable.kulak_big, "\"Кулак в морду\"");
            }
            if (indexArray == 26 && count[0] == 3 || indexArray == 30 && count[0] == 3) {
                writeDeathTimes("3");
            }
            if (indexArray == 33 && count[0] == 9 || indexArray == 34 && count[0] == 9) {
                reWriteBonus("1", 1);
                bonus_pop_up(R.drawable.bita_big, "\"Мой первый раз\"");
            }
        }else{
            if (indexArray == 55 && count[0] == 3 || indexArray == 56 && count[0] == 3) {
                writeDeathTimes("3");
            }
            if (indexArray == 35 && count[0] == 43 || indexArray == 36 && count[0] == 43) {
                reWriteBonus("1", 3);
                bonus_pop_up(R.drawable.medik_big, "\"Мистер Айболит\"");
            }
            if (indexArray == 54 && count[0] == 3) {
                reWriteBonus("1", 5);
                bonus_pop_up(R.drawable.cherep_big, "\"Череп судьбы\"");
            }
            // This bonus is granted only if death_times.txt was never created, meaning no death
            // was reached in either story.
            if (indexArray == 57 && count[0] == 23 || indexArray == 58 && count[0] == 23) {
                File dir = activity.getFilesDir();
                File deathTimes = new File(dir, "death_times.txt");
                if(!deathTimes.exists()){
                    reWriteBonus("1", 4);
                    bonus_pop_up(R.drawable.death_big, "\"Жизнь без смерти\"");
                }
            }
        }

    }

     /// BONUS POP ///

    public void bonus_pop_up(final int id, final String str){

        // Shows the bonus image and title in a dialog; the text and image are set in tasks posted
        // to their views, and the dialog is shown and sized to 90% of the display in a posted
        // task.
        final Dialog ura_pop = new Dialog(context);
        ura_pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ura_pop.setContentView(R.layout.mini_games);
        ura_pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button ura_cancel = (Button) ura_pop.findViewById(R.id.bonus_ura_exit);
        ura_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ura_pop.cancel();
            }
        });

        final ImageView imageView = (ImageView)ura_pop.findViewById(R.id.ura_image);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(id);
            }
        });

        final TextView textView = (TextView)ura_pop.findViewById(R.id.ura_txt);
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(str);
            }
        });

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ura_pop.show();
                ura_pop.getWindow().setLayout(activity.getWidthDisplay() * 90 / 100, activity.getHeightDisplay() * 90 / 100);
            }
        });

    }

     ///  END GAME POP UP ///

    public void endPopUp(final boolean firstPart){
        // getView rebinds the end-marker row on every refresh, so without this guard each refresh
        // would stack another dialog.
        if(popUpShown){
            return;
        }
        popUpShown = true;


        final Dialog end = new Dialog(context);
        end.requestWindowFeature(Window.FEATURE_NO_TITLE);
        end.setContentView(R.layout.end_game);
        end.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button end_cancel = (Button) end.findViewById(R.id.end_exit_btn);
        end_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                end.cancel();
            }
        });

        Button rate_end=(Button)end.findViewById(R.id.rate_end_btn);

        rate_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = activity.getPackageName();

                try {
                    // Opens the store app's listing for this package; if no app handles that URI,
                    // the same listing opens in a browser.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException s) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });


        Button restart_end = (Button)end.findViewById(R.id.restart);
        TextView first = (TextView)end.findViewById(R.id.end_txt);
        TextView second = (TextView)end.findViewById(R.id.end_txt_2);

        // For the second part the button and both texts are swapped to the second-part strings.
        if(!firstPart){
            restart_end.setText(R.string.e_start_a_2);
            first.setText(R.string.end_first_2);
            second.setText(R.string.serii_2);
        }

        restart_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarting after the first part cuts the save to the line that contains the
                // given phrase and points the progress files at the container and line kept as
                // "index=line" in secondDeath.txt.
                if(firstPart){
                    backReverse(readDeathPoint("Заставил ты человека переживать"));
                    writeLastContainer(readSecondDeathLine().substring(0, readSecondDeathLine().indexOf("=")));
                    writeLastLine(readSecondDeathLine().substring(readSecondDeathLine().indexOf("=")+1, readSecondDeathLine().length()));
                    // Marks the first part as finished, then kills the process so the next launch
                    // starts from the rewritten files.
                    writeEndOfGame("1");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }else{
                    // After the second part, deleting the save, the container pointer and the end
                    // flag makes the next launch begin from scratch.
                    File dir = activity.getFilesDir();
                    final File file = new File(dir, "myText.txt");
                    File f = new File(dir, "lastCont.txt");
                    File p = new File(dir, "endOfGame.txt");
                    file.delete();
                    f.delete();
                    p.delete();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        });

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                end.show();
                end.getWindow().setLayout(activity.getWidthDisplay() * 90 / 100, activity.getHeightDisplay() * 90 / 100);
            }
        });


    }

    /// DEATH POP-UP ///

   public void deathPopUp(final String line){
        // Shares the flag with endPopUp, so one appended line opens at most one of these dialogs.
        if(popUpShown){
            return;
        }
        popUpShown = true;

        final Dialog death = new Dialog(context);
        death.requestWindowFeature(Window.FEATURE_NO_TITLE);
        death.setContentView(R.layout.death_pop_up);


        Handler handler = new Handler();
        Button death_start = (Button)death.findViewById(R.id.death_pop_btn);
        death_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Performs the same rewind as the rewind button: it truncates the save by the
                // fatal branch's length, reloads the list and restores container and line from
                // preLast.txt, then closes the dialog.
                int differ = 26;

                if(line.equals("<погиб>")){
                    differ = result.size()-txtHolder[26].textArray.size();
                }

                if(line.equals("<погиб>1")){
                    differ = result.size()-txtHolder[30].textArray.size();
                }

                if(line.equals("<погиб>2")){
                    differ = result.size()-(txtHolder[53].textArray.size()+txtHolder[55].textArray.size());
                }

                if(line.equals("<погиб>3")){
                    differ = result.size()-(txtHolder[53].textArray.size()+txtHolder[56].textArray.size());
                }

                backReverse(differ);

                result.clear();
                readFileSave();

                indexArray = Integer.parseInt(readLastDie().substring(0, readLastDie().indexOf("/")));
                writeLastContainer(Integer.toString(indexArray));

                count[0] = Integer.parseInt(readLastDie().substring(readLastDie().indexOf("/")+1, readLastDie().length()));
                writeLastLine(Integer.toString(count[0]));

                notifyDataSetChanged();

                death.cancel();
            }
        });
        // The background is cleared and the window is sized to 90% width and 80% height before
        // show().
        handler.post(new Runnable() {
            @Override
            public void run() {
                death.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                death.getWindow().setLayout(activity.getWidthDisplay() * 90 / 100, activity.getHeightDisplay() * 80 / 100);
                death.show();
            }
        });

    }


    // Write Calendar mark //

    public void writeCalendar(String str){

        // MODE_PRIVATE replaces any earlier mark; the bytes go to the stream directly, and the
        // wrapping writer only flushes and closes it.
        try {
            FileOutputStream fileout=context.openFileOutput("calendar.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the time five minutes from now as "day/hour#min". Example: 23:57 on day 100 gives
     * minute 62, which rolls to hour 0 of day 101 and stores "101/0#2".
     */
    public void calculateWaitingTime(){

        int day, hour, min;

        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_YEAR);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        int nextAlarm = min+5;


        if(nextAlarm>59){
            hour++;
            if(hour==24){
                hour=0;
                day++;
            }
            min = nextAlarm-60;
        }else{
            min=nextAlarm;
        }

        writeCalendar(day+"/"+hour+"#"+min);

    }

    // Set alarm manager //

 public void setAlarm(long time) {

       // The partner-left notice is shown here, together with setting the alarm.
       Toast.makeText(context.getApplicationContext(), "Собеседник покинул чат!", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("alarmId", REQUEST_CODE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, REQUEST_CODE, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);


        // time is in seconds and counts from elapsedRealtime, which keeps running in deep sleep;
        // the WAKEUP type wakes the device to deliver the broadcast to AlarmReceiver.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + time * 1000L, pendingIntent);

    }


    // Method get Count //

    private int countGet(int index){
        return index+1;
    }

    // Back in time //

    public void backReverse(int stopSave) {

        // Keeps the first stopSave lines of myText.txt by copying them to a temporary file and
        // renaming it over the original.
        File dir = context.getFilesDir();
        File inputFile = new File(dir,"myText.txt");
        File tempFile = new File(dir,"myTempFile.txt");

        try {

            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

            String currentLine;

            for(int i = 0; i < stopSave; i++) {

                currentLine = reader.readLine();

                // The last kept line is written without a line break. If it contains "r" or "l"
                // anywhere, its final character is cut, which turns a decided choice back into an
                // open one; otherwise that line is not written.
                if(i==stopSave-1){
                    if(currentLine.contains("r") || currentLine.contains("l")) {
                        writer.write(currentLine.substring(0, currentLine.length()-1));
                    }
                }else {
                    writer.write(currentLine + "\r\n");
                }
            }

            writer.close();
            reader.close();
            tempFile.renameTo(inputFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

       }

    // Write item to Save file //


    public void writeToFile(String str, boolean last) {
        try {
            // Append mode adds to the existing save. The bytes go straight to the stream, and the
            // writer only adds the optional CRLF and closes.
            FileOutputStream fos =context.openFileOutput("myText.txt", Context.MODE_APPEND);
            fos.write(str.getBytes());
            OutputStreamWriter out =new OutputStreamWriter(fos);
            // last is true for choice lines so the chosen letter can be appended to the same line
            // later.
            if(!last) {
                out.append("\r\n");
            }
            out.flush();
            out.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Writing bonus //

    public void writeBonus(String str) {
        try {
            // Appends one value as a new line of bonus.txt.
            FileOutputStream fos =context.openFileOutput("bonus.txt", Context.MODE_APPEND);
            fos.write(str.getBytes());
            OutputStreamWriter out =new OutputStreamWriter(fos);

                out.append("\r\n");

            out.flush();
            out.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Rewriting bonus line at given position //

    public void reWriteBonus(String str, int index) {

        File dir = context.getFilesDir();
        File inputFile = new File(dir,"bonus.txt");
        File tempFile = new File(dir,"myTempFile.txt");

        try {

            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

            String currentLine;

            // Copies exactly seven lines, replacing the 1-based line index with str. For example,
            // index 6 replaces the line read when i is 5.
            for(int i = 0; i < 7; i++) {

                currentLine = reader.readLine();

                if(i==index-1){
                    writer.write(str+"\r\n");
                }else {
                    writer.write(currentLine + "\r\n");
                }
            }

            writer.close();
            reader.close();
            tempFile.renameTo(inputFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Write Last Container //

    public void writeLastContainer(String str) {

        try {
            // Holds one container index as text; each call replaces the earlier value.
            FileOutputStream fileout=context.openFileOutput("lastCont.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of lastCont.txt, "" if the file cannot be opened, or null if it is
     * empty; callers pass the result to Integer.parseInt.
     */
    public String readLastContainer(){

        String line = "";

        try {
            InputStream inputStream = context.openFileInput("lastCont.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));

            line = bR.readLine();
            bR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;
    }

    // Write Last line //

    public void writeLastLine(String str) {

        try {
            // Holds the index, within the current container, of the last line shown; each write
            // replaces the earlier value.
            FileOutputStream fileout=context.openFileOutput("lastLine.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved line index, with "" when the file cannot be opened; runTime compares it
     * with container sizes after parsing.
     */
    public String readLastLine(){

        String line = "";

        try {
            InputStream inputStream = context.openFileInput("lastLine.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));

            line = bR.readLine();
            bR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;

    }

    // Write end of game identifier //

    public void writeEndOfGame(String str) {

        try {
            // Holds the first-part-finished flag written before the restart; the second-part
            // restart deletes this file.
            FileOutputStream fileout=context.openFileOutput("endOfGame.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Write Wait Time boolean //

    public void writeWaitTime(String str) {

        try {
            // Holds the flag set when the partner leaves the chat.
            FileOutputStream fileout=context.openFileOutput("timeBoolean.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored wait flag, "" when the file cannot be opened, or null when it is empty.
     */
    public String readWaitTime(){

        String line = "";

        try {
            InputStream inputStream = context.openFileInput("timeBoolean.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));

            line = bR.readLine();
            bR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;

    }


    // Write checkpoint before death //

    public void writeTillDie(String str) {

        try {
            // Holds the rewind checkpoint as "container/line", which the rewind code splits at
            // "/".
            FileOutputStream fileout=context.openFileOutput("preLast.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the checkpoint text; the rewind code calls it several times and splits it at the
     * first "/".
     */
    public String readLastDie(){

        String line = "";

        try {
            InputStream inputStream = context.openFileInput("preLast.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));

            line = bR.readLine();
            bR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;

    }

    // Write Death times //

    public void writeDeathTimes(String str) {

        try {
            // Only whether this file exists is checked by bonusPop; the value written is not read
            // here.
            FileOutputStream fileout=context.openFileOutput("death_times.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Load save //


    public void readFileSave(){
        try {
            // Appends every saved line to result, in file order, without clearing it first; the
            // rewind code clears it before calling.
            InputStream inputStream = context.openFileInput("myText.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bR.readLine()) != null) {
                result.add(line);
            }
            bR.close();
            notifyDataSetChanged();
            activity.getLv().clearFocus();
            // The jump to the last row is posted so it runs after the list has taken in the new
            // data.
            activity.getLv().post(new Runnable() {
                @Override
                public void run() {
                    activity.getLv().setSelection(result.size() - 1);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // READING TILL POINT //

    public int readDeathPoint(String str){

        // Returns the 1-based number of the first saved line that contains str, or the total line
        // count when none does. Example: a match on the fourth line returns 4, so backReverse
        // keeps four lines.
        int count = 0;
        String line = "";

        try {
            InputStream inputStream = context.openFileInput("myText.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));


            while ((line = bR.readLine()) != null) {
                count++;
                if (line.contains(str)) {
                    bR.close();
                    return count;
                }
            }
            bR.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        return count;

      }

    // Write second Death Line //

    public void writeSecondDeathLine(String str) {

        try {
            // Holds "containerIndex=lastLineIndex" for the most recent first-story container from
            // 13 to 16.
            FileOutputStream fileout=context.openFileOutput("secondDeath.txt", Context.MODE_PRIVATE);
            fileout.write(str.getBytes());
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.flush();
            outputWriter.close();
            fileout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns that "index=line" text; endPopUp splits it at "=" to restore the container and line.
     */
    public String readSecondDeathLine(){

        String line = "";

        try {
            InputStream inputStream = context.openFileInput("secondDeath.txt");
            BufferedReader bR = new BufferedReader(new InputStreamReader(inputStream));

            line = bR.readLine();
            bR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;

     }


}
