/*
 * Plays the chat on Robolectric through Host and checks what PlayGround records and shows: which
 * child a left or right tap plays and how the button row dims, the chosen letter written onto the
 * saved choice line, the photo row and its dialog, the safe code and its achievement, speaker
 * colour and alignment taken from a line's first character, typing delays, and cutting the save
 * back to a choice.
 */
package com.solvevia.high_school_zombi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void eachButtonLeadsIntoTheChildThatFillPosNamesDimmingTheOther() throws Exception {
        MainActivity activity = Host.launch().get();
        List<String> chat = activity.playGroundMain.result;
        // The choice is container 0's last line and container 0 is played first, so its chat index
        // equals its textArray index and everything after it belongs to the child.
        int choiceAt = activity.containerMain[0].textArray.size() - 1;
        String question = activity.containerMain[0].textArray.get(choiceAt);

        Host.play(activity, "L");
        assertEquals(String.valueOf(activity.containerMain[0].getLeftPos()), Host.read("lastCont.txt"));
        assertEquals(activity.containerMain[1].textArray, chat.subList(choiceAt + 1, chat.size()));
        // The chosen letter is stored lower-case right after the choice text, before the line
        // break.
        assertTrue(Host.read("myText.txt").contains(question + "l\r\n"));
        View row = Host.row(activity, choiceAt);
        // The unchosen button drops to half alpha, the chosen one stays at full alpha, and neither
        // can be tapped again.
        assertEquals(0.5f, row.findViewById(R.id.right).getAlpha(), 0);
        assertEquals(1f, row.findViewById(R.id.left).getAlpha(), 0);
        assertFalse(row.findViewById(R.id.left).isClickable() || row.findViewById(R.id.right).isClickable());

        Host.play(activity, "R");
        assertEquals(String.valueOf(activity.containerMain[1].getRightPos()), Host.read("lastCont.txt"));
        // These checks assume container 1's right child is container 4. Its first line then sits
        // at choiceAt + size of container 1 + 1, just after the second choice line.
        assertEquals(activity.containerMain[4].textArray.get(0), chat.get(choiceAt + activity.containerMain[1].textArray.size() + 1));
        // Chat size minus container 4's lines minus 1 is the second choice row, whose left button
        // is now the dimmed one.
        assertEquals(0.5f, Host.row(activity, chat.size() - activity.containerMain[4].textArray.size() - 1).findViewById(R.id.left).getAlpha(), 0);
    }

    @Test
    public void thePhotoButtonShowsThePictureOfItsLetter() throws Exception {
        MainActivity activity = Host.launch().get();
        Host.toStop(activity);
        // The raw chat line keeps a leading "6a" code that the row hides, so the TextView shows
        // only the rest.
        View row = Host.row(activity, activity.playGroundMain.result.indexOf("6a<фото> Улица у школы"));
        assertEquals("<фото> Улица у школы", ((TextView) row.findViewById(R.id.textView)).getText().toString());

        row.findViewById(R.id.photo).performClick();
        // A short idle on the main looper lets the dialog show before it is read.
        Host.idle(10);
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        ImageView picture = photo.findViewById(R.id.imageView1);
        // getCreatedFromResId proves which drawable resource filled the picture.
        assertEquals(R.drawable.street, shadowOf(picture.getDrawable()).getCreatedFromResId());
        photo.findViewById(R.id.exit_photo).performClick();
        assertFalse(photo.isShowing());
    }

    @Test
    public void theSafeOpensOnlyToItsAnswerAndEarnsSecretOfTheAge() throws Exception {
        MainActivity activity = Host.launch().get();
        // Eight lefts reach the safe prompt line, whose row shows a text field.
        assertEquals("6<ответ>", Host.play(activity, "LLLLLLLL"));
        assertEquals(View.VISIBLE, Host.lastRow(activity).findViewById(R.id.editText).getVisibility());

        Host.answer(activity, "рот");
        assertEquals("Неправильный ответ!", ShadowToast.getTextOfLatestToast());
        // Even after 5 s of idling the wrong code leaves the chat on the prompt.
        Host.idle(5000);
        assertEquals("6<ответ>", Host.last(activity));

        Host.answer(activity, "нос");
        assertEquals("Щёлк! Открылся!", Host.last(activity));
        // Each line of bonus.txt is one achievement in order. The sixth turns to "1" here, the
        // same slot MenuTest shows as seyf_on.
        assertEquals("0\r\n1\r\n0\r\n0\r\n0\r\n1\r\n0\r\n", Host.read("bonus.txt"));
        assertEquals("\"Секрет века\"", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ura_txt)).getText().toString());
        // With no taps, play goes on to the next choice line, which contains "&".
        assertTrue(Host.play(activity, "").contains("&"));
    }

    @Test
    public void aLinesFirstCharacterPicksItsSpeakerAndShortNameLinesAlign() throws Exception {
        MainActivity activity = Host.launch().get();
        TextView text = new TextView(activity);
        int[] colours = {R.color.djesika, R.color.tomas, R.color.rayan, R.color.megan, R.color.zombie, R.color.author};
        for (int i = 0; i < colours.length; i++) {
            // The first characters "1" to "6" map in order to djesika, tomas, rayan, megan, zombie
            // and author, and are stripped from the shown text; for example "3Бегите!" shows
            // "Бегите!" in the rayan colour.
            activity.playGroundMain.setColor(text, String.valueOf(i + 1), (i + 1) + "Бегите!");
            assertEquals("Бегите!", text.getText().toString());
            assertEquals(activity.getResources().getColor(colours[i]), text.getCurrentTextColor());
        }
        // Any other first character keeps the whole text and uses the piter colour.
        activity.playGroundMain.setColor(text, "Б", "Бегу!");
        assertEquals("Бегу!", text.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.piter), text.getCurrentTextColor());

        // A speaker line such as "1Джессика:" is aligned to the start, while ordinary text is
        // centred.
        activity.playGroundMain.setGravity(text, "1Джессика:");
        assertEquals(Gravity.START, text.getGravity() & Gravity.START);
        activity.playGroundMain.setGravity(text, "Бегу!");
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void theNextLineSetsTheDelay() throws Exception {
        PlayGround play = Host.launch().get().playGroundMain;
        // The delay before a line is 100 ms when the next line is a speaker header and 700 ms for
        // plain text. calculateTime gives 60 ms per character, so the 21 characters of "Мы
        // заперлись в классе" take 1260, and an empty line gets 2000.
        assertEquals(100, play.getTimePeriod("3Райан:"));
        assertEquals(700, play.getTimePeriod("Ага"));
        assertEquals(21 * 60, play.calculateTime("Мы заперлись в классе"));
        assertEquals(2000, play.calculateTime(""));
    }

    @Test
    public void aChoiceIsSavedOnItsLineAndARewindLeavesItWaiting() throws Exception {
        PlayGround play = Host.launch().get().playGroundMain;
        play.writeToFile("Питер:", false);
        // With true the line is written without "\r\n", so the next write, the letter "r", lands
        // on the same line.
        play.writeToFile("Что делать?&Бежать&Ждать", true);
        play.writeToFile("r", false);
        play.writeToFile("Ждём", false);
        assertEquals("Питер:\r\nЧто делать?&Бежать&Ждатьr\r\nЖдём\r\n", Host.read("myText.txt"));

        // Cutting back to the position found for "Что делать?" removes the choice's letter and
        // every later line, and leaves no trailing break.
        play.backReverse(play.readDeathPoint("Что делать?"));
        assertEquals("Питер:\r\nЧто делать?&Бежать&Ждать", Host.read("myText.txt"));
    }
}
