package com.solvevia.high_school_zombi;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): opens the app from its launcher on Robolectric, as the system does, and prints
 * what the main screen shows as the story plays: the chat lines and the buttons under them. At each choice it taps
 * the next letter of -Dchoices (L or R); it stops at a choice with no letter left, a death, an ending or a wait.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() throws Exception {
        MainActivity activity = Host.launch().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " is on screen");
        int shown = 0;
        String stop;
        for (char choice : (System.getProperty("choices", "") + " ").toCharArray()) {
            stop = Host.toStop(activity);
            while (stop.equals("6<ответ>")) {
                shown = print(activity, shown);
                System.out.println("== answering the safe code: нос");
                Host.answer(activity, "нос");
                stop = Host.toStop(activity);
            }
            shown = print(activity, shown);
            if (choice == ' ' || !Host.waiting(stop) || stop.contains("<Удачи>") || stop.contains("<Конец")) {
                break;
            }
            System.out.println("== tapping " + (choice == 'L' ? "left" : "right"));
            Host.lastRow(activity).findViewById(choice == 'L' ? R.id.left : R.id.right).performClick();
        }
        System.out.println("== saved in container " + Host.read("lastCont.txt") + ", line " + Host.read("lastLine.txt"));
    }

    private static int print(MainActivity activity, int from) {
        int size = activity.playGroundMain.getCount();
        for (int i = from; i < size; i++) {
            View row = Host.row(activity, i);
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.textView)).getText());
            for (int id : new int[] {R.id.photo, R.id.left, R.id.right, R.id.editText, R.id.ok, R.id.back_reverse}) {
                TextView view = (TextView) row.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    line.append("  [").append(view.getText()).append("]");
                }
            }
            System.out.println(line);
        }
        return size;
    }
}
